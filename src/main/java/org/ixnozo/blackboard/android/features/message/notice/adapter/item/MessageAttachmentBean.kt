/*
 * Pairs a message attachment with an optional message that defaults to null; the mutable type
 * string starts as ATTACHMENT_OTHER.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.item

import com.ixravel.logic.model.Message
import com.ixravel.logic.model.MessageAttachment

data class MessageAttachmentBean(val attachment: MessageAttachment,
                                 val message: Message? = null,
                                 var attachmentType: String = "ATTACHMENT_OTHER")
