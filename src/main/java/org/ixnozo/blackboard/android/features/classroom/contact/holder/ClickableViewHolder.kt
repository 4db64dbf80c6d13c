/*
 * Row holder whose only job is to let the caller attach one click listener to the whole item view.
 */
package org.ixnozo.blackboard.android.features.classroom.contact.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ClickableViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun setOnItemClickListener(listener: View.OnClickListener) {
        itemView.setOnClickListener(listener)
    }
}
