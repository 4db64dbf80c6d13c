/*
 * Binds the placeholder card for view type 901 from a MessageOther: a description with an optional
 * top icon, and an optional action button that runs the message's own listener. It skips the base
 * convert, and any other message type leaves the row untouched.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.annotation.ItemProviderTag
import com.common.module.skin.SkinResources
import com.ixravel.commons.StringUtils
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.model.MessageOther

@ItemProviderTag(viewType = 901, layout = R.layout.item_msg_card_empty_page)
class EmptyPageItem : MessageCardAdapter() {

    /**
     * Empty override, so a call on this card records nothing and opens no screen.
     */
    override fun trackMessageClick(message: Message) {}

    override fun convert(holder: BaseViewHolder?, message: Message?, position: Int) {

        if (message is MessageOther) {
            holder?.setText(R.id.tv_desc, message.desc)

            val drawable = if (message.resId != null) SkinResources.provider().getDrawable2(message.resId!!) else null

            // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
            // minimum size.
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)

            holder?.getView<TextView>(R.id.tv_desc)?.setCompoundDrawables(null, drawable, null, null)

            val actionText = holder?.getView<TextView>(R.id.tv_action)
            if (StringUtils.isNotEmpty(message.actionDesc)) {
                actionText?.visibility = View.VISIBLE
                actionText?.text = message.actionDesc
                actionText?.setOnClickListener(message.listener)
            } else {
                actionText?.visibility = View.GONE
                actionText?.text = ""
                actionText?.setOnClickListener(null)
            }
        }
    }
}
