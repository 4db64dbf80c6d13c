/*
 * Turns a homework result's attachments, and the links in its extras, into row models. Every row
 * carries the same result, so it can refer back to it.
 */
package org.ixnozo.blackboard.android.features.message.homework.helper

import com.ixravel.logic.model.Extras
import com.ixravel.logic.model.HomeworkResult
import com.ixravel.logic.model.MessageAttachment
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkAttachmentBean
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkLink

/**
 * Rows of a homework result's attachments and links, each tied to its result.
 */
object HomeworkModelMapper {

    @JvmStatic
    fun toAttachmentModels(attachments: List<MessageAttachment>?, result: HomeworkResult): List<HomeworkAttachmentBean> {
        // A null list gives an empty list, and one row is made per attachment, in order.
        return attachments.orEmpty().map { HomeworkAttachmentBean(attachment = it, homeworkResult = result) }
    }

    @JvmStatic
    fun toLinkModels(extras: Extras?, result: HomeworkResult): List<HomeworkLink> {
        // Null extras or null links give an empty list. imageRes is fixed at -1 for every link,
        // and the other fields are copied from the link.
        return extras?.getLinks().orEmpty().map { link ->
            HomeworkLink(
                title = link.title,
                linkUrl = link.url,
                displayContent = link.displayContent,
                imageUrl = link.imageUrl,
                imageRes = -1,
                homeworkResult = result
            )
        }
    }
}
