/*
 * Binds view type 206, a compound card with a voice recording: TopicItem.convert fills the shared
 * parts, then bindAudio fills the audio view from messageAudio.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.annotation.ItemProviderTag
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R

/**
 * 复合消息：语音
 */
@ItemProviderTag(viewType = 206, layout = R.layout.item_msg_card_audio)
class AudioCardProvider : TopicItem() {

    override fun convert(holder: BaseViewHolder?, item: Message?, position: Int) {
        super.convert(holder, item, position)
        item?.let {
            bindAudio(item.messageAudio, item, holder)
        }
    }

}
