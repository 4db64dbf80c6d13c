/*
 * Binds a revoked-message card that shows only its static layout and ignores taps.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.annotation.ItemProviderTag
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R

@ItemProviderTag(viewType = 902, layout = R.layout.item_msg_card_revoke)
class RevokeCard : MessageCardAdapter() {

    /**
     * No super call is made, so taps run none of the base click handling.
     */
    override fun trackMessageClick(message: Message) {
        // link disable
    }

    override fun convert(helper: BaseViewHolder?, item: Message?, position: Int) {
        // Do nothing.
    }
}
