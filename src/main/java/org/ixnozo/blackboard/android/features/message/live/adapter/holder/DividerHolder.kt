/*
 * Holder for a divider row; bind sets nothing, so the layout alone is shown.
 */
package org.ixnozo.blackboard.android.features.message.live.adapter.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class DividerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(){

    }
}
