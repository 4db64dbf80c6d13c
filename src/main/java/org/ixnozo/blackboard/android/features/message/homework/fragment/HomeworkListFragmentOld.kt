/*
 * Shows the detail screen for one homework message. It has a collapsible header holding the
 * homework content and its extra posts in a RecyclerView, receipt statistics, a submit bar, and a
 * ViewPager of three result-list pages (no operation, review, pass) with tab titles above them.
 * onViewCreated reads the message argument and renders the statistics. It then subscribes to the
 * message, extra, user and socket streams and asks the presenter for the homework. The presenter
 * answers through showHomework, showResultCount and showExtraMessages, which build the pages,
 * update tab counts and fill the adapter. Those callbacks write the shared fields message,
 * expanded, unreadCount, extraMessage and pageState, and the scroll and click listeners read them.
 */
package org.ixnozo.blackboard.android.features.message.homework.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.common.module.skin.SkinResources
import com.common.module.view.ToastHelper
import com.google.android.material.appbar.AppBarLayout
import com.ixravel.commons.Logger2
import com.ixravel.core.function.Consumer
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.chathelper.MessagePermissions
import com.ixravel.logic.chathelper.SenderBinder
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.HomeworkRepository
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.http.request.message.HomeworkResultListRequest
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.http.response.HomeworkResultCountResponse
import com.ixravel.logic.model.Homework
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.SocketMessageType
import com.ixravel.logic.model.User
import com.ixravel.logic.model.homework.ExtraMessage
import com.ixravel.logic.present.HomeworkSocketEvent
import com.ixravel.logic.present.MessageFilter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import java.util.ArrayList
import java.util.Date
import kotlinx.android.synthetic.main.frag_homework_list.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ImageViewFactory
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.growth.support.MessageRoles
import org.ixnozo.blackboard.android.features.message.common.helper.MessageActionHelper
import org.ixnozo.blackboard.android.features.message.common.helper.MessageListLoader
import org.ixnozo.blackboard.android.features.message.homework.activity.HomeworkNoticeMsgActivity
import org.ixnozo.blackboard.android.features.message.homework.activity.HomeworkSettingActivity
import org.ixnozo.blackboard.android.features.message.homework.adapter.FragmentTabAdapter
import org.ixnozo.blackboard.android.features.message.homework.adapter.HomeworkMessageAdapter
import org.ixnozo.blackboard.android.features.message.homework.callback.BooleanResultCallback
import org.ixnozo.blackboard.android.features.message.homework.callback.HomeworkDataView
import org.ixnozo.blackboard.android.features.message.homework.callback.MessageCallback
import org.ixnozo.blackboard.android.features.message.homework.callback.MessageConsumer
import org.ixnozo.blackboard.android.features.message.homework.callback.StringCallback
import org.ixnozo.blackboard.android.features.message.homework.delegate.HomeworkRevokeDelegate
import org.ixnozo.blackboard.android.features.message.homework.helper.AppBarHelper
import org.ixnozo.blackboard.android.features.message.homework.helper.AppBarScrollHelper
import org.ixnozo.blackboard.android.features.message.homework.helper.HomeworkDetailHelper
import org.ixnozo.blackboard.android.features.message.homework.helper.HomeworkExtraMorePopup
import org.ixnozo.blackboard.android.features.message.homework.helper.HomeworkStatusBinder
import org.ixnozo.blackboard.android.features.message.homework.helper.HomeworkTabTitleHelper
import org.ixnozo.blackboard.android.features.message.homework.helper.UnreadIndicatorHelper
import org.ixnozo.blackboard.android.features.message.homework.helper.ViewVisibilityHelper
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkRemind
import org.ixnozo.blackboard.android.features.message.homework.presenter.ExtraDeleteRemoteController
import org.ixnozo.blackboard.android.features.message.homework.presenter.HomeworkResultPresenter
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageAttachmentBean
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageAudio
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageExtraAttachmentBean as MessageExtraAttachment
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageExtraAudio
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageLink
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessagePrivateChat
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageSettingContent
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageVideo
import org.ixnozo.blackboard.android.features.message.notice.delegate.NoticeDelegate
import org.ixnozo.blackboard.android.features.message.notice.fragment.ListBottomSheetDialogFragment
import org.ixnozo.blackboard.android.features.message.notice.listener.ItemActionCallback
import org.ixnozo.blackboard.android.features.message.notice.listener.ItemViewBinder
import org.ixnozo.blackboard.android.features.message.receipt.activity.FeedbackConditionActivity
import org.ixnozo.blackboard.android.mvp.MvpFragment
import org.ixnozo.blackboard.android.support.audio.AudioPlayerManager
import org.ixnozo.blackboard.android.support.helper.AppBarStateHelper
import org.ixnozo.blackboard.android.utils.DateUtils

/**
 * Implements HomeworkDataView so that the presenter built in createPresenter can push the
 * homework, the result counts and the extra messages back into this fragment.
 */
class HomeworkListFragmentOld : MvpFragment(), HomeworkDataView {

    /**
     * Read from the "message" argument in onViewCreated. Each time the message stream publishes a
     * copy with the same id, observeData replaces it, so listeners that run later read the newest
     * copy.
     */
    private lateinit var message: Message
    /**
     * Assigned only inside createPresenter. Every direct call below assumes that assignment has
     * already happened.
     */
    private lateinit var homeworkDetailPresenter: HomeworkResultPresenter

    /**
     * The three result pages are null until showHomework runs setupResultPages, so
     * refreshCurrentFragment and onActivityResult reach them through safe calls.
     */
    private var passFragment: HomeworkResultFragment? = null
    private var remindFragment: HomeworkResultFragment? = null
    private var noOperateFragment: HomeworkResultFragment? = null
    /**
     * 家庭作业结果列表刷新监听
     */
    private val resultTypeListener: (HomeworkResultListRequest.Type) -> Unit =
        { type ->
            smartRefreshLayout.finishRefresh()
            homeworkDetailPresenter.loadResultCount(message.homeworkView.id)
        }
    /**
     * Assigned in setupAdapterCallbacks before the adapter's messageListener, which calls it, is
     * installed in the same method.
     */
    private lateinit var homeworkExtraMessageDelegate: HomeworkRevokeDelegate
    /**
     * Created in setupAdapterCallbacks and disposed in onDestroyView. It stays null until
     * showHomework has run.
     */
    private var homeworkResultPresenter: ExtraDeleteRemoteController? = null
    /**
     * True while the header detail is fully expanded. While it is true, AppBar dragging is off and
     * new extra posts mark the homework as read.
     */
    private var expanded = false
    /**
     * Counter passed through ViewVisibilityHelper.adjustVisibility, whose return value replaces
     * it. It rises by one when a refresh finds a new first extra post. The offset listener
     * rechecks row visibility only while it is above zero.
     */
    private var unreadCount = 0
    /**
     * The extra post that findFirstDifference reports on a refresh while unreadCount is zero. The
     * red-dot jump and the visibility check both target the adapter row one after this post's
     * first position.
     */
    private var extraMessage: ExtraMessage? = null
    /**
     * Set from message.category.name in initViews. It is restored as the centre title when the app
     * bar settles back to IDLE.
     */
    private var categoryName = ""
    private val helper = MessageActionHelper()
    /**
     * Last app bar state from AppBarStateHelper. Starting at "IDLE" means an initial IDLE callback
     * changes no title, while the first COLLAPSED callback switches to the left title.
     */
    private var pageState = "IDLE"
    /**
     * Handles audio, image, video, attachment, link and setting actions for adapter rows. It is
     * released in onDestroyView.
     */
    private var noticeDelegate = NoticeDelegate()

    /**
     * One adapter serves the whole fragment life. bindMessage attaches it, and showExtraMessages
     * and the stream listeners feed it.
     */
    private val homeworkAdapter = HomeworkMessageAdapter()
    /**
     * Tab title views keyed by tab index and filled as the navigator builds each title.
     * HomeworkTabTitleHelper later rewrites their text with counts, and select or deselect swaps
     * their typeface.
     */
    private val titleViews = SparseArray<SimplePagerTitleView>()
    /**
     * Loaded in onCreate from R.array.homework_detail_tab. Its size is the navigator's tab count,
     * and it also feeds FragmentTabAdapter the page titles.
     */
    private val tabTitles = ArrayList<String>()
    /**
     * Rebuilt on each setupResultPages call in the order no-operate, review, pass. That order
     * matches the index mapping in refreshCurrentFragment and onActivityResult.
     */
    private val resultFragments = ArrayList<HomeworkResultFragment>()

    /**
     * Keeps the presenter in the lateinit field before handing it to MvpFragment, so the rest of
     * the fragment can call it directly.
     */
    override fun createPresenter(): HomeworkResultPresenter {
        homeworkDetailPresenter = HomeworkResultPresenter(this)
        return homeworkDetailPresenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clearing first keeps the list to exactly the array's entries even if onCreate runs again
        // on this instance.
        tabTitles.clear()
        tabTitles.addAll(resources.getStringArray(R.array.homework_detail_tab).toList())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.frag_homework_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast has no null check, so a missing or non-Message argument throws here. It must
        // run before initViews and bindListeners, since both read message.
        message = arguments?.getSerializable("message") as Message
        initViews()
        bindListeners()
    }

    /**
     * Order matters here: the statistics render from the argument copy first, then the stream
     * subscriptions and refresh control are set up, and only then does loadHomework start. Its
     * result arrives later in showHomework.
     */
    private fun initViews() {
        magicIndicator.setBackgroundColor(SkinResources.get().getColor(R.color.home_card_bg_color))
        categoryName = message.category.name
        titleView.setTitleText(categoryName)
        titleView.showBackBtn().setBackBtnOnClick(object : Consumer<View> {
            override fun accept(view: View?) {
                hostActivity?.finish()
            }
        })
        // When a receipt is present, this already reads message.homeworkView.endTime from the
        // argument copy, before loadHomework replaces homeworkView.
        refreshStatistics()
        observeData()
        refreshList()
        homeworkDetailPresenter.loadHomework(message.id)
        HomeworkExtraMorePopup.showExtraMorePopup(hostActivity, message, reviewMoreLayout)
    }

    /**
     * Returns early once the view is destroyed, because every following step touches synthetic
     * view references. homeworkView is set first since the page setup, statistics, submit bar and
     * counters all read it. Each call rebuilds the result pages and re-binds the adapter
     * callbacks.
     */
    override fun showHomework(homework: Homework) {
        if (isViewDestroyed) {
            Logger2.logDebug("onHomeworkDetailSuccess - ViewDestroy")
            return
        }
        message.homeworkView = homework
        setupResultPages()
        refreshStatistics()
        setupSubmitButton()
        bindMessage(message)
        setupAdapterCallbacks()
        updateUnreadCounters(message.homeworkView.unReadCount, message.homeworkView.extraHomeworkUnreadCount)
    }

    /**
     * Writes the per-type counts into the tab titles, then passes the remind flags and remind
     * count to the review page. That page exists only after showHomework.
     */
    override fun showResultCount(homeworkResultCountResponse: HomeworkResultCountResponse) {
        HomeworkTabTitleHelper.updateTabTitles(homeworkResultCountResponse.getCounts(), tabTitles, titleViews)
        if (remindFragment != null) {
            remindFragment!!.updateRemind(homeworkResultCountResponse.isNeedRemind, homeworkResultCountResponse.canRemind(), homeworkResultCountResponse.remindCount())
        }
    }

    /**
     * findFirstDifference runs before setData, so it compares the new list with the adapter's old
     * data. For example, on a refresh with unreadCount 0, suppose it returns a post whose first
     * position is 2. unreadCount becomes 1 and adjustVisibility gets the view at position 3, which
     * may be null if that row is not laid out yet. The returned count is kept. findExtraPositions
     * must return at least one position, or indexing [0] throws.
     */
    override fun showExtraMessages(extraMessageList: List<ExtraMessage>, isRefresh: Boolean) {
        if (unreadCount == 0 && isRefresh) {
            extraMessage = homeworkAdapter.findFirstDifference(extraMessageList)
        }
        homeworkAdapter.setData(message, extraMessageList, isRefresh)
        if (isRefresh) {
            val extra = extraMessage
            if (extra != null) {
                recyclerView.layoutManager?.let { manager ->
                    unreadCount++
                    unreadCount = ViewVisibilityHelper.adjustVisibility(
                        unreadCount,
                        manager.findViewByPosition(homeworkAdapter.findExtraPositions(extra)[0] + 1),
                        jumpRedDot,
                        submitRoot
                    )
                }
            }
        }
    }

    /*
    * 更新作业未读数量和未读标记
    * */
    private fun updateUnreadCounters(unreadCount: Int, unreadHomeworkCount: Int) {
        // The first call drives the new-message tip and its counter. The second drives the unread
        // extra-homework badge.
        UnreadIndicatorHelper.showNewMessageTip(unreadCount, new_msg_container, tv_msg_counter, tv_msg_tip)
        UnreadIndicatorHelper.showUnreadCount(unreadHomeworkCount, tv_unread)
    }

    /**
     * 配置作业结果的多个 Tab 页对应的 Fragment（未操作、批阅、通过）。
     * 使用 [FragmentTabAdapter] 绑定页面与指示器。
     */
    private fun setupResultPages() {
        // Cleared so that repeated showHomework calls do not pile older fragments into the pager
        // list.
        resultFragments.clear()
        // Each page shares resultTypeListener. When a page reports a type, that listener closes
        // the pull-to-refresh indicator and reloads counts for message.homeworkView.id.
        noOperateFragment = HomeworkResultFragment.newInstance(
            message,
            HomeworkResultListRequest.Type.NO_OPERATE
        )
        noOperateFragment?.onTypeChanged = resultTypeListener

        // Only the review page gets a HomeworkRemind for this message id. It is also the page that
        // showResultCount updates.
        remindFragment =
            HomeworkResultFragment.newInstance(
                message,
                HomeworkResultListRequest.Type.REVIEW,
                HomeworkRemind(HomeworkResultListRequest.Type.REVIEW, message.id)
            )
        remindFragment?.onTypeChanged = resultTypeListener

        passFragment = HomeworkResultFragment.newInstance(message, HomeworkResultListRequest.Type.PASS)
        passFragment?.onTypeChanged = resultTypeListener

        resultFragments.add(noOperateFragment!!)
        resultFragments.add(remindFragment!!)
        resultFragments.add(passFragment!!)

        // 绑定 ViewPager 与适配器
        val tabAdapter = FragmentTabAdapter(childFragmentManager, tabTitles, resultFragments)
        viewPager.adapter = tabAdapter
        // With three pages, a limit of 3 keeps every page alive while switching tabs.
        // onPageSelected reloads data instead.
        viewPager.offscreenPageLimit = 3

        // 初始化导航器，为每个标签设定标题视图及交互逻辑
        val navigator = CommonNavigator(hostActivity).apply {
            // Adjust mode spreads the titles evenly across the indicator's width.
            isAdjustMode = true
            adapter = object : CommonNavigatorAdapter() {
                override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                    val titleView = object : ColorTransitionPagerTitleView(context) {
                        // Selection changes only the typeface, looked up by index in titleViews:
                        // bold when selected and normal when deselected.
                        override fun onSelected(index: Int, totalCount: Int) {
                            super.onSelected(index, totalCount)
                            titleViews[index]?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        }

                        override fun onDeselected(index: Int, totalCount: Int) {
                            super.onDeselected(index, totalCount)
                            titleViews[index]?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                        }
                    }
                    // Kept by index so that count updates and typeface changes can reach this view
                    // later.
                    titleViews.put(index, titleView)
                    titleView.apply {
                        // Normal and selected colours are the same, so only the bold typeface and
                        // the indicator line mark the selected tab.
                        normalColor = SkinResources.get().getColor(R.color.com_title_color)
                        selectedColor = SkinResources.get().getColor(R.color.com_title_color)
                        text = tabTitles[index]
                        setOnClickListener {
                            viewPager.currentItem = index
                        }
                    }
                    return titleView
                }

                override fun getCount(): Int = tabTitles.size

                override fun getIndicator(context: Context): IPagerIndicator {
                    val indicator: LinePagerIndicator = LinePagerIndicator(context)
                    // In wrap-content mode the underline is as wide as the title text, and xOffset
                    // then insets it further.
                    indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                    indicator.setColors(SkinResources.get().getColor(R.color.vi_main_color))
                    indicator.roundRadius = resources.getDimension(R.dimen.space_small_4)
                    indicator.xOffset = resources.getDimension(R.dimen.space_small_8)
                    return indicator
                }
            }
        }
        magicIndicator.navigator = navigator
        // 页面切换时刷新当前 Fragment 数据
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Each page switch reloads the newly selected result page.
            override fun onPageSelected(position: Int) {
                refreshCurrentFragment()
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // Forwards pager scroll and selection to the indicator so the underline and titles follow
        // swipes.
        ViewPagerHelper.bind(magicIndicator, viewPager)
    }

    /*
    * 绑定数据
    * */
    private fun bindMessage(message: Message) {
        // The adapter first gets an empty extra list, so the homework content shows at once.
        // loadExtraMessages then delivers the real list through showExtraMessages.
        recyclerView.adapter = homeworkAdapter
        homeworkAdapter.setFragmentManager(childFragmentManager)
        homeworkAdapter.setData(message, ArrayList())
        homeworkDetailPresenter.loadExtraMessages(message)
        // Posting waits for a layout pass so HomeworkDetailHelper can measure the content. The
        // isViewDestroyed check covers a runnable that fires after the view is gone.
        moreLayout.post {
            if (isViewDestroyed) {
                return@post
            }
            // Decides from the measured content whether the detail starts expanded. The drag and
            // read-marking steps below follow from that.
            expanded = HomeworkDetailHelper.updateExpandState(message, nestedScrollView, maskView, tv_expansion, iv_collapse, iv_expansion)

            // 展开态下禁用 AppBarLayout 拖动
            val dragEnabled = !expanded
            AppBarHelper.setDragEnabled(appBarLayout, dragEnabled)

            if (expanded) {
                homeworkDetailPresenter.markHomeworkRead(message.id)
            }
            // 拦截遮罩上的点击
            maskView.setOnClickListener { }
            // On every app bar offset, this updates the review-more and collapse views. While
            // expanded with a pending extra post and unreadCount above zero, it rechecks the row
            // after that post; once adjustVisibility returns zero, the checks stop.
            appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
                override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                    ViewVisibilityHelper.updateVisibility(reviewMoreLayout, collapseDetailView)
                    if (expanded && extraMessage != null && unreadCount > 0) {
                        recyclerView.layoutManager?.let { manager ->
                            unreadCount = ViewVisibilityHelper.adjustVisibility(
                                unreadCount,
                                manager.findViewByPosition(homeworkAdapter.findExtraPositions(extraMessage!!)[0] + 1),
                                jumpRedDot,
                                submitRoot
                            )
                        }
                    }
                }
            })
            // Animates the coordinator, the app bar and the list to the same row, one past the
            // extra post's first position, that the visibility check watches.
            jumpRedDot.setOnClickListener {
                if (extraMessage != null) {
                    AppBarScrollHelper.animateToItem(
                        coordinatorLayout,
                        appBarLayout,
                        recyclerView,
                        homeworkAdapter.findExtraPositions(extraMessage!!)[0] + 1
                    )
                }
            }
        }
    }

    /**
     * 刷新当前处于选中状态的作业练习结果 Fragment。
     */
    private fun refreshCurrentFragment() {
        // Maps the pager index to its page, and any other index falls back to the no-operate page.
        // Before showHomework all three are null and nothing reloads.
        val fragment = when (viewPager.currentItem) {
            0 -> noOperateFragment
            1 -> remindFragment
            2 -> passFragment
            else -> noOperateFragment
        }
        fragment?.reloadResults()
    }

    /**
     * 配置刷新控件及其监听
     */
    private fun refreshList() {
        // Only pull-to-refresh is enabled. The indicator is closed by resultTypeListener once a
        // page reports back.
        smartRefreshLayout.setEnableLoadMore(false)
        smartRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                refreshCurrentFragment()
            }
        })
    }

    /**
     * 初始化提交按钮的行为，绑定点击事件并立即刷新视图内容。
     */
    private fun setupSubmitButton() {
        // Renders the bar for the current message now. Later taps go through joinHomework's expiry
        // check.
        updateSubmitBar()
        submitBtn.setOnClickListener {
            joinHomework()
        }
    }

    /**
     * Registers four subscriptions through addDisposable. They cover message updates or removal,
     * newly arrived extra posts, user changes that affect sender info, and socket events.
     */
    private fun observeData() {
        val messageFacade = MessageFacade.getInstance()
        addDisposable(messageFacade.observeMessageChanges().subscribe(object : ValueListener.Base<MessageFilter>() {
            override fun onValue(value: MessageFilter?) {
                // An updated copy wins. Only when none is found and containsId reports the id does
                // the host activity finish, unless it is already finishing.
                val latest = MessageListLoader.findMessageById(value, message.id)
                val removed = MessageListLoader.containsId(value, message.id)
                if (latest != null) {
                    message = latest
                    // A copy from the stream may lack homeworkView, so the receipt, submit bar and
                    // counters update only when it is present.
                    if (message.homeworkView != null) {
                        updateReceiptViews()
                        updateSubmitBar()
                        updateUnreadCounters(message.homeworkView.unReadCount, message.homeworkView.extraHomeworkUnreadCount)
                    }
                } else if (removed) {
                    val activity = activity
                    if (activity != null && !activity.isFinishing) {
                        activity.finish()
                    }
                }
            }
        }))
        val repository = HomeworkRepository.getInstance()
        addDisposable(repository.getExtraMessageChanges().subscribe(object : ValueListener.Base<ExtraMessage>() {
            override fun onValue(value: ExtraMessage) {
                homeworkAdapter.addExtra(message, value)
            }
        }))
        val userFacade = ClassroomUserFacade.getInstance()
        addDisposable(userFacade.observeUsers().subscribe(object : ValueListener.Base<List<User>>() {
            override fun onValue(value: List<User>) {
                // bindSenders reports whether it changed any sender. Only then is a new ArrayList
                // copy of the adapter's extras passed back to setData.
                if (SenderBinder.bindSenders(homeworkAdapter.extraMessages, value)) {
                    val newList = ArrayList(homeworkAdapter.extraMessages)
                    homeworkAdapter.setData(message, newList)
                }
            }
        }))
        val homeworkFacade = HomeworkRepository.getInstance()
        addDisposable(homeworkFacade.getPresentChanges().subscribe(object : ValueListener.Base<HomeworkSocketEvent>() {
            override fun onValue(value: HomeworkSocketEvent) {
                // A HOMEWORK_EXTRA event reloads the extras with refresh set, which runs the
                // unread-detection path in showExtraMessages, and marks the homework read while
                // expanded. Every other type reloads the current result page.
                when (value.type) {
                    SocketMessageType.HOMEWORK_EXTRA -> {
                        homeworkDetailPresenter.loadExtraMessages(message, true)
                        if (expanded) {
                            homeworkDetailPresenter.markHomeworkRead(message.id)
                        }
                        return
                    }
                    else -> refreshCurrentFragment()
                }
            }
        }))
    }

    /**
     * 处理加入作业的点击逻辑，根据作业状态决定后续行为。
     */
    private fun joinHomework() {
        // For example, an expired homework whose status is "Joined" only shows the homework_end
        // toast. A non-expired homework, or any other status, goes to openResult.
        val joinStatus = message.homeworkView.getJoinStatus()
        if (message.homeworkView.isExpired && (joinStatus == "UnJoin" || joinStatus == "Joined")) {
            ToastHelper.show(R.string.homework_end)
            return
        }
        homeworkDetailPresenter.openResult(this, message)
    }

    /**
     * 根据绑定信息更新作业提交栏的状态。
     */
    private fun updateSubmitBar() {
        // Compares the homework's joinUserId with the signed-in user's id. HomeworkStatusBinder
        // uses this to pick the bar's state.
        val isCurrentUser = message.homeworkView.joinUserId == Myself.get().userId
        HomeworkStatusBinder.bindMessage(message, isCurrentUser, submitRoot, participateStateTv, joinedTv, submitBtn)
    }

    /**
     * Flips the state through HomeworkDetailHelper. Collapsing scrolls the list to the top, hides
     * the collapse view and resets the app bar scroll. Expanding marks the homework read and
     * refreshes the header visibility.
     */
    private fun toggleExpanded() {
        expanded = HomeworkDetailHelper.toggleExpand(expanded, nestedScrollView, maskView, tv_expansion, iv_collapse, iv_expansion)
        // 同步更新 AppBar 拖动状态
        val dragEnabled = !expanded
        AppBarHelper.setDragEnabled(appBarLayout, dragEnabled)
        if (expanded) {
            homeworkDetailPresenter.markHomeworkRead(message.id)
            ViewVisibilityHelper.updateVisibility(reviewMoreLayout, collapseDetailView)
        } else {
            recyclerView.scrollToPosition(0)
            collapseDetailView.visibility = View.GONE
            AppBarHelper.resetScroll(appBarLayout)
        }
    }

    private fun bindListeners() {
        titleView.showBackBtn().setBackBtnOnClick(object : Consumer<View> {
            override fun accept(view: View?) {
                hostActivity?.finish()
            }
        })
        titleView.setRightIconBtn(R.drawable.icon_20px_more) {
            // 更多点击事件
            showMoreMenu()
        }
        // The review-more area and collapseMoreTv both toggle the same expand state.
        reviewMoreLayout.setOnClickListener {
            toggleExpanded()
        }

        collapseMoreTv.setOnClickListener {
            toggleExpanded()
        }
        new_msg_container.setOnClickListener {
            // Opens the notice-message screen with the message id, an admin flag computed from the
            // message, and the classroom id.
            HomeworkNoticeMsgActivity.start(hostActivity, message.id, MessagePermissions.isClassroomAdmin(message), message.classroomId)
        }

        // Title switching traced by state: from IDLE to COLLAPSED, the left title becomes
        // buildTitle. From COLLAPSED back to IDLE, the category title is restored with animation.
        // Reaching IDLE from EXPANDED leaves the title alone. Other states only update pageState.
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val state = AppBarStateHelper.resolveState(appBarLayout, verticalOffset)
            when (state) {
                "IDLE" -> {
                    if (state != pageState) {
                        if (pageState != "EXPANDED") {
                            titleView.setTitleText(categoryName)
                            titleView.setTitleTextAnimate()
                        }
                    }
                }
                "COLLAPSED" -> {
                    if (state != pageState) {
                        titleView.setLeftTitleText(buildTitle(message))
                        titleView.setLeftTitleTextAnimate()
                    }
                }
            }
            // Recorded on every callback, so each change check compares against the previous
            // callback's state.
            pageState = state
        })
    }

    /**
     * Revoke flow: the adapter's messageListener passes an extra id to the delegate, which holds
     * stringCallback. That callback asks the controller to delete the extra under this message id.
     * On a successful response, resultCallback shows a toast and removes the row.
     */
    private fun setupAdapterCallbacks() {
        val resultCallback = object : BooleanResultCallback {
            override fun onRequestStart() {
            }

            override fun onRequestDone(resultId: String, value: BooleanResponse) {
                // Only a successful response removes the row. Any other response leaves the list
                // unchanged and shows nothing.
                if (value.isSuccessful) {
                    ToastHelper.show(R.string.common_withdraw_success)
                    homeworkAdapter.removeExtraById(message, resultId)
                }
            }
        }
        homeworkResultPresenter = ExtraDeleteRemoteController(resultCallback)

        val stringCallback = StringCallback { resultId -> homeworkResultPresenter?.deleteExtra(resultId, message.id ?: "") }

        homeworkExtraMessageDelegate = HomeworkRevokeDelegate(hostActivity, stringCallback)

        // Content audio rows use the primary callbacks, and audioListener2 handles audio inside
        // extra posts. For both, the action plays and the alternate opens.
        homeworkAdapter.setAudioListener(object : ItemActionCallback<MessageAudio> {
            override fun onItemAction(itemView: View, position: Int, bean: MessageAudio) {
                noticeDelegate.playAudioForMessage(itemView, bean)
            }

            override fun onItemAlternate(itemView: View, position: Int, bean: MessageAudio) {
                noticeDelegate.openAudio(itemView, bean)
            }
        })
        homeworkAdapter.audioListener2 = (object : ItemActionCallback<MessageExtraAudio> {
            override fun onItemAction(itemView: View, position: Int, bean: MessageExtraAudio) {
                noticeDelegate.playAudioForMessageAlt(itemView, bean)
            }

            override fun onItemAlternate(itemView: View, position: Int, bean: MessageExtraAudio) {
                noticeDelegate.openAudioAlt(itemView, bean)
            }

        })
        // The factory builds image views, loads a single image at its position, and opens a pager
        // over the whole list from the tapped position.
        val imageFactory1 = object : ImageViewFactory<Image> {
            override fun createImageView(context: Context): ImageView {
                return noticeDelegate.createImageView(context)
            }

            override fun bindImage(imageView: ImageView, image: Image, position: Int) {
                return noticeDelegate.loadImage(imageView, image, position)
            }

            override fun bindImages(imageView: ImageView, position: Int, list: List<Image>) {
                noticeDelegate.showImagePager(imageView, position, list)
            }
        }
        homeworkAdapter.setImageListener(imageFactory1)
        homeworkAdapter.setVideoCallback(object : ItemClickListener<MessageVideo> {
            override fun onItemClick(itemView: View, position: Int, bean: MessageVideo) {
                noticeDelegate.openAudioAttachment(hostActivity, bean)
            }
        })
        homeworkAdapter.setAttachmentCallback(object : ItemClickListener<MessageAttachmentBean> {
            override fun onItemClick(itemView: View, position: Int, bean: MessageAttachmentBean) {
                noticeDelegate.onAttachmentClick(hostActivity, bean)
            }
        })
        homeworkAdapter.attachmentListener = (object : ItemClickListener<MessageExtraAttachment> {
            override fun onItemClick(itemView: View, position: Int, bean: MessageExtraAttachment) {
                noticeDelegate.onAttachmentClickAlt(hostActivity, bean)
            }
        })
        homeworkAdapter.setLinkCallback(object : ItemClickListener<MessageLink> {
            override fun onItemClick(itemView: View, position: Int, bean: MessageLink) {
                noticeDelegate.openMessageAttachment(hostActivity, bean)
            }
        })
        homeworkAdapter.setPrivateChatCallback(object : ItemClickListener<MessagePrivateChat> {
            override fun onItemClick(itemView: View, position: Int, bean: MessagePrivateChat) {
                noticeDelegate.onRegistrationClick(hostActivity, bean)
            }

        })
        // Text and checkbox setting rows both receive the host activity and the current message,
        // along with the row's setting bean.
        homeworkAdapter.setSettingListener(object : ItemViewBinder<MessageSettingContent> {
            override fun bindTextView(itemView: TextView, position: Int, bean: MessageSettingContent) {
                noticeDelegate.onTopicMessageClick(activity, message, itemView, bean)
            }

            override fun bindCheckBox(itemView: CheckBox, position: Int, bean: MessageSettingContent) {
                noticeDelegate.onCheckBoxChanged(activity, message, itemView, bean)
            }

        })
        // An id callback starts a revoke of that extra post. A message callback opens the
        // add-extra-homework flow.
        homeworkAdapter.messageListener = (object : MessageCallback {
            override fun onMessageId(extraId: String) {
                homeworkExtraMessageDelegate.revoke(extraId)
            }

            override fun onMessage(message: Message) {
                homeworkExtraMessageDelegate.showAddExtraHomework(message)
            }
        })
        homeworkAdapter.setImageListener(imageFactory1)
        // Tapping the title opens the homework settings screen for that message.
        homeworkAdapter.titleListener = (object : MessageConsumer {
            override fun onMessageReceived(message: Message) {
                HomeworkSettingActivity.start(hostActivity, message)
            }
        })
    }

    /**
     * 组合作业标题文本，优先使用消息标题，若缺失则退回日期提示。
     */
    private fun buildTitle(message: Message): String {
        // A null or blank title falls back to homework_title filled with createTime formatted as
        // month and day.
        val title = message.messageTitle
        return if (title.isNullOrBlank()) {
            getString(
                R.string.homework_title,
                DateUtils.formatDate(Date(message.createTime), DateUtils.monthDayFormat)
            )
        } else {
            title
        }
    }

    /**
     * 刷新作业统计信息区域，包括阅读人数、反馈人数及提醒入口等。
     */
    private fun refreshStatistics() {
        updateReceiptViews()
    }

    /**
     * 更新作业回执区域内的统计文本和点击行为，同时根据权限状态决定权限提示的显隐。
     */
    private fun updateReceiptViews() {
        // With a receipt of 12 read, 5 feedback and 30 total, eyeTv shows 12/30 and readTv shows
        // 5/30. remindTv shows the statistics label when endTime is from 1 up to before now, or
        // when all have read; otherwise it shows the remind label. An endTime of 0 never counts as
        // ended. Without a receipt, both counters show 0/0.
        val receipt = message.receipt
        val seeIcon = ContextCompat.getDrawable(hostContext, R.drawable.icon_16px_view)
        // setCompoundDrawables uses the bounds as given, so they are set from the drawable's
        // minimum size first.
        seeIcon?.setBounds(0, 0, seeIcon.minimumWidth, seeIcon.minimumHeight)
        eyeTv.setCompoundDrawables(seeIcon, null, null, null)

        val readCountText = receipt?.let { String.format("%d/%d", it.receipted, it.total) }.orEmpty()
        eyeTv.text = readCountText

        receipt?.let {
            eyeTv.text = String.format("%d/%d", it.receipted, it.total)
            readTv.text = String.format("%d/%d", it.feedbacked, it.total)
            val now = System.currentTimeMillis()
            val endTime = message.homeworkView.endTime
            if ((endTime in 1..<now) || it.receipted == it.total) {
                remindTv.text = getString(R.string.msg_today_statistic)
            } else {
                remindTv.text = getString(R.string.notice_remind)
            }
        } ?: run {
            eyeTv.text = "0/0"
            readTv.text = "0/0"
        }
        // The read counter opens the feedback screen at index 0. The feedback counter and the
        // remind label both open it at index 1.
        eyeTv.setOnClickListener {
            FeedbackConditionActivity.start(hostActivity, message, 0)
        }

        // Add icon to readTv
        val readIcon = ContextCompat.getDrawable(hostContext, R.drawable.icon_16px_attend)
        readIcon?.setBounds(0, 0, readIcon.minimumWidth, readIcon.minimumHeight)
        readTv.setCompoundDrawables(readIcon, null, null, null)
        val readText = receipt?.let { String.format("%d/%d", it.feedbacked, it.total) } ?: "0/0"
        readTv.text = readText

        readTv.setOnClickListener {
            FeedbackConditionActivity.start(hostActivity, message, 1)
        }

        remindTv.setOnClickListener {
            FeedbackConditionActivity.start(hostActivity, message, 1)
        }
        // The teacher-permission row is hidden when MessageRoles reports the message as someone
        // else's.
        ll_teacher_permission.visibility = if (MessageRoles().isOthersMessage(message)) View.GONE else View.VISIBLE
    }

    private fun showMoreMenu() {
        // The message is captured when the menu opens, so the chosen action applies to that copy
        // even if observeData replaces message meanwhile.
        val source = message
        val morePopupMenuItems =  helper.getMenuActions(source)

        val dialogFragment = ListBottomSheetDialogFragment.newInstance(
            ArrayList(morePopupMenuItems), source
        )
        dialogFragment.setItemClickListener(object : ItemClickListener<String> {
            override fun onItemClick(itemView: View, position: Int, bean: String) {
                helper.performMenuAction(hostActivity, source, bean)
                dialogFragment.dismiss()
            }
        })
        dialogFragment.show(childFragmentManager, "ListBottomSheetDialogFragment")
    }

    /**
     * Cancels helper requests, releases the notice delegate, disposes the delete controller and
     * destroys the shared audio player before the view is torn down.
     */
    override fun onDestroyView() {
        helper.cancelRequests()
        noticeDelegate.release()
        homeworkResultPresenter?.dispose()
        AudioPlayerManager.getInstance().destroy()
        super.onDestroyView()
    }

    /**
     * No work here; the refresh indicator is closed by resultTypeListener instead.
     */
    override fun onRefreshStart() {

    }

    override fun onRefreshSuccess() {

    }

    override fun onRefreshFailure() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the result to the visible result page, using the same index mapping as
        // refreshCurrentFragment.
        val fragment = when (viewPager.currentItem) {
            0 -> noOperateFragment
            1 -> remindFragment
            2 -> passFragment
            else -> noOperateFragment
        }
        fragment?.onActivityResult(requestCode, resultCode, data)
    }

    companion object
}
