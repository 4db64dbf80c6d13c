/*
 * Shows a list of strings as labels in a RecyclerView; setLabels replaces them all.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.notice.adapter.holder.LabelHolder

class LabelAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Typed Any, but setLabels only adds strings, and the cast in onBindViewHolder relies on that.
     */
    private val items = ArrayList<Any>()

    fun setLabels(list: List<String>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.item_message_detail_label, parent, false
        )
        // There is a single view type, so every holder is a LabelHolder.
        return LabelHolder(itemView)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as LabelHolder).bindLabel(items[position] as String)
    }
}
