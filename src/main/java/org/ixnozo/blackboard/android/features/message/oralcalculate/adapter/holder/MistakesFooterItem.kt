/*
 * A footer row whose bind only makes it visible, undoing any hidden state a reused view carries.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.holder

import android.view.View
import com.chad.library.adapter.base.BaseViewHolder

/** The end of the mistakes list. */
class MistakesFooterItem(itemView: View) : BaseViewHolder(itemView) {

    fun bind() {
        itemView.visibility = View.VISIBLE
    }
}
