/*
 * Binds a homework card with text and a video: after the base binding it sets the content text and
 * binds the video without the image fallback that the image and video cards request.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.annotation.ItemProviderTag
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R

/**
 * <p>
 * 文字视频作业
 *
 */
@ItemProviderTag(
    viewType = 219,
    layout = R.layout.item_msg_card_homework_text_video
)
class HomeworkTextVideoCard : HomeworkMessageDelegate() {
    override fun convert(holder: BaseViewHolder?, data: Message?, position: Int) {
        super.convert(holder, data, position)

        data ?: return

        setContentText(data, holder)
        bindVideo(data.messageVideo, fallbackImage = false, holder)
    }

}
