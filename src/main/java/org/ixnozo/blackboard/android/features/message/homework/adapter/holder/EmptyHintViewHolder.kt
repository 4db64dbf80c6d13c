/*
 * Row holder that fills its BlankFillView once, at construction, with the given hint and image, so
 * later binding has nothing to set.
 */
package org.ixnozo.blackboard.android.features.message.homework.adapter.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.survey.widget.BlankFillView

/** An empty list's row: the hint text under its picture. */
class EmptyHintViewHolder(itemView: View, hint: String, imageRes: Int) : RecyclerView.ViewHolder(itemView) {
    init {
        itemView.findViewById<BlankFillView>(R.id.blank_fill_view).setContentText(hint).setImageResource(imageRes)
    }
}
