/*
 * Binds a day header of the mistakes list: the day as yyyy-MM-dd, the count through the
 * oral_mistakes_count string, and a check box whose visibility follows isChecked and whose tick
 * follows isCollapsed. A tap reports the item and its position.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.holder

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.MistakesAdapter
import org.ixnozo.blackboard.android.utils.DateUtils

/** A day's title in the mistakes list: date, count, and in edit mode the box that ticks the day. */
class MistakesTitleItem(itemView: View) : BaseViewHolder(itemView) {

    fun bind(item: MistakesAdapter.MistakesTitleItem, onClick: ((MistakesAdapter.MistakesTitleItem, Int) -> Unit)?) {
        itemView.findViewById<TextView>(R.id.tv_mistakes_date).text = DateUtils.formatDate(item.getTimestamp(), "yyyy-MM-dd")
        itemView.findViewById<TextView>(R.id.tv_mistakes_count).text =
            itemView.context.getString(R.string.oral_mistakes_count, item.getCount())
        val box = itemView.findViewById<CheckBox>(R.id.cb_mistakes_title)
        box.visibility = if (item.isChecked) View.VISIBLE else View.GONE
        box.isChecked = item.isCollapsed
        // The listener is set again on each bind, so a reused row reports the item it now shows;
        // adapterPosition is read when the tap happens.
        itemView.setOnClickListener { onClick?.invoke(item, adapterPosition) }
    }
}
