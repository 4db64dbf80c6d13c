/*
 * Binds pure-image message cards of view type 211 on top of ActivityMessageDelegate's shared
 * binding, which convert runs first. The audio and image views are each shown only when the
 * message has that content, and each is bound only in that case.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.annotation.ItemProviderTag
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R

//
// 纯图片消息
//
@ItemProviderTag(viewType = 211, layout = R.layout.item_msg_card_image)
class ImageMessageCard : ActivityMessageDelegate() {
    override fun convert(helper: BaseViewHolder?, message: Message?, position: Int) {
        super.convert(helper, message, position)

        message?.apply {
            helper?.setVisible(R.id.audio, hasAudio())
            if (hasAudio()) {
                bindAudio(message.messageAudio, message, helper)
            }

            helper?.setVisible(R.id.image, hasImages())
            if (hasImages()) {
                bindImages(message.messageImages, true, helper)
            }
        }
    }
}
