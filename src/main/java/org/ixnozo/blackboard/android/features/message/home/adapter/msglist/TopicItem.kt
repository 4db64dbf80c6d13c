/*
 * Binds topic cards and opens the topic screen. After the base binding it sets the action label
 * from participation. It then works out whether the topic has ended or is paused, and these two
 * flags choose between the action layout and the end label.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.topic.activity.TopicActivity

open class TopicItem : MessageCardAdapter() {

    override fun formatCreateDate(createDate: String) = mContext.getString(R.string.topic_title, createDate)

    override fun convert(holder: BaseViewHolder?, message: Message?, position: Int) {
        super.convert(holder, message, position)

        if (message != null) {
            val tvAction = holder?.getView<TextView>(R.id.tv_action)
            val tvActionStatus = holder?.getView<TextView>(R.id.tv_action_status)
            if (message.isParticipate) {
                tvActionStatus?.visibility = View.INVISIBLE
                tvAction?.setText(R.string.punch_participate_continue)
            } else {
                tvActionStatus?.visibility = View.VISIBLE
                tvActionStatus?.setText(R.string.msg_un_participate)
                tvAction?.setText(R.string.msg_go_to_participate)
            }

            // The listener captures the message of this bind, so each bind of a reused row
            // replaces it.
            tvAction?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    EventDispatcher.onViewClick(v)
                    trackMessageClick(message)
                }
            })
            val isEnd = message.messageExpireTime > 0 && message.messageExpireTime < System.currentTimeMillis()
            // A null topic counts as available; only a topic whose isAvailable is false pauses the
            // card.
            val isNotAvailable = message!!.topic != null && !message.topic!!.isAvailable
            // The action shows only where isMineOrObserver is false and the topic is neither ended
            // nor paused.
            holder?.setGone(R.id.layout_action, !isMineOrObserver(message) && !isEnd && !isNotAvailable)
            holder?.setGone(R.id.tv_end, isEnd || isNotAvailable)
            // When the topic is both ended and paused, the ended text wins.
            holder?.getView<TextView>(R.id.tv_end)?.setText(if (isEnd)R.string.topic_already_end else R.string.topic_paused)
            holder?.setGone(R.id.tv_not_disturb, isEnd)
            holder?.setGone(R.id.iv_not_disturb, if (message!!.topic != null && message.topic!!.isDoNotDisturb) true else false)
        }
    }


    override fun trackMessageClick(message: Message) {
        super.trackMessageClick(message)
        // Blocks opening while a scheduled delivery is still ahead: a deliveryTime 60000 ms after
        // now gives 60000 > 0, so nothing opens; once that time is reached the topic opens.
        val scheduleRemains = message.isScheduled && message.deliveryTime - System.currentTimeMillis() > 0
        if (!scheduleRemains)
            TopicActivity.start(mContext as Activity, message)
    }
}
