/*
 * Lists third-level ItemBean rows, binds them with ThirdLevelViewHolder and sends taps by position
 * to OnItemCheckedListener. resetSelection is the only code here that changes check state.
 */
package com.common.module.view.dialog.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melnofen.common_module.R
import com.common.module.view.dialog.module.ItemBean
import com.ixravel.hunter.library.event.EventDispatcher

class ThirdLevelAdapter(
    private val dataList: ArrayList<ItemBean>,
    private val onMultistageItemClickListener: OnItemCheckedListener
) : RecyclerView.Adapter<ThirdLevelViewHolder>() {

    // Checks only the first item.
    fun resetSelection() {
        // Every item is cleared before item 0 is set, so several stale checks collapse to one. On
        // an empty list nothing ends up checked, but the refresh still runs.
        for (itemBean in dataList) {
            itemBean.isChecked = false
        }
        if (dataList.size > 0) {
            dataList[0].isChecked = true
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ThirdLevelViewHolder, position: Int) {
        val bean = dataList[position]
        holder.bind(bean)
        // The position is fixed at bind time, and the listener is replaced on each bind.
        holder.itemView.setOnClickListener {
            EventDispatcher.onViewClick(it)
            onMultistageItemClickListener.onItemChecked(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThirdLevelViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.commonlib_multi_three_item, parent, false)
        return ThirdLevelViewHolder(itemView)
    }

    override fun getItemCount(): Int = dataList.size

}
