/*
 * Shows one label string in the row's text view; the holder keeps no state, so each bind
 * overwrites the previous text.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.ixnozo.blackboard.android.R

/**
 * 标签
 */
class LabelHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    fun bindLabel(label: String) {
        itemView.findViewById<TextView>(R.id.labelTv).text = label
    }
}
