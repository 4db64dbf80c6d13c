/*
 * Shows one question string in questionTv. When a listener is given, a click goes to
 * EventDispatcher and then to the listener with the adapter position and the bound string.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.hunter.library.event.EventDispatcher
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener

class ServiceQuestionViewHolder(
        itemView: View,
        listener: ItemClickListener<String>?
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Assigned in bind and read in the click handler, so a row must be bound before a click can
     * use it.
     */
    private lateinit var question: String


    init {
        listener?.let {
            itemView.setOnClickListener { v ->
                EventDispatcher.onViewClick(v)
                it.onItemClick(v, adapterPosition, question)
            }
        }
    }


    fun bind(bean: String) {
        this.question = bean

        itemView.findViewById<TextView>(R.id.questionTv).text = bean

    }
}
