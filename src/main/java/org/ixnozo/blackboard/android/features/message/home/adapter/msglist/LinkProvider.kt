/*
 * Binds view type 207, a compound card of links: after TopicItem's shared binding, bindLinks runs
 * only when messageExtra and its links list are both non-null; otherwise the link views are left
 * as they were.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.annotation.ItemProviderTag
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R

/**
 * 复合消息：link
 */
@ItemProviderTag(viewType = 207, layout = R.layout.item_msg_card_link)
class LinkProvider : TopicItem() {

    override fun convert(holder: BaseViewHolder?, item: Message?, position: Int) {
        super.convert(holder, item, position)

        item?.let {
            item.messageExtra?.let {
                it.links?.let {
                    bindLinks(item,it,holder)
                }
            }
        }
    }

}
