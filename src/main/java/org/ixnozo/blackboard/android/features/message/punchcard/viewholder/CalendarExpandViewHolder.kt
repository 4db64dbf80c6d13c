/*
 * A RecyclerView row that works as an expand/collapse switch for a calendar: each click toggles
 * its own state and reports the new state to a listener. The label and trailing arrow are
 * rewritten on each toggle to match the state.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.viewholder

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.common.module.skin.SkinResources
import com.ixravel.hunter.library.event.EventDispatcher
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener

class CalendarExpandViewHolder(itemView: View, private val clickListener: ItemClickListener<Boolean>?) :
    RecyclerView.ViewHolder(itemView) {

    /**
     * Starts collapsed; the first click while a listener is present makes it true and shows the
     * close text.
     */
    private var isExpand: Boolean = false
    private val closeIcon: Drawable
    private val openIcon: Drawable

    init {
        closeIcon = SkinResources.getInstance().getDrawable2(R.drawable.icon_8px_arrow_down)
        openIcon = SkinResources.getInstance().getDrawable2(R.drawable.icon_8px_arrow_down)
        // Toggling runs before onItemClick, so the listener receives the state after the click
        // rather than before it.
        itemView.setOnClickListener { view ->
            EventDispatcher.onViewClick(view)
            // the state only toggles when someone listens for it
            clickListener?.let { listener ->
                toggleIsExpand()
                listener.onItemClick(view, adapterPosition, isExpand)
            }
        }
    }

    private fun toggleIsExpand() {
        isExpand = !isExpand
        with(itemView) {
            val expandTv = findViewById<TextView>(R.id.expandTv)
            val drawable: Drawable

            if (isExpand) {
                expandTv.text =
                    resources.getString(R.string.punch_personal_detail_calendar_expand_close)
                drawable = openIcon
            } else {
                expandTv.text =
                    resources.getString(R.string.punch_personal_detail_calendar_expand_open)
                drawable = closeIcon
            }

            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first; without this the arrow may not appear.
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            expandTv.setCompoundDrawables(null, null, drawable, null)
        }
    }
}
