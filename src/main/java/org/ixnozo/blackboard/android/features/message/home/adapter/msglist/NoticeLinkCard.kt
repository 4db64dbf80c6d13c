/*
 * Binds a notice card that holds only links, on top of the notice base.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.annotation.ItemProviderTag
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R

/**
 * 带链接（纯链接）
 **/
@ItemProviderTag(viewType = 107, layout = R.layout.item_msg_card_notice_link)
class NoticeLinkCard : NoticeItem() {
  override fun convert(helper: BaseViewHolder?, message: Message?, layoutPosition: Int) {
    super.convert(helper, message, layoutPosition)

    // If messageExtra or its links is null, only the parent's binding is shown.
    message?.messageExtra?.links?.apply {
      bindLinks(message, this, helper)
    }
  }
}
