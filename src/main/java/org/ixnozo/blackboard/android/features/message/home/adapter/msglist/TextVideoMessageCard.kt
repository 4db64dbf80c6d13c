/*
 * Binds text-and-video message cards of view type 210. After the delegate's shared binding, it
 * sets the content text and binds messageVideo with the flag false, where VideoMessageCard passes
 * true.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.annotation.ItemProviderTag
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R

//
// 文字视频消息
//
@ItemProviderTag(viewType = 210, layout = R.layout.item_msg_card_text_video)
class TextVideoMessageCard : ActivityMessageDelegate() {
    override fun convert(helper: BaseViewHolder?, message: Message?, position: Int) {
        super.convert(helper, message, position)

        message?.apply {
            setContentText(message, helper)
            bindVideo(message.messageVideo, false, helper)
        }
    }
}
