package org.ixnozo.blackboard.android.features.message.common.helper

import com.ixravel.logic.model.Message
import com.ixravel.logic.model.MessageAttachment
import com.ixravel.logic.model.notice.Notice

/**
 * Builds the draft messages that the send screens start from.
 */
object MessageFactory {

    /** A notice message carrying just this attachment, to forward a file as a new notice. */
    @JvmStatic
    fun createWithAttachment(attachment: MessageAttachment?): Message {
        val notice = Notice()
        notice.attachments = if (attachment != null) arrayListOf(attachment) else null
        val message = Message()
        message.notice = notice
        return message
    }
}
