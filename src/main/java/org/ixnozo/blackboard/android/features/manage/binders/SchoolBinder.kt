/*
 * Renders the current school's name in a single row, which acts as a school picker only when
 * LocalSchool holds more than one school. In that case the arrow shows, and taps go to
 * EventDispatcher and then to the optional click listener with the adapter position and the whole
 * LocalSchool. Otherwise the arrow is hidden.
 */
package org.ixnozo.blackboard.android.features.manage.binders

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewDelegate
import com.ixravel.hunter.library.event.EventDispatcher
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.manage.models.LocalSchool

class SchoolBinder(private var itemClickListener: ItemClickListener<in LocalSchool>? = null
) : ItemViewDelegate<LocalSchool, SchoolBinder.SchoolHolder>() {

    override fun onBindViewHolder(holder: SchoolHolder, item: LocalSchool) {
        // For example, an allSchool of size 2 shows the arrow and wires the tap, while a size of 1
        // or 0 hides the arrow.
        holder.schoolView.text = item.current.name
        // With one school or none, the row stays non-clickable. On a recycled holder, a click
        // listener set by an earlier bind is cleared here.
        if (item.allSchool.size > 1) {
            holder.arrowView.visibility = View.VISIBLE
            holder.itemView.setOnClickListener {
                EventDispatcher.onViewClick(it)
                itemClickListener?.onItemClick(it, holder.adapterPosition, item)
            }
        } else {
            holder.arrowView.visibility = View.GONE
            holder.itemView.setOnClickListener(null)
            // This must come after setOnClickListener, because Android's View.setOnClickListener
            // marks the view clickable even when it is given null.
            holder.itemView.isClickable = false
        }
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): SchoolHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.school_view, parent, false)
        return SchoolHolder(view)
    }

    class SchoolHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val schoolView: TextView = itemView.findViewById(R.id.school)
        val arrowView: ImageView = itemView.findViewById(R.id.iv_more_arrow)
    }
}
