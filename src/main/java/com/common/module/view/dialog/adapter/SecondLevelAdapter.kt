/*
 * Shows the children of one group at a time, taken from a list of groups. _selectedIndex decides
 * which inner list getItemCount, getItem and binding read, and selectGroup switches it. A tap
 * reports the row position within the current group to OnItemCheckedListener.
 */
package com.common.module.view.dialog.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melnofen.common_module.R
import com.common.module.view.dialog.module.ItemBean
import com.ixravel.hunter.library.event.EventDispatcher

class SecondLevelAdapter(
    private val multiple: Boolean,
    private val dataList: ArrayList<ArrayList<ItemBean>>,
    private val onMultistageItemClickListener: OnItemCheckedListener
) : RecyclerView.Adapter<SecondLevelViewHolder>() {
    /**
     * Starts at group 0, so dataList must hold at least one group before the first layout pass, or
     * getItemCount throws.
     */
    private var _selectedIndex = 0

    // Shows the given group and checks only its first item.
    fun selectGroup(index: Int) {
        _selectedIndex = index
        // Any previous choice inside the target group is discarded. An out-of-range index throws
        // before anything changes.
        for (itemBean in dataList[index]) {
            itemBean.isChecked = false
        }
        if (dataList[index].size > 0) {
            dataList[index][0].isChecked = true
        }
        // A full refresh is needed because the row count can change along with the group.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: SecondLevelViewHolder, position: Int) {
        holder.bind(getItem(position), multiple)
        holder.itemView.setOnClickListener {
            EventDispatcher.onViewClick(it)
            onMultistageItemClickListener.onItemChecked(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SecondLevelViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.commonlib_multi_second_item, parent, false)
        return SecondLevelViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return dataList[_selectedIndex].size
    }

    fun getItem(i: Int): ItemBean {
        return dataList[_selectedIndex][i]
    }
}
