package org.ixnozo.blackboard.android.features.message.homework.fragment

import android.os.Bundle
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.common.module.facade.base.ui.BaseFragment
import com.google.android.material.appbar.AppBarLayout
import com.ixravel.logic.http.response.HomeworkResultCountResponse
import com.ixravel.logic.model.homework.ExtraMessage
import com.ixravel.logic.model.Homework
import com.ixravel.logic.model.Message
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.ixnozo.blackboard.android.features.message.homework.callback.HomeworkDataView
import org.ixnozo.blackboard.android.features.message.homework.presenter.HomeworkResultPresenter
import org.ixnozo.blackboard.android.ui.widget.TitleView

/**
 * 作业详情页（老师与成员共用）：标题、下拉刷新，加载作业详情后由子类建立结果列表
 */
abstract class BaseHomeworkListFragment : BaseFragment(), HomeworkDataView {

    protected lateinit var message: Message
    protected lateinit var presenter: HomeworkResultPresenter

    abstract val titleView: TitleView
    abstract val appBarLayout: AppBarLayout
    abstract val coordinatorLayout: CoordinatorLayout
    abstract val refreshLayout: SmartRefreshLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        message = arguments?.getSerializable("message") as Message
        presenter = HomeworkResultPresenter(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        presenter.loadHomework(message.id)
    }

    open fun setupViews() {
        titleView.setTitleText(message.category.getName())
        titleView.showBackBtn().setBackBtnOnClick { activity?.finish() }
        refreshLayout.setOnRefreshListener { onRefresh() }
    }

    /** 作业详情已加载（message.homeworkView 已更新） */
    open fun onDetailLoaded() {
        presenter.loadResultCount(message.homeworkView.id)
    }

    /** 下拉刷新：重新加载各状态的数量，子类刷新当前列表 */
    open fun onRefresh() {
        presenter.loadResultCount(message.homeworkView.id)
    }

    override fun showHomework(homework: Homework) {
        if (view == null) {
            return
        }
        message.homeworkView = homework
        onDetailLoaded()
    }

    override fun showResultCount(c: HomeworkResultCountResponse) {
    }

    override fun showExtraMessages(extraList: List<ExtraMessage>, overflow: Boolean) {
    }

    override fun onRefreshStart() {
    }

    override fun onRefreshSuccess() {
        refreshLayout.finishRefresh()
    }

    override fun onRefreshFailure() {
        refreshLayout.finishRefresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.destroy()
    }
}
