/*
 * Builds display items for an ExtraMessage: a sender header, text, audio and attachment items.
 * Each builder returns null, or an empty list, when its input has nothing to show. The sender is
 * taken from the message when it carries an id, and otherwise is looked up through
 * ClassroomUserFacade using the message's sender id and classroom id.
 */
package org.ixnozo.blackboard.android.features.message.notice.builder

import com.ixravel.commons.StringUtils
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.model.Audio
import com.ixravel.logic.model.MessageAttachment
import com.ixravel.logic.model.User
import com.ixravel.logic.model.homework.ExtraMessage
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageUser as ExtraHeaderItem
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageExtraAttachmentBean as MessageExtraAttachment
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageExtraAudio
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageExtraText

object NoticeItemFactory {

    @JvmStatic
    fun toSenderItem(message: ExtraMessage): ExtraHeaderItem? {
        // Use the embedded sender when it carries an id, otherwise look it up in the classroom
        val sender: User? = if (message.sender != null) {
            if (StringUtils.isNotEmpty(message.sender.id)) {
                message.sender
            } else {
                ClassroomUserFacade.getInstance().getUserByIdAndClassroom(message.senderId, message.classroomId)
            }
        } else {
            ClassroomUserFacade.getInstance().getUserByIdAndClassroom(message.senderId, message.classroomId)
        }

        // Returns null when neither path yields a user. The header takes id, avatar and name from
        // the user, and the extra id and time from the message.
        return sender?.let { s ->
            ExtraHeaderItem(
                extraId = message.id,
                sendId = s.id,
                sendAvatar = s.getAvatar(),
                sendName = s.displayName,
                sendTime = message.createTime
            )
        }
    }

    @JvmStatic
    fun toTextItem(text: String?, message: ExtraMessage): MessageExtraText? {
        // Null, empty and whitespace-only text give null.
        return if (!text.isNullOrBlank()) MessageExtraText(text, false, message) else null
    }

    @JvmStatic
    fun toAudioItem(audio: Audio?, message: ExtraMessage): MessageExtraAudio? {
        // An audio item needs a non-blank id, the same rule as MessageItemFactory.buildAudio.
        return if (audio != null && audio.getId().isNotBlank()) MessageExtraAudio(audio, message) else null
    }

    @JvmStatic
    fun toAttachmentItems(attachments: List<MessageAttachment>?, message: ExtraMessage): List<MessageExtraAttachment> {
        // Returns a new list with one item per attachment in input order, empty for null input.
        return mutableListOf<MessageExtraAttachment>().apply {
            if (!attachments.isNullOrEmpty()) {
                attachments.forEach { attachment ->
                    add(MessageExtraAttachment(attachment, message))
                }
            }
        }
    }

}
