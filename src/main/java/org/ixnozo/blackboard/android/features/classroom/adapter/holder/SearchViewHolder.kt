/*
 * Binds the search entry row of the member list: it sets the label and routes taps to the
 * listener's search callback. It holds no state of its own.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.hunter.library.event.EventDispatcher
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.classroom.adapter.ClassMemberAdapter

class SearchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(listener: ClassMemberAdapter.OnMemberClickListener?) {
        itemView.findViewById<TextView>(R.id.tv_search).setText(R.string.search)
        // A new wrapper is set on each bind, replacing the previous one. A null listener still
        // logs the view click but triggers no search.
        itemView.findViewById<TextView>(R.id.tv_search).setOnClickListener(SearchClickListener(listener))
    }

    private class SearchClickListener(private val listener: ClassMemberAdapter.OnMemberClickListener?) : View.OnClickListener {
        override fun onClick(v: View?) {
            EventDispatcher.onViewClick(v)
            listener?.onSearchClicked()
        }

    }
}
