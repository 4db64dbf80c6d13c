package org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.holder

import android.view.View
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Holder for a spacer row; the layout alone provides the gap, so there is nothing to bind.
 */
class SpacerHolder(itemView : View) : BaseViewHolder(itemView) {

    fun bind() {

    }
}
