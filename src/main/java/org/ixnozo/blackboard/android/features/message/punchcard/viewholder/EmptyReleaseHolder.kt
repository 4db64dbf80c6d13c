/*
 * Shows an empty-state row whose release text is shown or removed from the layout by a constructor
 * flag, and which reports clicks on that text only when a listener is given.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.hunter.library.event.EventDispatcher
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener

class EmptyReleaseHolder(itemView: View, isReleaseVisible: Boolean, listener: ItemClickListener<Any>?) : RecyclerView.ViewHolder(itemView) {
    init {
        itemView.findViewById<TextView>(R.id.emptyReleaseTv).visibility = if (isReleaseVisible) View.VISIBLE else View.GONE
        listener?.let {
            itemView.findViewById<TextView>(R.id.emptyReleaseTv).setOnClickListener { v ->
                EventDispatcher.onViewClick(v)
                // The position is read when the click happens, so it reflects where the row is
                // now, and the payload is an empty string because the row carries no data.
                it.onItemClick(v, adapterPosition, "")
            }
        }
    }
}
