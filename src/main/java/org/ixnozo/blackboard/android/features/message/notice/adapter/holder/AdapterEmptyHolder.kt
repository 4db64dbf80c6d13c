/*
 * Wraps a list row that shows no item data. When a listener is given, a tap goes first to
 * EventDispatcher and then to the listener, with the row's current adapter position and the fixed
 * string "EMPTY".
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.hunter.library.event.EventDispatcher
import org.ixnozo.blackboard.android.callback.ItemClickListener

class AdapterEmptyHolder(itemView: View, b: ItemClickListener<String>?) : RecyclerView.ViewHolder(itemView) {

    init {
        // With a null listener, no click handler is installed on the row.
        b?.let {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    EventDispatcher.onViewClick(view)
                    b.onItemClick(view, adapterPosition, "EMPTY")
                }
            })
        }
    }


    companion object {

    }
}
