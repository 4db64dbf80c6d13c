/*
 * Shows one member's record for a punch card: a detail header plus a paged list of that member's
 * submitted results, shown in a four-column grid. onViewCreated finds the message and the user in
 * local facades, builds the adapter, wires listeners and event-bus subscriptions, and then asks
 * PunchPersonalDetailPresenter for the detail and the first page. ViewCallback puts the returned
 * data into the adapter and closes the refresh layout. resultListResponse and hasMore hold the
 * paging state, and the load-more listener uses them to ask for the next page by lastTimestamp.
 * Comment and review actions go from delegates to their presenters, and bus events keep the
 * adapter in step with changes made on other screens.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager

import com.common.module.rx.RxBusUtils
import com.common.module.skin.SkinResources
import com.common.module.view.ToastHelper
import com.ixravel.commons.StringUtils
import com.ixravel.core.function.Consumer
import com.ixravel.logic.chathelper.MessagePermissions
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.http.request.PunchCommentRequest
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.NullUser
import com.ixravel.logic.model.User
import com.ixravel.logic.model.punch.CommentData
import com.ixravel.logic.model.punch.PunchPersonalDetail
import com.ixravel.logic.model.punch.PunchResult
import com.ixravel.logic.model.punch.PunchResultComment
import com.ixravel.logic.model.punch.PunchResultListResponse
import com.ixravel.logic.model.punch.PunchTask

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import java.io.Serializable

import kotlinx.android.synthetic.main.frag_punch_personal_detail.*

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.chat.activity.SlipMemberInfoActivity
import org.ixnozo.blackboard.android.features.growth.activity.EditReasonActivity
import org.ixnozo.blackboard.android.features.message.punchcard.activity.PunchPersonalResultActivity
import org.ixnozo.blackboard.android.features.message.punchcard.activity.PunchResultDetailActivity
import org.ixnozo.blackboard.android.features.message.punchcard.adapter.PunchCardAdapter3
import org.ixnozo.blackboard.android.features.message.punchcard.compose.PunchCommentPresenter
import org.ixnozo.blackboard.android.features.message.punchcard.compose.PunchPersonalDetailPresenter
import org.ixnozo.blackboard.android.features.message.punchcard.compose.PunchResultReviewPresenter
import org.ixnozo.blackboard.android.features.message.punchcard.delegate.PunchCommentDelegate
import org.ixnozo.blackboard.android.features.message.punchcard.delegate.PunchResultDelegate
import org.ixnozo.blackboard.android.features.message.punchcard.listener.CommentActionListener
import org.ixnozo.blackboard.android.features.message.punchcard.listener.BooleanResultListener
import org.ixnozo.blackboard.android.features.message.punchcard.listener.PunchDetailLoadListener
import org.ixnozo.blackboard.android.features.message.punchcard.listener.PunchResultListSource
import org.ixnozo.blackboard.android.features.message.punchcard.listener2.PunchCommentItemListener
import org.ixnozo.blackboard.android.features.message.punchcard.listener2.BasePunchResultItemListener
import org.ixnozo.blackboard.android.features.message.punchcard.model.CommentMoreSpace
import org.ixnozo.blackboard.android.features.user.activity.MeInfoActivity
import org.ixnozo.blackboard.android.model.EditImageResult
import org.ixnozo.blackboard.android.model.RemoveCommentEvent
import org.ixnozo.blackboard.android.mvp.BasePresenter
import org.ixnozo.blackboard.android.mvp.MvpFragment
import org.ixnozo.blackboard.android.support.album.model.AlbumImage
import org.ixnozo.blackboard.android.support.audio.AudioPlayerManager
import org.ixnozo.blackboard.android.support.audio.helper.AudioPlayHelper
import org.ixnozo.blackboard.android.support.media.activity.ImagePagerActivity
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.NetworkUtils

/**
 * The adapter must exist before listeners and subscriptions use it, so initContent runs first,
 * then initListeners, then subscribeEvents. All three run only after the message lookup succeeds.
 */
class PunchPersonalDetailFragment  : MvpFragment(){
    private lateinit var uid: String
    private lateinit var punchCardId: String
    /**
     * Assigned only when the message is found. Every use comes from a listener or a subscription,
     * and these are registered only on that path.
     */
    private lateinit var classroomId: String
    private lateinit var punchTitle: String
    private var forwardEnd: Boolean = false
    private var fromMine: Boolean = false
    /**
     * True when MessagePermissions reports the viewer as an admin of the message's classroom. It
     * is passed to the comment delegate, the task screen and the result item listener.
     */
    private var messageFlag: Boolean = false

    /**
     * The member being viewed. When neither facade lookup finds them, this is NullUser.singleton,
     * so it is always set before the adapter is built.
     */
    private lateinit var user: User

    private lateinit var punchPersonalDetailAdapter: PunchCardAdapter3

    /**
     * The most recent page response, or null until the first page arrives. Its lastTimestamp is
     * the cursor for the next page, so load-more requests nothing while this is null.
     */
    private var resultListResponse: PunchResultListResponse?= null

    /**
     * The comment whose images were last opened in the pager. Its id goes with any edited image
     * sent back through EDIT_AND_COMMENT_IMAGE_PUNCH. Each onResume sets it back to null.
     */
    private var selectedComment: PunchResultComment? = null

    private val viewCallback: PunchDetailLoadListener = ViewCallback()
    /**
     * viewCallback is declared first so that it is already set when the presenter is built with it
     * during construction.
     */
    private val punchPersonalDetailPresenter = PunchPersonalDetailPresenter(viewCallback)


    /**
     * Copied from each page's isHasMore and set back to true by pull-to-refresh. Load-more sends a
     * request only while this is true.
     */
    private var hasMore = true

    private lateinit var punchCommentPresenter: PunchCommentPresenter
    /**
     * Nullable and created in initListeners. The calls on it use ?. or !!, and every !! comes
     * after it is created.
     */
    private var punchCommentDelegate: PunchCommentDelegate? = null

    private lateinit var punchResultPresenter: PunchResultReviewPresenter
    private lateinit var punchResultDelegate: PunchResultDelegate

    /**
     * Gives PunchResultDelegate the adapter's current result list. The adapter is read on each
     * call, so creating this before the adapter exists is fine.
     */
    private val resultsProvider: PunchResultListSource = ResultsProvider()

    companion object {
        // The bundle keys must match the ones onViewCreated reads. A missing key there turns into
        // an empty string.
        fun newInstance(uid: String, punchCardId: String): PunchPersonalDetailFragment {
            val args = Bundle()
            args.putString("UID", uid)
            args.putString("PUNCH_CARD_ID", punchCardId)
            val fragment = PunchPersonalDetailFragment()
            fragment.arguments = args
            return fragment
        }

    }
    /**
     * Hands the base class the same presenter instance that the fragment calls directly.
     */
    override fun createPresenter(): BasePresenter<*> {
        return punchPersonalDetailPresenter
    }

    protected val presenter: PunchPersonalDetailPresenter
        protected get() = punchPersonalDetailPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.frag_punch_personal_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        uid = arguments?.getString("UID")?: ""
        punchCardId = arguments?.getString("PUNCH_CARD_ID")?: ""
        // The punch card id is also used as the message id. A missing message ends the screen in
        // the else branch.
        val message = MessageFacade.getInstance().getMessageById(punchCardId)
        if (message != null) {
            punchTitle = message.punchcard?.title?: ""
            forwardEnd = message.punchcard?.isForwardEnd?: false
            fromMine = message.isFromMine
            messageFlag = MessagePermissions.isClassroomAdmin(message)
            classroomId = message.classroomId
            // With a classroom id, the user is looked up within that classroom. With an empty one,
            // the lookup is by user id alone.
            val user = if (StringUtils.isNotEmpty(
                    classroomId
            )
            ) ClassroomUserFacade.getInstance().getUserByIdAndClassroom(
                uid,
                classroomId
            ) else ClassroomUserFacade.getInstance().getUserById(uid)
            if (user != null) {
                this.user = user
            } else {
                this.user = NullUser.singleton
            }
            // The display name is rewritten on the resolved user object itself, before the adapter
            // receives it.
            this.user.displayName = ContentUtils.stripRelationshipSuffix(this.user.displayName)
            initContent()
            initListeners()
            subscribeEvents()
            // Timestamp 0 asks for the first page. Offline, no request is made and the empty view
            // shows the no-network image and text; a later pull-to-refresh still sends both loads.
            if (NetworkUtils.isNetworkAvailable(hostActivity)) {
                punchPersonalDetailPresenter.loadPersonalDetail(uid, punchCardId)
                punchPersonalDetailPresenter.loadResults(0, uid, punchCardId, classroomId)
            } else {
                emptyContentTv.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    SkinResources.getInstance().getDrawable2(R.drawable.img_120px_no_network),
                    null,
                    null
                )
                emptyContentTv.text = resources.getString(R.string.network_error_content)
            }
        } else {
            // The fields are never set on this path, so the screen is closed before any listener
            // could read them.
            ToastHelper.show(R.string.media_cache_not_exist_tips)
            hostActivity.finish()
        }
    }

    private fun initContent() {
        titleView.setTitleText(R.string.punch_personal_detail_title)
        // The lambda runs when a comment's images are tapped. It remembers that comment and tags
        // each of its images with the owning PunchResult, cast to Serializable, before opening the
        // pager at the first image.
        this.punchPersonalDetailAdapter = PunchCardAdapter3(
            this.user,
            punchTitle , fromMine, forwardEnd
        ) { bean ->
            this.selectedComment = bean.commentData.getComment()
            val images: MutableList<Image> = selectedComment!!.images
            for (image in images) {
                image.tag = bean.punchResult as Serializable

            }
            ImagePagerActivity
                .startAtWithOptions(hostActivity, images, 0, R.drawable.img_party_logo, 2)
        }
        // Four columns, with the width of each item set by the adapter's getSpanSize. For example,
        // an item returning 4 fills a row and one returning 1 takes a quarter of it.
        val layoutManager = GridLayoutManager(hostActivity, 4)
        layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return punchPersonalDetailAdapter.getSpanSize(position)
            }
        })
        rv_list.layoutManager = layoutManager
        rv_list.adapter = punchPersonalDetailAdapter
    }

    private fun initListeners() {
        titleView.showBackBtn().setBackBtnOnClick(object : Consumer<View> {
            override fun accept(value: View?) {
                hostActivity.finish()
            }
        })
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setEnableLoadMore(true)
        // A refresh turns load-more back on, because the last page turns it off. It sets hasMore
        // back to true and reloads both the detail and page 0.
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refreshLayout.setEnableLoadMore(true)
                hasMore = true
                punchPersonalDetailPresenter.loadPersonalDetail(uid, punchCardId)
                punchPersonalDetailPresenter.loadResults(0, uid, punchCardId, classroomId)
            }
        })

        // The cursor comes from the last page received. For example, after a page whose
        // lastTimestamp is T, the next request starts from T. With no response yet, or with
        // hasMore false, nothing is requested.
        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                val resultListResponse = resultListResponse
                if (resultListResponse != null && hasMore) {
                    punchPersonalDetailPresenter.loadResults(
                        resultListResponse.lastTimestamp,
                        uid,
                        punchCardId,
                        classroomId
                    )
                }
            }
        })
        // Top-level comments go to postComment and replies go to postCommentList.
        // punchCommentPresenter is assigned just below, and the listener reads it only when a
        // submission arrives.
        this.punchCommentDelegate = PunchCommentDelegate(
            hostActivity, punchCardId, object : PunchCommentDelegate.CommentSubmitListener {
                override fun onSubmitComment(resultId: String, request: PunchCommentRequest) {
                    punchCommentPresenter.postComment(resultId, request, classroomId)
                }

                override fun onSubmitReply(resultId: String, request: PunchCommentRequest) {
                    punchCommentPresenter.postCommentList(resultId, request, classroomId)
                }
            },
            punchPersonalDetailAdapter,
            messageFlag
        )
        punchCommentPresenter = PunchCommentPresenter(object : CommentActionListener {
            override fun onCommentStart() {

            }

            // A reply returns a list that is merged into the result, while a new comment adds a
            // single entry. Both show the same success toast.
            override fun onCommentsLoaded(resultId: String, commentDatas: List<CommentData>) {
                punchPersonalDetailAdapter.addComments(resultId, commentDatas)
                ToastHelper.show(R.string.common_comment_success)
            }

            override fun onCommentAdded(resultId: String, commentData: CommentData) {
                punchPersonalDetailAdapter.addComment(resultId, commentData)
                ToastHelper.show(R.string.common_comment_success)
            }
        })
        val actionCallback = ActionCallback()
        // Review outcomes arrive through ActionCallback, which tells the adapter about them only
        // through the bus.
        punchResultPresenter = PunchResultReviewPresenter(actionCallback)
        punchResultDelegate = PunchResultDelegate(hostActivity, punchCardId, resultsProvider, object : PunchResultDelegate.PunchResultListener {
            // Opens the reason editor with request code 4 and the result id.
            override fun onShieldAndNotify(punchResultId: String) {
                EditReasonActivity.startForResult(
                    this@PunchPersonalDetailFragment,
                    4,
                    punchResultId
                )
            }

            override fun onRevoke(resultId: String) {
                punchResultPresenter.approveResult(resultId, punchCardId)
            }

            override fun onAbandon(resultId: String, selected: Boolean, reason: String) {
                punchResultPresenter.reviewResult(resultId, punchCardId, selected, reason)
            }

            // The adapter is redrawn right away, without waiting for the status request to finish.
            override fun onPraise(resultId: String, selected: Boolean) {
                punchResultPresenter.updateResultStatus(resultId, punchCardId, selected)
                punchPersonalDetailAdapter.notifyDataSetChanged()
            }
        })

        punchPersonalDetailAdapter.setUserListener(object : ItemClickListener<User> {
            override fun onItemClick(itemView: View?, position: Int, item: User) {
                val me2 = Myself.get()
                // If the tapped user is the signed-in user, their own profile screen opens instead
                // of the member screen.
                if (me2.userId == item.id) {
                    hostActivity.startActivity(
                        Intent(
                            hostActivity,
                            MeInfoActivity::class.java
                        )
                    )
                } else {
                    // The profile opened here is the clicked item's user.
                    SlipMemberInfoActivity.start(
                        hostActivity,
                        item,
                        0
                    )
                }
            }
        })
        // Opens this member's results for the tapped task, passing the same card, classroom and
        // permission values this screen holds.
        punchPersonalDetailAdapter.setTaskListener(object : ItemClickListener<PunchTask> {
            override fun onItemClick(itemView: View?, position: Int, item: PunchTask) {
                PunchPersonalResultActivity.start(
                    hostActivity,
                    uid,
                    punchCardId,
                    item.taskId,
                    punchTitle,
                    fromMine,
                    messageFlag,
                    classroomId
                )
            }
        })

        punchPersonalDetailAdapter.setExpandListener(object : ItemClickListener<Boolean> {
            override fun onItemClick(itemView: View?, position: Int, item: Boolean) {
                punchPersonalDetailAdapter.setCalendarExpanded(item)
            }
        })

        // The same comment delegate is passed twice: once to the base listener and once as the
        // handler's own delegate.
        val resultItemListener = AudioResultHandler(
            punchResultDelegate,
            punchCommentDelegate!!,
            punchCardId,
            fromMine,
            classroomId,
            this,
            punchCommentDelegate!!
        )
        resultItemListener.setHighlighted(messageFlag)
        punchPersonalDetailAdapter.itemListener = resultItemListener

        // Header items get their own listener, built on the same comment delegate and the fromMine
        // flag.
        punchPersonalDetailAdapter.headerListener =
            PunchCommentItemListener(
                punchCommentDelegate!!,
                fromMine
            )


        // Tapping the more-comments space opens the full detail screen for the result it belongs
        // to.
        punchPersonalDetailAdapter.setOnItemClickListener(object : ItemClickListener<CommentMoreSpace> {
            override fun onItemClick(itemView: View, position: Int, item: CommentMoreSpace) {
                PunchResultDetailActivity.start(
                    itemView.context,
                    item.punchResult,
                    punchCardId,
                    fromMine,
                    classroomId
                )
            }
        })
    }

    /**
     * Each subscription is handed to addDisposable with this fragment as owner. The events add a
     * result, remove comments by id, remove a result by id, redraw everything, or submit an edited
     * image as a comment.
     */
    private fun subscribeEvents() {
        addDisposable(
            RxBusUtils
                .getOrCreateSubject(
                    this,
                    "PUNCH_RESULT_DATA_CHANGED",
                    PunchResult::class.java
                )
                .subscribe { punchResult ->
                    punchPersonalDetailAdapter.addResult(punchResult)
                }
        )
        addDisposable(
            RxBusUtils
                .getOrCreateSubject(
                    this,
                    "REMOVE_PUNCH_RESULT_COMMENT",
                    RemoveCommentEvent::class.java
                )
                .subscribe { it ->
                    punchPersonalDetailAdapter.removeComments(it.commentIdList)
                }
        )
        // ActionCallback also posts this event, which is how a successful review removes the
        // result from this list.
        addDisposable(
            RxBusUtils
                .getOrCreateSubject(
                    this,
                    "PUNCH_RESULT_DATA_REMOVED",
                    String::class.java
                )
                .subscribe { resultId ->
                    punchPersonalDetailAdapter.removeResult(resultId)
                }
        )
        addDisposable(
            RxBusUtils.getOrCreateSubject(
                this,
                "PUNCH_NOTIFY",
                String::class.java
            )
                .subscribe {
                    // The payload is ignored; any PUNCH_NOTIFY redraws the whole list.
                    punchPersonalDetailAdapter.notifyDataSetChanged()
                }
        )

        addDisposable(
            RxBusUtils.getOrCreateSubject(
                this,
                "EDIT_AND_COMMENT_IMAGE_PUNCH",
                EditImageResult::class.java
            )
                .subscribe {
                    // Only a visible fragment acts on this event. An event whose anotherData is
                    // not a PunchResult is dropped, and null images send nothing. The reply target
                    // is selectedComment's id, which may be null.
                    if (isVisible) {
                        val images: List<AlbumImage>? = it.images
                        val punchResult: PunchResult = it.anotherData as? PunchResult ?: return@subscribe
                        if (images != null) {
                            punchCommentDelegate?.submitCommentWithImages(
                                punchResult.id, ContentUtils.toImages2(images),
                                selectedComment?.id
                            )
                        }
                    }
                }
        )
    }

    /**
     * A private nested class with no reference to the fragment. It reaches the list only by
     * posting PUNCH_RESULT_DATA_REMOVED, and both callbacks act only when the response reports
     * success.
     */
    private class ActionCallback : BooleanResultListener {
        override fun onRequestStart() {

        }

        override fun onRequestEnd() {

        }

        override fun onSuccess(resultId: String, value: BooleanResponse) {
            if (value.isSuccessful) {
                ToastHelper.show(R.string.common_shield_success)
                RxBusUtils.postEvent(
                    "PUNCH_RESULT_DATA_REMOVED",
                    resultId
                )
            }
        }

        override fun onFailure(resultId: String, value: BooleanResponse) {
            if (value.isSuccessful) {
                ToastHelper.show(R.string.common_withdraw_success)
                RxBusUtils.postEvent(
                    "PUNCH_RESULT_DATA_REMOVED",
                    resultId
                )
            }
        }

    }

    /**
     * Request code 100 with RESULT_OK sends a review with selected set to true. The result codes
     * 102 and 1001 are checked whatever the request code, and each reads the image list from a
     * different extra key.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100
            && resultCode == Activity.RESULT_OK
            && data != null
        ) {
            // Formatting with "%s" turns a missing REASON_CONTENT extra into the text "null"
            // rather than a null reference.
            val reason: String = String.format(
                "%s",
                data.getStringExtra("REASON_CONTENT")
            )
            val resultId = data.getStringExtra("resultId")
            punchResultPresenter.reviewResult(resultId, punchCardId, true, reason)
        }

        if (resultCode == 102) {
            if (data != null) {
                val isFromComment = data.getBooleanExtra("KEY_IS_FROM_COMMENT", false)
                if (isFromComment) {
                    // A failed cast gives null, which is passed on to setSelectedImages unchanged.
                    val images = data.getSerializableExtra("KEY_IMAGE_LIST") as? ArrayList<AlbumImage>
                    punchCommentDelegate?.setSelectedImages(images)
                }
            }
        }

        if (resultCode == 1001) {
            if (data != null) {
                val isFromComment = data.getBooleanExtra(
                    "KEY_IS_FROM_COMMENT",
                    false
                )
                if (isFromComment) {
                    val images = data.getSerializableExtra("albumlist") as? ArrayList<AlbumImage>
                    punchCommentDelegate?.setSelectedImages(images)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Clearing here means a comment chosen before leaving the screen is not used as the reply
        // target after returning.
        selectedComment = null
    }

    /**
     * All three audio sources are stopped before the view goes away: the shared player manager,
     * this fragment's helper and the comment delegate's audio.
     */
    override fun onDestroyView() {
        AudioPlayerManager.getInstance().destroy()
        audioHelper.stop()
        punchCommentDelegate?.stopAudio()
        super.onDestroyView()
    }

    /**
     * An inner class, so it updates this fragment's paging fields and its views directly.
     * onLoading and onEmpty only end the refresh spinner.
     */
    inner class ViewCallback : PunchDetailLoadListener {
        override fun onLoading() {
            refreshLayout.finishRefresh()
        }

        override fun onEmpty() {
            refreshLayout.finishRefresh()
        }

        override fun onDetailLoaded(punchPersonalDetail: PunchPersonalDetail) {
            punchPersonalDetailAdapter.setPersonalDetail(punchPersonalDetail.data)
            refreshLayout.finishRefresh()
        }

        /**
         * Page 0 replaces the list. If it is also the last page, load-more is turned off until the
         * next pull-to-refresh.
         */
        override fun onResultsLoaded(punchResultListResponse: PunchResultListResponse) {
            this@PunchPersonalDetailFragment.resultListResponse = punchResultListResponse
            hasMore = punchResultListResponse.isHasMore
            punchPersonalDetailAdapter.setResultList2(punchResultListResponse)
            refreshLayout.finishRefresh()
            if (!punchResultListResponse.isHasMore)
                refreshLayout.setEnableLoadMore(false)
        }

        /**
         * Later pages are appended, and the footer is closed with finishLoadMore rather than
         * finishRefresh.
         */
        override fun onMoreResultsLoaded(punchResultListResponse: PunchResultListResponse) {
            resultListResponse = punchResultListResponse
            hasMore = punchResultListResponse.isHasMore
            punchPersonalDetailAdapter.appendResultList(punchResultListResponse)
            refreshLayout.finishLoadMore()
            if (!this@PunchPersonalDetailFragment.resultListResponse!!.isHasMore)
                refreshLayout.setEnableLoadMore(false)
        }

        /**
         * Only the load-more footer is closed here; a failed refresh leaves the refresh state as
         * it is.
         */
        override fun onError() {
            refreshLayout.finishLoadMore()
        }

    }

    inner class ResultsProvider : PunchResultListSource {

        override fun getPunchResultList(): List<PunchResult> {
            return punchPersonalDetailAdapter.punchResults
        }

    }

    /**
     * Created when the fragment is constructed and reached by AudioResultHandler through its
     * fragment reference. onDestroyView stops it.
     */
    private val audioHelper = AudioPlayHelper()

    // Plays the clicked result's audio inside its item view.
    class AudioResultHandler(
        resultPresenter: PunchResultDelegate,
        commentPresenter: PunchCommentDelegate,
        punchCardId: String,
        fromMine: Boolean,
        classroomId: String,
        private val fragment: PunchPersonalDetailFragment,
        private val delegate: PunchCommentDelegate
    ) : BasePunchResultItemListener(resultPresenter, commentPresenter, punchCardId, fromMine, classroomId) {
        // A result with audio starts playback in the item view; any other result keeps the
        // inherited click handling.
        public override fun onClick(itemView: View, position: Int, punchResult: PunchResult) {
            // The fragment's single helper is shared by every item, so playback is driven from one
            // place.
            val audio = punchResult.audio
            if (audio == null) {
                super.onClick(itemView, position, punchResult)
                return
            }
            fragment.audioHelper.playInView(itemView, punchResult.id, audio.id)
        }
    }
}
