/*
 * Binds a notice card with text and a video, on top of the notice base.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.annotation.ItemProviderTag
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R

/**
 * 文字+视频
 **/
@ItemProviderTag(viewType = 103, layout = R.layout.item_msg_card_notice_text_video)
class NoticeTextVideoCard : NoticeItem() {
  override fun convert(helper: BaseViewHolder?, message: Message?, layoutPosition: Int) {
    super.convert(helper, message, layoutPosition)

    // The text is set before the video. bindVideo gets false here, while the video-only card
    // passes true.
    if (message != null) {

        // 内容
        setContentText(message, helper)

        // 视频
        bindVideo(message.messageVideo, false, helper)

    }
  }
}
