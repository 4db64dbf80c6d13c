/*
 * Binds view type 204, a compound card with images and an optional voice recording, after
 * TopicItem's shared binding.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.annotation.ItemProviderTag
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R

/**
 * 复合消息：图片
 */
@ItemProviderTag(viewType = 204, layout = R.layout.item_msg_card_image)
class ImageProvider : TopicItem() {

    override fun convert(holder: BaseViewHolder?, item: Message?, position: Int) {
        super.convert(holder, item, position)

        // On every bind, the audio and image views are each set VISIBLE or GONE from hasAudio and
        // hasImages, and their data is bound only when present, so a recycled holder does not keep
        // a previous message's section.
        item?.let {
            /** data binding audio */
            holder?.setGone(R.id.audio,item.hasAudio())
            if (item.hasAudio()) {
                bindAudio(item.messageAudio, item, holder)
            }
            /** data binding images */
            holder?.setGone(R.id.image,item.hasImages())
            if (item.hasImages()){
                bindImages(item.messageImages,true,holder)
            }

        }
    }

}
