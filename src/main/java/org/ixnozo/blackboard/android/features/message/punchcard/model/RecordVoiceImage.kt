/*
 * Mutable message, image list and single image, all nullable and null by default.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.model

import com.ixravel.logic.model.Image
import com.ixravel.logic.model.Message

data class RecordVoiceImage(var message: Message? = null,var imageList:List<Image>? = null,var image: Image? = null)
