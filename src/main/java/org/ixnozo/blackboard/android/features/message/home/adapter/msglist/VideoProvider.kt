/*
 * Binds view type 205, a compound card with only a video: after TopicItem's shared binding,
 * bindVideo fills it from messageVideo with its flag set to true, where TextVideoProvider passes
 * false.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.annotation.ItemProviderTag
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R

/**
 * 复合消息：视频
 */
@ItemProviderTag(viewType = 205, layout = R.layout.item_msg_card_video)
class VideoProvider : TopicItem() {

    override fun convert(holder: BaseViewHolder?, item: Message?, position: Int) {
        super.convert(holder, item, position)
        item?.let {
            bindVideo(item.messageVideo, true, holder)
        }
    }

}
