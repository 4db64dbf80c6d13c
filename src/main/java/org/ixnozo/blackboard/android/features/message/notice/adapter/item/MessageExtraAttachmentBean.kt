/*
 * Pairs an attachment with its extra message; the type string can be reassigned later and defaults
 * to ATTACHMENT_OTHER.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.item

import com.ixravel.logic.model.MessageAttachment
import com.ixravel.logic.model.homework.ExtraMessage

data class MessageExtraAttachmentBean(val attachment: MessageAttachment,
                                      val message: ExtraMessage,
                                      var attachmentType: String = "ATTACHMENT_OTHER")
