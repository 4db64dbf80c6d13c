/*
 * Configures the row's BlankFillView once, at construction, with tip text, an image resource and a
 * click listener; nothing rebinds it later.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.survey.widget.BlankFillView

class BlankFillViewHolder(view: View,
                          tipsContent: String,
                          private val resourceId: Int,
                          btnName: String,
                          onBlankFillViewClick: BlankFillView.BlankFillClickListener) : RecyclerView.ViewHolder(view) {

    init {
        // The layout must contain blank_fill_view; if it is missing, this fails when the first
        // setter is called.
        view.findViewById<BlankFillView>(R.id.blank_fill_view)
            .setContentText(tipsContent)
            .setImageResource(resourceId)
            .setBlankFillViewClickListener(onBlankFillViewClick)
    }
}
