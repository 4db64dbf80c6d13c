/*
 * Binds a member reminder row to its content text and reports taps to an optional item listener.
 * The handler is attached once and reads the last bound reminder.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.hunter.library.event.EventDispatcher
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.message.common.model.MemberRemind

class MessageRemindViewHolder(itemView: View, listener: ItemClickListener<MemberRemind>?) : RecyclerView.ViewHolder(itemView) {

    /**
     * Assigned in bind; a tap before any bind would throw an uninitialized-property error.
     */
    private lateinit var memberRemind: MemberRemind

    init {
        // Without a listener the row has no click handler.
        listener?.let {
            itemView.setOnClickListener { v ->
                EventDispatcher.onViewClick(v)
                it.onItemClick(v, adapterPosition, memberRemind)
            }
        }
    }

    fun bind(bean: MemberRemind) {
        this.memberRemind = bean
        itemView.findViewById<TextView>(R.id.contentTv).text = bean.content
    }
}
