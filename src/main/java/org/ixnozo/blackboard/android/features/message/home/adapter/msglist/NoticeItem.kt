/*
 * Binds notice cards and opens their detail screen. After the base binding it adds a read icon and
 * an action label. For messages where isMineOrObserver is false, it shows either the pending
 * action layout or the done layout, depending on whether a receipt attitude exists.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.common.module.skin.SkinResources
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.notice.activity.NoticeDetailActivity

open class NoticeItem : MessageCardAdapter() {

    /**
     * Formats the card date through the notice_title string resource, with createDate as its
     * argument.
     */
    override fun formatCreateDate(createDate: String) = mContext.getString(R.string.notice_title, createDate)


    override fun convert(holder: BaseViewHolder?, message: Message?, position: Int) {

        super.convert(holder, message, position)

        if (message != null) {
            val drawable = SkinResources.provider().getDrawable2(R.drawable.icon_16px_read)
            // setCompoundDrawables needs bounds, and the intrinsic size draws the icon at its
            // natural size.
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            holder?.getView<TextView>(R.id.right_statistic)?.setCompoundDrawables(drawable, null, null, null)

            holder?.setGone(R.id.layout_action,!isMineOrObserver(message))
            holder?.getView<TextView>(R.id.tv_action)?.setText(R.string.notice_read)

            // INVISIBLE instead of GONE keeps the space of the status slot in the layout.
            holder?.getView<TextView>(R.id.tv_action_status)?.visibility = View.INVISIBLE

            // Hidden by default so that a reused row never shows the done state for a card without
            // a receipt attitude.
            holder?.getView<View>(R.id.layout_done)?.visibility = View.GONE

            if (!isMineOrObserver(message)) {
                val actionLayoutShow = holder?.getView<View>(R.id.layout_action)
                val attitude = message.receipt?.attitude != null

                actionLayoutShow?.apply {
                    if (attitude) {
                        visibility = View.GONE
                        holder?.getView<View>(R.id.layout_done)?.visibility = View.VISIBLE
                    }else {
                        visibility = View.VISIBLE
                        holder?.getView<View>(R.id.layout_done)?.visibility = View.GONE
                        // Inside apply, this is the View, so the item is named with
                        // this@NoticeItem, and attitude is always false on this branch.
                        setOnClickListener(NoticeClickListener(attitude,this@NoticeItem,holder,message))
                    }
                }
            }
        }
    }

    override fun trackMessageClick(message: Message) {
        super.trackMessageClick(message)
        if (!isPendingSchedule(message))
            // Pending scheduled messages open nothing, and mContext must be an Activity or the
            // cast throws.
            NoticeDetailActivity.start(mContext as Activity, message)
    }
}
