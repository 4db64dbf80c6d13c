/*
 * Holds a flat list of images with an optional, nullable message.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.item

import com.ixravel.logic.model.Image
import com.ixravel.logic.model.Message

data class MessageImage(val imageList: List<Image>, val message: Message?)
