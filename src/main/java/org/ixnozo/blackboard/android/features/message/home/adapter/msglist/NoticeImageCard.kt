/*
 * Binds a notice card with images, optionally with audio, on top of the notice base.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.annotation.ItemProviderTag
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R

/**
 * 图片（纯图，图文混合）
 **/
@ItemProviderTag(viewType = 104, layout = R.layout.item_msg_card_notice_image)
class NoticeImageCard : NoticeItem() {
  override fun convert(helper: BaseViewHolder?, message: Message?, layoutPosition: Int) {
    super.convert(helper, message, layoutPosition)

    if (message != null) {
      // Visibility is set on every bind, to true or false, so a recycled row hides parts this
      // message lacks. Binding then runs only for parts that exist.
      helper?.setVisible(R.id.audio, message.hasAudio())
      if (message.hasAudio())
        bindAudio(message.messageAudio, message, helper)

      helper?.setVisible(R.id.image, message.hasImages())
      if (message.hasImages())
        bindImages(message.messageImages, true, helper)
    }
  }
}
