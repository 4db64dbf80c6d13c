/*
 * Routes a homework message tapped in search. Test-paper homework opens either a fetched report
 * page or the paper detail screen, and other homework types open the homework list. A report URL
 * is requested from the homework repository while a loading dialog shows. Cancelling the dialog
 * runs the handle returned by that request, and both the value path and the error path dismiss the
 * dialog.
 */
package org.ixnozo.blackboard.android.features.search.click

import android.app.Activity
import android.content.Context
import com.ixravel.commons.StringUtils
import com.ixravel.core.observable.Action
import com.ixravel.core.observable.ValueListener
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
import org.ixnozo.blackboard.android.features.search.SearchMessageFilter
import org.ixnozo.blackboard.android.ui.dialog.OutterLoadingDialog

class HomeworkMessageHandler(val context: Context) : SearchMessageFilter() {
	/**
	 * Created on first use; the cancel listener reads requestHandle when the dialog is cancelled,
	 * so it acts on the latest request.
	 */
	private val loadingDialog: OutterLoadingDialog by lazy {
		OutterLoadingDialog(context).apply {
			setOnCancelListener { requestHandle?.run() }
		}
	}
	/**
	 * Each requestTestPaperUrl call replaces this handle; it stays null until the first request.
	 */
	private var requestHandle: Action? = null

	override fun getCategories(): MutableList<Message.Category> = mutableListOf(Message.Category.HOMEWORK_MESSAGE)

	override fun handleMessage(message: Message) {
		if (isScheduledInFuture(message)) return
		if (message.homeworkView.homeworkType === Homework.Type.TESTPAPER) {
			// A missing test paper gives an empty paper id rather than null.
			val paperId = message.homeworkView?.testPaper?.id ?: ""
			val classId = message.classroomId
			val homeworkId = message.id
			// When isObserverOrMine holds, the teacher report is requested. Otherwise a
			// homeworkView status of Joined requests the student report, and any other status,
			// null included, opens the detail screen.
			if (isObserverOrMine(message) && !isScheduledInFuture(message)) {
				StatisticTracker.track("MainActivity", null, null, null,
					context.getString(R.string.class_report_20041_49))
				loadTeacherReport(paperId, classId, homeworkId)
			} else {
				if ((message.homeworkView?.status ?: "") == "Joined") {
					StatisticTracker.track("MainActivity", null, null, null,
						context.getString(R.string.parent_view_report_20041_53))
					loadStudentReport(paperId, classId, homeworkId)
				} else {
					StatisticTracker.track("MainActivity", null, null, null,
						context.getString(R.string.to_participate_20041_54))
					TPHomeworkDetailActivity.start(context as Activity, message)
				}
			}
		} else {
			HomeworkListActivity.start(context as Activity, message)
		}
	}

	/**
	 * 家长查看报告
	 */
	private fun loadStudentReport(paperId: String, classId: String, homeworkId: String) {
		val userId = Myself.get().userId
		requestTestPaperUrl("StudentTestPaperReportUrl", paperId, classId, homeworkId, userId)
	}

	private fun requestTestPaperUrl(type: String, paperId: String, classId: String, homeworkId: String, userId: String) {
		loadingDialog.show()
		requestHandle = HomeworkRepository.getInstance().fetchJyyTestPaperUrl(JyyTestPaperUrlRequest(type, paperId).setHomeworkId(homeworkId)
			.setClassId(classId).setSenderId(userId))
			.observe(object : ValueListener.ValueListenerBase<String>() {
				override fun onValue(value: String?) {
					onUrlLoaded(value as String?)
				}

				fun onUrlLoaded(url: String?) {
					loadingDialog.dismiss()
					// A null or empty URL only closes the dialog and opens nothing.
					if (StringUtils.isNotEmpty(url)) {
						TestPaperWebActivity.start(context as Activity, url!!, false)
					}
				}

				override fun onError(e: Throwable) {
					loadingDialog.dismiss()
					super.onError(e)
				}
			})
	}

	private fun loadTeacherReport(paperId: String, classId: String, homeworkId: String) {
		// The teacher report sends an empty sender id, while the student report sends the current
		// user id.
		requestTestPaperUrl("TeacherTestPaperReportUrl", paperId, classId, homeworkId, "")
	}
}
