/*
 * Shows a punch card task's results as a paged, refreshable list with comments, praises and
 * moderation actions. onCreate reads the bundle written by the Factory methods and derives
 * permission flags from the message. onViewCreated then builds the adapter, wires the delegates
 * and presenters onto it, observes the view model, subscribes to events and starts the first load,
 * in that order, since the later steps read punchAdapter. View model pages fill or extend the
 * list, while bus and facade events patch single results in place.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.rx.RxBusUtils
import com.common.module.view.ToastHelper
import com.ixravel.commons.StringUtils
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.chathelper.MessagePermissions
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.facade.PunchCardFacade
import com.ixravel.logic.http.request.PunchCommentRequest
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.punch.PunchResult
import com.ixravel.logic.model.punch.PunchResultComment
import com.ixravel.logic.model.punch.PunchResultListResponse
import com.ixravel.logic.present.MessageFilter
import com.ixravel.logic.present.PunchCommentDraft
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_punch_result.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.growth.activity.EditReasonActivity
import org.ixnozo.blackboard.android.features.main.fragment.PageFragment
import org.ixnozo.blackboard.android.features.message.common.helper.MessageListLoader
import org.ixnozo.blackboard.android.features.message.partake.activity.PartakeMessageActivity
import org.ixnozo.blackboard.android.features.message.partake.activity.PartakeSurveyPunchActivity
import org.ixnozo.blackboard.android.features.message.punchcard.activity.PunchNoticeMsgActivity
import org.ixnozo.blackboard.android.features.message.punchcard.activity.PunchResultDetailActivity
import org.ixnozo.blackboard.android.features.message.punchcard.activity.PunchStatisticsActivity
import org.ixnozo.blackboard.android.features.message.punchcard.adapter.PunchCardListAdapter
import org.ixnozo.blackboard.android.features.message.punchcard.album.NewMessageBanner
import org.ixnozo.blackboard.android.features.message.punchcard.album.PunchCardActions
import org.ixnozo.blackboard.android.features.message.punchcard.album.PunchStatusChecker
import org.ixnozo.blackboard.android.features.message.punchcard.album.PunchCardSubmitter
import org.ixnozo.blackboard.android.features.message.punchcard.album.PunchStatusHelper
import org.ixnozo.blackboard.android.features.message.punchcard.model.CommentDataWrapper
import org.ixnozo.blackboard.android.features.message.punchcard.model.CommentMoreSpace
import org.ixnozo.blackboard.android.features.message.punchcard.compose.PunchCardRemindViewModel
import org.ixnozo.blackboard.android.features.message.punchcard.compose.PunchCommentPresenter
import org.ixnozo.blackboard.android.features.message.punchcard.compose.PunchResultReviewPresenter
import org.ixnozo.blackboard.android.features.message.punchcard.delegate.PunchCommentDelegate
import org.ixnozo.blackboard.android.features.message.punchcard.delegate.PunchResultDelegate
import org.ixnozo.blackboard.android.features.message.punchcard.listener.PunchResultListSource
import org.ixnozo.blackboard.android.features.message.punchcard.listener2.PunchCommentItemListener
import org.ixnozo.blackboard.android.features.message.punchcard.listener2.BasePunchResultItemListener
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.model.EditImageResult
import org.ixnozo.blackboard.android.model.RemoveCommentEvent
import org.ixnozo.blackboard.android.support.album.model.AlbumImage
import org.ixnozo.blackboard.android.support.audio.AudioPlayerManager
import org.ixnozo.blackboard.android.support.audio.helper.AudioPlayHelper
import org.ixnozo.blackboard.android.support.flutter.FlutterRouter
import org.ixnozo.blackboard.android.support.flutter.CommentUrlBuilder
import org.ixnozo.blackboard.android.support.media.activity.ImagePagerActivity
import org.ixnozo.blackboard.android.ui.widget.action.ItemActionListener
import org.ixnozo.blackboard.android.ui.widget.action.ActionItemView
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.DateUtils
import org.ixnozo.blackboard.android.utils.NetworkUtils
import org.ixnozo.blackboard.android.utils.StringHelper

/**
 * Shows the punch results of a punch card task, with comments, praises and statistics.
 */
class PunchCardResultFragment : PageFragment<PunchResultListResponse>() {

    /**
     * Source of the permission flags, punch card id and class id; replaced when a message change
     * event carries a newer copy with the same id.
     */
    private var message: Message? = null
    private var isFromMine: Boolean = false
    private var needShowShare: Boolean = false
    private var isMineOrObserver: Boolean = false
    private var title: String? = null
    private var taskId: String = ""
    private var isReplenish: Boolean = false
    private var punchAdapter: PunchCardListAdapter? = null
    private var badgeId: String = ""
    private var classId: String? = null
    private var punchCardId: String? = null
    private var canForward: Boolean = false
    private var senderLabel: String? = null
    /**
     * Compared with today to decide canForward, and passed to the statistics screen when
     * forwarding is off.
     */
    private var taskDate: Long = 0L
    private var fromParticipate = false
    private var fastPunch: Boolean = false
    /**
     * Added to by punch events, reset to zero when the banner is tapped, and posted on the bus
     * when the view is destroyed.
     */
    private var unreadCount: Int = 0
    /**
     * Paging cursor taken from the last loaded page and passed to loadResult for the next one; 0
     * asks for the first page.
     */
    private var lastTimestamp: Long = 0L
    /**
     * The comment whose images were last opened; used as the reply target when edited images come
     * back. It is cleared on every resume.
     */
    private var selectedComment: PunchResultComment? = null
    /**
     * Gates load-more requests; a refresh sets it back to true before fetching the first page.
     */
    private var hasMore: Boolean = true

    private val audioHelper = AudioPlayHelper()

    private val viewModel = PunchCardRemindViewModel()
    private val submitter = PunchCardSubmitter()
    private lateinit var punchResultPresenter: PunchResultReviewPresenter
    private lateinit var punchCommentPresenter: PunchCommentPresenter
    private var commentDelegate: PunchCommentDelegate? = null
    private lateinit var punchResultDelegate: PunchResultDelegate
    /**
     * Gives the result delegate a live view of the adapter's current list rather than a snapshot.
     */
    private val resultSource = PunchResultSource()
    private var needsInitialLoad = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Arguments built by the factories hold a message under this key, which may be null;
            // a missing message is kept as null.
            message = it.getSerializable("KEY_MSG") as Message?
            taskId = it.getString("PUNCH_CARD_TASK_ID", "")
            // A missing date reads as 0, which is then checked against today when canForward is
            // derived.
            taskDate = it.getLong("PUNCH_CARD_TASK_DATE", 0)
            unreadCount = it.getInt("KEY_UNREAD_NUM", 0)
        }
        // With no message, every flag keeps its default false and classId stays null.
        message?.let { msg ->
            isFromMine = msg.isFromMine()
            isMineOrObserver = MessagePermissions.isMineOrObserver(msg)
            val isEnd = msg.punchcard.isForwardEnd()
            // Forwarding is allowed only when all three conditions hold. For example, a task that
            // is not forward-ended, viewed by its owner, and dated today gives true; any one of
            // them failing gives false.
            canForward = !isEnd && isMineOrObserver && DateUtils.isToday(taskDate)
            fastPunch = msg.punchcard.isFastPunch()
            isReplenish = PunchStatusHelper.isReplenishable(msg)
            punchCardId = msg.punchcard.id
            badgeId = msg.classroom?.badgeId ?: ""
            title = msg.punchcard.title
            // An absent classroom becomes an empty string rather than null, so later null checks
            // on classId pass whenever a message exists.
            classId = msg.classroom?.id ?: ""
        }
        // Only createWithOptions writes these two keys; fragments built by create keep both flags
        // false.
        arguments?.let {
            needShowShare = it.getBoolean("KEY_NEED_SHOW_SHARE", false)
            fromParticipate = it.getBoolean("KEY_FROM_PARTICIPATE", false)
        }
        senderLabel = message?.let { StringHelper.getSenderLabel(it) }
    }

    override fun createContentView(inflater: LayoutInflater): View {
        // Inflated without a parent.
        return inflater.inflate(R.layout.fragment_punch_result, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: initView creates punchAdapter, bindActions returns early without it, and
        // the subscriptions and observers write into it.
        initView()
        bindActions()
        observeViewModel()
        subscribeEvents()
        loadData()
    }

    private fun loadData() {
        // Always fetches the first page (timestamp 0). Today's statistics are requested only for
        // owners and observers, the only users whose adapter counts get filled.
        viewModel.loadResult(taskId, 0, classId)
        if (isMineOrObserver) {
            viewModel.loadTodayStatistics(taskId)
        }
    }

    override fun onResume() {
        super.onResume()
        // Forgets the comment chosen for an image reply each time the fragment comes back to the
        // foreground.
        selectedComment = null
    }

    // ---- Facade and RxBus event subscriptions ----

    private fun subscribeEvents() {
        // When an enabled filter contains the current message's id, the fragment adopts the newer
        // message, resubmits the punch for non-admins, refreshes the receipt status and reloads.
        // With no message the lookup id is empty.
        addDisposable(MessageFacade.getInstance().observeMessageChanges().subscribe(object : ValueListener.Base<MessageFilter>() {
            override fun onValue(value: MessageFilter?) {
                if (value != null && value.isEnabled) {
                    val targetId = message?.id ?: ""
                    val updated = MessageListLoader.findMessageById(value, targetId)
                    if (updated != null) {
                        message = updated
                        submitPunch()
                        punchAdapter?.setReceiptStatus(PunchStatusChecker.getReceiptStatus(updated))
                        loadData()
                    }
                }
            }
        }))

        // Listen for punch comment and praise updates
        addDisposable(PunchCardFacade.getInstance().observePunchEvents().subscribe(object : ValueListener.Base<PunchCommentDraft>() {
            // Applies a live punch event to the open list. The event's commentId must equal this
            // card's id, and its content field names the punch result to patch.
            override fun onValue(value: PunchCommentDraft) {
                val currentMessage = message ?: return
                val punchcard = currentMessage.punchcard ?: return
                val adapter = punchAdapter

                if (value.commentId != punchcard.id || adapter == null) return
                // Increment unread count and show banner
                unreadCount += value.score
                NewMessageBanner.showNewMessageTip(unreadCount, new_msg_container, tv_msg_counter, tv_msg_tip)

                val results = adapter.getPunchResults()
                // The comment, new praiser and removed praiser are applied independently, and each
                // applies to every result whose id matches; the adapter is refreshed after each
                // change.
                if (value.commentData != null || value.user != null || value.reply != null) {
                    for (punchResult in results) {
                        if (StringUtils.equalsNullSafe(punchResult.id, value.content)) {
                            if (value.commentData != null) {
                                punchResult.commentList.add(value.commentData)
                                adapter.addResult(punchResult)
                            }
                            if (value.user != null) {
                                // A new praiser is inserted at the front of the praise list.
                                punchResult.praiseListUser.add(0, value.user)
                                adapter.addResult(punchResult)
                            }
                            if (value.reply != null) {
                                // The reply field holds the id of a user whose praise is
                                // withdrawn. The loop stops right after the removal, so iteration
                                // never continues over the list it just changed.
                                for (user in punchResult.praiseListUser) {
                                    if (StringUtils.equalsNullSafe(value.reply, user.id)) {
                                        punchResult.praiseListUser.remove(user)
                                        break
                                    }
                                }
                                adapter.addResult(punchResult)
                            }
                        }
                    }
                }
            }
        }))

        // Swaps every entry with the same id in the adapter's own list for the updated object,
        // then hands it to addResult so the adapter redraws.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "PUNCH_RESULT_DATA_CHANGED", PunchResult::class.java)
            .subscribe { result ->
                val adapter = punchAdapter ?: return@subscribe
                val results = adapter.getPunchResults()
                for ((index, item) in results.withIndex()) {
                    if (item.id == result.id) {
                        results[index] = result
                    }
                }
                adapter.addResult(result)
            })

        addDisposable(RxBusUtils.getOrCreateSubject(this, "REMOVE_PUNCH_RESULT_COMMENT", RemoveCommentEvent::class.java)
            .subscribe { event -> punchAdapter?.removeComments(event.commentIdList) })

        addDisposable(RxBusUtils.getOrCreateSubject(this, "PUNCH_RESULT_DATA_REMOVED", String::class.java)
            .subscribe { resultId -> punchAdapter?.removeResult(resultId) })

        addDisposable(RxBusUtils.getOrCreateSubject(this, "PUNCH_NOTIFY", String::class.java)
            .subscribe { _ -> punchAdapter?.notifyDataSetChanged() })

        // Handles edited images coming back from the image pager. A comment is posted only when
        // both the images and a PunchResult are present, and it replies to selectedComment when
        // one is set.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "EDIT_AND_COMMENT_IMAGE_PUNCH", EditImageResult::class.java)
            .subscribe { result ->
                val albumImages = result.images
                val anotherData = result.anotherData
                val punchResult = anotherData as? PunchResult
                if (punchResult != null && albumImages != null) {
                    commentDelegate?.submitCommentWithImages(
                        punchResult.id, ContentUtils.toImages2(albumImages), selectedComment?.id)
                }
            })

        // Listen for updated punch results
        addDisposable(
            PunchCardFacade.getInstance()
                .observeResult()
                .subscribe(object : ValueListener.Base<PunchResult>() {
                    // Null values from the facade are ignored.
                    override fun onValue(value: PunchResult?) {
                        value?.let { punchAdapter?.addResult(it) }
                    }
                })
        )
    }

    /**
     * Requires a FragmentActivity host. Classroom admins never resubmit.
     */
    private fun submitPunch() {
        val msg = message ?: return
        val act = hostActivity as? FragmentActivity ?: return
        if (!MessagePermissions.isClassroomAdmin(msg)) {
            submitter.submitPunch(act, false, true, msg)
        }
    }

    private fun observeViewModel() {
        // This stream replaces the adapter's results, while observeResult below appends to them.
        // Both store the paging cursor, enable load-more only when the server reports more, and
        // always end the refresh and load-more spinners, even for a null response.
        viewModel.observeMembers().observe(viewLifecycleOwner, Observer { response ->
            if (response != null) {
                lastTimestamp = response.lastTimestamp
                hasMore = response.isHasMore
                punchAdapter?.setResults(response)
                refreshLayout.setEnableLoadMore(response.isHasMore)
            }
            refreshLayout.finishRefresh()
            refreshLayout.finishLoadMore()
            if (needsInitialLoad && fromParticipate && punchCardId != null && classId != null) {
                needsInitialLoad = false
            }
        })
        viewModel.observeResult().observe(viewLifecycleOwner, Observer { response ->
            if (response != null) {
                lastTimestamp = response.lastTimestamp
                hasMore = response.isHasMore
                punchAdapter?.appendResults(response)
                refreshLayout.setEnableLoadMore(response.isHasMore)
            }
            refreshLayout.finishRefresh()
            refreshLayout.finishLoadMore()
        })
        viewModel.observePunchStatistics().observe(viewLifecycleOwner, Observer { statistics ->
            if (statistics != null) {
                // Owner and observer views receive punched and unpunched counts here.
                punchAdapter?.setCounts(statistics.punchedResultCount, statistics.unPunchFamilyCount)
            }
        })
        viewModel.observeOpeningPunchcard().observe(viewLifecycleOwner, Observer { response ->
            if (response != null) {
                punchAdapter?.notifyDataSetChanged()
                ToastHelper.ToastUtils.show(R.string.toast_msg_quick_light_up)
            }
        })
        // An error only stops the spinners. The cursor is left unchanged, so the next load-more
        // asks for the same page again.
        viewModel.observeErrors().observe(viewLifecycleOwner, Observer { error ->
            if (error != null) {
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
            }
        })
    }

    private fun initView() {
        // The click handler remembers the comment and tags each of its images with the owning
        // punch result before opening the pager. The edited-image handler later submits only when
        // it receives a PunchResult alongside the images.
        punchAdapter = PunchCardListAdapter(
            isFromMine,
            isMineOrObserver,
            canForward,
            fastPunch,
            message?.classroomId
        ) { bean ->
            selectedComment = bean.commentData.comment
            val imageList = bean.commentData.comment.images
            for (image in imageList) {
                image.tag = bean.punchResult
            }
            ImagePagerActivity.startAtWithOptions(hostActivity, imageList, 0, R.drawable.img_party_logo, 2)
        }
        message?.let { punchAdapter?.setReceiptStatus(PunchStatusChecker.getReceiptStatus(it)) }
        rv_list.layoutManager = LinearLayoutManager(hostContext, LinearLayoutManager.VERTICAL, false)
        rv_list.adapter = punchAdapter

        refreshLayout.setEnableRefresh(true)
        refreshLayout.setEnableLoadMore(true)
        // A refresh restarts paging: load-more is re-enabled, hasMore is reset and the first page
        // (timestamp 0) is requested.
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(layout: RefreshLayout) {
                layout.setEnableLoadMore(true)
                hasMore = true
                viewModel.loadResult(taskId, 0, classId)
            }
        })
        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(layout: RefreshLayout) {
                // Once the last page has loaded, load-more sends no request.
                if (hasMore) {
                    viewModel.loadResult(taskId, lastTimestamp, classId)
                }
            }
        })
        viewModel.bindTodayUsers(pageHolder)

        // Shows the banner for the unread count received through the arguments.
        NewMessageBanner.showNewMessageTip(unreadCount, new_msg_container, tv_msg_counter, tv_msg_tip)
    }

    private fun bindActions() {
        // Tapping the banner hides it, zeroes the unread count and opens the notice list for this
        // punch card; with no message the tap does nothing.
        new_msg_container.setOnClickListener {
            val msg = message ?: return@setOnClickListener
            new_msg_container.visibility = View.GONE
            val punchcard = msg.punchcard
            if (punchcard != null) {
                unreadCount = 0
                PunchNoticeMsgActivity.start(
                    hostActivity, punchcard.id, MessagePermissions.isClassroomAdmin(msg), msg.classroomId)
            }
        }

        // Everything below attaches to the adapter; it exists here because initView runs first.
        val adapter = punchAdapter ?: return
        punchCommentPresenter = PunchCommentPresenter(CommentCallback(adapter))

        // New comments go to postComment and replies to postCommentList, both scoped to the class
        // id, or an empty string when there is none.
        commentDelegate = PunchCommentDelegate(
            hostActivity,
            punchCardId ?: "",
            object : PunchCommentDelegate.CommentSubmitListener {
                override fun onSubmitComment(resultId: String, request: PunchCommentRequest) {
                    punchCommentPresenter.postComment(resultId, request, classId ?: "")
                }

                override fun onSubmitReply(resultId: String, request: PunchCommentRequest) {
                    punchCommentPresenter.postCommentList(resultId, request, classId ?: "")
                }
            },
            adapter,
            MessagePermissions.isClassroomAdmin(message)
        )

        // Moderation results go through ModerationCallback, whose removal event is handled by the
        // PUNCH_RESULT_DATA_REMOVED subscription above.
        punchResultPresenter = PunchResultReviewPresenter(ModerationCallback())

        punchResultDelegate = PunchResultDelegate(
            hostActivity,
            punchCardId ?: "",
            resultSource,
            object : PunchResultDelegate.PunchResultListener {
                override fun onShieldAndNotify(punchResultId: String) {
                    EditReasonActivity.start(this@PunchCardResultFragment, 4, punchResultId)
                }

                override fun onRevoke(resultId: String) {
                    punchResultPresenter.approveResult(resultId, punchCardId ?: "")
                }

                override fun onAbandon(resultId: String, isApprove: Boolean, reason: String) {
                    punchResultPresenter.reviewResult(resultId, punchCardId ?: "", isApprove, reason)
                }

                // Sends the praise change to the server and redraws immediately.
                override fun onPraise(resultId: String, praise: Boolean) {
                    punchResultPresenter.updateResultStatus(resultId, punchCardId ?: "", praise)
                    adapter.notifyDataSetChanged()
                }
            }
        )

        // commentDelegate was assigned just above, so the non-null assertions cannot fail at this
        // point.
        adapter.itemListener = object : BasePunchResultItemListener(
            punchResultDelegate,
            commentDelegate!!,
            punchCardId ?: "",
            isFromMine,
            classId ?: ""
        ) {
            override fun onAudioClick(itemView: View, position: Int, punchResult: PunchResult) {
                audioHelper.playInView(itemView, punchResult.id, punchResult.audio.id)
            }
        }.apply {
            // Highlighting is enabled only for classroom admins.
            setHighlighted(MessagePermissions.isClassroomAdmin(message))
        }
        adapter.headerListener = PunchCommentItemListener(commentDelegate!!, isFromMine)
        adapter.setActionListener(object : ItemActionListener<PunchResult> {
            override fun onItemAction(itemView: ActionItemView, punchResult: PunchResult, position: Int) {
                // Type 1 opens comment input for the result. Type 6 toggles praise and copies the
                // delegate's praise list back into the row before redrawing. Type 8 opens the
                // comment page for the sender in Flutter; it casts the host to BaseActivity.
                when (itemView.type) {
                    1 -> commentDelegate?.showPunchResultComment(punchResult)
                    6 -> {
                        val updated = punchResultDelegate.togglePraise(itemView, punchResult, itemView.getActionImage())
                        punchResult.praiseListUser = updated.praiseListUser
                        adapter.notifyDataSetChanged()
                    }
                    8 -> {
                        val baseActivity = activity as BaseActivity
                        val senderId = punchResult.sender.id
                        FlutterRouter.openUrl(baseActivity, CommentUrlBuilder.buildPunchCardUrl(
                            senderId, classId ?: "", punchCardId ?: "", punchResult.id))
                    }
                }
            }
        })
        // The "more comments" item opens the result's full detail screen with the same admin and
        // class context.
        adapter.setOnItemClickListener(object : ItemClickListener<CommentMoreSpace> {
            override fun onItemClick(itemView: View, position: Int, bean: CommentMoreSpace) {
                PunchResultDetailActivity.startFull(
                    itemView.context, bean.punchResult, punchCardId ?: "", isFromMine,
                    MessagePermissions.isClassroomAdmin(message), classId ?: "")
            }
        })

        // Footer click praises every result, long click opens the punch page, and child click
        // opens statistics. The statistics screen is keyed by the message id when forwarding is
        // allowed, and otherwise by the task id and task date.
        adapter.footerListener = object : org.ixnozo.blackboard.android.features.message.punchcard.listener.ItemActionListener<Any> {
            override fun onItemClick(itemView: View, position: Int, bean: Any) {
                praiseAllResults()
            }

            override fun onItemLongClick(itemView: View, position: Int, bean: Any) {
                openPunchPage(hostActivity, message)
            }

            override fun onItemChildClick(itemView: View, position: Int, bean: Any) {
                val msg = message ?: return
                val punchcard = msg.punchcard ?: return
                val status = PunchCardActions.getRemainDays(msg)
                if (canForward) {
                    PunchStatisticsActivity.start(hostActivity, msg.id, 7,
                        punchcard.endTime, status)
                } else {
                    PunchStatisticsActivity.start(hostActivity, taskId,
                        6, taskDate, punchcard.endTime, status)
                }
            }
        }
        adapter.setEmptyListener(object : ItemClickListener<Any> {
            override fun onItemClick(itemView: View, position: Int, bean: Any) {
                openPunchPage(hostActivity, message)
            }
        })
    }

    /**
     * Fast-punch cards open the survey-style punch screen; all others open the regular partake
     * screen.
     */
    private fun openPunchPage(activity: FragmentActivity?, msg: Message?) {
        if (activity == null || msg == null) return
        if (msg.punchcard.isFastPunch) {
            PartakeSurveyPunchActivity.launch(activity, msg)
        } else {
            PartakeMessageActivity.launch(activity, msg)
        }
    }

    /**
     * Praises every result except the user's own, locally first and then with a single server
     * call. For example, with results A sent by me, B already praised by me and C not praised,
     * only C gains me in its list. A missing adapter shows the same network toast as being
     * offline.
     */
    private fun praiseAllResults() {
        val adapter = punchAdapter
        if (adapter == null || !NetworkUtils.isNetworkAvailable(hostContext)) {
            ToastHelper.ToastUtils.show(R.string.network_unavailable)
            return
        }
        val myself = Myself.get().toUser()
        val results = adapter.getPunchResults()
        // An empty list returns without calling the server.
        if (results.isEmpty()) return

        for (r in results) {
            if (r.sender != null && r.sender.id == myself.id) continue
            var alreadyPraised = false
            val praisers = r.praiseListUser
            if (praisers != null) {
                for (u in praisers) {
                    if (u.id == myself.id) alreadyPraised = true
                }
            }
            if (!alreadyPraised) {
                if (r.praiseListUser == null) r.praiseListUser = java.util.ArrayList()
                r.praiseListUser?.add(myself)
            }
        }
        viewModel.praiseAll(taskId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request and result codes 1001 carry album images picked for a comment. The list is used
        // only when the return is flagged as coming from a comment.
        if (requestCode == 1001 && resultCode == 1001 && data != null) {
            val isFromComment = data.getBooleanExtra("KEY_IS_FROM_COMMENT", false)
            if (isFromComment) {
                val filesCode = data.getSerializableExtra("albumlist")
                val retPathList = filesCode as? ArrayList<*>
                commentDelegate?.setSelectedImages(retPathList as? List<AlbumImage>)
            }
        } else if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            val commentText = String.format("%s", data.getStringExtra("REASON_CONTENT"))
            val resultId = data.getStringExtra("resultId")
            punchResultPresenter.reviewResult(resultId, punchCardId ?: "", true, commentText)
        }
    }

    /**
     * Stops the view model and all audio before the view goes away, then posts the final unread
     * count on the bus for other screens.
     */
    override fun onDestroyView() {
        viewModel.clear()
        audioHelper.stop()
        commentDelegate?.stopAudio()
        AudioPlayerManager.getInstance().destroy()
        RxBusUtils.postEvent("PUNCH_UNREAD_COUNT", unreadCount)
        super.onDestroyView()
    }

    /**
     * Reads through to the adapter each call, and returns an empty list if the adapter was never
     * created.
     */
    inner class PunchResultSource : PunchResultListSource {
        override fun getPunchResultList(): List<PunchResult> {
            return punchAdapter?.getPunchResults() ?: arrayListOf()
        }
    }

    companion object Factory {
        /**
         * Accepts a null message, in which case the fragment shows no permissions and the banner
         * click does nothing. The share and participate flags are not written.
         */
        fun create(message: Message?, unreadNum: Int, taskId: String, taskDate: Long): PunchCardResultFragment {
            val bundle = Bundle().apply {
                putSerializable("KEY_MSG", message)
                putInt("KEY_UNREAD_NUM", unreadNum)
                putString("PUNCH_CARD_TASK_ID", taskId)
                putLong("PUNCH_CARD_TASK_DATE", taskDate)
            }
            return PunchCardResultFragment().apply { arguments = bundle }
        }

        /**
         * Same bundle as create plus the share and participate flags, and the message must be
         * non-null.
         */
        fun createWithOptions(message: Message, unreadNum: Int, taskId: String, taskDate: Long,
                              needShowShare: Boolean, fromParticipate: Boolean): PunchCardResultFragment {
            val bundle = Bundle().apply {
                putSerializable("KEY_MSG", message)
                putBoolean("KEY_NEED_SHOW_SHARE", needShowShare)
                putBoolean("KEY_FROM_PARTICIPATE", fromParticipate)
                putInt("KEY_UNREAD_NUM", unreadNum)
                putString("PUNCH_CARD_TASK_ID", taskId)
                putLong("PUNCH_CARD_TASK_DATE", taskDate)
            }
            return PunchCardResultFragment().apply { arguments = bundle }
        }
    }
}
