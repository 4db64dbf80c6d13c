/*
 * Binds video-only message cards of view type 212. It runs the delegate's shared binding, then
 * binds messageVideo with the flag true. Unlike TextVideoMessageCard, it sets no content text.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.annotation.ItemProviderTag
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R

//
// 视频消息
//
@ItemProviderTag(viewType = 212, layout = R.layout.item_msg_card_video)
class VideoMessageCard : ActivityMessageDelegate() {
    override fun convert(helper: BaseViewHolder?, message: Message?, position: Int) {
        super.convert(helper, message, position)

        message?.apply {
            bindVideo(message.messageVideo, true, helper)
        }
    }
}
