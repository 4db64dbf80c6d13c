/*
 * Shows one homework message in detail: receipt counts, an expandable description, a list of extra
 * messages and a child fragment with member results. onViewCreated reads the Message argument,
 * subscribes to message, extra-message, user and socket streams, and asks the presenter for the
 * homework. The presenter answers through showHomework, which builds the result fragment and
 * adapter, and through showExtraMessages with the extra list. The fields message, expanded, page
 * and extraMessage are shared between these callbacks, the stream listeners and the AppBarLayout
 * offset listeners. homeworkDetailPresenter is lateinit, so createPresenter must run before
 * onViewCreated uses it.
 */
package org.ixnozo.blackboard.android.features.message.homework.fragment

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.appbar.AppBarLayout
import com.common.module.view.ToastUtils
import com.ixravel.commons.Logger2
import com.ixravel.core.function.Consumer
import com.ixravel.core.observable.ValueListener
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.chathelper.MessagePermissions
import com.ixravel.logic.chathelper.SenderBinder
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.facade.HomeworkRepository
import com.ixravel.logic.facade.MessageFacade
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
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.frag_homework_member_list.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ImageViewFactory
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.growth.support.MessageRoles
import org.ixnozo.blackboard.android.features.message.common.helper.MessageActionHelper
import org.ixnozo.blackboard.android.features.message.common.helper.MessageListLoader
import org.ixnozo.blackboard.android.features.message.homework.activity.HomeworkNoticeMsgActivity
import org.ixnozo.blackboard.android.features.message.homework.activity.HomeworkSettingActivity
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
import org.ixnozo.blackboard.android.features.message.homework.helper.UnreadIndicatorHelper
import org.ixnozo.blackboard.android.features.message.homework.helper.ViewVisibilityHelper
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
import org.ixnozo.blackboard.android.mvp.BasePresenter
import org.ixnozo.blackboard.android.mvp.MvpFragment
import org.ixnozo.blackboard.android.support.audio.AudioPlayerManager
import org.ixnozo.blackboard.android.support.helper.AppBarStateHelper
import org.ixnozo.blackboard.android.utils.DateUtils
import java.util.ArrayList
import java.util.Date

/**
 * Implements HomeworkDataView so the presenter can push the homework, the extra messages and
 * refresh events back into this screen.
 */
class HomeworkMemberListFragmentOld : MvpFragment(), HomeworkDataView {

    companion object

    /**
     * Starts as the serialized argument and is replaced by each newer copy that the message stream
     * delivers, so the receipt and submit views always read the latest one.
     */
    private lateinit var message: Message
    private lateinit var homeworkDetailPresenter: HomeworkResultPresenter
    private var homeworkResultFragment: HomeworkResultFragment? = null
    private var withdrawPresenter: ExtraDeleteRemoteController? = null
    private lateinit var homeworkExtraMessageDelegate: HomeworkRevokeDelegate
    /**
     * Mirrors whether the description is expanded. While it is true, socket updates and expansion
     * re-mark the homework as read, and the offset listener keeps adjusting the red dot.
     */
    private var expanded = false
    /**
     * A counter passed through ViewVisibilityHelper.adjustVisibility. The offset listener only
     * adjusts visibility while it is above 0, which first happens after showExtraMessages has
     * found an extra message.
     */
    private var page: Int = 0
    /**
     * The first extra message that adapter.findFirstDifference reports on the first clearing load.
     * The jump red dot and the visibility checks look up its adapter position.
     */
    private var extraMessage: ExtraMessage? = null
    private var categoryName: String = ""
    private val listHelper: MessageActionHelper = MessageActionHelper()

    /**
     * The last state returned by AppBarStateHelper.resolveState. The offset listener compares
     * against it so that title changes run only on a state change.
     */
    private var appBarState: String = "IDLE"

    private var noticeDelegate: NoticeDelegate = NoticeDelegate()
    private val adapter: HomeworkMessageAdapter = HomeworkMessageAdapter()

    /**
     * Returns the homework presenter and, through createHomeworkPresenter, stores it in the
     * lateinit field that the rest of the fragment uses. Any use of that field before this runs
     * throws UninitializedPropertyAccessException.
     */
    override fun createPresenter(): BasePresenter<*> {
        return createHomeworkPresenter()
    }

    protected fun createHomeworkPresenter(): HomeworkResultPresenter {
        homeworkDetailPresenter = HomeworkResultPresenter(this)
        return homeworkDetailPresenter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_homework_member_list, container, false)
    }

    /**
     * The "message" argument is cast without a null check, so a missing argument throws here.
     * message must be assigned before initMessageViews, which reads it at once.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        message = arguments?.getSerializable("message") as Message
        initMessageViews()
        bindClickListeners()
    }

    /**
     * Subscribes to the streams first, so updates that arrive while the homework loads are not
     * missed. It then draws receipts from the argument's data and requests the homework, whose
     * result arrives in showHomework.
     */
    private fun initMessageViews() {
        categoryName = message.category.getName()

        titleView.setTitleText(categoryName)
        titleView.showBackBtn().setBackBtnOnClick(object : Consumer<View> {
            override fun accept(argument: View) {
                val activity = hostActivity
                activity?.finish()
            }
        })

        refreshList()

        initRefreshLayout()

        renderDetails()

        homeworkDetailPresenter.loadHomework(message.id)

        HomeworkExtraMorePopup.showExtraMorePopup(hostActivity, message, reviewMoreLayout)
    }

    /**
     * Takes the extra list from the presenter. Only the first clearing load while page is 0 picks
     * extraMessage. Later clearing loads keep that choice and rerun the visibility check with page
     * raised again.
     */
    override fun showExtraMessages(extraMessageList: List<ExtraMessage>, clear: Boolean) {
        if (page == 0 && clear) {
            extraMessage = adapter.findFirstDifference(extraMessageList)
        }

        adapter.setData(message, extraMessageList, clear)

        if (clear) {
            // If findExtraPositions returns [3] for the extra, the view looked up is adapter
            // position 4. findViewByPosition gives null when that row is not laid out, and the
            // helper receives that null.
            extraMessage?.let { extra ->
                val llm = recyclerView.layoutManager
                if (llm != null) {
                    // The item's position is the extra's position plus one, and page is raised before
                    // adjustVisibility so that it starts from at least 1 for the red dot and
                    // submit bar.
                    page++
                    page = ViewVisibilityHelper.adjustVisibility(page, llm.findViewByPosition(adapter.findExtraPositions(extra)[0] + 1),
                            jumpRedDot, submitRoot)
                }
            }
        }
    }

    /**
     * The homework arrives asynchronously, so a result after the view is destroyed is dropped.
     * Otherwise the homework is stored on message before the rendering, result fragment, list
     * binding and adapter callbacks that read message.homeworkView.
     */
    override fun showHomework(homework: Homework) {
        if (isViewDestroyed) {
            Logger2.logDebug("onHomeworkDetailSuccess - ViewDestroy")
            return
        }

        message.homeworkView = homework
        renderDetails()
        initResultFragment()
        bindHomeworkView(message)
        initAdapters()
        updateUnreadCountViews(message.homeworkView.unReadCount, message.homeworkView.extraHomeworkUnreadCount)
    }


    /**
     * The result count and refresh hooks of HomeworkDataView are left empty on this screen;
     * pull-to-refresh is ended by resultTypeCallback instead.
     */
    override fun showResultCount(homeworkResultCountResponse: HomeworkResultCountResponse) {
    }

    override fun onRefreshStart() {}

    override fun onRefreshSuccess() {}

    override fun onRefreshFailure() {}

    /**
     * The homework unread count drives the new-message tip; the extra-homework unread count drives
     * tv_unread.
     */
    private fun updateUnreadCountViews(unreadCount: Int, extraUnreadCount: Int) {
        UnreadIndicatorHelper.showNewMessageTip(unreadCount, new_msg_container, tv_msg_counter,
                tv_msg_tip)
        UnreadIndicatorHelper.showUnreadCount(extraUnreadCount, tv_unread)
    }

    /**
     * 绑定视图 加载作业完成情况列表
     */
    private fun bindHomeworkView(message: Message) {
        val homework = message.homeworkView

        // Test papers hide the extra list and skip the extra load, the expansion setup and the red
        // dot listeners below.
        if (homework.homeworkType == Homework.Type.TESTPAPER) {
            recyclerView.visibility = View.GONE
        } else {
            recyclerView.adapter = adapter
            adapter.setFragmentManager(childFragmentManager)
            adapter.setData(message, ArrayList())
            homeworkDetailPresenter.loadExtraMessages(message)

            // Deferred by posting to moreLayout. The view can be destroyed before the posted block
            // runs, so the block checks first.
            moreLayout.post {
                if (isViewDestroyed) return@post

                // The helper decides the initial expansion from the message. Dragging the app bar
                // is disabled while expanded, and an expanded start counts as reading the
                // homework.
                this.expanded = HomeworkDetailHelper.updateExpandState(message,
                        nestedScrollView,
                        maskView,
                        tv_expansion,
                        iv_collapse,
                        iv_expansion)

                AppBarHelper.setDragEnabled(appBarLayout, !expanded)
                if (expanded) {
                    homeworkDetailPresenter.markHomeworkRead(message.id)
                }
                maskView.setOnClickListener(DetailViewClickHandler.INSTANCE)
                // Runs on every app bar offset change. The extra-message check is skipped until
                // page > 0 and extraMessage is set, so it does nothing before showExtraMessages
                // has found an extra.
                appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
                    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                        ViewVisibilityHelper.updateVisibility(reviewMoreLayout,collapseDetailView)
                        if (expanded && extraMessage != null && page > 0) {
                            val llm = recyclerView.layoutManager
                            if (llm != null) {
                                page = ViewVisibilityHelper.adjustVisibility(
                                        page,
                                        llm.findViewByPosition(adapter.findExtraPositions(extraMessage!!)[0] + 1),
                                        jumpRedDot,
                                        submitRoot
                                )
                            }
                        }
                    }
                })
                // Scrolls the coordinator layout and list so that the row at the extra's position
                // plus one comes into view.
                jumpRedDot.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        EventDispatcher.onViewClick(v)

                        if (extraMessage != null) {
                            AppBarScrollHelper.animateToItem(
                                    coordinatorLayout,
                                    appBarLayout,
                                    recyclerView,
                                    adapter.findExtraPositions(extraMessage!!)[0] + 1
                            )
                        }
                    }
                })
            }
        }
    }


    private fun initRefreshLayout() {

        // Only pull-to-refresh is used. It reloads the child results, and resultTypeCallback later
        // calls finishRefresh.
        smartRefreshLayout.setEnableLoadMore(false)
        smartRefreshLayout.setOnRefreshListener(OnRefreshListener { refreshResults() })
    }

    /**
     * 初始化答题情况结果框
     */
    private fun initResultFragment() {
        // showHomework can run more than once, so the submit state and click listener are rebound
        // each time, but the child result fragment is created only while the field is null.
        // commitAllowingStateLoss lets the transaction commit even after the host's state has been
        // saved.
        updateSubmitState()
        submitBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                EventDispatcher.onViewClick(v)

                submitHomework()
            }
        })
        // Test papers relabel the same button; submitHomework still decides what the click does.
        if (message.homeworkView.homeworkType == Homework.Type.TESTPAPER) {
            submitBtn.text = getString(R.string.start_do_homework)
        }

        if (homeworkResultFragment == null) {
            val fragment = HomeworkResultFragment.newInstance(message, HomeworkResultListRequest.Type.NORMAL)
            fragment.onTypeChanged = resultTypeCallback

            homeworkResultFragment = fragment

            childFragmentManager.beginTransaction()
                    .replace(R.id.fl_result, fragment, "HomeworkResultFragment")
                    .commitAllowingStateLoss()
        }
    }

    /**
     * Registers four stream listeners through addDisposable so they are tied to this fragment's
     * disposables. Each listener works on the current message field, not the argument.
     */
    private fun refreshList() {
        addDisposable(MessageFacade.getInstance().observeMessageChanges().addListener(object : ValueListener.ValueListenerBase<MessageFilter>() {
            override fun onValue(value: MessageFilter?) {
                // When the filter yields no message for the id but still contains the id, the
                // branch below finishes the host activity, unless it is already finishing.
                val found = MessageListLoader.findMessageById(value, message.id)
                val exists = MessageListLoader.containsId(value, message.id)

                if (found != null) {
                    message = found

                    // Updates without homework details only replace message; the receipt, submit
                    // and unread views need homeworkView.
                    if (message.homeworkView != null) {
                        renderReceipts()
                        updateSubmitState()
                        updateUnreadCountViews(message.homeworkView.unReadCount,
                                message.homeworkView.extraHomeworkUnreadCount)
                    }
                } else if (exists) {
                    if (activity?.isFinishing == false) {
                        activity?.finish()
                    }
                }
            }
        }))

        // Each extra message published by the repository is added to the adapter against the
        // current message.
        addDisposable(HomeworkRepository.getInstance().extraMessageChanges.addListener(object : ValueListener.ValueListenerBase<ExtraMessage>() {
            override fun onValue(value: ExtraMessage) {
                adapter.addExtra(message, value)
            }
        }))

        // When SenderBinder reports that the senders changed, the adapter receives a new ArrayList
        // copy of its own extra list, so the rows redraw with the bound users.
        addDisposable(ClassroomUserFacade.getInstance().observeUsers().addListener(object : ValueListener.ValueListenerBase<List<User>>() {
            override fun onValue(value: List<User>) {
                if (SenderBinder.bindSenders(adapter.extraMessages, value)) {
                    val list = ArrayList(adapter.extraMessages)
                    adapter.setData(message, list)
                }
            }
        }))

        // HOMEWORK_EXTRA events reload the extra list and return early, without reloading results.
        // Any other type, including a null type, falls through to refreshResults.
        addDisposable(HomeworkRepository.getInstance().presentChanges.addListener(object : ValueListener.ValueListenerBase<HomeworkSocketEvent>() {
            override fun onValue(value: HomeworkSocketEvent) {
                val type = value.type
                if (type != null) {
                    when (type) {
                        SocketMessageType.HOMEWORK_EXTRA -> {
                            // 附加消息增加和删除的广播
                            homeworkDetailPresenter.loadExtraMessages(message, true)
                            if (expanded) {
                                homeworkDetailPresenter.markHomeworkRead(message.id)
                            }
                            return
                        }
                        else -> {}
                    }
                }

                // 其他类型的推送都将引起刷新
                refreshResults()
            }
        }))
    }

    /**
     * Does nothing until initResultFragment has created the child fragment.
     */
    private fun refreshResults() {
        homeworkResultFragment?.reloadResults()
    }

    /**
     * A homework that is expired with a join status of "UnJoin" or "Joined" only shows the end
     * toast. For example, an expired homework with any other status still goes on to openResult.
     */
    private fun submitHomework() {
        val joinStatus = message.homeworkView.joinStatus
        if (message.homeworkView.isExpired && (joinStatus == "UnJoin" || joinStatus == "Joined")) {
            ToastUtils.showToast(R.string.homework_end)
            return
        }

        homeworkDetailPresenter.openResult(this, message)
    }

    /**
     * joinedBySelf is true only when the homework's joinUserId equals the current user's id from
     * Myself.
     */
    private fun updateSubmitState() {
        val joinedBySelf = message.homeworkView.joinUserId == Myself.get().userId
        HomeworkStatusBinder.bindMessage(message, joinedBySelf, submitRoot, participateStateTv, joinedTv, submitBtn)
    }

    /**
     * Expanding disables app bar dragging, marks the homework read and updates the more/collapse
     * views. Collapsing scrolls the list to the top, hides the collapse view and resets the app
     * bar scroll.
     */
    private fun toggleDetailExpansion() {
        this.expanded = HomeworkDetailHelper.toggleExpand(expanded,
                nestedScrollView,
                maskView,
                tv_expansion,
                iv_collapse,
                iv_expansion)

        AppBarHelper.setDragEnabled(appBarLayout, !expanded)
        if (expanded) {
            homeworkDetailPresenter.markHomeworkRead(message.id)
            ViewVisibilityHelper.updateVisibility(reviewMoreLayout,collapseDetailView)
        } else {
            recyclerView.scrollToPosition(0)
            collapseDetailView.visibility = View.GONE
            AppBarHelper.resetScroll(appBarLayout)
        }
    }


    /**
     * Both reviewMoreLayout and collapseMoreTv toggle the same expansion state; the new-message
     * tip opens the notice list with the admin flag for this classroom.
     */
    private fun bindClickListeners() {
        titleView.showBackBtn().setBackBtnOnClick {
            val activity = hostActivity
            activity?.finish()
        }
        titleView.setRightIconBtn(R.drawable.icon_20px_more) { v ->
            EventDispatcher.onViewClick(v)
            showMoreMenu()
        }
        reviewMoreLayout.setOnClickListener { v ->
            EventDispatcher.onViewClick(v)
            toggleDetailExpansion()
        }
        collapseMoreTv.setOnClickListener { v ->
            EventDispatcher.onViewClick(v)
            toggleDetailExpansion()
        }
        new_msg_container.setOnClickListener { v ->
            EventDispatcher.onViewClick(v)
            HomeworkNoticeMsgActivity.Launcher.start(hostActivity, message.id,
                    MessagePermissions.isClassroomAdmin(message), message.classroomId)
        }
        // On a change into COLLAPSED, the message title is shown on the left. On a change into
        // IDLE, the category title comes back only when the previous state was neither IDLE nor
        // EXPANDED. For example, COLLAPSED to IDLE restores it, and EXPANDED to IDLE does not.
        // Other states only update appBarState.
        appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                val state = AppBarStateHelper.resolveState(appBarLayout, verticalOffset)

                when (state) {
                    "IDLE" -> {
                        if (appBarState != "IDLE") {
                            if (appBarState != "EXPANDED") {
                                titleView.setTitleText(categoryName)
                                titleView.setTitleTextAnimate()
                            }
                        }
                    }
                    "COLLAPSED" -> {
                        if (appBarState != "COLLAPSED") {
                            titleView.setLeftTitleText(resolveTitle(message))
                            titleView.setLeftTitleTextAnimate()
                        }
                    }
                }
                appBarState = state
            }
        })
    }

    /**
     * Handed to the child result fragment as onTypeChanged, so any result type change ends a
     * running pull-to-refresh; the type itself is ignored.
     */
    private val resultTypeCallback: (HomeworkResultListRequest.Type) -> Unit = { type ->
        smartRefreshLayout.finishRefresh()
    }

    /**
     * Wires the adapter's item callbacks to noticeDelegate and sets up withdrawal. A revoke from
     * messageListener goes through HomeworkRevokeDelegate and then to deleteExtra, and on a
     * successful response the extra is removed from the adapter by id.
     */
    private fun initAdapters() {
        withdrawPresenter = ExtraDeleteRemoteController(object : BooleanResultCallback {
            override fun onRequestDone(resultId: String, value: BooleanResponse) {
                if (value.isSuccessful) {
                    ToastUtils.showToast(R.string.common_withdraw_success)
                    adapter.removeExtraById(message, resultId)
                }
            }

            override fun onRequestStart() {
            }
        })

        homeworkExtraMessageDelegate = HomeworkRevokeDelegate(hostActivity, object : StringCallback {
            override fun onStringResult(resultId: String) {
                withdrawPresenter?.deleteExtra(resultId, message.id ?: "")
            }
        })


        //
        // 音频
        //
        adapter.setAudioListener(object : ItemActionCallback<MessageAudio> {
            // Main-message audio uses playAudioForMessage and openAudio, and extra-message audio
            // uses the Alt variants. onItemAction plays and onItemAlternate opens.
            override fun onItemAction(itemView: View, position: Int, bean: MessageAudio) {
                noticeDelegate.playAudioForMessage(itemView, bean)
            }

            override fun onItemAlternate(itemView: View, position: Int, bean: MessageAudio) {
                noticeDelegate.openAudio(itemView, bean)
            }
        })

        // 发布的附加内容音频
        adapter.audioListener2 = (object : ItemActionCallback<MessageExtraAudio> {
            override fun onItemAction(itemView: View, position: Int, bean: MessageExtraAudio) {
                noticeDelegate.playAudioForMessageAlt(itemView, bean)
            }

            override fun onItemAlternate(itemView: View, position: Int, bean: MessageExtraAudio) {
                noticeDelegate.openAudioAlt(itemView, bean)
            }
        })
        //
        // 图片
        //
        adapter.setImageListener(object : ImageViewFactory<Image> {
            // Images are created, loaded and opened in a pager by noticeDelegate, with the
            // position within the list passed along.
            override fun createImageView(context: Context): ImageView {
                return noticeDelegate.createImageView(context)
            }

            override fun bindImage(imageView: ImageView, image: Image, position: Int) {
                noticeDelegate.loadImage(imageView,image,position)
            }

            override fun bindImages(imageView: ImageView, position: Int, list: List<Image>) {
                noticeDelegate.showImagePager(imageView,position,list)
            }
        })

        //
        // 视频
        //
        adapter.setVideoCallback(object : ItemClickListener<MessageVideo> {
            override fun onItemClick(itemView: View, position: Int, data: MessageVideo) {
                noticeDelegate.openAudioAttachment(hostActivity, data)
            }
        })

        //
        // 附件
        //
        adapter.setAttachmentCallback(object : ItemClickListener<MessageAttachmentBean> {
            // Attachments on the main message and on extra messages are separate item types, so
            // each has its own listener and delegate method.
            override fun onItemClick(itemView: View, position: Int, data: MessageAttachmentBean) {
                noticeDelegate.onAttachmentClick(hostActivity, data)
            }
        })
        adapter.attachmentListener = (object : ItemClickListener<MessageExtraAttachment> {
            override fun onItemClick(itemView: View, position: Int, data: MessageExtraAttachment) {
                noticeDelegate.onAttachmentClickAlt(hostActivity, data)
            }
        })


        //
        // 链接
        //
        adapter.setLinkCallback(object : ItemClickListener<MessageLink> {
            override fun onItemClick(itemView: View, position: Int, data: MessageLink) {
                noticeDelegate.openMessageAttachment(hostActivity, data)
            }
        })

        adapter.setPrivateChatCallback(object : ItemClickListener<MessagePrivateChat> {
            override fun onItemClick(itemView: View, position: Int, data: MessagePrivateChat) {
                noticeDelegate.onRegistrationClick(hostActivity, data)
            }
        })

        // Setting rows pass the fragment's activity and the current message to noticeDelegate for
        // both the text view and the check box.
        adapter.setSettingListener(object : ItemViewBinder<MessageSettingContent> {
            override fun bindTextView(tv: TextView, position: Int, data: MessageSettingContent) {
                noticeDelegate.onTopicMessageClick(activity, message, tv, data)
            }

            override fun bindCheckBox(cb: CheckBox, position: Int, data: MessageSettingContent) {
                noticeDelegate.onCheckBoxChanged(activity, message, cb, data)
            }
        })

        // Row actions that carry only an id start the revoke flow; actions that carry a message
        // open the add-extra-homework flow for it.
        adapter.messageListener = (object : MessageCallback {
            override fun onMessageId(messageId: String) {
                homeworkExtraMessageDelegate.revoke(messageId)
            }

            override fun onMessage(message: Message) {
                homeworkExtraMessageDelegate.showAddExtraHomework(message)
            }
        })

        adapter.setImageListener(object : ImageViewFactory<Image> {
            override fun createImageView(context: Context): ImageView {
                return noticeDelegate.createImageView(context)
            }

            override fun bindImage(imageView: ImageView, image: Image, position: Int) {
                noticeDelegate.loadImage(imageView,image,position)
            }

            override fun bindImages(imageView: ImageView, position: Int, list: List<Image>) {
                noticeDelegate.showImagePager(imageView,position,list)
            }
        })

        // Tapping the title opens the homework settings for the message the row reports.
        adapter.titleListener = (object : MessageConsumer {
            override fun onMessageReceived(message: Message) {
                HomeworkSettingActivity.Launcher.start(hostActivity,message)
            }
        })
    }

    /**
     * A null or blank title falls back to the homework_title string filled with createTime
     * formatted by DateUtils.monthDayFormat.
     */
    private fun resolveTitle(message: Message): String {
        val messageTitle = message.messageTitle
        return if (messageTitle.isNullOrBlank()) {
            getString(R.string.homework_title, DateUtils.formatDate(Date(message.createTime),
                    DateUtils.monthDayFormat))
        } else {
            messageTitle
        }
    }

    private fun renderDetails() {
        renderReceipts()
    }

    /**
     * The eye view shows receipted/total and the read view shows feedbacked/total, with "0/0" when
     * there is no receipt. setCompoundDrawables draws nothing unless bounds are set, hence the
     * setBounds calls. The eye opens FeedbackConditionActivity with 0, while read and remind both
     * open it with 1.
     */
    private fun renderReceipts() {
        val receipt = message.receipt

        // 查看
        var drawable: Drawable? = ContextCompat.getDrawable(hostContext,
                R.drawable.icon_16px_view)
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight())
        }
        eyeTv.setCompoundDrawables(drawable, null, null, null)
        eyeTv.text = receipt?.let { String.format("%d/%d", receipt.receipted, receipt.total) } ?: ""
        if (receipt != null) {
            eyeTv.text = String.format("%d/%d", receipt.receipted, receipt.total)
            readTv.text = String.format("%d/%d", receipt.feedbacked, receipt.total)
            val now = System.currentTimeMillis()
            // && binds tighter than ||. The statistic text shows either when an end time of at
            // least 1 has passed, or when every member has a receipt, such as 30/30. An endTime of
            // 0 skips the time test.
            if (1 <= message.homeworkView.endTime && now > message.homeworkView.endTime || receipt.receipted == receipt.total) {
                remindTv.text = getString(R.string.msg_today_statistic)
            } else {
                remindTv.text = getString(R.string.notice_remind)
            }
        } else {
            eyeTv.text = "0/0"
            readTv.text = "0/0"
        }
        eyeTv.setOnClickListener { v ->
            EventDispatcher.onViewClick(v)
            FeedbackConditionActivity.start(hostActivity, message, 0)
        }

        // 参与
        drawable = ContextCompat.getDrawable(hostContext, R.drawable.icon_16px_attend)
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight())
        }
        readTv.setCompoundDrawables(drawable, null, null, null)
        readTv.text = receipt?.let { String.format("%d/%d", receipt.feedbacked, receipt.total) } ?: "0/0"
        readTv.setOnClickListener { v ->
            EventDispatcher.onViewClick(v)
            FeedbackConditionActivity.start(hostActivity, message, 1)
        }

        remindTv.setOnClickListener { v ->
            EventDispatcher.onViewClick(v)
            FeedbackConditionActivity.start(hostActivity, message, 1)
        }

        // The teacher actions row is hidden when MessageRoles reports the message as someone
        // else's.
        val messageRoles = MessageRoles()
        ll_teacher_permission.visibility = if (messageRoles.isOthersMessage(message))
            View.GONE
        else
            View.VISIBLE
    }

    /**
     * The message is captured when the menu opens, so the chosen action applies to that copy even
     * if the stream replaces message while the sheet is shown.
     */
    private fun showMoreMenu() {
        val menuMessage = message
        val actions = listHelper.getMenuActions(menuMessage)
        val dialog = ListBottomSheetDialogFragment.newInstance(ArrayList(actions), menuMessage)
        dialog.setItemClickListener(object : ItemClickListener<String> {
            override fun onItemClick(itemView: View, position: Int, data: String) {
                listHelper.performMenuAction(hostActivity, menuMessage, data)
                dialog.dismiss()

            }
        })
        dialog.show(childFragmentManager, "ListBottomSheetDialogFragment")
    }

    /**
     * Cancels the menu helper's requests, releases the delegate, disposes the withdraw controller
     * and destroys the shared AudioPlayerManager before the view goes.
     */
    override fun onDestroyView() {
        listHelper.cancelRequests()
        noticeDelegate.release()
        withdrawPresenter?.dispose()
        // 退出界面时停止播放音频
        AudioPlayerManager.getInstance().destroy()
        super.onDestroyView()
    }

    /**
     * Results are passed on to the child result fragment, which is null until showHomework has
     * run.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        homeworkResultFragment?.onActivityResult(requestCode,resultCode,data)
    }
}
