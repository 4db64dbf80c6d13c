/*
 * Shows one question string in contentTv. When a listener is given, a click is reported to
 * EventDispatcher and then to the listener with the adapter position and the bound string.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.hunter.library.event.EventDispatcher
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener

class QuestionTextViewHolder(
        itemView: View,
        listener: ItemClickListener<String>?
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Assigned in bind and read by the click handler, so a row must be bound before it can be
     * clicked.
     */
    private lateinit var questionText: String

    init {
        listener?.let {
            itemView.setOnClickListener { v ->
                EventDispatcher.onViewClick(v)
                it.onItemClick(v, adapterPosition, questionText)
            }
        }
    }


    fun bind(bean: String) {
        this.questionText = bean
        itemView.findViewById<TextView>(R.id.contentTv).text = bean
    }
}
