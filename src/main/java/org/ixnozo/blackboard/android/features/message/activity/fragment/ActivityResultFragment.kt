/*
 * Lists the result records of one class activity for a host page. onCreate reads the request, mode
 * and message from the arguments and builds the adapter. onViewCreated wires the recycler view,
 * the blank view, a GrowthRecordDelegate for row gestures and the presenter observers, then loads
 * the first page. The first page replaces the list and reports its counts to the host, a later
 * page is appended, and a result sent elsewhere is pushed on top through the bus. The request
 * carries the paging cursor between loads.
 */
package org.ixnozo.blackboard.android.features.message.activity.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.common.module.facade.base.ui.BaseFragment
import com.common.module.rx.RxBusUtils
import com.ixravel.logic.http.request.growth.GrowthGetListRequest
import com.ixravel.logic.http.response.growth.GrowthHistoryResponse
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.growth.GrowthRecord
import com.ixravel.logic.model.growth.GrowthRecordComment
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.growth.adapter.GrowthRecordAdapter
import org.ixnozo.blackboard.android.features.growth.callback.GrowthCommentCallback
import org.ixnozo.blackboard.android.features.growth.callback.OnMessageActionListener
import org.ixnozo.blackboard.android.features.growth.delegate.GrowthRecordDelegate
import org.ixnozo.blackboard.android.features.growth.mvp.presenter.GrowthHistoryPresenter2
import org.ixnozo.blackboard.android.features.growth.mvp.presenter.GrowthInteractionPresenter
import org.ixnozo.blackboard.android.features.message.survey.widget.BlankFillView
import org.ixnozo.blackboard.android.support.album.model.AlbumImage
import org.ixnozo.blackboard.android.support.media.activity.ImagePagerActivity

/**
 * Result list of one class activity, shown inside the activity detail page. The host's refresh
 * layout drives reload(); the counts of each first page go back through the news/result listener.
 */
class ActivityResultFragment : BaseFragment() {

    /**
     * Called from the blank view's button, which shows only when the list is empty.
     */
    interface OnParticipateListener {
        fun onParticipate()
    }

    /**
     * onRefreshFinished comes after every first-page response, even a null one, and after any load
     * error, so the host can end its refresh. onNewsNumChanged carries the activityMsgNum and
     * activityResultNum of each non-null first page.
     */
    interface OnNewsNumAndResultNumListener {
        fun onRefreshFinished()
        fun onNewsNumChanged(newNum: Int, resultNum: Int)
    }

    private lateinit var request: GrowthGetListRequest
    private lateinit var message: Message
    private var readOnly = false
    private var participateListener: OnParticipateListener? = null
    private var numListener: OnNewsNumAndResultNumListener? = null

    /**
     * The rows on screen. The adapter is always given this whole list, so every change is made
     * here first.
     */
    private val records = ArrayList<GrowthRecord>()
    private val actionPresenter = GrowthInteractionPresenter()
    private val listPresenter = GrowthHistoryPresenter2(null)
    private lateinit var adapter: GrowthRecordAdapter
    private var delegate: GrowthRecordDelegate? = null
    private var blankView: BlankFillView? = null

    // Not the delegate's preview mode: that hands 评论 to an input bar of the host's own (the record's detail page has
    // one), and the activity's page has none, so its records open the delegate's comment box.
    fun setReadOnly(readOnly: Boolean) {
        this.readOnly = readOnly
    }

    fun setOnParticipateListener(listener: OnParticipateListener) {
        participateListener = listener
    }

    fun setOnNewsNumAndResultNumListener(listener: OnNewsNumAndResultNumListener) {
        numListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments are required and come from newInstance; a fragment made any other way
        // throws here.
        request = arguments!!.getSerializable(KEY_REQUEST) as GrowthGetListRequest
        message = arguments!!.getSerializable(KEY_MESSAGE) as Message
        // The mode travels beside the request and is set on it here, before any load.
        request.setModel(arguments!!.getSerializable(KEY_MODE) as GrowthGetListRequest.RequestMode)
        // On an image tap, each image of the comment is tagged with its record before the pager
        // opens at the first image.
        adapter = GrowthRecordAdapter({ holder ->
            val images = holder.comment.images
            images.forEach { it.tag = holder.record }
            ImagePagerActivity.startAtWithOptions(requireActivity(), images, 0, R.drawable.img_party_logo, 2)
        }, "DATA_WITHOUT_EVALUATION")
        // A result sent from the participate page goes on top without reloading.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "SEND_ACTIVITY_RESULT_SUCCESS", GrowthRecord::class.java)
            .subscribe(object : io.reactivex.functions.Consumer<GrowthRecord> {
                override fun accept(t: GrowthRecord) {
                    // Added at the head so the newest result shows first; false is passed for more
                    // pages.
                    records.add(0, t)
                    showRecords(false)
                }
            }))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.frag_activity_result, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.rv_list)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
        blankView = view.findViewById(R.id.blank_view)
        blankView?.setContentText(R.string.no_recode_notice_text)?.setButtonText(getString(R.string.msg_go_to_participate))
        blankView?.setBlankFillViewClickListener { participateListener?.onParticipate() }

        // Kept in delegate so that onActivityResult can hand it picked images. Until the view
        // exists it is null, and such results are dropped.
        val d = GrowthRecordDelegate(requireActivity(), adapter, actionPresenter)
        d.setCanComment(true)
        d.setMessage(message)
        d.setActivityId(request.activityId)
        // A comment or a rating sent from the record's box goes on its row at once, as on the growth search page.
        d.setCommentListener(object : GrowthCommentCallback {
            override fun onCommentAdded(comment: GrowthRecordComment) = d.onCommentAdded(comment)
            override fun onCommentsLoaded(commentList: List<GrowthRecordComment>) {}
        })
        delegate = d
        adapter.setRecordListener(RecordActions(d))

        // The observers are bound to the view's lifecycle, so results that arrive after the view
        // is destroyed are not applied.
        listPresenter.refreshResult.observe(viewLifecycleOwner, Observer { onFirstPage(it) })
        listPresenter.loadMoreResult.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                // A later page is appended to the rows already shown; a null one is ignored.
                records.addAll(it.records)
                adapter.updateRecords(records, it.isHasMore)
            }
        })
        listPresenter.error.observe(viewLifecycleOwner, Observer { numListener?.onRefreshFinished() })
        // Outcomes of likes, comments and replies go back to the delegate; null outcomes are
        // skipped.
        actionPresenter.praiseResult.observe(viewLifecycleOwner, Observer { if (it != null) d.onLikeSuccess(it) })
        actionPresenter.commentResult.observe(viewLifecycleOwner, Observer { if (it != null) d.onCommentAdded(it) })
        actionPresenter.replyResult.observe(viewLifecycleOwner, Observer { if (it != null) d.onCommentSubmitted(it) })
        // The first page loads as soon as the view is ready.
        reload()
    }

    /** Loads the first page again; the host calls this from its pull-to-refresh. */
    fun reload() {
        // Both cursors go back to 0 so the request asks for the first page again. onFirstPage then
        // stores the response's lastTimestamp for the page after it.
        request.setCreateTime(0L)
        request.setLastTimestamp(0L)
        load(true)
    }

    private fun load(refresh: Boolean) {
        // The request itself chooses between the two presenter calls; both get the same request
        // and refresh flag.
        if (request.isNeedMergeApi) {
            listPresenter.fetchHistory(request, refresh)
        } else {
            listPresenter.fetchPagedHistory(request, refresh)
        }
    }

    private fun onFirstPage(response: GrowthHistoryResponse?) {
        numListener?.onRefreshFinished()
        // The host's refresh ends even when nothing came back, and the old rows stay on screen.
        if (response == null) {
            return
        }
        records.clear()
        records.addAll(response.records)
        // Stores the page's lastTimestamp on the request for the following load.
        request.setLastTimestamp(response.lastTimestamp)
        showRecords(response.isHasMore)
        numListener?.onNewsNumChanged(response.activityMsgNum, response.activityResultNum)
    }

    private fun showRecords(hasMore: Boolean) {
        adapter.updateRecords(records, hasMore)
        // The blank view, with its participate button, shows exactly when there are no rows.
        blankView?.visibility = if (records.isEmpty()) View.VISIBLE else View.GONE
    }

    /** Lights up every result of the activity at once, then shows the new praise state. */
    fun quickLightUp(messageId: String) {
        actionPresenter.markActivityRead(messageId)
        reload()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Images picked for a comment come back under one of two keys, by result code.
        if (data != null && data.getBooleanExtra("KEY_IS_FROM_COMMENT", false)) {
            // Only results flagged as coming from a comment are read. Result code 102 reads
            // KEY_IMAGE_LIST, 1001 reads albumlist, and any other code leaves the delegate
            // untouched.
            val key = when (resultCode) {
                102 -> "KEY_IMAGE_LIST"
                1001 -> "albumlist"
                else -> return
            }
            @Suppress("UNCHECKED_CAST")
            delegate?.setSelectedImages(data.getSerializableExtra(key) as List<AlbumImage>?)
        }
    }

    /**
     * Forwards each row gesture with its record to the delegate; only onVideoClick also passes the
     * row position.
     */
    private class RecordActions(private val d: GrowthRecordDelegate) : OnMessageActionListener<GrowthRecord> {
        override fun onMessageClick(view: View, position: Int, t: GrowthRecord, message: Message?) = d.openRecordWithMessage(t, message)
        override fun onImageClick(view: View, position: Int, t: GrowthRecord) = d.playRecordVoice(view, t)
        override fun onVideoClick(view: View, position: Int, t: GrowthRecord) = d.playRecordAudio(view, position, t)
        override fun onAudioPlay(view: View, position: Int, t: GrowthRecord) = d.openRecord(t)
        override fun onReplyClick(view: View, position: Int, t: GrowthRecord) = d.playVideo(t)
        override fun onShareClick(view: View, position: Int, t: GrowthRecord) = d.shareRecord(t)
        override fun onDeleteClick(view: View, position: Int, t: GrowthRecord) = d.showPraiseList(view, t)
        override fun onReportClick(view: View, position: Int, t: GrowthRecord) = d.onActionClicked(view, t)
        override fun onLongClick(view: View, position: Int, t: GrowthRecord) = d.showCopyMenu(view, t)
        override fun onAvatarClick(view: View, position: Int, t: GrowthRecord) = d.rateRecord(view, t)
        override fun onContentClick(view: View, position: Int, t: GrowthRecord) = d.showRecordReplyDialog(view, t)
        override fun onRetryClick(view: View, position: Int, t: GrowthRecord) = d.openCreatorProfile(t)
        override fun onResendClick(view: View, position: Int, t: GrowthRecord) = d.togglePraise(view, t)
    }

    companion object {
        private const val KEY_REQUEST = "KEY_REQUEST"
        private const val KEY_MODE = "KEY_MODE"
        private const val KEY_MESSAGE = "KEY_MESSAGE"

        /**
         * Stores all three as Serializable arguments, which onCreate reads back.
         */
        fun newInstance(request: GrowthGetListRequest, mode: GrowthGetListRequest.RequestMode, message: Message): ActivityResultFragment {
            val fragment = ActivityResultFragment()
            fragment.arguments = Bundle().apply {
                putSerializable(KEY_REQUEST, request)
                putSerializable(KEY_MODE, mode)
                putSerializable(KEY_MESSAGE, message)
            }
            return fragment
        }
    }
}
