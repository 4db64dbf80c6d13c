/*
 * Displays question strings in a RecyclerView through QuestionTextViewHolder rows inflated from
 * item_chat_service_question_text. setItems swaps in the whole list and redraws it, and the click
 * listener reaches each holder once, when the holder is created.
 */
package org.ixnozo.blackboard.android.features.chat.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.chat.message.provider.QuestionTextViewHolder

class ServiceTextAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = arrayListOf<Any>()
    /**
     * Read only in onCreateViewHolder, so changing it after rows exist leaves those rows with the
     * previous listener.
     */
    private var listener: ItemClickListener<String>? = null

    fun setListener(listener: ItemClickListener<String>?) {
        this.listener = listener
    }

    fun setItems(list: List<String>) {
        this.items.clear()
        this.items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            QuestionTextViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                            R.layout.item_chat_service_question_text,
                            parent,
                            false
                    ), listener
            )


    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as QuestionTextViewHolder).bind(bean = items[position] as String)
    }

}
