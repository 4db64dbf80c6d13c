/*
 * Fills the header row of a notice message with the subject tag, title, classroom, sender and send
 * time, and hides the time-limit views. The title comes from getTitle. When the message has no
 * title of its own, getTitle uses a string chosen by category and stamped with the creation month
 * and day. The title view is first given plain text and then set again through
 * ContentUtils.setTextWithLinks. Send time is shown only for three notice categories. The bound
 * item and a lazily created CommentTextBuilder are kept on the holder across rebinds.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageTitle as HeaderItem
import org.ixnozo.blackboard.android.features.message.topic.comment.CommentTextBuilder
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.DateUtils
import java.util.Date

class NoticeMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * This is the last item passed to bind, replaced each time this recycled holder is rebound.
     */
    private var notice: HeaderItem? = null
    /**
     * The builder is created with the row's context on the first bind and reused on later binds.
     */
    private var helper: CommentTextBuilder? = null

    fun bind(bean: HeaderItem) {
        notice = bean
        itemView.findViewById<TextView>(R.id.tv_subject).apply {
            val category = bean.message.homeworkView
            // A missing homeworkView or subject gives an empty string, which setTextOrHide turns
            // into a hidden view.
            val subject = category?.subject.orEmpty()
            setTextOrHide(subject)
        }
        itemView.findViewById<TextView>(R.id.titleTv).text = getTitle(bean.message)
        if (null == helper) {
            helper = CommentTextBuilder(itemView.context)
        }
        // This replaces the plain title just set with the same getTitle result, formatted by
        // ContentUtils, so getTitle runs twice per bind.
        ContentUtils.setTextWithLinks(itemView.context, getTitle(bean.message), itemView.findViewById(R.id.titleTv))

        itemView.findViewById<TextView>(R.id.classroomNameTv).text = bean.classroomName
        // The school's display name is used when the message has a school with a non-null display
        // name; otherwise the item's sendName is shown.
        itemView.findViewById<TextView>(R.id.senderNameTv).text = bean.message.school?.displayName
                ?: bean.sendName
        // Every other category hides the time view explicitly, so a recycled row never keeps a
        // time left over from an earlier item.
        when (bean.message.category) {
            Message.Category.REGISTRATION_NOTICE, Message.Category.NOTICE_MESSAGE, Message.Category.SCORE_NOTICE -> {
                itemView.findViewById<TextView>(R.id.createTimeTv).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.createTimeTv).text = DateUtils.formatRelativeTime(bean.sendTime)
            }

            else -> {
                itemView.findViewById<TextView>(R.id.createTimeTv).visibility = View.GONE
            }
        }
        hideTimeViews(bean.message)
    }

    /**
     * The text is written even when empty so old text does not linger; for example "Math" is
     * shown, while "" gives GONE.
     */
    private fun TextView.setTextOrHide(content: String) {
        text = content
        visibility = if (content.isNotEmpty()) View.VISIBLE else View.GONE
    }

    private fun getTitle(message: Message): String {
        var messageTitle = message.messageTitle
        // A null, empty or whitespace-only title falls back. The listed categories format their
        // string with createTime as epoch milliseconds in monthDayFormat, and any other category,
        // such as REGISTRATION_NOTICE or SCORE_NOTICE, gets the fixed no_title string.
        if (messageTitle.isNullOrBlank()) {
            messageTitle = when (message.category) {
                Message.Category.NOTICE_MESSAGE -> itemView.resources.getString(R.string.notice_title, DateUtils.formatDate(Date(message.createTime), DateUtils.monthDayFormat))

                Message.Category.ACTIVITY -> itemView.resources.getString(R.string.activity_title, DateUtils.formatDate(Date(message.createTime), DateUtils.monthDayFormat))

                Message.Category.TOPIC_MESSAGE -> itemView.resources.getString(R.string.topic_title, DateUtils.formatDate(Date(message.createTime), DateUtils.monthDayFormat))
                Message.Category.SURVEY -> itemView.resources.getString(R.string.survey_title, DateUtils.formatDate(Date(message.createTime), DateUtils.monthDayFormat))
                Message.Category.HOMEWORK_MESSAGE -> itemView.resources.getString(R.string.homework_detail_title, DateUtils.formatDate(Date(message.createTime), DateUtils.monthDayFormat))
                else -> itemView.resources.getString(R.string.no_title)
            }
        }
        return messageTitle
    }

    private fun hideTimeViews(message: Message) {
        // The when has only an else branch, so the same hiding path runs for every category.
        when (message.category) {

            else -> {
                // When the flexbox is already GONE, all three writes are skipped, so the two text
                // views are hidden only together with it.
                if (itemView.findViewById<FlexboxLayout>(R.id.timeFlexBoxLayout).visibility != View.GONE) {
                    itemView.findViewById<FlexboxLayout>(R.id.timeFlexBoxLayout).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.overTimeTv).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.punchCardTimeTv).visibility = View.GONE
                }
            }
        }
    }
}
