/*
 * Lists a flat set of ItemBean rows in the first-level layout. Each bind hands the bean and the
 * multiple flag to FirstLevelViewHolder, and a tap reports the row position to the
 * OnItemCheckedListener. Nothing here changes isChecked, so the listener must update check state
 * and refresh the adapter itself.
 */
package com.common.module.view.dialog.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melnofen.common_module.R
import com.common.module.view.dialog.module.ItemBean
import com.ixravel.hunter.library.event.EventDispatcher

class FirstLevelAdapter(
    private val multiple: Boolean,
    private val dataList: ArrayList<ItemBean>,
    private val onMultistageItemClickListener: OnItemCheckedListener
) : RecyclerView.Adapter<FirstLevelViewHolder>() {

    override fun onBindViewHolder(holder: FirstLevelViewHolder, position: Int) {
        val bean = dataList[position]
        holder.bind(bean, multiple)
        // The click listener is replaced on every bind, so it carries the position captured at
        // that bind.
        holder.itemView.setOnClickListener {
            EventDispatcher.onViewClick(it)
            onMultistageItemClickListener.onItemChecked(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FirstLevelViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.commonlib_multi_first_item, parent, false)
        return FirstLevelViewHolder(itemView)
    }

    override fun getItemCount(): Int = dataList.size

}
