/*
 * Shows a list of selectable ItemBean topics through SelectableItemViewHolder and reports the
 * tapped row's position to a PositionListener. The adapter keeps the caller's dataList reference
 * rather than a copy. Changes to that list, such as moving the checked flag, show only after the
 * caller notifies the adapter.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.common.module.view.dialog.module.ItemBean
import com.ixravel.hunter.library.event.EventDispatcher
import org.ixnozo.blackboard.android.R

/**
 * 话题切换
 */
class TopicSwitchAdapter(
    private val dataList: ArrayList<ItemBean>,
    private val onSingleItemClickListener: PositionListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as SelectableItemViewHolder, position)
    }

    fun createItemHolder(parent: ViewGroup, viewType: Int): SelectableItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_topic_switch_item, parent, false)
        return SelectableItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    fun bindItem(holder: SelectableItemViewHolder, position: Int) {
        val bean = dataList[position]
        holder.bind(bean)
        // Each bind replaces the previous listener with a new one. It logs the click first, then
        // reports the position captured at bind time.
        holder.itemView.setOnClickListener { view ->
            EventDispatcher.trackClick(view)
            onSingleItemClickListener.onPositionChanged(position)
        }
    }

}
