/*
 * Screen for publishing a test-paper homework, built on the shared release fragment.
 * createPresenter returns a TestPaperPublishPresenter, and testPaperPresenter is that same
 * sendPresenter read back with a cast. onViewCreated adds the test-paper layout, hides rows that
 * do not apply, wires the grade, subject and end-time rows to the dialog helper, and then starts
 * the presenter. The presenter answers through the TestPaperView2 callbacks. showTestPaper fills
 * the test paper view, while showTestContent and showTestTitle each put one label into the grade
 * and subject containers.
 */
package org.ixnozo.blackboard.android.features.message.homework.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.TestPaper
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.fragment.BaseReleaseMsgFragment
import org.ixnozo.blackboard.android.features.message.common.mvp.a.TestPaperView2
import org.ixnozo.blackboard.android.features.message.common.mvp.presenter.SendMessagePresenter
import org.ixnozo.blackboard.android.features.message.homework.presenter.TestPaperPublishPresenter
import org.ixnozo.blackboard.android.ui.widget.TestPaperView

/**
 * 发布试卷作业：年级、学科、截止时间和试卷。
 */
class ReleaseTestPaperHomeworkFragment : BaseReleaseMsgFragment(), TestPaperView2 {

    /**
     * Computed on every read, and null while sendPresenter is null.
     */
    private val testPaperPresenter: TestPaperPublishPresenter?
        get() = sendPresenter as TestPaperPublishPresenter?

    override fun createPresenter(type: Int, action: Int, forwardMessage: Message?, classroomId: String?, templateId: String?): SendMessagePresenter {
        // Only type and classroomId are passed on. action, forwardMessage and templateId are not
        // used.
        return TestPaperPublishPresenter(type, classroomId, this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val parent = view.findViewById<FrameLayout>(R.id.parent_time)
        parent.visibility = View.VISIBLE
        // Inflated without a parent and added with full width and wrapped height, so the sizes
        // given here are the ones that apply.
        parent.addView(View.inflate(context, R.layout.view_release_test_paper, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        view.findViewById<View>(R.id.rl_spoken_type).visibility = View.GONE
        view.findViewById<View>(R.id.parent_recommend_time).visibility = View.GONE
        // Taps do nothing while dialogHelper is null.
        view.findViewById<View>(R.id.parent_homework_end_time).setOnClickListener {
            dialogHelper?.showTimerSelector()
        }
        view.findViewById<View>(R.id.rl_grade).setOnClickListener { dialogHelper?.showGradeSectionSelector() }
        view.findViewById<View>(R.id.rl_subject).setOnClickListener { dialogHelper?.showClassSubjectSelector() }
        // Only removing the paper has an effect: it clears the presenter's test paper. Add, edit
        // and preview are ignored.
        view.findViewById<TestPaperView>(R.id.test_paper_view).setTestPaterActionListener(object : TestPaperView.TestPaperActionListener {
            override fun onAddQuestion() {}
            override fun onEditQuestions(testPaper: TestPaper) {}
            override fun onRemovePaper(testPaper: TestPaper) {
                testPaperPresenter?.clearTestPaper()
            }
            override fun onPreviewPaper(testPaper: TestPaper) {}
        })
        // Started last, after every row and the remove-paper listener are in place.
        sendPresenter?.start()
    }

    override fun showTestPaper(testPaper: TestPaper?) {
        // Does nothing once the view is gone. A null paper is still handed to the view.
        view?.findViewById<TestPaperView>(R.id.test_paper_view)?.setupTestPaper(testPaper)
    }

    override fun showTestContent(content: String) {
        showLabel(R.id.parent_grade_container, content)
    }

    override fun showTestTitle(title: String) {
        showLabel(R.id.parent_subject_container, title)
    }

    private fun showLabel(containerId: Int, text: String) {
        // Returns quietly when the view is gone. Otherwise it replaces any earlier label, so
        // repeated calls show only the latest text.
        val container = view?.findViewById<LinearLayout>(containerId) ?: return
        container.removeAllViews()
        container.addView(TextView(context).apply { this.text = text })
    }

    /**
     * 题目编辑页返回后重新取试卷。
     */
    fun handleTestPaperActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // requestCode is ignored, so any OK result reloads the papers. The hosting activity must
        // forward its result here for this to run.
        if (resultCode == Activity.RESULT_OK) {
            testPaperPresenter?.reloadTestPapers()
        }
    }

    companion object {
        fun newInstance(classroomId: String): ReleaseTestPaperHomeworkFragment {
            return ReleaseTestPaperHomeworkFragment().apply {
                // Passes fixed type and action values as they stand, no forward message, and the
                // classroom id.
                arguments = BaseReleaseMsgFragment.createArguments(6, 1, null, classroomId, "")
            }
        }
    }
}
