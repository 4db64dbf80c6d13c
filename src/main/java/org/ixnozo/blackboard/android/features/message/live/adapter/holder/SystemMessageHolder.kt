/*
 * Row holder for a plain system notice that puts the given string into the system-message text
 * view.
 */
package org.ixnozo.blackboard.android.features.message.live.adapter.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.ixnozo.blackboard.android.R

class SystemMessageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(bean: String) {
        itemView.findViewById<TextView>(R.id.tv_system_msg).text = bean
    }
}
