/*
 * Shows a single punch result with its comments in one list. onViewCreated reads the arguments
 * written by newInstance, builds the adapter, delegates and presenters, and opens the event-bus
 * subscriptions; only then does PunchResultPresenter load the result, which comes back through
 * ResultListener2 and is bound into the adapter. Comments and replies flow from
 * PunchCommentDelegate to PunchCommentPresenter, whose callbacks update the adapter and post the
 * changed result on PUNCH_RESULT_DATA_CHANGED, a topic this fragment also handles. Review actions
 * flow from PunchResultDelegate to PunchResultReviewPresenter, and a successful response removes
 * the result and posts PUNCH_RESULT_DATA_REMOVED. Setup order matters because PunchCommentDelegate
 * takes the adapter as its PunchResultSource, and the item listeners need both delegates.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.rx.RxBusUtils
import com.common.module.view.ToastHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.ixravel.commons.StringUtils
import com.ixravel.core.function.Consumer
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.PunchCardFacade
import com.ixravel.logic.http.request.PunchCommentRequest
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.punch.CommentData
import com.ixravel.logic.model.punch.PunchResult
import com.ixravel.logic.model.punch.PunchResultComment
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.growth.activity.EditReasonActivity
import org.ixnozo.blackboard.android.features.message.punchcard.adapter.PunchCardAdapter4
import org.ixnozo.blackboard.android.features.message.punchcard.compose.PunchCommentPresenter
import org.ixnozo.blackboard.android.features.message.punchcard.compose.PunchResultPresenter
import org.ixnozo.blackboard.android.features.message.punchcard.compose.PunchResultReviewPresenter
import org.ixnozo.blackboard.android.features.message.punchcard.delegate.PunchCommentDelegate
import org.ixnozo.blackboard.android.features.message.punchcard.delegate.PunchResultDelegate
import org.ixnozo.blackboard.android.features.message.punchcard.listener.BooleanResultListener
import org.ixnozo.blackboard.android.features.message.punchcard.listener.CommentActionListener
import org.ixnozo.blackboard.android.features.message.punchcard.listener.PunchResultCallback
import org.ixnozo.blackboard.android.features.message.punchcard.listener.PunchResultListSource
import org.ixnozo.blackboard.android.features.message.punchcard.listener.PunchResultSource
import org.ixnozo.blackboard.android.features.message.punchcard.listener2.PunchCommentItemListener
import org.ixnozo.blackboard.android.model.EditImageResult
import org.ixnozo.blackboard.android.model.RemoveCommentEvent
import org.ixnozo.blackboard.android.mvp.BasePresenter
import org.ixnozo.blackboard.android.mvp.MvpFragment
import org.ixnozo.blackboard.android.support.album.model.AlbumImage
import org.ixnozo.blackboard.android.support.audio.AudioPlayerManager
import org.ixnozo.blackboard.android.support.audio.helper.AudioPlayHelper
import org.ixnozo.blackboard.android.support.flutter.CommentUrlBuilder
import org.ixnozo.blackboard.android.support.flutter.FlutterRouter
import org.ixnozo.blackboard.android.support.media.activity.ImagePagerActivity
import org.ixnozo.blackboard.android.ui.widget.TitleView
import org.ixnozo.blackboard.android.utils.ContentUtils

class PunchResultDetailFragment : MvpFragment() {

    /**
     * This is assigned in setupActions after the comment delegate's submit listener is created,
     * which is fine because that listener reads it only when a submit happens.
     */
    private lateinit var punchCommentPresenter: PunchCommentPresenter
    /**
     * This stays null when onViewCreated exits early, which is why the event handlers and
     * onDestroyView reach it with ?. and only setupActions uses !!.
     */
    private var punchCommentDelegate: PunchCommentDelegate? = null
    private lateinit var punchResultReviewPresenter: PunchResultReviewPresenter
    private lateinit var punchResultDelegate: PunchResultDelegate
    private lateinit var adapter: PunchCardAdapter4
    /**
     * Only its id is used for loading; ResultListener2 later overwrites its commentList with the
     * loaded comments.
     */
    private var punchResult: PunchResult? = null
    private var isCreator: Boolean = false
    private var isClassroomTeacher: Boolean = false
    private lateinit var punchCardId: String
    private lateinit var classroomId: String
    /**
     * Holds the comment whose images were opened in the pager, and is passed as the reply target
     * when edited images arrive; onResume resets it to null.
     */
    private var selectedComment: PunchResultComment? = null
    /**
     * Property initializers run in declaration order, so resultListener must come before
     * resultPresenter, or the presenter would be built with a null listener.
     */
    private val resultListener = ResultListener2()
    private var resultPresenter = PunchResultPresenter(resultListener)
    /**
     * Reads adapter.punchResults on every call, so it can be built before the lateinit adapter is
     * assigned.
     */
    private val dataSource = DataSource2()

    override fun createPresenter(): BasePresenter<*> = resultPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_punch_personal_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments fall back to empty ids and false flags; only a missing or
        // non-PunchResult "result" aborts.
        punchResult = arguments?.getSerializable("result") as? PunchResult
        punchCardId = arguments?.getString("PUNCH_CARD_ID") ?: ""
        isCreator = arguments?.getBoolean("isCreator") ?: false
        isClassroomTeacher = arguments?.getBoolean("IS_CLASSROOM_TEACHER") ?: false
        classroomId = arguments?.getString("CLASS_ID") ?: ""
        // The early return leaves the adapter and the presenters unassigned; onDestroyView touches
        // only audioPlayHelper and the nullable delegate, so it still runs on this path.
        if (punchResult == null) {
            ToastHelper.ToastUtils.show(R.string.param_error)
            hostActivity.finish()
            return
        }
        // The adapter has to exist before setupActions and observeEvents use it, and the load
        // comes last so its callback finds everything wired.
        setupRecyclerView()
        setupActions()
        observeEvents()
        resultPresenter.loadResult(punchResult?.id ?: "", punchCardId, classroomId)
    }

    private fun setupRecyclerView() {
        var title_view = requireView().findViewById<TitleView>(R.id.titleView)
        title_view.setTitleText(R.string.punch_result)

        adapter = PunchCardAdapter4(isCreator) { item ->
            selectedComment = item.commentData.comment
            // Each image is tagged with its owning punch result, and the pager then opens at the
            // first image.
            item.commentData.comment.images.forEach { it.tag = item.punchResult }
            ImagePagerActivity.startAtWithOptions(
                hostActivity,
                item.commentData.comment.images,
                0,
                R.drawable.img_party_logo,
                2
            )
        }
        requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(hostActivity)
        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = adapter
    }

    private fun setupActions() {
        var title_view = requireView().findViewById<TitleView>(R.id.titleView)
        title_view.showBackBtn().setBackBtnOnClick(object : Consumer<View> {
            override fun accept(view: View) {
                hostActivity.finish()
            }
        })

        // Refresh and load-more are switched off because the whole result is loaded once by
        // resultPresenter.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)

        // A top-level comment goes to postComment and a reply goes to postCommentList. Both pass
        // the classroom id, and the adapter serves as the delegate's result source.
        punchCommentDelegate = PunchCommentDelegate(hostActivity, punchCardId, object : PunchCommentDelegate.CommentSubmitListener {
            override fun onSubmitComment(id: String, request: PunchCommentRequest) {
                punchCommentPresenter.postComment(id, request, classroomId)
            }

            override fun onSubmitReply(id: String, request: PunchCommentRequest) {
                punchCommentPresenter.postCommentList(id, request, classroomId)
            }

        }, adapter as PunchResultSource, isClassroomTeacher)

        punchCommentPresenter = PunchCommentPresenter(object : CommentActionListener {
            override fun onCommentStart() {

            }

            // After adding the comment, the loop finds the first PunchResult in adapter.items with
            // the same id and broadcasts it. This fragment's own PUNCH_RESULT_DATA_CHANGED handler
            // receives that broadcast too.
            override fun onCommentAdded(id: String, commentData: CommentData) {
                adapter.addComment(id, commentData)
                ToastHelper.ToastUtils.show(R.string.common_comment_success)
                for (index in 0 until adapter.items.size) {
                    val obj = adapter.items[index]
                    if (obj is PunchResult && StringUtils.equalsNullSafe(obj.id, id)) {
                        RxBusUtils.postEvent("PUNCH_RESULT_DATA_CHANGED", obj)
                        break
                    }
                }
            }

            // This works like onCommentAdded, but appends a whole list of comments for the result
            // id.
            override fun onCommentsLoaded(id: String, commentData: List<CommentData>) {
                adapter.addComments(id, commentData)
                ToastHelper.ToastUtils.show(R.string.common_comment_success)
                for (index in 0 until adapter.items.size) {
                    val obj = adapter.items[index]
                    if (obj is PunchResult && StringUtils.equalsNullSafe(obj.id, id)) {
                        RxBusUtils.postEvent("PUNCH_RESULT_DATA_CHANGED", obj)
                        break
                    }
                }
            }

        })

        punchResultReviewPresenter = PunchResultReviewPresenter(object : BooleanResultListener {
            override fun onRequestStart() {

            }

            override fun onRequestEnd() {

            }

            // Nothing happens unless the response reports success. The PUNCH_RESULT_DATA_REMOVED
            // post also reaches this fragment's own subscriber, which calls removeResult again
            // with the same id.
            override fun onSuccess(id: String, t: BooleanResponse) {
                if (t.isSuccessful) {
                    adapter.removeResult(id)
                    ToastHelper.ToastUtils.show(R.string.common_shield_success)
                    RxBusUtils.postEvent("PUNCH_RESULT_DATA_REMOVED", id)
                }
            }

            override fun onFailure(id: String, t: BooleanResponse) {
                if (t.isSuccessful) {
                    adapter.removeResult(id)
                    ToastHelper.ToastUtils.show(R.string.common_withdraw_success)
                    RxBusUtils.postEvent("PUNCH_RESULT_DATA_REMOVED", id)
                }
            }

        })

        // The delegate gets dataSource, so it always sees the adapter's current result list.
        punchResultDelegate = PunchResultDelegate(hostActivity, punchCardId, dataSource, object : PunchResultDelegate.PunchResultListener {
            override fun onShieldAndNotify(punchResultId: String) {
                EditReasonActivity.start(this@PunchResultDetailFragment, 4, punchResultId)
            }

            override fun onRevoke(id: String) {
                punchResultReviewPresenter.approveResult(id, punchCardId)
            }

            override fun onAbandon(id: String, agreed: Boolean, reviewComment: String) {
                punchResultReviewPresenter.reviewResult(id, punchCardId, agreed, reviewComment)
            }

            // The list is redrawn right away, without waiting for the status request to finish.
            override fun onPraise(id: String, agreed: Boolean) {
                punchResultReviewPresenter.updateResultStatus(id, punchCardId, agreed)
                adapter.notifyDataSetChanged()
            }

        })

        // The !! calls hold because punchCommentDelegate was assigned earlier in this method.
        // Teachers of the classroom get highlighted items.
        adapter.itemListener = PunchResultAudioItem(punchResultDelegate, punchCommentDelegate!!, punchCardId, isCreator, classroomId, this, punchCommentDelegate!!).apply {
            setHighlighted(isClassroomTeacher)
        }
        adapter.headerListener = PunchCommentItemListener(punchCommentDelegate!!, isCreator)
        // Action types: 1 = comment, 6 = praise, 8 = open the comment page
        adapter.setActionHandler { itemView, item, position ->
            when (itemView.type) {
                1 -> punchCommentDelegate!!.showPunchResultComment(item)
                6 -> {
                    // Only the praiseListUser returned by togglePraise is copied onto the item,
                    // and then the whole list is redrawn.
                    item.praiseListUser = punchResultDelegate.togglePraise(itemView, item, itemView.getActionImage()).praiseListUser
                    adapter.notifyDataSetChanged()
                }
                // The cast throws if the host activity is not a BaseActivity.
                8 -> FlutterRouter.openUrl(
                        activity as BaseActivity,
                        CommentUrlBuilder.buildPunchCardUrl(item.sender.id, classroomId, punchCardId, item.id))
            }
        }

    }

    /**
     * Every subscription goes through addDisposable and is keyed to this fragment.
     */
    private fun observeEvents() {

        // The string payload is ignored; any notice simply redraws the list.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "PUNCH_NOTIFY", String::class.java)
                .subscribe { adapter.notifyDataSetChanged() })
        addDisposable(RxBusUtils.getOrCreateSubject(this, "EDIT_AND_COMMENT_IMAGE_PUNCH_DETAIL", EditImageResult::class.java).subscribe { event ->
            if (isVisible) {
                val images = event.images
                val punchResult = event.anotherData as? PunchResult
                if (punchResult != null && images != null) {
                    punchCommentDelegate?.submitCommentWithImages(punchResult.id, ContentUtils.toImages2(images), selectedComment?.id)
                }
            }
        })
        // Entries with a matching id are replaced by index, and then addResult is called. For
        // example, with [A, B] and an updated B', the list becomes [A, B'] before addResult(B').
        // Setting by index keeps the size the same, so changing the list during forEachIndexed
        // does not throw.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "PUNCH_RESULT_DATA_CHANGED", PunchResult::class.java).subscribe {
            adapter.apply {
                this.punchResults.forEachIndexed { index, punchResult ->
                    if (punchResult.id == it.id) {
                        this.punchResults[index] = it
                    }
                }
                this.addResult(it)
            }
        })
        addDisposable(RxBusUtils.getOrCreateSubject(this, "REMOVE_PUNCH_RESULT_COMMENT", RemoveCommentEvent::class.java).subscribe {
            adapter.removeComments(it.commentIdList)
        })
        addDisposable(RxBusUtils.getOrCreateSubject(this, "PUNCH_RESULT_DATA_REMOVED", String::class.java).subscribe { adapter.removeResult(it) })

        // Results pushed by PunchCardFacade are added to the adapter; null values are skipped.
        addDisposable(PunchCardFacade.getInstance().observeResult().observe(object : ValueListener.ValueListenerBase<PunchResult>() {
            override fun onValue(t: PunchResult?) {
                t?.let { adapter.addResult(it) }
            }
        }))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // With request code 100 and RESULT_OK, the result is reviewed with agreed set to true. A
        // missing reason becomes an empty string.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            val reviewComment = data.getStringExtra("REASON_CONTENT") ?: ""
            val resultId = data.getStringExtra("resultId")
            punchResultReviewPresenter.reviewResult(resultId, punchCardId, true, reviewComment)
        }

        // Result codes 102 and 1001 both return album images, under different extra keys. These
        // codes are checked whatever the request code was, and the images are used only when
        // KEY_IS_FROM_COMMENT is true. A missing or mistyped list reaches setSelectedImages as
        // null.
        if (resultCode == 102 && data != null) {
            if (data.getBooleanExtra("KEY_IS_FROM_COMMENT", false)) {
                val photos = data.getSerializableExtra("KEY_IMAGE_LIST") as? ArrayList<AlbumImage>
                punchCommentDelegate?.setSelectedImages(photos)
            }
        }

        if (resultCode == 1001 && data != null) {
            if (data.getBooleanExtra("KEY_IS_FROM_COMMENT", false)) {
                val photos = data.getSerializableExtra("albumlist") as? ArrayList<AlbumImage>
                punchCommentDelegate?.setSelectedImages(photos)
            }
        }
    }

    /**
     * This helper is shared by every PunchResultAudioItem row through the fragment reference.
     */
    val audioPlayHelper = AudioPlayHelper()

    /**
     * The loaded comments are copied onto the argument result, and then the freshly loaded result
     * is bound.
     */
    inner class ResultListener2 : PunchResultCallback {
        override fun onPunchResult(result: PunchResult) {
            punchResult?.let {
                it.commentList = result.commentList
            }
            adapter.bindResult(result)
        }
    }

    inner class DataSource2 : PunchResultListSource {
        override fun getPunchResultList(): MutableList<PunchResult> = adapter.punchResults
    }

    /**
     * Clears the reply target each time the fragment comes back to the foreground.
     */
    override fun onResume() {
        super.onResume()
        selectedComment = null
    }

    /**
     * Stops the row audio and the comment delegate's audio, then destroys the AudioPlayerManager
     * singleton, all before the view is torn down.
     */
    override fun onDestroyView() {
        audioPlayHelper.stop()
        punchCommentDelegate?.stopAudio()
        AudioPlayerManager.getInstance().destroy()
        super.onDestroyView()
    }

    companion object {
        /**
         * The bundle keys here must match the ones read in onViewCreated.
         */
        fun newInstance(punchResult: PunchResult, punchCardId: String, isCreator: Boolean, isClassroomTeacher: Boolean, classroomId: String): PunchResultDetailFragment {
            val args = Bundle().apply {
                putSerializable("result", punchResult)
                putString("PUNCH_CARD_ID", punchCardId)
                putBoolean("isCreator", isCreator)
                putBoolean("IS_CLASSROOM_TEACHER", isClassroomTeacher)
                putString("CLASS_ID", classroomId)
            }

            return PunchResultDetailFragment().apply {
                arguments = args
            }
        }
    }
}
