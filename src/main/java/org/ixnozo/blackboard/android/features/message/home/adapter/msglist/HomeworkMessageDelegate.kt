/*
 * Binds homework-type message cards and routes taps on them. convert builds the title from the
 * test paper's subject or the homework subject. It then chooses between the action row and the
 * done row from ownership, the need-to-join flag, status and subStatus, and sets the deadline
 * text. A tap on a test-paper card goes one of three ways: teachers get the class report, joined
 * students get their own report, and everyone else gets the detail screen. Other homework opens
 * the list screen. Both report paths fetch a URL asynchronously behind a loading dialog.
 * Cancelling that dialog runs the action returned by the latest subscribe.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.common.module.skin.SkinResources
import com.ixravel.commons.StringUtils
import com.ixravel.core.observable.Action
import com.ixravel.core.observable.ValueListener
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.HomeworkRepository
import com.ixravel.logic.model.Homework
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.homework.JyyTestPaperUrlRequest
import com.ixravel.logic.statistics.StatisticTracker
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.homework.activity.HomeworkListActivity
import org.ixnozo.blackboard.android.features.message.homework.activity.TPHomeworkDetailActivity
import org.ixnozo.blackboard.android.features.message.homework.activity.TestPaperWebActivity
import org.ixnozo.blackboard.android.ui.dialog.OutterLoadingDialog
import org.ixnozo.blackboard.android.utils.DateUtils

open class HomeworkMessageDelegate : MessageCardAdapter() {

    override fun convert(holder: BaseViewHolder?, message: Message?, position: Int) {
        super.convert(holder, message, position)
        if (message == null) return

        // The test paper's subject is used only when the type is TESTPAPER and a test paper is
        // attached; otherwise the homework subject is used, and null falls back to "".
        val subject = if (message.homeworkView?.homeworkType == Homework.Type.TESTPAPER
                && message.homeworkView?.testPaper != null) message.homeworkView?.testPaper?.subject ?: ""
            else message.homeworkView?.subject ?: ""
        // Example: subject "Math" yields "Math" followed by the homework string; an empty subject
        // yields the homework string alone.
        val title = if (StringUtils.isNotEmpty(subject)) {
            subject + mContext.getString(R.string.homework)
        } else {
            mContext.getString(R.string.homework)
        }
        bindSubject(title, holder)

        val tvAction = holder?.getView<TextView>(R.id.tv_action)
        val tvActionStatus = holder?.getView<TextView>(R.id.tv_action_status)
        val tvDone = holder?.getView<TextView>(R.id.tv_done)

        // True only when a positive expire time is already past; zero or negative means no
        // deadline.
        val timeEnd = message.getMessageExpireTime() > 0 && message.getMessageExpireTime() < System.currentTimeMillis()
        val status: String = message.homeworkView?.status ?: ""
        val subStatus = message.homeworkView?.subStatus ?: ""
        when {
            // Own or observed cards hide both rows; this branch is checked first and wins over
            // every status.
            isMineOrObserver(message) -> {
                holder?.setVisible(R.id.layout_action, false)
                holder?.setVisible(R.id.layout_done, false)
            }
            (message.homeworkView?.isNeedJoin?.not() ?: false) -> {
                holder?.setVisible(R.id.layout_done, true)
                holder?.setVisible(R.id.layout_action, false)
                tvDone?.setText(R.string.homework_not_need_commit_2)
                tvDone?.setCompoundDrawables(null, null, null, null)
            }
            else -> {
                holder?.setVisible(R.id.layout_done, true)
                holder?.setVisible(R.id.layout_action, false)
                // The done row is the default, and the "Joined"/"Review" and unknown-status paths
                // below override it.
                when (status) {
                    "Needless" -> {
                        tvDone?.setText(R.string.homework_not_need_commit_2)
                        tvDone?.setCompoundDrawables(null, null, null, null)
                    }
                    "Joined" -> {
						holder?.setVisible(R.id.layout_done, true)
						holder?.setVisible(R.id.layout_action, false)
                        // Icons are cleared first so a recycled view keeps no check icon; only
                        // "Pass" sets one again.
                        tvDone?.setCompoundDrawables(null, null, null, null)
                        when (subStatus) {
                            "Review" -> {
                                // Review is the one joined state that swaps back to the action
                                // row, with an empty status text.
                                holder?.setVisible(R.id.layout_done, false)
                                holder?.setVisible(R.id.layout_action, true)
                                tvActionStatus?.setText("")
                                tvAction?.setText(R.string.homework_review)
                            }
                            "Pass" -> {
                                // Bounds must be set before setCompoundDrawables, which does not
                                // measure the drawable itself; here the minimum size is used.
                                SkinResources.getInstance().getDrawable(R.drawable.icon_16px_right_green).apply {
                                    setBounds(0, 0, minimumWidth, minimumHeight)
                                }.let {
                                    tvDone?.setCompoundDrawables(it, null, null, null)
                                }
                                tvDone?.setText(R.string.homework_passed)
                            }
                            "Reviewed" -> {
                                tvDone?.setText(R.string.homework_already_revision)
                            }
                            else -> {
                                // Any other joined subStatus gets a view label for test papers and
                                // a submitted label otherwise.
                                if (message.homeworkView?.homeworkType == Homework.Type.TESTPAPER) {
                                    tvDone?.setText(R.string.msg_questionnaire_view)
                                } else {
                                    tvDone?.setText(R.string.msg_already_submit)
                                }
                            }
                        }
                    }
                    else -> {
						holder?.setVisible(R.id.layout_done, false)
						// Any other status, including "", offers participation, but the action row
						// is shown only while the deadline has not passed.
						holder?.setVisible(R.id.layout_action, !timeEnd)
                        tvActionStatus?.setText(R.string.msg_un_participate)
                        tvAction?.setText(R.string.msg_go_to_participate)
					}
                }
            }
        }

        tvAction?.setOnClickListener(View.OnClickListener { view ->
            EventDispatcher.onViewClicked(view)
            trackMessageClick(message)
        })

		// Reviewing states keep the deadline hidden even after expiry.
		val actionFlag = subStatus != "Review" && subStatus != "Reviewed"
        holder?.setVisible(R.id.tv_deadline, timeEnd && actionFlag)
        // The text is set whether the view is visible or not: the end label once expired,
        // otherwise the formatted cutoff time.
        holder?.getView<TextView>(R.id.tv_deadline)?.text = if (timeEnd) {
            mContext.getString(R.string.homework_end_1)
        } else {
            DateUtils.formatDeadlineCutoff(message.getMessageExpireTime())
        }
    }

	/**
	 * Logs a statistic event before delegating to the base open.
	 */
	override fun openFeedbackPrimary(message: Message) {
		StatisticTracker.trackEvent("MainActivity", null, null,
				null, mContext.getString(R.string.view_situation_20041_51))
		super.openFeedbackPrimary(message)
	}

	override fun openFeedbackSecondary(message: Message) {
		StatisticTracker.trackEvent("MainActivity", null, null,
				null, mContext.getString(R.string.submit_situation_20041_52))
		super.openFeedbackSecondary(message)
	}

	override fun formatCreateDate(createDate: String): String {
		return mContext.getString(R.string.homework_title, createDate)
	}

	/**
	 * The base tracking always runs, even for pending-schedule messages, which stop right after
	 * it.
	 */
	override fun trackMessageClick(message: Message) {
		super.trackMessageClick(message)
		if (isPendingSchedule(message)) return

		if (message.homeworkView?.homeworkType == Homework.Type.TESTPAPER) {
			// Teacher here means own or observer; the pending-schedule check is already false
			// because of the early return above.
			val teacher = isMineOrObserver(message) && isPendingSchedule(message).not()
			val testPaperId = message.homeworkView?.testPaper?.id ?: ""
			val classroomId = message.getClassroomId()
			val homeworkId = message.getId()
			if (teacher) {
				StatisticTracker.trackEvent("MainActivity", null, null,
						null, mContext.getString(R.string.class_report_20041_49))
				openTeacherReport(testPaperId, classroomId, homeworkId)
			} else {
				// Elvis binds tighter than ==, so this compares (status ?: "") with "Joined".
				if (message.homeworkView?.status ?: "" == "Joined") {
					StatisticTracker.trackEvent("MainActivity", null, null,
							null, mContext.getString(R.string.parent_view_report_20041_53))
					openStudentReport(testPaperId, classroomId, homeworkId)
				} else {
					StatisticTracker.trackEvent("MainActivity", null, null,
							null, mContext.getString(R.string.to_participate_20041_54))
					TPHomeworkDetailActivity.start(mContext as Activity, message)
				}
			}
		} else HomeworkListActivity.start(mContext as Activity, message)
	}

	/**
	 * Holds the action returned by the most recent URL subscription; each new load replaces it.
	 */
	private var request: Action? = null

    /**
     * Created on first use and reused by every later load in this adapter.
     */
    private val loadingDialog: OutterLoadingDialog by lazy {
        OutterLoadingDialog(mContext).apply {
            // Cancelling the dialog runs the stored request action, if any.
            setOnCancelListener {
                request?.run()
            }
        }
    }

    /**
     * The student report is requested with the current user's id as sender.
     */
    private fun openStudentReport(testPaperId: String, classroomId: String, homeworkId: String) {
        val userId = Myself.get().getUserId()
        loadTestPaperUrl("StudentTestPaperReportUrl", testPaperId, classroomId, homeworkId, userId)
    }

    private fun openTeacherReport(testPaperId: String, classroomId: String, homeworkId: String) {
        // The teacher report passes an empty sender id.
        loadTestPaperUrl("TeacherTestPaperReportUrl", testPaperId, classroomId, homeworkId, "")
    }

    private fun loadTestPaperUrl(type: String, testPaperId: String, classroomId: String, homeworkId: String, userId: String) {
        // The dialog is shown before the request, and both onValue and onError dismiss it.
        loadingDialog.show()
        request = HomeworkRepository.getInstance()
			.fetchJyyTestPaperUrl(JyyTestPaperUrlRequest(type, testPaperId)
				.setHomeworkId(homeworkId).setClassId(classroomId).setSenderId(userId))
            .subscribe(object : ValueListener.ValueListenerBase<String>() {
                // The dialog is dismissed on any value, but an activity starts only for a
                // non-empty URL; null or "" does nothing else.
                override fun onValue(url: String?) {
                    loadingDialog.dismiss()
                    if (StringUtils.isNotEmpty(url)) {
						// The cast requires the adapter's context to be an Activity.
						TestPaperWebActivity.start(mContext as Activity, url!!, false)
                    }
                }

                override fun onError(e: Throwable?) {
                    loadingDialog.dismiss()
                    // Dismisses the dialog first, then passes the error to the base listener's
                    // handling.
                    super.onError(e)
                }
            })
    }
}
