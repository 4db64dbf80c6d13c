package org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.holder

import android.view.View
import com.chad.library.adapter.base.BaseViewHolder

/** A row of a kind the mistakes list does not know: shown empty. */
class MistakesErrorItem(itemView: View) : BaseViewHolder(itemView) {

    fun bind() {
        itemView.visibility = View.GONE
    }
}
