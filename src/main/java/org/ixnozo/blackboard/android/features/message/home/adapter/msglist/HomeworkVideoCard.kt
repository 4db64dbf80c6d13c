/*
 * Binds a video-only homework card: the base delegate binds the shared fields, then the video is
 * bound with the image fallback on; a null message stops after the base binding.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.annotation.ItemProviderTag
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R

@ItemProviderTag(
    viewType = 221,
    layout = R.layout.item_msg_card_homework_video
)
class HomeworkVideoCard : HomeworkMessageDelegate() {

    override fun convert(holder: BaseViewHolder?, data: Message?, position: Int) {
        super.convert(holder, data, position)

        data ?: return

        bindVideo(data.messageVideo, fallbackImage = true, holder)
    }
}
