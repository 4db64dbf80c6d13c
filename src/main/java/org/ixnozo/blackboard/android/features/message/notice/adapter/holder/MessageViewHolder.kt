/*
 * Makes the whole row clickable; each click is reported to EventDispatcher and the message from
 * the last bind goes to the optional callback.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.features.message.homework.callback.MessageCallback
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageHomeworkAdd

class MessageViewHolder(
    itemView: View,
    callback: MessageCallback?
) : RecyclerView.ViewHolder(itemView) {

    private lateinit var message: Message

    init {
        itemView.setOnClickListener {
            EventDispatcher.onViewClick(it)
            callback?.onMessage(message)
        }
    }

    /**
     * Must run before the first click, because the listener reads the lateinit message.
     */
    fun bind(bean: MessageHomeworkAdd) {
        message = bean.message
    }

}
