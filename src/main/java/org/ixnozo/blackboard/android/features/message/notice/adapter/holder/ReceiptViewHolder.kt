/*
 * Binds a MessageHomeworkStatistics row that shows receipt counts for a message: eyeTv shows
 * receipted/total and readTv shows feedbacked/total. remindTv shows either a statistics text or a
 * remind text. bind stores the message, and the click handlers created in init read it at click
 * time. eyeTv and readTv call onMessageRead with 0 and 1, and remindTv calls onMessageReply with
 * 1. The whole row is hidden when MessageRoles reports the message as belonging to someone else.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.holder

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.growth.support.MessageRoles
import org.ixnozo.blackboard.android.features.message.homework.callback.MessageActionListener
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageHomeworkStatistics

class ReceiptViewHolder(itemView: View, q: MessageActionListener?) : RecyclerView.ViewHolder(itemView) {

    /**
     * Assigned in bind; each click handler reads it, so clicks always use the latest bound
     * message.
     */
    private lateinit var message: Message

    init {
        if (q != null) {
            itemView.findViewById<TextView>(R.id.eyeTv).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    EventDispatcher.onViewClick(v)
                    q.onMessageRead(message, 0)
                }
            })
            itemView.findViewById<TextView>(R.id.readTv).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    EventDispatcher.onViewClick(v)
                    q.onMessageRead(message, 1)
                }
            })
            itemView.findViewById<TextView>(R.id.remindTv).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    EventDispatcher.onViewClick(v)
                    q.onMessageReply(message, 1)
                }
            })
        }
    }

    fun bind(bean: MessageHomeworkStatistics) {
        // A null message throws NullPointerException here, so items must carry a message.
        message = bean.message!!
        refreshViews()
    }

    private fun refreshViews() {
        val receipt = message.receipt

        val eye = ContextCompat.getDrawable(itemView.getContext(), R.drawable.icon_16px_view)
        if (eye != null) {
            // setCompoundDrawables draws nothing without bounds, so each icon gets bounds of its
            // minimum size.
            eye.setBounds(0, 0, eye.minimumWidth, eye.minimumHeight)
        }
        itemView!!.findViewById<TextView>(R.id.eyeTv).setCompoundDrawables(eye, null, null, null)
        // For example, 3 receipted out of 5 gives "3/5"; with no receipt the label is empty until
        // the else branch sets "0/0".
        var eLabel = if (receipt != null) String.format("%d/%d", receipt.receipted, receipt.total) else ""
        itemView!!.findViewById<TextView>(R.id.eyeTv).text = eLabel
        if (receipt != null) {
            itemView!!.findViewById<TextView>(R.id.eyeTv).text = String.format("%d/%d", receipt.receipted, receipt.total)
            itemView!!.findViewById<TextView>(R.id.readTv).text = String.format("%d/%d", receipt.feedbacked, receipt.total)
            val now = System.currentTimeMillis()
            // deadline passed or every receiver has confirmed
            if ((1 <= message.homeworkView!!.endTime && now > message.homeworkView!!.endTime) || receipt.receipted == receipt.total) {
                itemView!!.findViewById<TextView>(R.id.remindTv).text = itemView.context.getString(R.string.msg_today_statistic)
            } else {
                itemView!!.findViewById<TextView>(R.id.remindTv).text = itemView.context.getString(R.string.notice_remind)
            }
        } else {
            itemView!!.findViewById<TextView>(R.id.eyeTv).text = "0/0"
            itemView!!.findViewById<TextView>(R.id.readTv).text = "0/0"
        }


        val attend = ContextCompat.getDrawable(itemView.context, R.drawable.icon_16px_attend)
        if (attend != null) {
            attend.setBounds(0, 0, attend.minimumWidth, attend.minimumHeight)
        }
        itemView!!.findViewById<TextView>(R.id.readTv).setCompoundDrawables(attend, null, null, null)
        // This last write decides readTv's text: with a receipt it repeats feedbacked/total, and
        // without one it clears the label.
        val aLabel = if (receipt != null) String.format("%d/%d", receipt.feedbacked, receipt.total) else ""
        itemView!!.findViewById<TextView>(R.id.readTv).setText(aLabel)


        val roles = MessageRoles()
        // Visibility is set in both directions because holders are reused across messages.
        itemView.setVisibility(if (roles.isOthersMessage(message)) View.GONE else View.VISIBLE)
    }

}
