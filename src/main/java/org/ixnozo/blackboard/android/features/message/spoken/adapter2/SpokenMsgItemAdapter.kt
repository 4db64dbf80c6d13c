/*
 * Binds an oral-homework message into a card row on top of MessageCardAdapter. convert builds the
 * subject title and picks which of the done and action layouts to show from the viewer's relation
 * to the message and the homework status. It also sets the deadline text and wires the clicks. The
 * action button opens the submit page. The card body and both statistic buttons go through
 * trackMessageClick, which opens the detail page with a teacher flag from isTeacherRole, whose
 * classroom lookups are cached per classroom id for the adapter's lifetime.
 */
package org.ixnozo.blackboard.android.features.message.spoken.adapter2

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.skin.SkinResources
import com.ixravel.commons.StringUtils
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.facade.ClassroomFacade
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.Homework
import com.ixravel.logic.model.Message
import com.ixravel.logic.statistics.StatisticTracker
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.home.adapter.msglist.MessageCardAdapter
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.DateUtils

/**
 * 作业消息卡片布局
 * “口语作业”类型消息
 */
open class SpokenMsgItemAdapter : MessageCardAdapter() {

    /**
     * Keyed by classroom id. getOrPut treats a null value as absent, so a classroom that can't be
     * found is fetched again on every call instead of being cached.
     */
    private val classroomCache: MutableMap<String, Classroom?> = mutableMapOf()

    /**
     * The base binding runs first and this method then overwrites subject, title and button state.
     * A null item keeps only the base binding.
     */
    override fun convert(helper: BaseViewHolder?, item: Message?, position: Int) {
        super.convert(helper, item, position)
        item ?: return
        //处理subject
        val subject = item.homeworkView?.let { homework ->
            if (homework.homeworkType == Homework.Type.TESTPAPER && homework.testPaper != null) {
                // Only test-paper homework that has a paper takes the paper's subject. Other
                // homework uses its own subject, and a message without homework gives an empty
                // subject.
                homework.testPaper?.subject ?: ""
            } else {
                homework.subject ?: ""
            }
        } ?: ""

        // An empty subject leaves just the spoken label. For example, the subject "Math" yields
        // "Math" followed by that label.
        val titleSubject = if (StringUtils.isNotEmpty(subject)) {
            subject + mContext.getString(R.string.spoken)
        } else {
            mContext.getString(R.string.spoken)
        }
        bindSubject(subjectText = titleSubject, helper = helper)
        clearTitle(helper = helper)
        //处理按钮
        val tvAction = helper?.getView<TextView>(R.id.tv_action)
        tvAction?.contentDescription = tvAction?.context?.getString(R.string.spoken_submit_20041_58)
        val tvActionStatus = helper?.getView<TextView>(R.id.tv_action_status)
        val tvDone = helper?.getView<TextView>(R.id.tv_done)
        // A message counts as expired only when an expiry is set (above 0) and already past. An
        // expire time of 0 therefore never shows the ended text.
        val expiredFlag = item.let { if (item.messageExpireTime > 0 && item.messageExpireTime < System.currentTimeMillis()) { 1 } else { 0 } }
        val status = item.homeworkView?.status.orEmpty()
        // A participant sees a status row, while the owner or an observer sees neither layout.
        // Here setGone(id, true) shows the view and false hides it.
        if (!isMineOrObserver(item)) {
            helper?.setGone(R.id.layout_done, true)
            helper?.setGone(R.id.layout_action, false)
            when (status) {
                "Joined" -> {//已提交
                    helper?.setGone(R.id.layout_done, true)
                    helper?.setGone(R.id.layout_action, false)
                    val drawable = SkinResources.getInstance().getDrawable2(R.drawable.icon_16px_right_green)
                    // setCompoundDrawables draws with the drawable's own bounds, so without them
                    // the tick would have zero size and not appear.
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    tvDone?.setCompoundDrawables(drawable, null, null, null)
                    tvDone?.setText(R.string.msg_already_submit)
                }
                else -> {//未完成
                    // Any status other than "Joined" is treated as not done and shows the
                    // participate prompt and button.
                    helper?.setGone(R.id.layout_done, false)
                    helper?.setGone(R.id.layout_action, true)
                    tvActionStatus?.setText(R.string.msg_un_participate)
                    tvAction?.setText(R.string.msg_go_to_participate)
                }
            }
        } else {
            helper?.setGone(R.id.layout_action, false)
            helper?.setGone(R.id.layout_done, false)
        }
        tvAction?.setOnClickListener { view ->
            EventDispatcher.onViewClick(view)
            openMessage(item)
        }
        helper?.setGone(R.id.tv_end, false)
        // The read marker needs all three conditions: expired, submitted, and a viewer who is
        // neither owner nor observer.
        helper?.setGone(R.id.tv_read, expiredFlag != 0 && "Joined" == status && !isMineOrObserver(item))
        val tvDeadline = helper?.getView<TextView>(R.id.tv_deadline)
        tvDeadline?.text = if (expiredFlag != 0 ) {
            mContext.getString(R.string.homework_end_1)
        } else {
            DateUtils.formatDeadlineCutoff(item.messageExpireTime)
        }
        //统计
        val layoutItem = helper?.getView<View>(R.id.layout_item)
        layoutItem?.setOnClickListener { v ->
            EventDispatcher.onViewClick(v)
            trackMessageClick(item)
        }

        //左右两侧的统计按钮同样打开详情
        val rightStatistic = helper?.getView<TextView>(R.id.right_statistic)
        rightStatistic?.setOnClickListener { v ->
            EventDispatcher.onViewClick(v)
            trackMessageClick(item)
        }
        val leftStatistic = helper?.getView<TextView>(R.id.left_statistic)
        leftStatistic?.setOnClickListener { v ->
            EventDispatcher.onViewClick(v)
            trackMessageClick(item)
        }
    }

    /**
     * A statistics event with the view-situation label is logged before the base behavior runs.
     */
    override fun openFeedbackPrimary(message: Message) {
        StatisticTracker.onEvent(
            "MainActivity",
            null,
            null,
            null,
            mContext.getString(R.string.view_situation_20041_51)
        )
        super.openFeedbackPrimary(message)
    }

    override fun openFeedbackSecondary(message: Message) {
        // The same pattern applies here, with the submit-situation label.
        StatisticTracker.onEvent(
            "MainActivity",
            null,
            null,
            null,
            mContext.getString(R.string.submit_situation_20041_52)
        )
        super.openFeedbackSecondary(message)
    }

    override fun formatCreateDate(createDate: String): String {
        return mContext.getString(R.string.homework_title, createDate)
    }

    override fun trackMessageClick(message: Message) {
        super.trackMessageClick(message)
        // The adapter's context must be a BaseActivity, otherwise this cast throws. The message id
        // fills both id arguments of the detail page.
        ContentUtils.openSpokenDetail(mContext as BaseActivity, isTeacherRole(message), message.id, message.id, message.homeworkView?.statusForWeex())
    }

    private fun openMessage(message: Message) {
        ContentUtils.openSpokenSubmit(mContext as BaseActivity, message.id, message.homeworkView?.subjectForWeex)
    }

    private fun isTeacherRole(message: Message): Boolean {
        // A MANAGER or ADMIN role counts as teacher. When no classroom is found, the result falls
        // back to isMineOrObserver.
        return classroomCache.getOrPut(message.classroomId){
            ClassroomFacade.getInstance().getClassroom(message.classroomId, true)
        }?.let {
            it.role == Classroom.Role.MANAGER || it.role == Classroom.Role.ADMIN
        } ?: isMineOrObserver(message)
    }
}
