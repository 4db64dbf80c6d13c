/*
 * Binds the homework message card in the message list and handles taps on its result button.
 * convert picks the card title from the homework's subject and then one layout state from who the
 * viewer is and the homework's join status and sub-status, wiring a click listener to match. Most
 * listeners route to trackMessageClick, which opens a teacher or student test-paper report, the
 * test-paper detail screen or the homework list. Report links are fetched through
 * requestTestPaperUrl, which keeps a loading dialog up until the result or an error arrives and
 * keeps the subscription in pendingRequest.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.annotation.ItemProviderTag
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
import org.ixnozo.blackboard.android.ui.dialog.ReleaseMessageDialog

@ItemProviderTag(viewType = 225,
        layout = R.layout.item_msg_card_homework_common_end)
class HomeworkCardItem : MessageCardAdapter() {
  /**
   * Holds the Action returned by the most recent URL subscription. Each new request replaces it,
   * so only the latest one is reachable from the loading dialog.
   */
  private var pendingRequest: Action? = null
  /**
   * Built lazily on first use, so mContext must already be set. Cancelling the dialog runs the
   * pending Action.
   */
  private val loadingDialog: OutterLoadingDialog by lazy {
    OutterLoadingDialog(mContext).apply {
      setOnCancelListener { pendingRequest?.run() }
    }
  }



  /**
   * Runs the base binding first, then sets the title and picks exactly one of five layout states.
   * A null message stops after the base binding.
   */
  override fun convert(holder: BaseViewHolder?, message: Message?, position: Int) {
    super.convert(holder, message, position)

    message ?: return
    // A test paper with a non-null testPaper object takes its subject; other homework, or a test
    // paper without one, falls back to the homework's own subject. A missing homeworkView gives an
    // empty subject.
    val subject = message.homeworkView?.run {
      if (homeworkType == Homework.Type.TESTPAPER && testPaper != null)
        testPaper?.subject ?: ""
      else
        subject ?: ""
    } ?: ""
    // For example, subject "Math" gives "Math" followed by the homework string; an empty subject
    // gives the homework string alone.
    val titleSubject = if (StringUtils.isNotEmpty(subject)) subject + mContext.getString(R.string.homework)
    else mContext.getString(R.string.homework)

    bindSubject(titleSubject, holder)

    // With BaseViewHolder, setGone(id, true) makes a view visible and setGone(id, false) sets it
    // to GONE.
    when {
      // Sender or observer view: shows the data row, the end icon and a feedback count, and the
      // button re-sends the message.
      isMineOrObserver(message) -> {
        holder?.setGone(R.id.ll_data, true)
        holder?.setGone(R.id.tv_miss, false)
        holder?.setGone(R.id.iv_end_icon, false)

        holder?.setGone(R.id.tv_commit_count_title, true)
        holder?.setGone(R.id.tv_commit_count, true)

        holder?.getView<TextView?>(R.id.tv_commit_count_title)?.setText(R.string.punch_result_count_1)
        // The count comes from the receipt's feedbacked value, or "0" when there is no receipt.
        holder?.getView<TextView?>(R.id.tv_commit_count)?.text = message.receipt?.run { feedbacked.toString() } ?: "0"

        holder?.getView<TextView?>(R.id.tv_view_result)?.setText(R.string.punch_publish_again)
        holder?.getView<TextView?>(R.id.tv_view_result)?.setOnClickListener(ReleaseDialogClickListener(message, this, holder!!))
      }
      else -> {
        // Null status and sub-status become empty strings, so they match none of the named cases
        // below.
        val status = message.homeworkView?.status ?: ""
        val subStatus = message.homeworkView?.subStatus ?: ""
        // Only an explicit false matches here. A null isNeedJoin goes on to the status checks.
        if (message.homeworkView?.isNeedJoin == false) {
          holder?.setGone(R.id.ll_data, true)
          holder?.setGone(R.id.tv_miss, false)
          holder?.setGone(R.id.iv_end_icon, true)

          // INVISIBLE hides the count but keeps its space in the layout, unlike GONE.
          holder?.getView<View?>(R.id.tv_commit_count_title)?.visibility = View.INVISIBLE
          holder?.getView<View?>(R.id.tv_commit_count)?.visibility = View.INVISIBLE

          holder?.getView<TextView?>(R.id.tv_view_result)?.setText(R.string.homework_end_result)
          holder?.getView<TextView?>(R.id.tv_view_result)?.setOnClickListener(EndedHomeworkClickListener(message, this, holder!!))
        } else if (status == "Joined") {
          holder?.setGone(R.id.ll_data, true)
          holder?.setGone(R.id.tv_miss, false)
          holder?.setGone(R.id.iv_end_icon, true)

          holder?.getView<View?>(R.id.tv_commit_count_title)?.visibility = View.INVISIBLE
          holder?.getView<View?>(R.id.tv_commit_count)?.visibility = View.INVISIBLE

          // A joined homework gets a label and listener by sub-status. Any other sub-status,
          // including an empty one, takes the last branch. All four listeners act the same when
          // clicked.
          if (subStatus == "Pass") {
            holder?.getView<TextView?>(R.id.tv_view_result)?.setText(R.string.homework_end_result)
            holder?.getView<TextView?>(R.id.tv_view_result)?.setOnClickListener(PassHomeworkClickListener(message, this, holder!!))
          } else if (subStatus == "Reviewed") {
            holder?.getView<TextView?>(R.id.tv_view_result)?.setText(R.string.homework_end_submit)
            holder?.getView<TextView?>(R.id.tv_view_result)?.setOnClickListener(ReviewedHomeworkClickListener(message, this, holder!!))
          } else if (subStatus == "Review") {
            holder?.getView<TextView?>(R.id.tv_view_result)?.setText(R.string.homework_end_submit)
            holder?.getView<TextView?>(R.id.tv_view_result)?.setOnClickListener(ReviewHomeworkClickListener(message, this, holder!!))
          } else {
            holder?.getView<TextView?>(R.id.tv_view_result)?.setText(R.string.homework_end_result)
            holder?.getView<TextView?>(R.id.tv_view_result)?.setOnClickListener(JoinedHomeworkClickListener(message, this, holder!!))
          }
        } else if (status == "Needless") {
          holder?.setGone(R.id.ll_data, true)
          holder?.setGone(R.id.tv_miss, false)
          holder?.setGone(R.id.iv_end_icon, true)

          holder?.getView<View?>(R.id.tv_commit_count_title)?.visibility = View.INVISIBLE
          holder?.getView<View?>(R.id.tv_commit_count)?.visibility = View.INVISIBLE

          holder?.getView<TextView?>(R.id.tv_view_result)?.setText(R.string.homework_end_result)
          holder?.getView<TextView?>(R.id.tv_view_result)?.setOnClickListener(NeedlessHomeworkClickListener(message, this, holder!!))

        } else {
          // Any status other than "Joined" or "Needless" hides the data row while keeping its
          // space, and removes tv_miss from the layout.
          holder?.getView<View?>(R.id.ll_data)?.visibility = View.INVISIBLE
          holder?.setGone(R.id.tv_miss, true)
        }
      }
    }

    // Set on every bind, whatever branch ran above.
    holder?.getView<TextView?>(R.id.tv_survey_end)?.setText(R.string.homework_end_1)
  }

  /**
   * Each of the listeners from here to JoinedHomeworkClickListener reports the click to
   * EventDispatcher and then runs the card's trackMessageClick for the bound message.
   */
  private class EndedHomeworkClickListener(private val message: Message,
                                           private val item: HomeworkCardItem,
                                           private val holder: BaseViewHolder) : View.OnClickListener {
    override fun onClick(v: View?) {
      EventDispatcher.onViewClick(v)
      item.trackMessageClick(message)
    }
  }

  private class NeedlessHomeworkClickListener(private val message: Message,
                                              private val item: HomeworkCardItem,
                                              private val holder: BaseViewHolder) : View.OnClickListener {
    override fun onClick(v: View?) {
      EventDispatcher.onViewClick(v)
      item.trackMessageClick(message)
    }
  }

  private class ReviewHomeworkClickListener(private val message: Message,
                                            private val item: HomeworkCardItem,
                                            private val holder: BaseViewHolder) : View.OnClickListener {
    override fun onClick(v: View?) {
      EventDispatcher.onViewClick(v)
      item.trackMessageClick(message)
    }
  }

  private class ReviewedHomeworkClickListener(private val message: Message,
                                              private val item: HomeworkCardItem,
                                              private val holder: BaseViewHolder) : View.OnClickListener {
    override fun onClick(v: View?) {
      EventDispatcher.onViewClick(v)
      item.trackMessageClick(message)
    }
  }

  private class PassHomeworkClickListener(private val message: Message,
                                          private val item: HomeworkCardItem,
                                          private val holder: BaseViewHolder) : View.OnClickListener {
    override fun onClick(v: View?) {
      EventDispatcher.onViewClick(v)
      item.trackMessageClick(message)
    }
  }

  private class JoinedHomeworkClickListener(private val message: Message,
                                            private val item: HomeworkCardItem,
                                            private val holder: BaseViewHolder) : View.OnClickListener {
    override fun onClick(v: View?) {
      EventDispatcher.onViewClick(v)
      item.trackMessageClick(message)
    }
  }

  /**
   * Reports the click, then opens the release dialog for this message with fixed arguments and
   * request code 444.
   */
  private class ReleaseDialogClickListener(private val message: Message,
                                           private val item: HomeworkCardItem,
                                           private val holder: BaseViewHolder) : View.OnClickListener {
    override fun onClick(v: View?) {
      EventDispatcher.onViewClick(v)
      ReleaseMessageDialog.launchSend(item.mContext, 6, 2, message = message, reqCode = 444)
    }
  }

  /**
   * Calls the base tracking first. Navigation happens only when the message is not a pending
   * schedule. Every path casts mContext to Activity, so the card must be hosted by an Activity.
   */
  override fun trackMessageClick(message: Message) {
    super.trackMessageClick(message)

    if (!isPendingSchedule(message)) {
      val homeworkView = message.homeworkView
      // Test papers branch three ways in order: viewer is sender or observer, then joined, then
      // everything else. Each branch logs its own statistics event before navigating.
      if (homeworkView.homeworkType == Homework.Type.TESTPAPER) {

        // A missing test paper gives an empty id. It is still sent in the request.
        val testPaperId = homeworkView.testPaper?.id ?: ""
        val classroomId = message.classroomId
        val homeworkId = message.id

        // 跳转老师的测试报告
        if (isMineOrObserver(message) && !isPendingSchedule(message)) {
          StatisticTracker.trackEvent("MainActivity", null, null, null, mContext.getString(R.string.class_report_20041_49))
          showTeacherReport(testPaperId, classroomId, homeworkId)
          return
        }

        // 已参与则跳转学生的测试报告
        val status = homeworkView.status ?: ""
        if (status == "Joined") {
          StatisticTracker.trackEvent("MainActivity", null, null, null, mContext.getString(R.string.parent_view_report_20041_53))
          showStudentReport(testPaperId, classroomId, homeworkId)
          return
        }

        // 其余情况跳转测试详情
        StatisticTracker.trackEvent("MainActivity", null, null, null, mContext.getString(R.string.to_participate_20041_54))
        TPHomeworkDetailActivity.start(mContext as Activity, message)
      } else {

        // 普通作业跳转作业列表
        HomeworkListActivity.start(mContext as Activity, message)
      }
    }
  }

  /**
   * Asks for the student report URL and passes the current user's id as sender id.
   */
  private fun showStudentReport(testPaperId: String, classroomId: String, homeworkId: String) {
    requestTestPaperUrl("StudentTestPaperReportUrl",
        testPaperId,
        classroomId,
        homeworkId,
        Myself.get().userId)
  }

  /**
   * Same request as the student report, but with the teacher scene key and an empty sender id.
   */
  private fun showTeacherReport(testPaperId: String, classroomId: String, homeworkId: String) {
    requestTestPaperUrl("TeacherTestPaperReportUrl",
        testPaperId,
        classroomId,
        homeworkId,
        "")
  }

  /**
   * Shows the loading dialog before subscribing, so a quick reply cannot dismiss it before it
   * appears. The builder sets homework, class and sender ids on a request keyed by scene and
   * test-paper id.
   */
  private fun requestTestPaperUrl(urlScene: String, testPaperId: String, classroomId: String, homeworkId: String, senderId: String) {
    loadingDialog.show()
    pendingRequest = HomeworkRepository.getInstance()
        .fetchJyyTestPaperUrl(JyyTestPaperUrlRequest(urlScene, testPaperId)
            .setHomeworkId(homeworkId)
            .setClassId(classroomId)
            .setSenderId(senderId))
        .subscribe(object : ValueListener.Base<String>() {
          override fun onValue(data: String?) {
            openPaperUrl(data)
          }

          // Dismisses the dialog whatever the result. A null or empty URL opens nothing, so the
          // tap ends silently.
          fun openPaperUrl(url: String?) {
            loadingDialog.dismiss()

            if (StringUtils.isNotEmpty(url)) {
              val activity = mContext as Activity
              TestPaperWebActivity.start(activity, url!!, false)
            }
          }

          // Dismisses first so the dialog never stays up after a failure, then hands the error to
          // the base listener.
          override fun onError(throwable: Throwable?) {
            loadingDialog.dismiss()
            super.onError(throwable)
          }
        })
  }
}
