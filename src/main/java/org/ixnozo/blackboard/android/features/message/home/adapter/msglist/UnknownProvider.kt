/*
 * Renders view type 100 with layout item_msg_card_unknown. The message item is ignored, and a tap
 * on tv_action logs the click and calls ContentUtils.checkUpgrade.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import android.app.Activity
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.annotation.ItemProviderTag
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.utils.ContentUtils

@ItemProviderTag(viewType = 100, layout = R.layout.item_msg_card_unknown)
class UnknownProvider : MessageCardAdapter() {

    /**
     * Empty, so the card itself does nothing on tap beyond the tv_action listener that convert
     * sets.
     */
    override fun trackMessageClick(message: Message) {

    }

    /**
     * Does not call the base convert, so no shared card binding happens for this type.
     */
    override fun convert(holder: BaseViewHolder?, item: Message?, position: Int) {

        holder?.getView<TextView>(R.id.tv_action)?.let {
            it.setOnClickListener {
                EventDispatcher.trackViewClick(it)
                // The cast requires mContext to be an Activity when the tap happens.
                ContentUtils.checkUpgrade(mContext as Activity)
            }
        }
    }


}
