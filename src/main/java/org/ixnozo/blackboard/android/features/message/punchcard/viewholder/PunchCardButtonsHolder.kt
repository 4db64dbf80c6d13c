/*
 * Shows a punch-card result summary with three tappable texts and fills in its counts and its
 * release button. Each text forwards to a different callback on ItemActionListener with an empty
 * payload, so the listener tells the actions apart by which callback fires: quick light-up uses
 * onItemClick, release uses onItemLongClick and statistics uses onItemChildClick. bindPunchResult
 * sets the total and not-punched texts, then picks the release button's visibility, label and
 * icon.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.common.module.skin.SkinResources
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.PunchReceipt
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.punchcard.listener.ItemActionListener

class PunchCardButtonsHolder(itemView: View, listener: ItemActionListener<Any>?) : RecyclerView.ViewHolder(itemView) {
    init {
        listener?.let {
            itemView.findViewById<TextView>(R.id.tv_quick_light_up).setOnClickListener { v ->
                EventDispatcher.onViewClick(v)
                it.onItemClick(v, adapterPosition, "")
            }
            itemView.findViewById<TextView>(R.id.tv_release).setOnClickListener { v ->
                EventDispatcher.onViewClick(v)
                // A plain tap on the release button arrives at the listener as onItemLongClick, so
                // handlers for release must live there.
                it.onItemLongClick(v, adapterPosition, "")
            }
            itemView.findViewById<TextView>(R.id.punchCardStatisticsTv).setOnClickListener { v ->
                EventDispatcher.onViewClick(v)
                it.onItemChildClick(v, adapterPosition, "")
            }
        }
    }

    fun bindPunchResult(totalCount: Int, canRelease: Boolean, notPunchCount: Int, isReleased: Boolean, useStatusText: Boolean, status: PunchReceipt.PunchReceiptStatus) {
        val totalCountText = itemView.context.resources.getString(R.string.punch_card_result_head_total_count, totalCount)
        itemView.findViewById<TextView>(R.id.tv_punch_result).text = totalCountText
        val remindStr = itemView.context.resources.getString(R.string.punch_card_remind_not_punch_count, notPunchCount)
        itemView.findViewById<TextView>(R.id.punchCardUnPunchTv).text = remindStr
        // The button shows only when releasing is allowed and nothing is released yet, so
        // canRelease=true with isReleased=true hides it.
        itemView.findViewById<TextView>(R.id.tv_release).visibility = if (canRelease && !isReleased) View.VISIBLE else View.GONE
        val releaseText: Int
        // With useStatusText and status Punched, the label is punch_view_result with no icon,
        // while any other status, or useStatusText false, gives release_result with the blue pen
        // icon.
        val drawable = if (useStatusText) {
            releaseText = when (status) {
                PunchReceipt.PunchReceiptStatus.Punched -> R.string.punch_view_result
                else -> R.string.release_result
            }
            when (status) {
                PunchReceipt.PunchReceiptStatus.Punched -> null
                else -> SkinResources.getInstance().getDrawable2(R.drawable.icon_16px_pen_blue)
            }
        } else {
            releaseText = R.string.release_result
            SkinResources.getInstance().getDrawable2(R.drawable.icon_16px_pen_blue)
        }
        itemView.findViewById<TextView>(R.id.tv_release).setText(releaseText)
        // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
        // minimum size. A null drawable then clears any icon left on the recycled view by an
        // earlier bind.
        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        itemView.findViewById<TextView>(R.id.tv_release).setCompoundDrawables(drawable, null, null, null)
    }
}
