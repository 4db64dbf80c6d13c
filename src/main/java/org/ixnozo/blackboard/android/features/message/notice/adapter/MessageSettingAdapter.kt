/*
 * Shows a list of MessageSettingContent rows, using the same type-code scheme as the detail
 * adapter: 1001 for setting content and 1000, an empty layout, for anything else. setItems
 * replaces the list and redraws all rows, but ignores an empty list so earlier rows stay. The
 * listener is handed to each holder when it is created, so setListener should run before rows are
 * first laid out.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.notice.adapter.holder.MessageDetailSettingContentHolder
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageSettingContent
import org.ixnozo.blackboard.android.features.message.notice.listener.ItemViewBinder
import org.ixnozo.blackboard.android.features.message.punchcard.viewholder.EmptyViewHolder

// 通知设置页面
class MessageSettingAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = ArrayList<Any>()
    /**
     * Passed into each content holder at creation; changing it later does not reach holders
     * already built.
     */
    private var listener: ItemViewBinder<MessageSettingContent>? = null

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(list: List<MessageSettingContent>) {
        // An empty list is ignored, so rows can never be cleared through this method.
        if (!list.isNullOrEmpty()) {
            items.clear()
            items.addAll(list)

            notifyDataSetChanged()
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is MessageSettingContent -> 1001
            else -> 1000
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1001 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_message_detail_setting_content, parent, false)
                MessageDetailSettingContentHolder(view, listener)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_empty, parent, false)
                EmptyViewHolder(view)
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            1001 -> {
                // Safe only while code 1001 is produced solely for MessageSettingContent, which
                // getItemViewType guarantees.
                val itemHolder = holder as MessageDetailSettingContentHolder
                itemHolder.bind(items[position] as MessageSettingContent)
            }
        }
    }

    companion object

    /**
     * Stores the binder that onCreateViewHolder gives to new content holders.
     */
    fun setListener(listener: ItemViewBinder<MessageSettingContent>?) {
        this.listener = listener;
    }
}
