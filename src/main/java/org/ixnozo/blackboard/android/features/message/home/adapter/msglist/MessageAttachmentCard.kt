/*
 * Binds a chat-style card that carries attachments, after the parent has bound the common parts.
 * The attachments are bound first, then the link area is shown and filled only when messageExtra
 * reports links, and hidden otherwise.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.annotation.ItemProviderTag
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R

/**
 * 告示：有附件 - 聊天消息
 */
@ItemProviderTag(viewType = 216, layout = R.layout.item_msg_card_attachment)
class MessageAttachmentCard : ActivityMessageDelegate() /** 消息基类 */ {

  override fun convert(helper: BaseViewHolder?, message: Message?, layoutPosition: Int) {
    super.convert(helper, message, layoutPosition)
    // When messageAttachment is null the whole block is skipped, including the link area's
    // visibility.
    message?.messageAttachment?.apply {
      /** 附件 */
      bindAttachments(message, this, helper)
      /** 有链接 */
      if (message.messageExtra?.hasLinks() == true) {
        helper?.setVisible(R.id.layout_link, true)
        // These assertions rely on hasLinks() being true only when messageExtra and its links are
        // set.
        val links = message.messageExtra!!.links!!
        bindLinks(message, links, helper)
      } else {
        helper?.setVisible(R.id.layout_link, false)
      }
    }
  }
}
