/*
 * Binds spoken-homework messages to home-page cards, on top of the empty-view and paging handling
 * that SpokenBaseAdapter provides. For each card, convert() shows either a receipt count, when the
 * user sent or observes the message, or a submit status for everyone else. It then styles the
 * deadline and tag by comparing the current time with the homework end time. The two listener
 * classes open the submit or detail screens through ContentUtils, and the card listener first
 * passes the message id to clickCallback. checkClassroomRole() looks up each classroom once and
 * keeps the result in classroomCache for later clicks.
 */
package org.ixnozo.blackboard.android.features.message.spoken.adapter

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseViewHolder
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.region.DensityUtils
import com.common.module.skin.SkinResources
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomFacade
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.widget.MsgCardTitle
import org.ixnozo.blackboard.android.utils.DateUtils
import org.ixnozo.blackboard.android.utils.ContentUtils

class SpokenHomepageAdapter(

        private val clickCallback: (String) -> Unit

) : SpokenBaseAdapter<Message>(R.layout.spoken_homepage_item_layout) {

    /**
     * Keyed by classroomId and filled only by checkClassroomRole(); nothing here clears it. A
     * stored null counts as missing under ?:, so that classroom is looked up again on the next
     * click.
     */
    private val classroomCache = mutableMapOf<String, Classroom?>()

    /**
     * Scans the data in order and returns the first message whose id matches, or null when none
     * matches or the list is empty.
     */
    fun findById(id: String): Message? {
        for (s in getData().indices) {
            if (id == getData()[s].id) {
                return getData()[s]
            }
        }
        return null
    }

    /**
     * Opens the submit screen for one message. The cast of the view context to BaseActivity throws
     * ClassCastException if the list is hosted anywhere else.
     */
    private class CommitClickListener(
            private val tvCommit: TextView,
            private val adapter: SpokenHomepageAdapter,
            private val message: Message,
            private val holder: BaseViewHolder
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            EventDispatcher.onViewClick(v)
            ContentUtils.openSpokenSubmit(tvCommit.context as BaseActivity, message.id, message.homeworkView?.subjectForWeex)

        }
    }

    /**
     * Handles a click on the whole card. It reports the id to clickCallback before opening the
     * detail screen, and passes the role check result and the message id twice.
     */
    private class ItemClickListener(
            private val tvCommit: FrameLayout,
            private val adapter: SpokenHomepageAdapter,
            private val message: Message,
            private val holder: BaseViewHolder
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            EventDispatcher.onViewClick(v)
            adapter.clickCallback(message.id)
            ContentUtils.openSpokenDetail(
                    tvCommit.context as BaseActivity,
                    adapter.checkClassroomRole(message),
                    message.id,
                    message.id,
                    message.homeworkView?.statusForWeex())
        }

    }

    /**
     * A null holder or message leaves the recycled row showing whatever it last displayed.
     */
    override fun convert(holder: BaseViewHolder?, message: Message?) {
        holder ?: return
        message ?: return

        val title = holder.getView<MsgCardTitle>(R.id.title)
        title.setTitle(message.category, message.homeworkView.title)
        title.setSubject(message.homeworkView.subject + "口语")

        val tvTime = holder.getView<TextView>(R.id.tv_time)
        val tvTeacher = holder.getView<FrameLayout>(R.id.teacher_fl)
        val tvParent = holder.getView<FrameLayout>(R.id.parent_fl)
        // Falls back to an empty string when homeworkView is null, so the status check below
        // treats that message as not joined.
        val status = message.homeworkView?.status ?: ""


        //自己发的或观察者显示回执统计，否则显示提交状态
        val ivTag = holder.getView<ImageView>(R.id.iv_tag)
        val txVotePeople = holder.getView<TextView>(R.id.vote_people)
        if (isMineOrObserver(message)) {
            tvTeacher.visibility = View.VISIBLE
            tvParent.visibility = View.GONE
            message.receipt?.let {
                // For example, 0 feedbacks out of 30 gives "0/30". The span from 0 to 1 then
                // colours exactly the leading "0".
                val receipt = String.format("%d/%d", it.feedbacked, it.total)
                if (it.feedbacked == 0) {
                    val spannable = SpannableString(receipt)
                    spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(tvParent.context, R.color.spoken_text_color)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    txVotePeople.text = spannable
                } else {
                    txVotePeople.text = receipt
                }
            } ?: run {
                // Clearing the text stops a recycled row from keeping an earlier message's count.
                txVotePeople.text = ""
            }

        } else {
            tvTeacher.visibility = View.GONE
            tvParent.visibility = View.VISIBLE

            val tvCommit = holder.getView<TextView>(R.id.tv_commit)
            val tvCommited = holder.getView<TextView>(R.id.tv_commited)

            //学生提交状态 是否提交
            if (status != "Joined") {
                // Any status other than "Joined" counts as not submitted. Past endTime the button
                // offers the late-submission text; before it, the participate text.
                val cutOffTime = System.currentTimeMillis()
                if (cutOffTime > message.homeworkView.endTime) {
                    //截止
                    tvCommit.setText(R.string.msg_to_submit_added)
                    tvCommit.visibility = View.VISIBLE
                    tvCommited.visibility = View.GONE
                } else {
                    tvCommit.setText(R.string.msg_go_to_participate)
                    tvCommit.visibility = View.VISIBLE
                    tvCommited.visibility = View.GONE
                }

            } else {
                tvCommited.visibility = View.VISIBLE
                tvCommit.visibility = View.GONE
            }
            // Set again on every bind so that the listener captures the message now shown in this
            // recycled row.
            tvCommit.setOnClickListener(CommitClickListener(tvCommit, this, message, holder))
        }

        // The deadline text is set first so that the expired branch below can append its suffix to
        // it.
        tvTime.text = DateUtils.formatDeadlineCutoffDate(message.homeworkView!!.endTime).toString()
        //是否过期
        val nowTime = System.currentTimeMillis()
        // Every expired card gets the expired tag and subject style. Only sender or observer rows
        // also get the "已截止" suffix.
        if (nowTime > message.homeworkView!!.endTime) {
            ivTag.setImageDrawable(SkinResources.getInstance().getDrawable2(R.drawable.bg_spoken_card_subject_tag_expired))
            title.styleSubjectExpired()
            if (isMineOrObserver(message)) {
                tvTime.text = "${tvTime.text}（已截止）"
            }
        } else {
            ivTag.setImageDrawable(SkinResources.getInstance().getDrawable2(R.drawable.bg_spoken_card_subject_tag))
            title.styleSubjectSpoken()
        }

        val tvState = holder.getView<TextView>(R.id.tv_state)
        val tvCommit = holder.getView<FrameLayout>(R.id.item_view)

        // The card click is bound on the item_view container for both kinds of row.
        tvCommit.setOnClickListener(ItemClickListener(tvCommit, this, message, holder))

        val senderName = message.sender?.displayName
        val classroomName = message.classroom?.name
        // Shows the localized "me" string for your own messages. A null classroom or sender name
        // prints as "null" through the string template.
        val name = if (message.senderId == Myself.get().userId) DensityUtils.getString(R.string.me) else senderName
        val createTime = DateUtils.formatRelativeShort(message.createTime, false)
        tvState.text = "${classroomName} | ${name} | ${createTime}"


    }

    fun isMineOrObserver(message: Message) = message.isObserver || message.isFromMine
    /**
     * Replaces every entry with a matching id in place and calls no notify method, so the row
     * redraws only when a refresh happens elsewhere.
     */
    fun replaceById(id: String?, message: Message) {
        for (s in getData().indices) {
            if (id == getData()[s].id) {
                getData()[s] = message
            }
        }
    }

    /**
     * Returns true for the MANAGER or ADMIN role; with no classroom found, it falls back to
     * isMineOrObserver(). For example, a cached classroom whose role is MANAGER returns true
     * without calling ClassroomFacade again.
     */
    private fun checkClassroomRole(message: Message): Boolean {
        val classroom = classroomCache[message.classroomId] ?: ClassroomFacade.getInstance()
                .getClassroom(message.classroomId, true).also {
                    classroomCache[message.classroomId] = it
                }
        return if (classroom != null) {
            classroom.role === Classroom.Role.MANAGER || classroom.role === Classroom.Role.ADMIN
        } else {
            isMineOrObserver(message)
        }
    }
}
