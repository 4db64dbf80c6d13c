/*
 * Binds view type 203, a compound card with rich text and a video: after TopicItem's shared
 * binding, setContentText fills the text and bindVideo fills the video with its flag set to false,
 * where VideoProvider passes true.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.annotation.ItemProviderTag
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R

/**
 * 复合消息：富文本和视频
 */
@ItemProviderTag(viewType = 203, layout = R.layout.item_msg_card_text_video)
class TextVideoProvider : TopicItem() {

    override fun convert(holder: BaseViewHolder?, item: Message?, position: Int) {
        super.convert(holder, item, position)
        item?.let {
            setContentText(item, holder)
            bindVideo(item.messageVideo, false, holder)
        }
    }

}
