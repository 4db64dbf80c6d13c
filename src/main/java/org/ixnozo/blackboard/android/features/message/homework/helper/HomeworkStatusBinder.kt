/*
 * Turns a homework's status into a bottom status bar shown in one of three ways: the root hidden,
 * a single centered text, or a left text with a right action text. The action text also gets an
 * accessibility description. bindMessage and bindHomeworkResult first filter out viewers who
 * should see nothing, then share applyStatus. applyStatus checks the review states, then Pass and
 * Needless, then the deadline, then the submit states. Because of that order, review and pass
 * labels still show after the deadline while submit buttons do not.
 */
package org.ixnozo.blackboard.android.features.message.homework.helper

import android.view.View
import android.widget.TextView
import com.ixravel.logic.chathelper.MessagePermissions
import com.ixravel.logic.model.Homework
import com.ixravel.logic.model.HomeworkResult
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.helper.AccessibilityHelper

/**
 * 作业状态绑定辅助类
 * 负责将作业状态和权限控制逻辑转换为 UI 展示
 */
object HomeworkStatusBinder {

    /**
     * 更新消息列表中的作业状态
     */
    @JvmStatic
    fun bindMessage(
        message: Message,
        isMine: Boolean,
        rootView: View,
        leftView: TextView,
        centerView: TextView,
        rightView: TextView
    ) {
        // 1. 管理员不显示
        if (MessagePermissions.isClassroomAdmin(message)) {
            // Classroom admins see no status bar at all.
            rootView.visibility = View.GONE
            return
        }

        val homeworkView = message.homeworkView
        // With no homeworkView nothing changes, so the root keeps whatever visibility it already
        // had.
        if (homeworkView != null) {
            applyStatus(
                type = homeworkView.homeworkType,
                status = homeworkView.joinStatus,
                isMine = isMine,
                isExpired = homeworkView.isExpired,
                isNeedJoin = homeworkView.isNeedJoin,
                rootView = rootView,
                leftView = leftView,
                centerView = centerView,
                rightView = rightView
            )
        }
    }

    /**
     * 更新作业详情页的状态
     */
    @JvmStatic
    fun bindHomeworkResult(
        homeworkResult: HomeworkResult,
        isMine: Boolean,
        rootView: View,
        leftView: TextView,
        centerView: TextView,
        rightView: TextView
    ) {
        // 1. 只有家长可以看到
        if (!homeworkResult.isFamily) {
            // On the detail page, only family accounts see the bar.
            rootView.visibility = View.GONE
            return
        }

        applyStatus(
            type = Homework.Type.COMMON, // 详情页按普通作业处理
            status = homeworkResult.status,
            isMine = isMine,
            isExpired = homeworkResult.isExpired,
            isNeedJoin = homeworkResult.isNeedJoin,
            rootView = rootView,
            leftView = leftView,
            centerView = centerView,
            rightView = rightView
        )
    }

    private fun applyStatus(
        type: Homework.Type,
        status: String,
        isMine: Boolean,
        isExpired: Boolean,
        isNeedJoin: Boolean,
        rootView: View,
        leftView: TextView,
        centerView: TextView,
        rightView: TextView
    ) {
        // The root is made visible first because every later branch can only hide it; otherwise a
        // bar hidden by an earlier bind would stay hidden.
        rootView.visibility = View.VISIBLE
        val res = rootView.context.resources

        // 1. 批改状态优先
        if (status == "Review") {
            // In Review, the owner gets a "send" action on the right with an empty left text;
            // everyone else gets a centered hint.
            if (isMine) {
                // 右侧显示"发送"
                val submittedText = res.getString(R.string.homework_send)
                showTwoTexts("", submittedText, leftView, centerView, rightView)
                AccessibilityHelper.setDescriptionFromRes(rightView, R.string.correction_homework_20102_7)
            } else {
                // 居中显示提示文本
                val text = res.getString(R.string.homework_need_review_error)
                showSingleText(text, leftView, centerView, rightView)
            }
            return
        }

        if (status == "Reviewed") {
            // Reviewed shows the label on the left and a resend action for the owner; others see
            // only the centered label.
            if (isMine) {
                // 左侧"已批改"，右侧"重新发送"
                val leftText = res.getString(R.string.homework_reviewed)
                val rightText = res.getString(R.string.homework_resend)
                showTwoTexts(leftText, rightText, leftView, centerView, rightView)
                AccessibilityHelper.setDescriptionFromRes(rightView, R.string.correction_homework_20102_7)
            } else {
                // 居中显示"已批改"
                val text = res.getString(R.string.homework_reviewed)
                showSingleText(text, leftView, centerView, rightView)
            }
            return
        }

        // 2. 业务状态
        if (status == "Pass") {
            // 通过：居中显示已通过
            val text = res.getString(R.string.homework_result_pass)
            // Pass shows centered text whether or not the homework is the viewer's own and whether
            // or not it has expired.
            showSingleText(text, leftView, centerView, rightView)
            return
        }

        // Needless hides the bar even before the deadline.
        if (status == "Needless") {
            // 无需提交
            rootView.visibility = View.GONE
            return
        }

        // 3. 已过截止时间：其余状态隐藏
        if (isExpired) {
            // After the deadline, every status not handled above hides the bar; for example, an
            // expired UnJoin shows no submit button.
            rootView.visibility = View.GONE
            return
        }

        // 4. 未截止
        when (status) {
            "UnJoin" -> {
                // 未提交 -> 显示提交按钮
                if (isNeedJoin) {
                    val text = res.getString(R.string.homework_submit)
                    // For example, UnJoin, not expired, with isNeedJoin true gives an empty left
                    // text and "submit" on the right. isMine is not checked in this branch.
                    showTwoTexts("", text, leftView, centerView, rightView)
                    AccessibilityHelper.setDescriptionFromRes(rightView, R.string.submit_homework_20102_6)
                } else {
                    // 无需提交 -> 隐藏
                    rootView.visibility = View.GONE
                }
            }

            "Joined" -> {
                // 已提交 -> 显示"重新提交"按钮
                if (isNeedJoin) {
                    // For Joined with isNeedJoin true, only the owner sees the resubmit action;
                    // other viewers see no bar.
                    if (isMine) {
                        val text = res.getString(R.string.homework_resubmit)
                        showTwoTexts("", text, leftView, centerView, rightView)
                        AccessibilityHelper.setDescriptionFromRes(rightView, R.string.submit_homework_20102_6)
                    } else {
                        // 他人提交 -> 隐藏
                        rootView.visibility = View.GONE
                    }
                } else {
                    // 无需提交 -> 隐藏
                    rootView.visibility = View.GONE
                }
            }

            else -> {
                // 其他情况隐藏
                rootView.visibility = View.GONE
            }
        }
    }

    /**
     * 显示单个文本（居中）
     */
    private fun showSingleText(
        text: String,
        leftView: TextView,
        centerView: TextView,
        rightView: TextView
    ) {
        // A single text shows only the center view and hides both side views.
        centerView.text = text
        centerView.visibility = View.VISIBLE
        leftView.visibility = View.GONE
        rightView.visibility = View.GONE
    }

    /**
     * 显示左右两个文本
     */
    private fun showTwoTexts(
        leftText: String,
        rightText: String,
        leftView: TextView,
        centerView: TextView,
        rightView: TextView
    ) {
        // The left view is made visible even when its text is empty, as in the send and submit
        // cases.
        leftView.text = leftText
        rightView.text = rightText
        centerView.visibility = View.GONE
        leftView.visibility = View.VISIBLE
        rightView.visibility = View.VISIBLE
    }
}
