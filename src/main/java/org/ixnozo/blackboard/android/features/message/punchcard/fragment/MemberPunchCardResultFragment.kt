/*
 * Shows a paged list of punch-card results for one punch card, in either a personal or a classroom
 * view, using PunchResultViewModel. onCreate reads the arguments and looks up the Message.
 * onLazyInitView then builds the adapter, observes the view model, wires load-more, subscribes to
 * bus events and requests the first page. Page responses either replace or extend the adapter's
 * rows, and each response's lastTimestamp is the cursor for the next request. Item actions go
 * through the comment and result delegates to presenters, whose callbacks update the adapter
 * directly or post bus events that this fragment also listens to.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.common.module.facade.base.ui.BaseActivity
import com.common.module.facade.base.ui.BaseFragment
import com.common.module.skin.SkinResources
import com.common.module.rx.RxBusUtils
import com.common.module.view.ToastUtils
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.facade.PunchCardFacade
import com.ixravel.logic.http.request.PunchCommentRequest
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.User
import com.ixravel.logic.model.punch.PunchCardTodayUser
import com.ixravel.logic.model.punch.PunchResult
import com.ixravel.logic.model.punch.PunchResultComment
import com.ixravel.logic.model.punch.PunchResultListResponse
import com.ixravel.logic.model.punch.CommentData
import com.ixravel.logic.chathelper.MessagePermissions

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import java.io.Serializable
import java.util.ArrayList

import kotlinx.android.synthetic.main.frag_member_punch_card_result.*

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.growth.activity.EditReasonActivity
import org.ixnozo.blackboard.android.features.message.notice.activity.UserPraiseListActivity
import org.ixnozo.blackboard.android.features.message.punchcard.activity.PunchResultDetailActivity
import org.ixnozo.blackboard.android.features.message.punchcard.adapter.PunchListAdapter
import org.ixnozo.blackboard.android.features.message.punchcard.delegate.PunchCommentDelegate
import org.ixnozo.blackboard.android.features.message.punchcard.delegate.PunchResultDelegate
import org.ixnozo.blackboard.android.features.message.punchcard.listener.BooleanResultListener
import org.ixnozo.blackboard.android.features.message.punchcard.listener.CommentActionListener
import org.ixnozo.blackboard.android.features.message.punchcard.listener.PunchResultListSource
import org.ixnozo.blackboard.android.features.message.punchcard.listener2.PunchCommentItemListener
import org.ixnozo.blackboard.android.features.message.punchcard.listener2.BasePunchResultItemListener
import org.ixnozo.blackboard.android.features.message.punchcard.model.CommentMoreSpace
import org.ixnozo.blackboard.android.features.message.punchcard.compose.PunchCommentPresenter
import org.ixnozo.blackboard.android.features.message.punchcard.compose.PunchResultReviewPresenter
import org.ixnozo.blackboard.android.features.message.punchcard.compose.PunchResultViewModel
import org.ixnozo.blackboard.android.model.EditImageResult
import org.ixnozo.blackboard.android.model.RemoveCommentEvent
import org.ixnozo.blackboard.android.support.album.model.AlbumImage
import org.ixnozo.blackboard.android.support.audio.AudioPlayerManager
import org.ixnozo.blackboard.android.support.audio.helper.AudioPlayHelper
import org.ixnozo.blackboard.android.support.flutter.CommentUrlBuilder
import org.ixnozo.blackboard.android.support.flutter.FlutterRouter
import org.ixnozo.blackboard.android.support.media.activity.ImagePagerActivity
import org.ixnozo.blackboard.android.ui.widget.action.ActionItemView
import org.ixnozo.blackboard.android.ui.widget.action.ItemActionListener
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.utils.NetworkUtils
import org.ixnozo.blackboard.android.utils.ContentUtils

class MemberPunchCardResultFragment : BaseFragment() {
    companion object {
        /**
         * Builds the fragment with only an id; onCreate then falls back to the personal result
         * type "PUNCH_CARD_RESULT_ME".
         */
        fun newInstance(punchCardId: String): MemberPunchCardResultFragment {
            val args = Bundle().apply {
                putString("PUNCH_CARD_ID", punchCardId)
            }
            return MemberPunchCardResultFragment().apply {
                arguments = args
            }
        }

        /**
         * The type string chooses between the personal and classroom loading paths; only
         * "PUNCH_CARD_RESULT_CLASSROOM" is tested for, and any other value acts as personal.
         */
        fun newInstance(punchCardId: String, punchCardResultType: String): MemberPunchCardResultFragment {
            val args = Bundle().apply {
                putString("PUNCH_CARD_ID", punchCardId)
                putString("PUNCH_CARD_RESULT_TYPE", punchCardResultType)
            }
            return MemberPunchCardResultFragment().apply {
                arguments = args
            }
        }
    }

    /**
     * Holds the results, moreResults and todayUser streams observed in observeViewModels; it is
     * cleared in onDestroyView.
     */
    private val viewModel = PunchResultViewModel()
    private val audioHelper = AudioPlayHelper()

    /**
     * Used both as the punch card id in requests and as the message id passed to getMessageById.
     */
    private var punchCardId = ""
    /**
     * When no message is found, initAdapter returns early, so the adapter, delegates and
     * presenters stay null, every adapter?. call does nothing, and classroomId falls back to "".
     */
    private var message: Message? = null
    private var resultType = "PUNCH_CARD_RESULT_ME"
    private var adapter: PunchListAdapter? = null
    private var commentDelegate: PunchCommentDelegate? = null
    private var operationDelegate: PunchResultDelegate? = null
    private var commentPresenter: PunchCommentPresenter? = null
    private var actionPresenter: PunchResultReviewPresenter? = null
    /**
     * Latest response, from either the first page or a later one; load-more reads its isHasMore
     * flag and lastTimestamp cursor.
     */
    private var resultListResponse: PunchResultListResponse? = null
    /**
     * Set when a comment's images are opened and used as the parent comment id when edited images
     * return over the bus; onResume resets it to null.
     */
    private var selectedComment: PunchResultComment? = null
    /**
     * Copied from the message in initAdapter; it is handed to the adapter, the item listeners and
     * the detail screen.
     */
    private var fromMine = false
    /**
     * True for classroom admins; it only chooses the empty-list message shown in the results
     * observer.
     */
    private var canComment = false
    /**
     * Lets PunchResultDelegate read the adapter's current rows at call time; it returns an empty
     * list while the adapter is null.
     */
    private val listProvider = AdapterListProvider()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments leave an empty id rather than failing.
        punchCardId = arguments?.getString("PUNCH_CARD_ID") ?: ""
        resultType = arguments?.getString("PUNCH_CARD_RESULT_TYPE") ?: "PUNCH_CARD_RESULT_ME"
        message = MessageFacade.get().getMessageById(punchCardId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_member_punch_card_result, container, false)
    }

    /**
     * initAdapter must run before refreshList, because refreshList stops its wiring when the
     * adapter is null; the observers are registered before any load so the first response is not
     * missed.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        initAdapter()
        observeViewModels()
        refreshList()
        bindEvents()

        // When offline, no request is made and the empty panel shows the no-network image; loading
        // only happens if reloadFirstPage is called later.
        if (NetworkUtils.isNetworkConnected(activity)) {
            loadPage(0L)
            loadClassroomData()
        } else {
            emptyRl.visibility = View.VISIBLE
            emptyContentTv.setCompoundDrawablesWithIntrinsicBounds(
                null,
                SkinResources.getInstance().getDrawable(R.drawable.img_120px_no_network),
                null,
                null,
            )
            emptyContentTv.text = resources.getString(R.string.network_error_content)
        }
    }

    override fun onResume() {
        super.onResume()
        // Drops the remembered comment each time the fragment resumes, so an image comment
        // submitted afterwards carries a null parent id.
        selectedComment = null
    }

    /**
     * Only the classroom view loads today's users; they reach the adapter through the todayUser
     * observer.
     */
    fun loadClassroomData() {
        if (resultType == "PUNCH_CARD_RESULT_CLASSROOM") {
            message?.let {
                viewModel.loadTodayUser(it.punchcard.id, it.classroomId)
            }
        }
    }

    private fun bindEvents() {
        // Every subscription is added through addDisposable. PUNCH_RESULT_DATA_REMOVED is also
        // posted by this fragment's own shield callback, so a successful shield removes the row
        // here as well.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "PUNCH_RESULT_DATA_CHANGED", PunchResult::class.java).subscribe {
            adapter?.addResult(it)
        })
        addDisposable(RxBusUtils.getOrCreateSubject(this, "REMOVE_PUNCH_RESULT_COMMENT", RemoveCommentEvent::class.java).subscribe {
            adapter?.removeComments(it.commentIdList)
        })
        addDisposable(RxBusUtils.getOrCreateSubject(this, "PUNCH_RESULT_DATA_REMOVED", String::class.java).subscribe {
            adapter?.removeResult(it)
        })
        addDisposable(RxBusUtils.getOrCreateSubject(this, "PUNCH_NOTIFY", String::class.java).subscribe {
            adapter?.notifyDataSetChanged()
        })
        addDisposable(RxBusUtils.getOrCreateSubject(this, "EDIT_AND_COMMENT_IMAGE_PUNCH", EditImageResult::class.java).subscribe {
            // Only a visible instance submits the images; a hidden one ignores the event.
            if (this@MemberPunchCardResultFragment.isVisible) {
                val images = it.images
                // The event's extra data must be a PunchResult and images must be present;
                // otherwise nothing is submitted.
                val targetResult = it.anotherData as? PunchResult
                if (targetResult != null && images != null) {
                    // The images are converted with ContentUtils.toImages2 and posted as a comment
                    // on that result, replying to selectedComment when one is still set.
                    commentDelegate?.submitCommentWithImages(targetResult.id, ContentUtils.toImages2(images), selectedComment?.id)
                }
            }
        })
        addDisposable(PunchCardFacade.getInstance().observeMembers().subscribe(object : ValueListener.Simple<List<User>>() {
            override fun onValue(value: List<User>?) {
                // Null or empty member lists are skipped, so they never clear the praise users
                // already shown.
                if (!value.isNullOrEmpty()) {
                    adapter?.updatePraiseUsers(value)
                }
            }
        }))
    }

    /**
     * Restarts paging with a zero cursor, the same request made on the first load.
     */
    fun reloadFirstPage() {
        loadPage(0L)
    }

    /**
     * A lastTimestamp of 0 asks for the first page; other values come from the previous response's
     * lastTimestamp. The view model decides which stream answers.
     */
    private fun loadPage(lastTimestamp: Long) {
        if (resultType == "PUNCH_CARD_RESULT_CLASSROOM") {
            viewModel.loadResults(punchCardId, lastTimestamp, message?.classroomId ?: "")
        } else {
            viewModel.loadPersonalResults(punchCardId, lastTimestamp, message?.classroomId ?: "")
        }
    }

    private fun initAdapter() {
        // Without a message no adapter is created, and every later step that needs one is skipped.
        val currentMessage = message ?: return
        fromMine = currentMessage.isFromMine
        canComment = MessagePermissions.isClassroomAdmin(currentMessage)
        // The lambda runs when a comment's images are tapped; it opens the image pager for that
        // comment.
        adapter = PunchListAdapter(fromMine) { wrapper ->
            selectedComment = wrapper.commentData.comment
            val imageList = wrapper.commentData.comment.images
            for (image in imageList) {
                // Tags each image with its owning PunchResult so the result travels with the
                // images into the pager.
                image.tag = wrapper.punchResult as Serializable
            }
            // Opens the pager at the first image.
            ImagePagerActivity.startAtWithOptions(
                requireActivity(),
                imageList,
                0,
                R.drawable.img_party_logo,
                2,
            )
        }
        recyclerView.adapter = adapter
    }

    private fun refreshList() {
        // Pull-to-refresh is switched off, so pages can only be extended by load-more.
        smartRefreshLayout.setEnableRefresh(false)
        smartRefreshLayout.setEnableLoadMore(true)
        smartRefreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // A load-more gesture requests nothing until a first response has arrived or once
                // the last page reported no more results; the footer animation is then finished
                // at once.
                resultListResponse?.takeIf { it.isHasMore }?.let {
                    loadPage(it.lastTimestamp)
                } ?: smartRefreshLayout.finishLoadMore()
            }
        })

        // The rest of the wiring needs the adapter; with no message, none of the presenters or
        // delegates below are ever created.
        val currentAdapter = adapter ?: return
        // Both branches act only when the response reports success: they show either the shield or
        // the withdraw toast and then post the removal event for that result id.
        val shieldCallback = object : BooleanResultListener {
            override fun onSuccess(resultId: String, value: BooleanResponse) {
                if (value.isSuccessful) {
                    ToastUtils.show(R.string.common_shield_success)
                    RxBusUtils.postEvent("PUNCH_RESULT_DATA_REMOVED", resultId)
                }
            }

            override fun onFailure(resultId: String, value: BooleanResponse) {
                if (value.isSuccessful) {
                    ToastUtils.show(R.string.common_withdraw_success)
                    RxBusUtils.postEvent("PUNCH_RESULT_DATA_REMOVED", resultId)
                }
            }

            override fun onRequestStart() = Unit

            override fun onRequestEnd() = Unit
        }
        // Presenter for shield, revoke, review and praise requests; its outcomes arrive through
        // shieldCallback.
        actionPresenter = PunchResultReviewPresenter(shieldCallback)
        // Comment results come back through CommentCallback, which writes straight into this
        // adapter.
        commentPresenter = PunchCommentPresenter(CommentCallback(currentAdapter))
        val punchCommentDelegate = PunchCommentDelegate(
            requireActivity(),
            punchCardId,
            object : PunchCommentDelegate.CommentSubmitListener {
                // A new top-level comment goes through postComment, and its answer arrives in
                // onCommentAdded.
                override fun onSubmitComment(resultId: String, request: PunchCommentRequest) {
                    commentPresenter?.postComment(resultId, request, message?.classroomId ?: "")
                }

                // A reply goes through postCommentList, and its answer arrives in
                // onCommentsLoaded.
                override fun onSubmitReply(resultId: String, request: PunchCommentRequest) {
                    commentPresenter?.postCommentList(resultId, request, message?.classroomId ?: "")
                }
            },
            currentAdapter,
            MessagePermissions.isClassroomAdmin(message),
        )
        commentDelegate = punchCommentDelegate
        // Maps each result action to a presenter call: revoke calls approveResult, abandon calls
        // reviewResult with the given flag and text, and praise calls updateResultStatus and then
        // redraws the list.
        val punchResultDelegate = PunchResultDelegate(requireActivity(), punchCardId, listProvider, object : PunchResultDelegate.PunchResultListener {
            override fun onShieldAndNotify(resultId: String) {
                // Opens the reason editor for this result with type 4 and the result id.
                EditReasonActivity.start(activity, 4, resultId)
            }

            override fun onRevoke(resultId: String) {
                actionPresenter?.approveResult(resultId, punchCardId)
            }

            override fun onAbandon(resultId: String, value: Boolean, updates: String) {
                actionPresenter?.reviewResult(resultId, punchCardId, value, updates)
            }

            override fun onPraise(resultId: String, value: Boolean) {
                actionPresenter?.updateResultStatus(resultId, punchCardId, value)
                currentAdapter.notifyDataSetChanged()
            }
        })
        operationDelegate = punchResultDelegate

        // Base listener handling result-item taps; only onClick is overridden, and it plays the
        // result's audio in the tapped view.
        val itemListener = object : BasePunchResultItemListener(
            punchResultDelegate,
            punchCommentDelegate,
            punchCardId,
            fromMine,
            message?.classroomId ?: "",
        ) {
            override fun onClick(view: View, position: Int, result: PunchResult) {
                audioHelper.playInView(view, result.id, result.audio.id)
            }
        }
        // Admins get highlighted items in this listener.
        itemListener.setHighlighted(MessagePermissions.isClassroomAdmin(message))
        currentAdapter.setItemClickListener(itemListener)
        currentAdapter.setActionListener(object : ItemActionListener<PunchResult> {
            override fun onItemAction(view: ActionItemView, result: PunchResult, position: Int) {
                // Only action types 1, 6 and 8 are handled, and any other type is ignored. Type 1
                // opens the comment input, 6 toggles praise, and 8 opens the punch-card comment
                // page.
                when (view.type) {
                    1 -> punchCommentDelegate.showPunchResultComment(result)
                    6 -> {
                        // togglePraise returns a result whose praise users are copied back onto
                        // this row before the whole list is redrawn.
                        result.praiseListUser = punchResultDelegate.togglePraise(view, result, view.getActionImage()).praiseListUser
                        currentAdapter.notifyDataSetChanged()
                    }
                    8 -> {
                        // The host activity is cast to BaseActivity and would throw if it is any
                        // other kind of activity.
                        FlutterRouter.openUrl(
                            this@MemberPunchCardResultFragment.getActivity() as BaseActivity,
                            CommentUrlBuilder.buildPunchCardUrl(
                                result.sender.id,
                                result.classroomId,
                                punchCardId,
                                result.id,
                            ),
                        )
                    }
                }
            }
        })
        currentAdapter.setCommentListener(PunchCommentItemListener(punchCommentDelegate, fromMine))
        currentAdapter.setMoreSpaceCallback(object : ItemClickListener<CommentMoreSpace> {
            override fun onItemClick(view: View, position: Int, data: CommentMoreSpace) {
                // Tapping the "more" space under a result's comments opens the full detail screen
                // with the same role and classroom data.
                PunchResultDetailActivity.startFull(
                    view.context,
                    data.punchResult,
                    punchCardId,
                    fromMine,
                    MessagePermissions.isClassroomAdmin(message),
                    message?.classroomId ?: "",
                )
            }
        })
        currentAdapter.setPraiseCallback(object : ItemClickListener<List<User>> {
            override fun onItemClick(view: View, position: Int, data: List<User>) {
                // Opens the list of users who praised the result, with the type
                // "TYPE_PUNCH_CARD_RESULT".
                UserPraiseListActivity.start(
                    requireActivity(),
                    data,
                    "TYPE_PUNCH_CARD_RESULT",
                )
            }
        })
    }

    private fun observeViewModels() {
        // Handles first-page responses: they always replace the rows, and they also reset
        // load-more.
        viewModel.results.observe(viewLifecycleOwner, object : androidx.lifecycle.Observer<PunchResultListResponse> {
            override fun onChanged(value: PunchResultListResponse?) {
                value?.let {
                    resultListResponse = it
                    // An empty first page clears the rows shown before and shows a message chosen
                    // by role: admins first, then classroom view, then the personal view; load-more
                    // is disabled since nothing can follow.
                    if (it.resultViews.isNullOrEmpty()) {
                        // The rows are replaced even when empty, so rows from an earlier load are
                        // removed.
                        adapter?.replaceResults(it)
                        emptyRl.visibility = View.VISIBLE
                        // The empty message depends on role: admins are checked first, then the
                        // classroom view, then the personal view.
                        emptyContentTv.text = when {
                            canComment -> resources.getString(R.string.punch_card_empty_content)
                            resultType == "PUNCH_CARD_RESULT_CLASSROOM" -> resources.getString(R.string.punch_card_member_classroom_empty_content)
                            else -> resources.getString(R.string.punch_card_member_empty_content)
                        }
                        smartRefreshLayout.setEnableLoadMore(false)
                    } else {
                        emptyRl.visibility = View.GONE
                        adapter?.replaceResults(it)
                        smartRefreshLayout.setEnableLoadMore(true)
                    }
                    // Checked after both branches. For example, a non-empty page with isHasMore
                    // false is first enabled for load-more and then disabled here.
                    if (!it.isHasMore) {
                        smartRefreshLayout.setEnableLoadMore(false)
                    }
                }
            }
        })

        // Handles later pages: each response extends the rows and becomes the cursor for the next
        // load-more.
        viewModel.moreResults.observe(viewLifecycleOwner, object : androidx.lifecycle.Observer<PunchResultListResponse> {
            override fun onChanged(value: PunchResultListResponse?) {
                value?.let {
                    resultListResponse = it
                    adapter?.appendResults(it)
                }
                // A null response counts as the end of the list.
                if (value == null || !value.isHasMore) {
                    smartRefreshLayout.setEnableLoadMore(false)
                }
                // The footer animation is always finished, whether or not a page arrived.
                smartRefreshLayout.finishLoadMore()
            }
        })

        viewModel.todayUser.observe(viewLifecycleOwner, object : androidx.lifecycle.Observer<PunchCardTodayUser> {
            override fun onChanged(value: PunchCardTodayUser?) {
                value?.let {
                    // Today's punched users replace the praise users shown in the adapter.
                    adapter?.updatePraiseUsers(it.punchedUserList)
                }
            }
        })
    }

    /**
     * Three separate checks follow. The first matches request code 100; the other two match result
     * codes 102 and 1001, and both need KEY_IS_FROM_COMMENT to be true.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            // Formatting with "%s" turns a missing extra into the text "null" rather than a null
            // value.
            val reason = String.format("%s", data.getStringExtra("REASON_CONTENT"))
            val resultId = data.getStringExtra("resultId")
            // Approves the review with the returned reason; a missing resultId extra throws here.
            actionPresenter?.reviewResult(resultId!!, punchCardId, true, reason)
        }
        if (resultCode == 102 && data != null && data.getBooleanExtra("KEY_IS_FROM_COMMENT", false)) {
            // Images picked from the album are handed to the comment input as the images selected
            // for it.
            val images = data.getSerializableExtra("KEY_IMAGE_LIST") as ArrayList<AlbumImage>
            commentDelegate?.setSelectedImages(images)
        }
        if (resultCode == 1001 && data != null && data.getBooleanExtra("KEY_IS_FROM_COMMENT", false)) {
            // Same as above, but the list is read from the "albumlist" extra.
            val images = data.getSerializableExtra("albumlist") as ArrayList<AlbumImage>
            commentDelegate?.setSelectedImages(images)
        }
    }

    override fun onDestroyView() {
        // Teardown runs before super: the view model is cleared, the local and comment audio are
        // stopped, and the AudioPlayerManager instance is destroyed.
        viewModel.clear()
        audioHelper.stop()
        commentDelegate?.stopAudio()
        AudioPlayerManager.getInstance().destroy()
        super.onDestroyView()
    }

    /**
     * An inner class, so it reads the fragment's current adapter on each call rather than keeping
     * a copy.
     */
    inner class AdapterListProvider : PunchResultListSource {
        override fun getPunchResultList(): List<PunchResult> {
            return adapter?.punchResults ?: ArrayList()
        }
    }

    /**
     * A nested class with no fragment reference; it keeps only the adapter it was built with.
     */
    private class CommentCallback(private val adapter: PunchListAdapter) : CommentActionListener {
        override fun onCommentStart() = Unit

        override fun onCommentsLoaded(resultId: String, commentDatas: List<CommentData>) {
            // A reply response carries a list of comments that are added together under the result
            // id.
            adapter.addComments(resultId, commentDatas)
            ToastUtils.show(R.string.common_comment_success)
        }

        override fun onCommentAdded(resultId: String, commentData: CommentData) {
            // A single new comment is added under its result id, followed by the same success
            // toast.
            adapter.addComment(resultId, commentData)
            ToastUtils.show(R.string.common_comment_success)
        }
    }
}
