/*
 * Shows paged feedback advice in a list, appending each page and closing with an end row once the
 * response says no more pages follow. The backing list mixes advice objects with the string "END"
 * as a marker. getItemViewType maps each entry to a view type, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills only advice rows. Pages must be passed to updateData
 * in load order.
 */
package org.ixnozo.blackboard.android.features.user.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.logic.http.response.FeedbackAdviceResponse
import com.ixravel.logic.model.FeedbackAdvice
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.EmptyViewHolder
import org.ixnozo.blackboard.android.features.message.receipt.viewholder.FeedbackAdviceHolder

class FeedbackAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds FeedbackAdvice items plus at most one "END" string, which updateData keeps at the
     * tail.
     */
    private val dataList = ArrayList<Any>()

    fun updateData(response: FeedbackAdviceResponse) {
        // A null or empty page leaves the list unchanged but still refreshes it.
        if (response.dataList?.isNotEmpty()==true){
            // Drops any earlier marker so it never sits mid-list: [a, b, END] plus page [c] with
            // no more pages becomes [a, b, c, END].
            dataList.remove("END")
            dataList.addAll(response.dataList)
            if (!response.hasMore()){
                dataList.add("END")
            }
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_ADVICE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_advice, parent, false)
                FeedbackAdviceHolder(view)
            }
            VIEW_TYPE_END -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_result_end, parent, false)
                EmptyViewHolder(view)
            }
            else -> {
                // Entries of any other type get a bare, empty View.
                EmptyViewHolder(View(parent.context))
            }
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            VIEW_TYPE_ADVICE -> {
                (holder as FeedbackAdviceHolder).bindAdvice(dataList[position] as FeedbackAdvice)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (val item = dataList[position]) {
            is FeedbackAdvice -> VIEW_TYPE_ADVICE
            is String -> if (item == "END") VIEW_TYPE_END else -1
            else -> -1
        }
    }

    companion object {
        private const val VIEW_TYPE_ADVICE = 1001
        private const val VIEW_TYPE_END = 1002
    }
}
