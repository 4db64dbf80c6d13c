/*
 * Shows a message's labels as wrapped chips in a nested RecyclerView. The adapter and a Flexbox
 * layout manager are attached once, at construction. bindLabels hides the list when there are no
 * labels and passes the labels to that same adapter.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.notice.adapter.LabelAdapter
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageLabelArea

/**
 * 标签列表
 */
class LabelListHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    private val adapter = LabelAdapter()

    init {
        itemView.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        val layoutManager = FlexboxLayoutManager(itemView.context)
        // Flexbox constants: direction 0 lays labels out in a row, wrap 1 lets them flow onto
        // following lines, and justify 0 packs them at the start.
        layoutManager.setFlexDirection(0)
        layoutManager.setFlexWrap(1)
        layoutManager.setJustifyContent(0)
        itemView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
    }

    fun bindLabels(bean: MessageLabelArea) {
        val labels = bean.labelList
        // An empty label list collapses the list with GONE, so it takes no space in the row.
        itemView.findViewById<RecyclerView>(R.id.recyclerView).visibility =
            if (!labels.isEmpty()) View.VISIBLE else View.GONE
        adapter.setLabels(labels)
    }
}
