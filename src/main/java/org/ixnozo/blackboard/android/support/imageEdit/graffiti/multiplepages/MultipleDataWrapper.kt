/*
 * Wraps one people value with its image list so it can travel in a bundle.
 */
package org.ixnozo.blackboard.android.support.imageEdit.graffiti.multiplepages

import com.ixravel.logic.model.Image

import java.io.Serializable

data class MultipleDataWrapper(val people: Any, val images: ArrayList<Image>) : Serializable
