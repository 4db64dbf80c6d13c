/*
 * Base for the homework detail screens. In onCreate it reads the message from arguments and
 * creates a HomeworkResultPresenter. Once the view exists, it sets up the title and pull refresh
 * and asks the presenter for the homework. When the homework comes back through showHomework, it
 * is stored on the message, the header list inside appBarLayout is bound, and onDetailLoaded lets
 * the subclass continue. Subclasses supply the four views and must have them ready by
 * onViewCreated. They also override the count, extra-message and refresh hooks, which do nothing
 * here.
 */
package org.ixnozo.blackboard.android.features.message.homework.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.common.module.facade.base.ui.BaseFragment
import com.google.android.material.appbar.AppBarLayout
import com.ixravel.logic.http.response.HomeworkResultCountResponse
import com.ixravel.logic.model.homework.ExtraMessage
import com.ixravel.logic.model.Homework
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.Message
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ImageViewFactory
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.message.homework.activity.HomeworkSettingActivity
import org.ixnozo.blackboard.android.features.message.homework.adapter.HomeworkMessageAdapter
import org.ixnozo.blackboard.android.features.message.homework.callback.HomeworkDataView
import org.ixnozo.blackboard.android.features.message.homework.callback.MessageConsumer
import org.ixnozo.blackboard.android.features.message.homework.presenter.HomeworkResultPresenter
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageAttachmentBean
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageSettingContent
import org.ixnozo.blackboard.android.features.message.notice.delegate.NoticeDelegate
import org.ixnozo.blackboard.android.features.message.notice.listener.ItemViewBinder
import org.ixnozo.blackboard.android.ui.widget.TitleView

/**
 * 作业详情页（老师与成员共用）：标题、下拉刷新，加载作业详情后在 appBarLayout 中显示作业内容，由子类建立结果列表
 */
abstract class BaseHomeworkListFragment : BaseFragment(), HomeworkDataView {

    /**
     * Shared with subclasses and updated in place by showHomework, so they read the loaded
     * homework from message.homeworkView.
     */
    protected lateinit var message: Message
    /**
     * Created in onCreate and destroyed in onDestroy, so it outlives a destroyed and recreated
     * view.
     */
    protected lateinit var presenter: HomeworkResultPresenter
    private val homeworkAdapter = HomeworkMessageAdapter()
    /**
     * Released in onDestroyView and then reused if the view is created again.
     */
    private val noticeDelegate = NoticeDelegate()

    /**
     * Read in setupViews and bindMessage, so implementations must resolve these views once the
     * fragment's view exists.
     */
    abstract val titleView: TitleView
    abstract val appBarLayout: AppBarLayout
    abstract val coordinatorLayout: CoordinatorLayout
    abstract val refreshLayout: SmartRefreshLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the arguments lack a "message" entry.
        message = arguments?.getSerializable("message") as Message
        presenter = HomeworkResultPresenter(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        // Runs on every view creation, so coming back from the back stack reloads the homework.
        presenter.loadHomework(message.id)
    }

    open fun setupViews() {
        titleView.setTitleText(message.category.getName())
        titleView.showBackBtn().setBackBtnOnClick { activity?.finish() }
        // Hands pull-to-refresh to the subclass hook. The indicator stops only when
        // onRefreshSuccess or onRefreshFailure is called.
        refreshLayout.setOnRefreshListener { onRefresh() }
    }

    /** 作业详情已加载（message.homeworkView 已更新） */
    open fun onDetailLoaded() {
    }

    /** 下拉刷新：子类刷新当前列表 */
    open fun onRefresh() {
    }

    override fun showHomework(homework: Homework) {
        // The homework can arrive after the view is gone. It is then dropped and not stored on
        // message.
        if (view == null) {
            return
        }
        // Stored before binding, so the adapter's setData and the subclass's onDetailLoaded both
        // see the new homework.
        message.homeworkView = homework
        bindMessage()
        onDetailLoaded()
    }

    /** 作业内容（标题、内容、图片、附件、截止时间）显示在 appBarLayout 的列表中 */
    private fun bindMessage() {
        // Each showHomework call looks up this list again and sets the adapter and all its
        // listeners anew.
        appBarLayout.findViewById<RecyclerView>(R.id.recyclerView).adapter = homeworkAdapter
        homeworkAdapter.setFragmentManager(childFragmentManager)
        homeworkAdapter.setImageListener(object : ImageViewFactory<Image> {
            override fun createImageView(context: Context): ImageView = noticeDelegate.createImageView(context)
            override fun bindImage(imageView: ImageView, image: Image, position: Int) = noticeDelegate.loadImage(imageView, image, position)
            override fun bindImages(imageView: ImageView, position: Int, list: List<Image>) {
                noticeDelegate.showImagePager(imageView, position, list)
            }
        })
        homeworkAdapter.setAttachmentCallback(object : ItemClickListener<MessageAttachmentBean> {
            override fun onItemClick(itemView: View, position: Int, bean: MessageAttachmentBean) {
                noticeDelegate.onAttachmentClick(hostActivity, bean)
            }
        })
        homeworkAdapter.setSettingListener(object : ItemViewBinder<MessageSettingContent> {
            override fun bindTextView(itemView: TextView, position: Int, bean: MessageSettingContent) {
                noticeDelegate.onTopicMessageClick(activity, message, itemView, bean)
            }

            override fun bindCheckBox(itemView: CheckBox, position: Int, bean: MessageSettingContent) {
                noticeDelegate.onCheckBoxChanged(activity, message, itemView, bean)
            }
        })
        // The callback's message parameter shadows the field, so the settings screen opens with
        // whatever message the adapter passes.
        homeworkAdapter.titleListener = object : MessageConsumer {
            override fun onMessageReceived(message: Message) {
                HomeworkSettingActivity.start(hostActivity, message)
            }
        }
        // Only the message is given. The second list is always empty here.
        homeworkAdapter.setData(message, ArrayList())
    }

    /**
     * No-op default for a presenter callback. Subclasses that show counts or extra messages
     * override these.
     */
    override fun showResultCount(c: HomeworkResultCountResponse) {
    }

    override fun showExtraMessages(extraList: List<ExtraMessage>, overflow: Boolean) {
    }

    override fun onRefreshStart() {
    }

    /**
     * Success and failure both just stop the pull indicator. Nothing else is shown here for a
     * failure.
     */
    override fun onRefreshSuccess() {
        refreshLayout.finishRefresh()
    }

    override fun onRefreshFailure() {
        refreshLayout.finishRefresh()
    }

    override fun onDestroyView() {
        // The delegate is released before the base class tears down the view.
        noticeDelegate.release()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is destroyed only when the fragment itself goes away, not when its view
        // does.
        presenter.destroy()
    }
}
