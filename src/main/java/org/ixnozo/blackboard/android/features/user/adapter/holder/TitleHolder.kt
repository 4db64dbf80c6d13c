/*
 * Shows one section title string in the row's tvItemTitle text view.
 */
package org.ixnozo.blackboard.android.features.user.adapter.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.ixnozo.blackboard.android.R

class TitleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(title: String) {
        itemView.findViewById<TextView>(R.id.tvItemTitle).text = title
    }
}
