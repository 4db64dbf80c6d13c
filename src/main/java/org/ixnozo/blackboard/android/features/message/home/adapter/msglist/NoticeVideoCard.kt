/*
 * Binds a notice card that holds only a video, on top of the notice base.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.annotation.ItemProviderTag
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R

/**
 * 纯视频
 **/
@ItemProviderTag(viewType = 105, layout = R.layout.item_msg_card_notice_video)
class NoticeVideoCard : NoticeItem() {
  override fun convert(helper: BaseViewHolder?, message: Message?, layoutPosition: Int) {
    super.convert(helper, message, layoutPosition)

    // A null message leaves the row with only the parent's binding.
    if (message != null) {
      // 视频
      bindVideo(message.messageVideo, true, helper)
    }
  }
}
