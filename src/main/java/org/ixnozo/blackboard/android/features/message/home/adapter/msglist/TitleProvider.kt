/*
 * Renders view type 900, a section title row in the message list, from a MessageOther item; its
 * text, optional left icon, click listener and bottom padding all come from that item.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.annotation.ItemProviderTag
import com.common.module.region.DensityUtils
import com.common.module.skin.SkinResources
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.model.MessageOther

/**
 * 消息公告栏标题
 */
@ItemProviderTag(viewType = 900, layout = R.layout.item_msg_card_title)
class TitleProvider : MessageCardAdapter() {

    /**
     * Left empty, so a title row triggers no message-click handling; taps reach only the listener
     * that the item supplies.
     */
    override fun trackMessageClick(message: Message) {

    }

    override fun convert(holder: BaseViewHolder?, item: Message?, position: Int) {
        // convert skips MessageCardAdapter's binding entirely, and any item that is not a
        // MessageOther leaves the row untouched.
        if (item is MessageOther) {
            val tv = holder?.getView<TextView?>(R.id.tv_message_category)
            tv?.text = item.desc
            val resId = item.titleLeftResId
            if (resId != null) {
                val skinRes = SkinResources.getInstance()
                val drawable = skinRes.getDrawable2(resId.toInt())
                // setCompoundDrawables draws using the drawable's own bounds, so they are set to
                // its minimum size first; with empty bounds the icon would not appear.
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                tv?.setCompoundDrawables(drawable, null, null, null)
            } else {
                // Clearing the icon keeps a recycled row from showing the previous item's
                // drawable.
                tv?.setCompoundDrawables(null, null, null, null)
            }
            tv?.setOnClickListener(item.listener)

            val context = holder?.itemView?.context
            val marginLeft: Int = DensityUtils.dp2px(context, 21f)
            val marginTop: Int = DensityUtils.dp2px(context, 14f)
            val paddingBottom: Int = DensityUtils.dp2px(context, 30f)
            // Bottom padding is 0 when isTitleExpanded is true or null, and 30 dp only when it is
            // false; left and right use 21 dp and top uses 14 dp.
            tv?.setPadding(marginLeft, marginTop, marginLeft, if (item.isTitleExpanded != false) 0 else paddingBottom)
        }
    }

}
