/*
 * Holds a plain section header row; bindTitle writes the given text into its tv_title view on each
 * bind.
 */
package org.ixnozo.blackboard.android.features.growth.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.ixnozo.blackboard.android.R

class TitleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bindTitle(title: String) {
        itemView.findViewById<TextView>(R.id.tv_title).text = title
    }

}
