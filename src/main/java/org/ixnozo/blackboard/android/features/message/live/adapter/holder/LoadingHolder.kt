/*
 * Holder for a loading row; bind is empty, so the layout alone is shown.
 */
package org.ixnozo.blackboard.android.features.message.live.adapter.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class LoadingHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(){

    }
}
