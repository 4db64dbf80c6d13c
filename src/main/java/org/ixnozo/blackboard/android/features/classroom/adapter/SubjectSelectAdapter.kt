/*
 * Shows a single-choice list of class items, each row with a text label and a checkbox that
 * mirrors the item's selected flag. A row tap reports the item's index through
 * onItemClickListener. The caller then typically calls selectPosition to move the check, and
 * setData swaps the whole backing list.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter

import android.widget.CheckBox
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixravel.hunter.library.event.EventDispatcher
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.classroom.model.ClassSelectionItem

class SubjectSelectAdapter(data: ArrayList<ClassSelectionItem>) : BaseQuickAdapter<ClassSelectionItem, BaseViewHolder>(R.layout.item_set_subject, data) {
    /**
     * Gets the index of the tapped item in the current data, or is skipped when null.
     */
    var onItemClickListener: ((Int) -> Unit)? = null

    override fun convert(helper: BaseViewHolder?, item: ClassSelectionItem?) {
        val tv = helper?.getView<TextView>(R.id.tv)
        tv?.text = item?.content

        val cb = helper?.getView<CheckBox>(R.id.cb)
        cb?.isChecked = item?.isSelected ?: false
        helper?.itemView?.setOnClickListener {
            EventDispatcher.onViewClick(it)
            // indexOf matches by equality, so if two equal items are in the list the index of the
            // first one is reported.
            if(item != null) onItemClickListener?.invoke(data.indexOf(item))
        }
    }

    /**
     * Keeps at most one item selected by clearing every flag before setting the chosen one. A
     * position at or past the end changes nothing, but the list still refreshes.
     */
    fun selectPosition(position: Int) {
        if(data.size > position) {
            data.forEach {
                it.isSelected = false
            }
            data[position].isSelected = true
        }
        notifyDataSetChanged()
    }

    /**
     * Replaces the contents in place rather than the list reference, so the adapter keeps its own
     * list instance.
     */
    fun setData(list: ArrayList<ClassSelectionItem>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }
}
