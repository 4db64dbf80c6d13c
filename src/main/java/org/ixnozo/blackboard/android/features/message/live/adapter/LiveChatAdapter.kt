/*
 * Shows chat messages, choosing a layout and holder from each message's type: 2000, 2001 and 2002
 * use the layouts named for other users, oneself and system messages, and any other type uses an
 * error row. setMessages replaces the whole list and redraws it; addMessage only appends.
 */
package org.ixnozo.blackboard.android.features.message.live.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.live.adapter.holder.ChatMessageHolder
import org.ixnozo.blackboard.android.features.message.live.adapter.holder.ErrorHolder
import org.ixnozo.blackboard.android.features.message.live.adapter.holder.LiveMessageHolder
import org.ixnozo.blackboard.android.features.message.live.adapter.holder.SystemMessageHolder
import org.ixnozo.blackboard.android.features.message.live.model.LiveChatMessage

class LiveChatAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var messages: ArrayList<LiveChatMessage> = arrayListOf()

    /**
     * Copies the elements into the adapter's own list, so later adding to or removing from newData
     * does not change what is shown.
     */
    fun setMessages(newData: ArrayList<LiveChatMessage>) {
        messages.clear()
        messages.addAll(newData)
        notifyDataSetChanged()
    }

    /**
     * Appends without any notify call, so the new row is not drawn until the adapter is notified
     * elsewhere.
     */
    fun addMessage(newItem: LiveChatMessage) {
        messages.add(newItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        when (viewType) {
            2000 -> LayoutInflater.from(parent.context)
                .inflate(R.layout.item_live_class_chat_other, parent, false).also {
                    holder = LiveMessageHolder(it)
                }
            2001 -> LayoutInflater.from(parent.context)
                .inflate(R.layout.item_live_class_chat_myself, parent, false).also {
                    holder = ChatMessageHolder(it)
                }
            2002 -> LayoutInflater.from(parent.context)
                .inflate(R.layout.item_live_class_chat_system, parent, false).also {
                    holder = SystemMessageHolder(it)
                }
            else -> LayoutInflater.from(parent.context)
                .inflate(R.layout.item_live_class_chat_error, parent, false).also {
                    holder = ErrorHolder(it)
                }
        }
        return holder
    }

    override fun getItemCount(): Int {
        return messages.size
    }

    /**
     * System messages bind only their message text; the other two kinds bind the whole message
     * object.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            2000 -> (holder as LiveMessageHolder).bind(messages[position])
            2001 -> (holder as ChatMessageHolder).bind(messages[position])
            2002 -> (holder as SystemMessageHolder).bind(messages[position].message)
            else -> (holder as ErrorHolder).bind()
        }
    }

    /**
     * The type comes straight from the message, so a value outside 2000–2002 gets the error row.
     */
    override fun getItemViewType(position: Int): Int {
        return messages[position].type
    }

    companion object
}
