/*
 * Shows the empty_header layout for EmptyView items and reads only their visible flag. When it is
 * true, the row is full width with wrap-content height; when it is false, the row collapses to
 * zero size and GONE.
 */
package org.ixnozo.blackboard.android.features.manage.binders

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewDelegate
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.manage.models.EmptyView

class EmptyHeaderBinder : ItemViewDelegate<EmptyView, EmptyHeaderBinder.EmptyHeaderHolder>() {
    override fun onBindViewHolder(holder: EmptyHeaderHolder, item: EmptyView) {
        // The params are changed in place on every bind, so a holder recycled from a hidden item
        // regains its full size when the next item is visible.
        val lp = holder.itemView.layoutParams
        if (item.visible) {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            holder.itemView.visibility = View.VISIBLE
        } else {
            lp.height = 0
            lp.width = 0
            holder.itemView.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): EmptyHeaderHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.empty_header, parent, false)
        return EmptyHeaderHolder(view)
    }

    class EmptyHeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
