/*
 * Binds extended-link message cards of view type 214. After the delegate's shared binding, the
 * links from messageExtra go to bindLinks. When messageExtra or its links are null, nothing beyond
 * the shared binding is done.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.annotation.ItemProviderTag
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R

//
// 动态扩展链接地址消息
//
@ItemProviderTag(viewType = 214, layout = R.layout.item_msg_card_link)
class LinkMessageCard : ActivityMessageDelegate() {
    override fun convert(helper: BaseViewHolder?, message: Message?, position: Int) {
        super.convert(helper, message, position)

        message?.apply {
            messageExtra?.apply {
                this.links?.apply {
                    bindLinks(message, this, helper)
                }
            }
        }
    }
}
