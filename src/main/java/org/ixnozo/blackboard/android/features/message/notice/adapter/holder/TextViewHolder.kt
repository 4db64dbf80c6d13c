/*
 * Shows one string in a list row and, when a listener is given, reports each click with the
 * adapter position and the bound string.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.hunter.library.event.EventDispatcher
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener

class TextViewHolder(itemView: View, listener: ItemClickListener<String>?) : RecyclerView.ViewHolder(itemView) {

    private lateinit var contentText: String

    fun bind(bean: String) {
        contentText = bean
        itemView.findViewById<TextView>(R.id.contentTv).text = bean
    }

    init {
        if (null != listener) {
            // The listener is attached once at creation and reads contentText at click time, so a
            // rebind needs no new listener.
            itemView.setOnClickListener {
                EventDispatcher.onViewClick(it)
                listener.onItemClick(it, adapterPosition, contentText)
            }
        }
    }
}
