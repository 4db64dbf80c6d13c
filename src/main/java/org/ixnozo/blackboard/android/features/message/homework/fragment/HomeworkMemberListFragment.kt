/*
 * Shows a member's view of a homework: a single HomeworkResultFragment of type NORMAL placed in
 * the fl_result container, with a submit button above it. After the detail loads, the button's
 * text is set for test papers, and the button asks the presenter to open the member's result.
 * Refreshes and activity results are passed on to that one child.
 */
package org.ixnozo.blackboard.android.features.message.homework.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.appbar.AppBarLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.ixravel.logic.http.request.message.HomeworkResultListRequest
import com.ixravel.logic.model.Homework
import com.ixravel.logic.model.Message

import kotlinx.android.synthetic.main.frag_homework_member_list.appBarLayout as layoutAppBarLayout
import kotlinx.android.synthetic.main.frag_homework_member_list.coordinatorLayout as layoutCoordinatorLayout
import kotlinx.android.synthetic.main.frag_homework_member_list.smartRefreshLayout
import kotlinx.android.synthetic.main.frag_homework_member_list.submitBtn
import kotlinx.android.synthetic.main.frag_homework_member_list.titleView as layoutTitleView

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.ui.widget.TitleView

/**
 * 作业，作业列表
 */
class HomeworkMemberListFragment : BaseHomeworkListFragment() {
    companion object {
        fun newInstance(message: Message): HomeworkMemberListFragment {
            val args = Bundle().apply {
                putSerializable("message", message)
            }
            val fragment = HomeworkMemberListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Created only on the first onDetailLoaded and reused on later calls, so the child in
     * fl_result is never replaced.
     */
    private var resultFragment: HomeworkResultFragment? = null

    override val titleView: TitleView
        get() = layoutTitleView
    override val appBarLayout: AppBarLayout
        get() = layoutAppBarLayout
    override val coordinatorLayout: CoordinatorLayout
        get() = layoutCoordinatorLayout
    override val refreshLayout: SmartRefreshLayout
        get() = smartRefreshLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_homework_member_list, container, false)
    }

    /**
     * 内部类变量
     */
    private val typeChangeListener: (HomeworkResultListRequest.Type) -> Unit = {
        refreshLayout.finishRefresh()
    }

    override fun onDetailLoaded() {
        super.onDetailLoaded()
        //更新提交按钮文字
        if (message.homeworkView.homeworkType == Homework.Type.TESTPAPER) {
            // Only test-paper homework changes the label; other types keep the text from the
            // layout.
            submitBtn.text = getString(R.string.start_do_homework)
        }
        // 提交作业：打开成员自己的作业结果（没有则新建）
        submitBtn.setOnClickListener { presenter.openResult(this, message) }
        // The null check keeps repeated detail loads from stacking transactions.
        // commitAllowingStateLoss lets the commit go through even after state has been saved, but
        // then the change may be missing when the fragment is restored.
        if (null == resultFragment) {
            resultFragment = HomeworkResultFragment.newInstance(message, HomeworkResultListRequest.Type.NORMAL).apply {
                this.onTypeChanged = typeChangeListener
            }
            childFragmentManager.beginTransaction()
                .replace(R.id.fl_result, resultFragment!!, "HomeworkResultFragment")
                .commitAllowingStateLoss()
        }
    }

    /**
     * Only the results reload here. typeChangeListener, handed to the child as onTypeChanged, is
     * what calls finishRefresh.
     */
    override fun onRefresh() {
        super.onRefresh()
        resultFragment?.reloadResults()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Safe-call: before the first detail load there is no child, so the result is dropped.
        resultFragment?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
