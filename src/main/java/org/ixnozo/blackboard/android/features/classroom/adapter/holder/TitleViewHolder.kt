/*
 * Sets the text of a section header row in a list.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.ixnozo.blackboard.android.R

class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bindTitle(title: String) {
        itemView.findViewById<TextView>(R.id.tv_title).text = title
    }
}
