/*
 * Binds a homework link card by binding the links from the message's extra data after the base
 * delegate's binding; nothing more happens when the message, its extra or its link list is null.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.annotation.ItemProviderTag
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R

/**
 * <p>
 * 作业链接
 *
 */
@ItemProviderTag(
    viewType = 223,
    layout = R.layout.item_msg_card_homework_link
)
class HomeworkLinkCard : HomeworkMessageDelegate() {
    override fun convert(holder: BaseViewHolder?, data: Message?, position: Int) {
        super.convert(holder, data, position)

        data ?: return

        data.messageExtra?.links?.let { links ->
            bindLinks(data, links, holder)
        }
    }
}
