/*
 * Binds a MessageHomeworkTitle item into a list row that shows the message's subject, title,
 * classroom, sender, remaining time and a setting label. bind stores the message in a field. The
 * click listener set up in init reads that field, so a click acts on whichever message was bound
 * last. Read-only items update only the title and subject and hide the classroom and setting rows;
 * other items also run the sender, time-left and setting helpers. Expiry is checked against the
 * device clock at bind time, so a row is not refreshed when its deadline passes while it stays on
 * screen.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.holder

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.common.module.skin.SkinResources
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomFacade
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.homework.callback.MessageConsumer
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageHomeworkTitle
import org.ixnozo.blackboard.android.utils.DateUtils
import org.ixnozo.blackboard.android.utils.SpanUtils
import org.ixnozo.blackboard.android.utils.StringHelper
import java.util.Date

class MessageInfoViewHolder(itemView: View, messageConsumer: MessageConsumer?) : RecyclerView.ViewHolder(itemView) {
    /**
     * Set by bind and read by every helper and by the click listener, so bind must run before any
     * click; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var message: Message

    init {
        // With a null consumer no listener is attached and tapping the setting label does nothing.
        if (messageConsumer != null) {
            itemView.findViewById<TextView>(R.id.tv_msg_setting).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    EventDispatcher.onViewClick(v)
                    messageConsumer.onMessageReceived(message)
                }
            })
        }
    }

    /**
     * Both branches set the two rows' visibility explicitly because RecyclerView reuses holders; a
     * row hidden for a read-only item would otherwise stay hidden when a full item is bound later.
     */
    fun bind(bean: MessageHomeworkTitle) {
        message = bean.message
        updateTitle()
        if (bean.onlyReadable) {
            itemView.findViewById<RelativeLayout>(R.id.classroomInfoRl).visibility = View.GONE
            itemView.findViewById<RelativeLayout>(R.id.messageSettingRl).visibility = View.GONE
        } else {
            itemView.findViewById<RelativeLayout>(R.id.classroomInfoRl).visibility = View.VISIBLE
            itemView.findViewById<RelativeLayout>(R.id.messageSettingRl).visibility = View.VISIBLE
            updateSenderInfo()
            updateTimeLeft()
            updateSettingVisibility()
        }

    }

    /**
     * The label is made visible and given its text, then the last call decides: it stays visible
     * only when isFromMine is true.
     */
    private fun updateSettingVisibility() {
        itemView.findViewById<TextView>(R.id.tv_msg_setting).visibility = View.VISIBLE
        itemView.findViewById<TextView>(R.id.tv_msg_setting).setText(itemView.context.getString(R.string.homework_setting))
        itemView.findViewById<TextView>(R.id.tv_msg_setting).setVisibility(if (message.isFromMine) View.VISIBLE else View.GONE)
    }

    /**
     * A non-positive expire time means no deadline and gives the plain title; a positive time at
     * or before now prepends the finish icon and a space, then returns early so the plain title is
     * not written over it.
     */
    private fun updateTitle() {
        val hwView = message.homeworkView
        // A missing homework view or subject becomes an empty string, which hides the subject
        // label.
        updateSubject(if (hwView != null && hwView.subject != null) hwView.subject else "")
        if (message.messageExpireTime > 0) {
            val cur = System.currentTimeMillis()
            if (cur >= message.messageExpireTime) {
                itemView.findViewById<TextView>(R.id.titleTv).setText(SpanUtils().appendImage(SkinResources.getProvider().getDrawable(R.drawable.icon_details_finish), 2).append(" ").append(buildTitle(message)).create())
                return
            }
        }
        itemView.findViewById<TextView>(R.id.titleTv).setText(buildTitle(message))
    }

    /**
     * Null and empty subjects both hide the label; text is still assigned first, so reused views
     * never show an old subject.
     */
    private fun updateSubject(subject: String?) {
        itemView.findViewById<TextView>(R.id.tv_subject).text = subject
        itemView.findViewById<TextView>(R.id.tv_subject).visibility = if (subject != null && !subject.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun updateSenderInfo() {
        itemView.findViewById<TextView>(R.id.classroomNameTv).setText(getClassroomName(message))
        val facade = ClassroomUserFacade.getInstance()
        // The sender is looked up by id within the message's classroom, so the same user id can
        // resolve differently per classroom.
        val sender = facade.getUserByIdAndClassroom(message.senderId, message.classroomId)
        if (sender != null) {
            // The sender is shown as "me" when their id matches the current user's; if the sender
            // lookup returns null, the name is cleared.
            itemView.findViewById<TextView>(R.id.senderNameTv).text = if (sender!!.id == Myself.get()!!.userId)
                itemView.findViewById<TextView>(R.id.senderNameTv).getContext().getResources().getString(R.string.me)
            else
                sender.displayName
        } else {
            itemView.findViewById<TextView>(R.id.senderNameTv).text = ""
        }
    }

    /**
     * For example, an expire time of 0 shows the no-limit text, a past time hides the label, and a
     * future time shows the formatted deadline.
     */
    private fun updateTimeLeft() {
        val expireTime = message.messageExpireTime
        // Expired messages hide the remaining-time label; it is made visible again when the view
        // is reused for a live message.
        itemView.findViewById<TextView>(R.id.tv_msg_time_left).setVisibility(View.VISIBLE)
        if (expireTime > 0 && System.currentTimeMillis() >= expireTime) {
            itemView.findViewById<TextView>(R.id.tv_msg_time_left).setVisibility(View.GONE)
        } else if (message.messageExpireTime <= 0) {
            itemView.findViewById<TextView>(R.id.tv_msg_time_left).text = itemView.context.getString(R.string.homework_no_limit_time)
        } else {
            val deadline = DateUtils.formatDeadline(expireTime)
            itemView.findViewById<TextView>(R.id.tv_msg_time_left).text = itemView.context.getString(R.string.msg_remain_time_1, deadline)
        }
    }

    /**
     * A null or blank title (only whitespace counts as blank) falls back to the homework_title
     * string, filled with the creation time formatted as month and day.
     */
    private fun buildTitle(message: Message): String {
        var title = message.messageTitle
        if (title == null || title.isBlank()) {
            val formatted = DateUtils.formatDate(Date(message.createTime), DateUtils.monthDayFormat)
            title = itemView.context.getString(
                    R.string.homework_title, formatted)
        }
        return title
    }

    private fun getClassroomName(message: Message): String {
        val name: String
        // The classroom attached to the message is used first, and the facade lookup runs only
        // when it is null.
        val classroom: Classroom? = message.classroom ?: ClassroomFacade.getInstance().getClassroom(message.classroomId, false)
        if (classroom != null && classroom.name != null) {
            name = classroom.name
        } else {
            // When no classroom name is found, the sender label is used instead, with a leading
            // space added.
            name = " " + StringHelper.getSenderLabel(message)
        }
        return name
    }

}
