/*
 * Shows a test-paper homework carried by a Message, lets the student open the answer page, and
 * sends them to the report page once the homework is joined. onPrepareData reads the Message,
 * renders it from the passed-in data, refreshes it from HomeworkRepository and subscribes to the
 * completion event. Each fetch result replaces the held homework, re-renders the view and
 * re-checks the status. Both web pages are reached by first fetching a URL through
 * fetchJyyTestPaperUrl behind one shared loading dialog, whose cancel runs the latest request task
 * kept in pendingTask. Request tasks and delayed callbacks are registered with
 * addLifecycleCallback.
 */
package org.ixnozo.blackboard.android.features.message.homework.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.rx.RxBusUtils
import com.common.module.rx.ViewClicks
import com.common.module.skin.SkinResources
import com.common.module.view.ToastHelper
import com.ixravel.commons.StringUtils
import com.ixravel.core.observable.Action
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.HomeworkRepository
import com.ixravel.logic.http.request.TestPaperHomeworkResultRequest
import com.ixravel.logic.model.Homework
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.homework.HomeworkResultJoinResponse
import com.ixravel.logic.model.homework.JyyTestPaperUrlRequest
import com.ixravel.core.function.Consumer
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.ui.dialog.OutterLoadingDialog
import org.ixnozo.blackboard.android.ui.widget.TestPaperView
import org.ixnozo.blackboard.android.ui.widget.TitleView

class TPHomeworkDetailActivity : BaseActivity() {
    private var message: Message? = null

    /**
     * 是否发起提交网络请求, 避免多次提交
     */
    private var requestSent: Boolean = false
    /**
     * Task of the most recent URL request from finishLoadMore or openReportPage; each new request
     * overwrites it, and while it is null a dialog cancel does nothing.
     */
    private var pendingTask: Action? = null

    /**
     * Built on first use; a touch outside does not close it, but any cancel runs pendingTask.
     */
    private val loadingDialog by lazy {
        OutterLoadingDialog(this).apply {
            setCanceledOnTouchOutside(false)
            setOnCancelListener {
                pendingTask?.run()
            }
        }
    }

    override fun onPrepareData(bundle: Bundle?) {
        super.onPrepareData(bundle)
        setContentView(R.layout.activity_tp_homework_detail)

        // The safe cast gives null both when the extra is missing and when it is not a Message,
        // and either case closes the screen before any view setup.
        message = intent.getSerializableExtra("message") as? Message
        if (message == null) {
            ToastHelper.ToastUtils.show(R.string.param_error)
            finish()
            return
        }

        // The page is drawn from the passed-in data first, then loadHomework redraws it with the
        // fetched data.
        setupTitleBar()
        renderHomeworkView()

        loadHomework()

        // Registers the completion listener that submits the answer result.
        onForeground()
    }

    private fun setupTitleBar() {
        findViewById<TitleView>(R.id.titleView)
            .showBackBtn()
            .setBackBtnOnClick {
                finish()
            }

        findViewById<TitleView>(R.id.titleView)
            .setTitleText(R.string.test_paper_homework_detail)
    }

    private fun renderHomeworkView() {
        val homeworkView = message?.getHomeworkView() ?: return

        if (homeworkView.testPaper != null) {
            findViewById<TestPaperView>(R.id.test_paper_view).setReleaseMode(false)
            // A missing end time is passed as 0.
            findViewById<TestPaperView>(R.id.test_paper_view).setupTestPaper(homeworkView.testPaper, message?.homeworkView?.endTime ?: 0L)
        }

        val isOver: Boolean
        // An end time of 0 or below means no deadline; with endTime 1000 and now 2000 the homework
        // is over, with endTime 3000 it is not.
        if (homeworkView.endTime > 0 && homeworkView.endTime <= System.currentTimeMillis()) {
            isOver = true
        } else {
            isOver = false
        }

        // This method runs again after loadHomework, so the check keeps the click handler from
        // being attached twice; when the homework is over no handler is attached.
        if (!isOver && !findViewById<TextView>(R.id.btn_do_homework).hasOnClickListeners()) {
            ViewClicks.setClickListener(findViewById<TextView>(R.id.btn_do_homework), Consumer<View> {
                // A joined homework schedules the report page instead of opening the answer page.
                if (onBackground()) {
                    return@Consumer
                }

                finishLoadMore()
            })
        }

        // Background, text color and label all switch on isOver.
        findViewById<TextView>(R.id.btn_do_homework).background = SkinResources.getInstance().getDrawable2(if (isOver) R.drawable.shape_other_normal_button_bg else R.drawable.bg_yellow_normal_button_selector)
        findViewById<TextView>(R.id.btn_do_homework).setTextColor(SkinResources.getInstance().getColor2(if (isOver) R.color.com_button_disable_text_color else R.color.color_yellow_button_selector))
        findViewById<TextView>(R.id.btn_do_homework).text = getString(if (isOver) R.string.over else R.string.start_do_homework)
    }

    private fun onBackground(): Boolean {
        val homeworkView = message?.homeworkView
        // Only the exact status "Joined" counts; any other or missing status returns false so the
        // caller goes on.
        if (homeworkView?.status == "Joined") {
            // Missing ids become empty strings.
            val testPaperId = message?.homeworkView?.testPaper?.id ?: ""
            val classId = message?.classroomId ?: ""
            val homeworkId = message?.id ?: ""
            val senderId = Myself.get().userId

            val content = findViewById<View>(android.R.id.content)
            val openReport = Runnable {
                openReportPage(testPaperId, classId, homeworkId, senderId)
            }
            // The report request starts 1000 ms after the toast below is shown.
            content?.postDelayed(openReport, 1000)
            // 页面销毁时取消尚未执行的跳转
            addLifecycleCallback(Action { content?.removeCallbacks(openReport) })

            ToastHelper.ToastUtils.show(R.string.tphomework_finished_goto_report)
            // True tells the click handler to stop.
            return true
        } else {
            return false
        }
    }

    private fun onForeground() {
        // 试卷作业完成事件
        addDisposable(
            RxBusUtils.getOrCreateSubject(this, "DO_TEST_PAPER_HOMEWORK_SUCCESS", String::class.java)
                .subscribe { corporationId: String? ->
                    if (requestSent) {
                        return@subscribe
                    }
                    // Set before the request starts and never reset, so only the first event
                    // submits; later events are ignored.
                    requestSent = true

                    // 提交答题结果
                    val request = TestPaperHomeworkResultRequest()
                    // Missing ids are sent as empty strings.
                    request.homeworkId = message?.id ?: ""
                    request.testPaperId = message?.homeworkView?.testPaper?.id ?: ""

                    val task = HomeworkRepository.getInstance().joinPaperHomework(request)
                        .subscribe(object : ValueListener.ValueListenerBase<HomeworkResultJoinResponse>() {
                            override fun onValue(value: HomeworkResultJoinResponse?) {
                                ToastHelper.ToastUtils.show("")

                                // The response may arrive after the page has closed, so finishing
                                // is skipped then.
                                if (!isActivityDestroyed) {
                                    finish()
                                }
                            }
                        })

                    addLifecycleCallback(task)

                })
    }

    private fun loadHomework() {
        val task = HomeworkRepository.getInstance()
            .fetchHomeworkDetail(message?.id)
            .subscribe(object : ValueListener.ValueListenerBase<Homework>() {
                override fun onValue(value: Homework) {
                    // Replaces the data held in the Message, so the click handler and the result
                    // submission read the fetched homework.
                    message?.homeworkView = value
                    renderHomeworkView()

                    // Opens the report on its own when the fetched homework is already joined; a
                    // button click on a joined homework also schedules it.
                    onBackground()
                }
            })

        addLifecycleCallback(task)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 1 is the same value finishLoadMore passes when opening the answer page, so returning
        // from it closes this screen.
        if (requestCode == 1 && !isActivityDestroyed) {
            finish()
        }
    }

    private fun finishLoadMore() {
        loadingDialog.show()

        // May be null; it is passed on as is.
        val paperId = message?.homeworkView?.testPaper?.id

        val task = HomeworkRepository.getInstance()
            .fetchJyyTestPaperUrl(
                JyyTestPaperUrlRequest(
                    "StudentAnswerPaperUrl", paperId
                )
                    .setHomeworkId(message?.id)
                    .setClassId(message?.classroomId)
            )
            .subscribe(object : ValueListener.ValueListenerBase<String>() {
                override fun onValue(value: String?) {
                    loadingDialog.dismiss()

                    // A null or empty URL only closes the dialog.
                    if (StringUtils.isNotEmpty(value)) {
                        TestPaperWebActivity.start(this@TPHomeworkDetailActivity, value!!, false, 1)
                    }
                }

                override fun onError(e: Throwable?) {
                    loadingDialog.dismiss()
                    super.onError(e)
                }
            })
        // Stored so a dialog cancel runs this task.
        pendingTask = task

        addLifecycleCallback(task)
    }

    private fun openReportPage(paperId: String, classId: String, homeworkId: String, senderId: String) {
        loadingDialog.show()

        val task = HomeworkRepository.getInstance()
            .fetchJyyTestPaperUrl(
                JyyTestPaperUrlRequest(
                    "StudentTestPaperReportUrl", paperId
                )
                    .setHomeworkId(homeworkId)
                    .setSenderId(senderId)
                    .setClassId(classId)
            )
            .subscribe(object : ValueListener.ValueListenerBase<String>() {
                override fun onValue(value: String?) {
                    loadingDialog.dismiss()

                    if (StringUtils.isNotEmpty(value)) {
                        if (!isActivityDestroyed) {
                            // Unlike the answer page, no 1 is passed, and this screen closes at
                            // once.
                            TestPaperWebActivity.start(this@TPHomeworkDetailActivity, value!!, false)
                            finish()
                        }
                    }
                }

                override fun onError(e: Throwable?) {
                    loadingDialog.dismiss()
                    super.onError(e)
                }
            })
        pendingTask = task

        addLifecycleCallback(task)
    }

    companion object {
        /**
         * The Message goes in under "message", the key onPrepareData reads back.
         */
        fun start(context: Context, message: Message) {
            val intent = Intent(context, TPHomeworkDetailActivity::class.java)
            intent.putExtra("message", message)
            context.startActivity(intent)
        }
    }
}
