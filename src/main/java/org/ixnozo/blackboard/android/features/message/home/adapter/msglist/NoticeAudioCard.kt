/*
 * Binds a notice card that holds only audio, on top of the notice base.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.annotation.ItemProviderTag
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R

/**
 * 纯音频
 **/
@ItemProviderTag(viewType = 106, layout = R.layout.item_msg_card_notice_audio)
class NoticeAudioCard : NoticeItem() {
  override fun convert(helper: BaseViewHolder?, message: Message?, layoutPosition: Int) {
    super.convert(helper, message, layoutPosition)

    if (message != null)
      // messageAudio is passed as it is, without a hasAudio() check, unlike the image card.
      bindAudio(message.messageAudio, message, helper)
  }
}
