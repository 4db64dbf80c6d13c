/*
 * Binds view type 213 with the same audio layout as type 206, but on top of
 * ActivityMessageDelegate's shared binding instead of TopicItem's; bindAudio runs only for a
 * non-null message.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.annotation.ItemProviderTag
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R

@ItemProviderTag(viewType = 213, layout = R.layout.item_msg_card_audio)
class AudioMessageProvider : ActivityMessageDelegate() {

    override fun convert(holder: BaseViewHolder?, item: Message?, position: Int) {
        super.convert(holder, item, position)

        item?.let {
            bindAudio(item.messageAudio, item, holder)
        }
    }
}
