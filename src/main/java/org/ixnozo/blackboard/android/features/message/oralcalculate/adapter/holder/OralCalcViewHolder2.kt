/*
 * Binds a date-group title row of the mistakes list. The title is a fixed label for today or for
 * yesterday, and a formatted date otherwise, followed by a wrong-count line. A checkbox mirrors
 * the item's collapsed flag. The checkbox and row clicks are live only when the item is checked;
 * the nested listener then reports the item with the holder's position at click time.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.holder

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.ixravel.hunter.library.event.EventDispatcher
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.MistakesAdapter.MistakesTitleItem
import org.ixnozo.blackboard.android.utils.DateUtils

class OralCalcViewHolder2(itemView: View) : BaseViewHolder(itemView) {

    fun bind(d: MistakesTitleItem?, listener: ((MistakesTitleItem, position: Int) -> Unit)?) {
        // A null item falls back to timestamp 0 and a count of 0.
        val t = d?.getTimestamp() ?: 0L
        if (DateUtils.isToday(t)) {
            itemView.findViewById<TextView>(R.id.tv_title).text = "今天"
        } else if (DateUtils.isYesterday(t)) {
            itemView.findViewById<TextView>(R.id.tv_title).text = "昨天"
        } else {
            itemView.findViewById<TextView>(R.id.tv_title).text = DateUtils.formatRelativeYearDate(t)
        }

        itemView.findViewById<TextView>(R.id.tv_count).text =  "（" + itemView.context.getString(R.string.oral_wrong_count, d?.getCount() ?: 0) + "）"
        val collapsed = d?.isCollapsed ?: false
        itemView.findViewById<CheckBox>(R.id.check_box_title).isChecked = collapsed

        val checked = d?.isChecked ?: false
        itemView.findViewById<CheckBox>(R.id.check_box_title).visibility = if (!checked) View.GONE else View.VISIBLE
        // The click listener is set only when checked, and cleared otherwise.
        if (checked){
            // d is non-null here, since checked can only be true when d is not null.
            itemView.setOnClickListener(HolderClickListener(d!!, this, listener))
        } else {
            itemView.setOnClickListener(null)
        }
    }

    class HolderClickListener(val item: MistakesTitleItem, val holder: OralCalcViewHolder2, val listener: ((MistakesTitleItem, position: Int) -> Unit)?) : View.OnClickListener {
        override fun onClick( v: View?) {
            EventDispatcher.onViewClick(v)
            // layoutPosition is read when the click happens, not at bind time, so it stays current
            // after rows move.
            listener?.invoke(item, holder.layoutPosition)
        }
    }
}
