/*
 * Sets up a blank-fill row once, at construction, by handing the tips text and the given position
 * to BlankFillView. Nothing sets them again when the holder is reused.
 */
package org.ixnozo.blackboard.android.features.message.homework.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.survey.widget.BlankFillView

class BlankFillViewHolder(itemView: View, tipsContent: String, private val position: Int) :
    RecyclerView.ViewHolder(itemView) {
    init {
        itemView.findViewById<BlankFillView>(R.id.blank_fill_view).setContentText(tipsContent).setImageResource(position)
    }
}
