/*
 * Holder for an empty spacing row; bind does nothing.
 */
package org.ixnozo.blackboard.android.features.message.live.adapter.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpaceHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(){

    }
}
