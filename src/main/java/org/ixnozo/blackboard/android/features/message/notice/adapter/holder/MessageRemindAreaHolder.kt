/*
 * Binds a remind-area row. bind stores the item and shows its message's receipt as read over
 * total, and the click handler set once in init passes the stored item and the current adapter
 * position to the listener.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageRemindArea

/**
 * 提醒区域: the read count of the message; a tap opens the feedback page through the listener.
 */
class MessageRemindAreaHolder(itemView: View,
                              itemClickListener: ItemClickListener<MessageRemindArea>?)
    : RecyclerView.ViewHolder(itemView) {
    private lateinit var remindArea: MessageRemindArea

    init {
        itemClickListener?.let {
            // Reads remindArea when the tap happens, so it always reports the item of the latest
            // bind.
            itemView.setOnClickListener { v -> itemClickListener.onItemClick(v, adapterPosition, remindArea) }
        }
    }

    fun bind(bean: MessageRemindArea) {
        remindArea = bean
        val receipt = bean.message.receipt
        // With no receipt the text is cleared, so a reused row does not keep an earlier count. For
        // example, 12 read out of 30 shows 12/30.
        itemView.findViewById<TextView>(R.id.remindTv).text =
                if (receipt != null) String.format("%d/%d", receipt.receipted, receipt.total) else ""
    }
}
