/*
 * Holds a divider row's view; bind leaves the inflated layout unchanged.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.holder

import android.view.View
import com.chad.library.adapter.base.BaseViewHolder

class DividerHolder(itemView : View) : BaseViewHolder(itemView) {

    fun bind() {

    }
}
