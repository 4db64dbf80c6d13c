/*
 * Displays question strings in a RecyclerView through ServiceQuestionViewHolder rows inflated from
 * item_receive_service_sub_question. setItems swaps in the whole list and redraws it, and the
 * click listener reaches each holder once, when the holder is created.
 */
package org.ixnozo.blackboard.android.features.chat.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.chat.message.provider.ServiceQuestionViewHolder

class ServiceQuestionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = arrayListOf<Any>()
    /**
     * Read only in onCreateViewHolder, so changing it later leaves already created rows with the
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
        ServiceQuestionViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_receive_service_sub_question,
                parent,
                false
            ), listener
        )


    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ServiceQuestionViewHolder).bind(bean = items[position] as String)
    }

}
