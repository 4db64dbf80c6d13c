/*
 * Holds one message attachment with its homework result. attachmentType is mutable and starts as
 * ATTACHMENT_OTHER.
 */
package org.ixnozo.blackboard.android.features.message.homework.model

import com.ixravel.logic.model.HomeworkResult
import com.ixravel.logic.model.MessageAttachment

data class HomeworkAttachmentBean(val attachment : MessageAttachment,
                             val homeworkResult : HomeworkResult,
                             var attachmentType : String = "ATTACHMENT_OTHER") {
}
