/*
 * Lists ItemBean rows for a single choice, binding each with SingleViewHolder and reporting taps
 * by position to OnSingleItemClickListener. Check state is only read here, in getCheckedPosition.
 */
package com.common.module.view.dialog.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melnofen.common_module.R
import com.common.module.view.dialog.module.ItemBean
import com.ixravel.hunter.library.event.EventDispatcher

class SingleAdapter(
    private val dataList: ArrayList<ItemBean>,
    private val onSingleItemClickListener: OnSingleItemClickListener
) : RecyclerView.Adapter<SingleViewHolder>() {
    override fun onBindViewHolder(holder: SingleViewHolder, position: Int) {
        val bean = dataList[position]
        holder.bind(bean)
        holder.itemView.setOnClickListener{
            EventDispatcher.onViewClick(it)
            onSingleItemClickListener.onSingleItemClick(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SingleViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.commonlib_single_item,parent,false)
        return SingleViewHolder(itemView)
    }

    override fun getItemCount(): Int = dataList.size

    /**
     * Returns the first checked index, or 0 when none is checked. An empty or unchecked list
     * therefore gives the same result as a pick of the first item.
     */
    fun getCheckedPosition(): Int {
        for (i in dataList.indices) {
            if (dataList[i].isChecked) return i
        }
        return 0
    }
}
