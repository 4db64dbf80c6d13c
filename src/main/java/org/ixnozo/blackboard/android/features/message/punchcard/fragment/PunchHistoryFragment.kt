/*
 * Shows one user's punch-card history for a single message. The message is looked up by the id
 * passed in the arguments, then PunchPersonalResultPresenter is asked for share info and the first
 * page of results. Those arrive through PunchListCallback and are pushed into PunchCardAdapter2.
 * Paging runs through the refresh layout: pull-to-refresh restarts from timestamp 0, and load-more
 * continues from the last response's lastTimestamp until a page reports no more. Comment,
 * moderation and audio actions on items go through delegates and presenters built in
 * bindListeners, while RxBus events posted elsewhere keep the adapter in step.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import cn.ixravel.onekeyshare.ShareLauncher
import cn.ixravel.onekeyshare.SharePlatform
import cn.ixravel.onekeyshare.params.ShareImage
import com.baidu.mobstat.StatService
import com.common.module.rx.RxBusUtils
import com.common.module.rx.ViewClicks
import com.common.module.view.ToastHelper
import com.ixravel.commons.DeviceDependence
import com.ixravel.coremedia.core.Starter
import com.ixravel.logic.chathelper.MessagePermissions
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.http.request.PunchCommentRequest
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.User
import com.ixravel.logic.model.punch.CommentData
import com.ixravel.logic.model.punch.PunchResult
import com.ixravel.logic.model.punch.PunchResultComment
import com.ixravel.logic.model.punch.PunchResultListResponse
import com.ixravel.logic.model.punch.PunchTaskShareInfo
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.frag_punch_personal_detail.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.growth.activity.EditReasonActivity
import org.ixnozo.blackboard.android.features.message.punchcard.adapter.PunchCardAdapter2
import org.ixnozo.blackboard.android.features.message.punchcard.activity.PunchResultDetailActivity
import org.ixnozo.blackboard.android.features.message.punchcard.compose.PunchCommentPresenter
import org.ixnozo.blackboard.android.features.message.punchcard.compose.PunchPersonalResultPresenter
import org.ixnozo.blackboard.android.features.message.punchcard.compose.PunchResultReviewPresenter
import org.ixnozo.blackboard.android.features.message.punchcard.delegate.PunchCommentDelegate
import org.ixnozo.blackboard.android.features.message.punchcard.delegate.PunchResultDelegate
import org.ixnozo.blackboard.android.features.message.punchcard.listener.BooleanResultListener
import org.ixnozo.blackboard.android.features.message.punchcard.listener.CommentActionListener
import org.ixnozo.blackboard.android.features.message.punchcard.listener.PunchResultListSource
import org.ixnozo.blackboard.android.features.message.punchcard.listener.PunchResultLoadListener
import org.ixnozo.blackboard.android.features.message.punchcard.listener2.PunchCommentItemListener
import org.ixnozo.blackboard.android.features.message.punchcard.listener2.BasePunchResultItemListener
import org.ixnozo.blackboard.android.features.message.punchcard.model.CommentMoreSpace
import org.ixnozo.blackboard.android.model.EditImageResult
import org.ixnozo.blackboard.android.model.RemoveCommentEvent
import org.ixnozo.blackboard.android.mvp.BasePresenter
import org.ixnozo.blackboard.android.support.album.model.AlbumImage
import org.ixnozo.blackboard.android.mvp.MvpFragment
import org.ixnozo.blackboard.android.support.audio.AudioPlayerManager
import org.ixnozo.blackboard.android.support.audio.helper.AudioPlayHelper
import org.ixnozo.blackboard.android.support.media.activity.ImagePagerActivity
import org.ixnozo.blackboard.android.support.share.OneKeyShareView
import org.ixnozo.blackboard.android.support.share.ShareBean
import org.ixnozo.blackboard.android.support.share.ShareHelper
import org.ixnozo.blackboard.android.utils.ContentUtils

/**
 * Hub between the list adapter, the presenters and the delegates. The ids and message must be set
 * in onViewCreated before initViews, bindListeners and subscribeEvents run, because all three read
 * them.
 */
class PunchHistoryFragment : MvpFragment() {


    /**
     * Copied from message.isFromMine and passed to the adapter, the item listeners and the detail
     * screen.
     */
    private var fromMine: Boolean = false
    /**
     * Read from the arguments with 0 as the default, and used only in the share title and
     * description.
     */
    private var punchedDays: Int = 0
    /**
     * Assigned at the end of onViewCreated, after the loads are started. onShareInfoLoaded hands
     * the adapter whatever value it holds at that moment.
     */
    private var user: User? = null
    /**
     * Must stay declared above punchListPresenter, since the presenter's initializer receives it
     * and Kotlin initializes properties in declaration order.
     */
    private val listCallback = PunchListCallback()
    private var punchListPresenter: PunchPersonalResultPresenter = PunchPersonalResultPresenter(listCallback)
    /**
     * Only the list presenter is returned to MvpFragment; the comment and review presenters are
     * created in bindListeners.
     */
    override fun createPresenter(): BasePresenter<*> = punchListPresenter

    /**
     * The comment whose images were last opened in the pager. The edited-image event uses its id
     * as the reply target, and onResume clears it.
     */
    private var pendingComment: PunchResultComment? = null
    private var commentDelegate: PunchCommentDelegate? = null

    /**
     * Both presenters are created in bindListeners and are only reached from callbacks that fire
     * after that.
     */
    private lateinit var punchCommentPresenter: PunchCommentPresenter
    private lateinit var punchResultPresenter: PunchResultReviewPresenter
    private lateinit var punchResultDelegate: PunchResultDelegate


    private lateinit var punchHistoryAdapter: PunchCardAdapter2
    /**
     * Gives PunchResultDelegate a live view of the adapter's current results rather than a copy
     * taken at setup.
     */
    private val resultSource: PunchResultSource = PunchResultSource()

    /**
     * Plays result audio for AudioItemHandler and is stopped in onDestroyView.
     */
    private val audioHelper: AudioPlayHelper = AudioPlayHelper()

    /**
     * Latest page received. Load-more reads its lastTimestamp, so while it is null no further page
     * is requested.
     */
    private var listResponse: PunchResultListResponse? = null

    /**
     * These ids become empty strings when the message has no punch card or classroom.
     */
    private lateinit var uid: String
    private lateinit var classroomId: String
    private lateinit var punchCardId: String

    private lateinit var message: Message

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.frag_punch_personal_detail, container, false)


    /**
     * Resolves the message, derives the ids, wires the UI and starts the first loads.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val myself = Myself.get()
        uid = myself.userId
        // The keys here must match the ones written in newInstance.
        val messageId = arguments?.getString("MESSAGE")
        punchedDays = arguments?.getInt("PUNCHED_DAYS") ?: 0

        val tempMessage = MessageFacade.getInstance().getMessageById(messageId)
        // Returning early leaves the lateinit ids and message unset. No view or listener is wired,
        // so nothing else reads them.
        if (tempMessage == null) {
            ToastHelper.ToastUtils.show(R.string.media_cache_not_exist_tips)
            activity?.finish()
            return
        }
        message = tempMessage


        punchCardId = message.punchcard?.id ?: ""
        classroomId = message.classroom?.id ?: ""
        fromMine = message.isFromMine

        // initViews must run first because it creates the adapter that bindListeners and
        // subscribeEvents attach to.
        initViews()
        bindListeners()
        subscribeEvents()
        // 加载分享信息
        punchListPresenter.loadShareInfo(punchCardId)
        // 加载结果列表
        punchListPresenter.loadResults(0, uid, punchCardId, classroomId)

        // 用户信息
        user = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(uid, classroomId)
    }

    /**
     * Creates the adapter and its image-tap handler. When a comment's images are tapped, the
     * handler remembers that comment as pendingComment and tags every image with the owning punch
     * result. It then opens the pager at the first image.
     */
    private fun initViews() {

        titleView.setTitleText(R.string.punch_personal_detail_title)

        punchHistoryAdapter = PunchCardAdapter2(fromMine) { resultWrapper ->
            pendingComment = resultWrapper.commentData.comment
            val images = resultWrapper.commentData.comment.images
            for (image in images) {
                image.tag = resultWrapper.punchResult
            }
            ImagePagerActivity
                    .startAtWithOptions(requireActivity(), images, 0, R.drawable.img_party_logo, 2)
        }
        rv_list.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        rv_list.adapter = punchHistoryAdapter
    }

    /**
     * Wires the title bar, paging, comment submission, moderation and item clicks. commentDelegate
     * is built before punchCommentPresenter. This ordering works because the delegate only calls
     * the presenter when a submit happens, after this method has finished.
     */
    private fun bindListeners() {
        titleView.showBackBtn().setBackBtnOnClick { activity?.finish() }
        titleView.setRightIconBtnPadding(R.string.share_20097_16)
                .setRightIconBtn(R.drawable.ic_app_share_selector, null)
        // The right title button opens the share sheet through refreshList. It is registered with
        // an interval of 2000 and kept as a disposable.
        addDisposable(ViewClicks.setClickListenerWithInterval(titleView.getRightIconBtn(), 2000) {
            refreshList()

        })



        refreshLayout.setEnableRefresh(true)
        refreshLayout.setEnableLoadMore(true)
        // Load-more is re-enabled on refresh because an earlier page may have switched it off.
        // Share info and the first page are then reloaded from timestamp 0.
        refreshLayout.setOnRefreshListener(OnRefreshListener { refreshLayout ->
            refreshLayout.setEnableLoadMore(true)
            punchListPresenter.loadShareInfo(punchCardId)
            punchListPresenter.loadResults(0, uid, punchCardId, classroomId)
        })
        refreshLayout.setOnLoadMoreListener(OnLoadMoreListener {
            // With no page loaded yet, listResponse is null and this does nothing.
            listResponse?.apply {
                punchListPresenter.loadResults(lastTimestamp, uid, punchCardId, classroomId)
            }
        })
        // Top-level comments go to postComment and replies to postCommentList. Editing is enabled
        // only when the user is a classroom admin for this message.
        commentDelegate = PunchCommentDelegate(requireActivity(), punchCardId, object : PunchCommentDelegate.CommentSubmitListener {
            override fun onSubmitComment(resultId: String, request: PunchCommentRequest) {
                punchCommentPresenter.postComment(resultId, request, classroomId)
            }

            override fun onSubmitReply(resultId: String, request: PunchCommentRequest) {
                punchCommentPresenter.postCommentList(resultId, request, classroomId)
            }
        }, punchHistoryAdapter, editable = MessagePermissions.isClassroomAdmin(message))
        punchCommentPresenter = PunchCommentPresenter(object : CommentActionListener {
            // Both callbacks insert the new comments into the matching result in the adapter and
            // show the same success toast.
            override fun onCommentsLoaded(resultId: String, commentDatas: List<CommentData>) {
                punchHistoryAdapter.addComments(resultId, commentDatas)
                ToastHelper.ToastUtils.show(R.string.common_comment_success)

            }

            override fun onCommentAdded(resultId: String, commentData: CommentData) {
                punchHistoryAdapter.addComment(resultId, commentData)
                ToastHelper.ToastUtils.show(R.string.common_comment_success)
            }

            override fun onCommentStart() {
            }

        })

        val summaryCallback = ModerationCallback()
        punchResultPresenter = PunchResultReviewPresenter(summaryCallback)
        // Routes moderation actions on a result to PunchResultReviewPresenter. Its outcome is
        // handled by ModerationCallback.
        punchResultDelegate = PunchResultDelegate(requireActivity(), punchCardId, resultSource, object : PunchResultDelegate.PunchResultListener {
            override fun onShieldAndNotify(punchResultId: String) {
                // Opens the reason editor with request code 4 and the id of the result to shield.
                EditReasonActivity.startForResult(this@PunchHistoryFragment, 4, punchResultId)
            }

            override fun onRevoke(resultId: String) {
                punchResultPresenter.approveResult(resultId, punchCardId)
            }

            override fun onAbandon(resultId: String, b: Boolean, value: String) {
                punchResultPresenter.reviewResult(resultId, punchCardId, b, value)
            }

            // The whole list is redrawn straight after the request is sent, without waiting for
            // its outcome.
            override fun onPraise(resultId: String, b: Boolean) {
                punchResultPresenter.updateResultStatus(resultId, punchCardId, b)
                punchHistoryAdapter.notifyDataSetChanged()
            }
        })

        // commentDelegate is non-null here because it was assigned above in this same method.
        // Items are highlighted for classroom admins.
        punchHistoryAdapter.itemListener = AudioItemHandler(punchResultDelegate, commentDelegate!!, punchCardId, fromMine, classroomId, this, commentDelegate!!).apply {
            setHighlighted(MessagePermissions.isClassroomAdmin(message))
        }
        punchHistoryAdapter.headerListener = PunchCommentItemListener(commentDelegate!!, fromMine)
        // A tap on a comment-more row opens the full detail screen for that row's punch result.
        punchHistoryAdapter.setOnItemClickListener(object : ItemClickListener<CommentMoreSpace> {
            override fun onItemClick(view: View, position: Int, data: CommentMoreSpace) {
                PunchResultDetailActivity.start(view.context, data.punchResult, punchCardId, fromMine, classroomId)
            }
        })

    }

    /**
     * Keeps the adapter in step with changes made on other screens, keyed by event name.
     * PUNCH_RESULT_DATA_REMOVED is also posted by ModerationCallback in this fragment, so
     * moderation removes the item through this path.
     */
    private fun subscribeEvents() {
        addDisposable(RxBusUtils.getOrCreateSubject<PunchResult>(this, "PUNCH_RESULT_DATA_CHANGED", PunchResult::class.java).subscribe { punchHistoryAdapter.addResult(it) })
        addDisposable(RxBusUtils.getOrCreateSubject<RemoveCommentEvent>(this, "REMOVE_PUNCH_RESULT_COMMENT", RemoveCommentEvent::class.java).subscribe { event ->
            punchHistoryAdapter.removeComments(event.commentIdList)
        })
        addDisposable(RxBusUtils.getOrCreateSubject<String>(this, "PUNCH_RESULT_DATA_REMOVED", String::class.java).subscribe { punchHistoryAdapter.removeResult(it) })
        addDisposable(RxBusUtils.getOrCreateSubject<String>(this, "PUNCH_NOTIFY", String::class.java).subscribe { punchHistoryAdapter.notifyDataSetChanged() })


        // Acts only while the fragment is visible. It also requires that the event carries a
        // PunchResult and a non-null image list. The reply target is pendingComment's id, which is
        // null when no comment is pending.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "EDIT_AND_COMMENT_IMAGE_PUNCH", EditImageResult::class.java).subscribe { event ->
            if (isVisible) {
                val editedImages = event.images
                val anotherData = event.anotherData
                if (anotherData is PunchResult && editedImages != null) {
                    commentDelegate?.submitCommentWithImages(anotherData.id, ContentUtils.toImages2(editedImages), pendingComment?.id)
                }
            }
        })
    }

    /**
     * Builds and shows a bottom share sheet with four platforms rather than reloading the list.
     * Each selected platform shares a link to this user's record.
     */
    private fun refreshList() {
        StatService.onEvent(Starter.context, "btn_punch_myrecord_share", context?.getString(R.string.btn_punch_myrecord_share))
        val builder = ContentUtils.createBottomDialog(context as Activity)
        val shareView = OneKeyShareView(requireContext())
        val title = requireContext().resources.getString(R.string.share_record_to)
        shareView.shareTitle = title
        val shareBeans = ShareHelper.buildShareItems(requireActivity(),
                SharePlatform.WECHAT, SharePlatform.WECHAT_MOMENTS, SharePlatform.QQ, SharePlatform.QQ_ZONE)
        shareView.addShareBeans(*shareBeans)
        shareView.popupWindow = builder
        shareView.setOnShareViewListener(object : OneKeyShareView.ShareViewListener {
            override fun onShareButtonClicked(bottomTab: TextView) {

            }

            override fun onShareBeanSelected(bean: ShareBean) {
                // Both strings are formatted with the card title first and then punchedDays.
                val shareTitle = String.format(getString(R.string.punch_share_task_title), message.punchcard.title, punchedDays)
                val shareDesc = String.format(getString(R.string.punch_share_member_content), message.punchcard.title, punchedDays)
                val punchImages = message.punchcard.images
                // Uses the first card image's thumbnail when there is one, otherwise a fixed logo
                // image.
                val imageUrl = if (punchImages != null && punchImages.isNotEmpty()) punchImages[0].thumbnail else "https://app.example/Public/images/app_logo.png"
                // The link is built from the current user's id (not the session token) and the card id,
                // so each user shares a link to their own record.
                ShareLauncher.shareLink(activity, bean.platform, DeviceDependence.current.serverConfig.getMemberSharePunchResultsUrl(Myself.get().userId, punchCardId), shareTitle, shareDesc, ShareImage(null, null, imageUrl))
                // The sheet closes after the share launcher has been called.
                builder.dismiss()
            }

        })
        builder.setContentView(shareView)
        val temp1 = context as Activity
        builder.showAtBottom(temp1)
    }

    /**
     * Handles two kinds of result. A request code of 100 with RESULT_OK submits a review with the
     * returned reason. The when block matches result codes 102 and 1001 whatever the request code
     * was. Each of those passes picked images to the comment delegate, but only when
     * KEY_IS_FROM_COMMENT is true.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            // Formatting with %s turns a missing extra into the text "null" rather than leaving it
            // null.
            var content = String.format("%s", data.getStringExtra("REASON_CONTENT"))
            val resultId = data.getStringExtra("resultId")
            punchResultPresenter.reviewResult(resultId, punchCardId, true, content)
        }
        when {
            resultCode == 102 -> {
                if (data != null && data.getBooleanExtra("KEY_IS_FROM_COMMENT", false)) {
                    @Suppress("UNCHECKED_CAST")
                    val list = data.getSerializableExtra("KEY_IMAGE_LIST") as? ArrayList<AlbumImage>
                    commentDelegate?.setSelectedImages(list)
                }
            }

            resultCode == 1001 -> {
                if (data != null && data.getBooleanExtra("KEY_IS_FROM_COMMENT", false)) {
                    @Suppress("UNCHECKED_CAST")
                    val list = data.getSerializableExtra("albumlist") as? ArrayList<AlbumImage>
                    commentDelegate?.setSelectedImages(list)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Cleared on every resume, so it only holds a value between a pager tap and the next
        // resume.
        pendingComment = null
    }

    override fun onDestroyView() {
        // Audio is stopped before super runs, while the helpers still refer to live views.
        audioHelper.stop()
        commentDelegate?.stopAudio()
        AudioPlayerManager.getInstance().destroy()
        super.onDestroyView()
    }

    /**
     * Every callback ends the refresh or load-more animation, so the indicator never stays
     * spinning after a reply.
     */
    inner class PunchListCallback : PunchResultLoadListener {
        override fun onShareInfoLoaded(info: PunchTaskShareInfo) {
            punchHistoryAdapter.setShareInfo(info, user)
            refreshLayout.finishRefresh()
        }

        override fun onLoading() {
            refreshLayout.finishRefresh()
        }

        /**
         * A first page replaces the adapter's list. When it reports no more results, load-more is
         * turned off until the next refresh.
         */
        override fun onResultsLoaded(punchResultListResponse: PunchResultListResponse) {
            listResponse = punchResultListResponse
            punchHistoryAdapter.resultList = punchResultListResponse
            refreshLayout.finishRefresh()
            if (!punchResultListResponse.isHasMore) {
                refreshLayout.setEnableLoadMore(false)
            }
        }

        override fun onEmpty() {
            refreshLayout.finishRefresh()
        }

        /**
         * Later pages are appended, and their lastTimestamp becomes the cursor for the next
         * load-more.
         */
        override fun onMoreResultsLoaded(punchResultListResponse: PunchResultListResponse) {
            listResponse = punchResultListResponse
            punchHistoryAdapter.appendResults(punchResultListResponse)
            refreshLayout.finishLoadMore()
            if (!punchResultListResponse.isHasMore) {
                refreshLayout.setEnableLoadMore(false)
            }
        }

        /**
         * Only the load-more indicator is finished here; a running refresh is left alone.
         */
        override fun onError() {
            refreshLayout.finishLoadMore()
        }

    }

    /**
     * Reads the results from the adapter on each call, so the delegate always sees the current
     * list.
     */
    private inner class PunchResultSource : PunchResultListSource {
        override fun getPunchResultList(): List<PunchResult> {
            return punchHistoryAdapter.getPunchResults()
        }


    }

    /**
     * A nested class rather than an inner one, so it reaches the fragment's audio helper through
     * the fragment passed in.
     */
    private class AudioItemHandler(delegate: PunchResultDelegate, listener: PunchCommentDelegate,
                                   punchCardId: String, fromMine: Boolean, classroomId: String,
                                   private val fragment: PunchHistoryFragment,
                                   private val commentDelegate: PunchCommentDelegate)
        : BasePunchResultItemListener(delegate, listener, punchCardId, fromMine, classroomId) {

        override fun onAudioClick(view: View, position: Int, result: PunchResult) {
            // Plays the result's audio inside the tapped view, keyed by the result id and the
            // audio id.
            fragment.audioHelper.playInView(view, result.id, result.audio.id)
        }

    }


    /**
     * Request start and end are ignored. Only responses whose isSuccessful is true produce a toast
     * and a removal event.
     */
    private inner class ModerationCallback : BooleanResultListener {

        override fun onRequestStart() {
        }

        override fun onRequestEnd() {
        }

        /**
         * Shows the shield toast, then posts PUNCH_RESULT_DATA_REMOVED so the subscription in
         * subscribeEvents removes the result.
         */
        override fun onSuccess(resultId: String, value: BooleanResponse) {
            if (value.isSuccessful) {
                ToastHelper.ToastUtils.show(R.string.common_shield_success)
                RxBusUtils.postEvent("PUNCH_RESULT_DATA_REMOVED", resultId)
            }
        }

        /**
         * Shows the withdraw toast and posts the same removal event as onSuccess.
         */
        override fun onFailure(resultId: String, value: BooleanResponse) {
            if (value.isSuccessful) {
                ToastHelper.ToastUtils.show(R.string.common_withdraw_success)
                RxBusUtils.postEvent("PUNCH_RESULT_DATA_REMOVED", resultId)
            }
        }
    }

    companion object {
        /**
         * Stores the message id and day count under the keys that onViewCreated reads back.
         */
        fun newInstance(messageId: String, punchedDays: Int): PunchHistoryFragment {
            val args = Bundle()
            args.putString("MESSAGE", messageId)
            args.putInt("PUNCHED_DAYS", punchedDays)
            val fragment = PunchHistoryFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
