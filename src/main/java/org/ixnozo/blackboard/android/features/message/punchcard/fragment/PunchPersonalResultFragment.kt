/*
 * Shows one member's punch results for a task as a paged list, with comments, images, audio and
 * review actions. Arguments from Factory.newInstance are read in onViewCreated. After that,
 * initData builds the adapter and initListeners wires the refresh layout, delegates and presenters
 * to it, so the order of these calls matters. PunchResultListPresenter fetches pages by timestamp
 * and reports to ResultListUpdater, which fills or empties the list, while comment and review
 * presenters report through CommentSubmitCallback and ResultActionCallback. RxBus events,
 * including the removal event that ResultActionCallback posts, keep the adapter in step, and
 * onActivityResult feeds back reasons and picked images.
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
import androidx.recyclerview.widget.RecyclerView

import com.common.module.rx.RxBusUtils
import com.common.module.skin.SkinResources
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.ixravel.core.function.Consumer
import com.ixravel.logic.http.request.PunchCommentRequest
import com.ixravel.logic.model.Image
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import org.ixnozo.blackboard.android.support.album.model.AlbumImage
import com.ixravel.logic.model.punch.PunchResult
import com.ixravel.logic.model.punch.PunchResultComment
import com.ixravel.logic.model.punch.PunchResultListResponse
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.growth.activity.EditReasonActivity
import org.ixnozo.blackboard.android.features.message.punchcard.adapter.PunchResultAdapter
import org.ixnozo.blackboard.android.features.message.punchcard.compose.PunchCommentPresenter
import org.ixnozo.blackboard.android.features.message.punchcard.compose.PunchResultListPresenter
import org.ixnozo.blackboard.android.features.message.punchcard.compose.PunchResultReviewPresenter
import org.ixnozo.blackboard.android.features.message.punchcard.delegate.PunchCommentDelegate
import org.ixnozo.blackboard.android.features.message.punchcard.delegate.PunchResultDelegate
import org.ixnozo.blackboard.android.features.message.punchcard.listener.PunchResultListLoadListener
import org.ixnozo.blackboard.android.features.message.punchcard.listener.PunchResultListSource
import org.ixnozo.blackboard.android.features.message.punchcard.listener2.PunchCommentItemListener
import org.ixnozo.blackboard.android.features.message.punchcard.listener2.BasePunchResultItemListener
import org.ixnozo.blackboard.android.model.EditImageResult
import org.ixnozo.blackboard.android.model.RemoveCommentEvent
import org.ixnozo.blackboard.android.mvp.BasePresenter
import org.ixnozo.blackboard.android.mvp.MvpFragment
import org.ixnozo.blackboard.android.support.audio.helper.AudioPlayHelper
import org.ixnozo.blackboard.android.support.media.activity.ImagePagerActivity
import org.ixnozo.blackboard.android.ui.widget.TitleView
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.NetworkUtils

/**
 * 个人打卡成果
 */
class PunchPersonalResultFragment : MvpFragment() {
    /**
     * Assigned in onViewCreated from the arguments bundle, before any listener is wired; a missing
     * key becomes an empty string.
     */
    private lateinit var uid: String
    private lateinit var punchCardId: String
    private lateinit var taskId: String
    private var punchTitle: String? = null
    /**
     * Both flags default to false when the argument is absent; isCreator shapes the adapter and
     * item listeners, and isTeacher shapes the empty text, highlighting and detail view.
     */
    private var isCreator = false
    private var isTeacher = false
    private lateinit var classroomId: String
    /**
     * Created in initData; kept nullable so event handlers and list callbacks can skip their work
     * with ?. when no adapter exists.
     */
    private var adapter: PunchResultAdapter? = null
    /**
     * Built in initListeners rather than at construction, because the comment presenter's callback
     * writes into the adapter made in initData.
     */
    private lateinit var punchCommentPresenter: PunchCommentPresenter
    private lateinit var punchResultPresenter: PunchResultReviewPresenter
    private var commentDelegate: PunchCommentDelegate? = null
    private lateinit var punchResultDelegate: PunchResultDelegate
    /**
     * Last page received, whether first or later; its lastTimestamp is the cursor for the next
     * load-more request, and null means no page has arrived yet.
     */
    private var resultList: PunchResultListResponse? = null

    // 当前查看图片所属的评论
    private var comment: PunchResultComment? = null

    override fun createPresenter(): BasePresenter<*> {
        return listPresenter
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        group: ViewGroup?,
        bundle: Bundle?
    ): View? {
        return inflater.inflate(R.layout.frag_punch_personal_result, group, false)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // These keys must match those written by Factory.newInstance; each falls back to an empty
        // string or false when arguments are missing.
        val args = arguments
        uid = args?.getString("UID") ?: ""
        punchCardId = args?.getString("PUNCH_CARD_ID") ?: ""
        taskId = args?.getString("TASK_ID") ?: ""
        punchTitle = args?.getString("PUNCH_TITLE") ?: ""
        isCreator = args?.getBoolean("IS_CREATOR") ?: false
        isTeacher = args?.getBoolean("IS_TEACHER") ?: false
        classroomId = args?.getString("CLASS_ID") ?: ""
        // initData must come first: initListeners returns at once when adapter is null, so
        // reversing the calls would leave the list unwired.
        initData()
        initListeners()
        registerEvents()
        // When online, the first page is requested with timestamp 0L; when offline, no request is
        // made and the empty panel shows a no-network image and message instead.
        if (NetworkUtils.isNetworkAvailable(requireActivity())) {
            listPresenter.loadTaskResults(uid, taskId, 0L, classroomId)
        } else {
            requireView().findViewById<View>(R.id.emptyRl).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.emptyContentTv)
                .setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    SkinResources.getInstance().getDrawable2(R.drawable.img_120px_no_network),
                    null,
                    null
                )
            (requireView().findViewById<View>(R.id.emptyContentTv) as TextView).text =
                resources.getString(R.string.network_error_content)
        }
    }

    private fun initData() {
        (requireView().findViewById<View>(R.id.titleView) as TitleView).setTitleText(R.string.punch_personal_detail_result_title)
        // Tapping a comment's images remembers that comment and tags each image with its
        // PunchResult, then opens the pager at index 0. The EDIT_AND_COMMENT_IMAGE_PUNCH handler
        // later uses the remembered comment's id and expects a PunchResult as the edit result's
        // extra data.
        adapter = PunchResultAdapter(isCreator) { bean ->
            comment = bean.commentData.comment
            val images = bean.commentData.comment.images
            for (image in images) {
                image.tag = bean.punchResult
            }
            ImagePagerActivity.startAtWithOptions(
                requireActivity(),
                images,
                0,
                R.drawable.img_party_logo,
                2
            )
        }
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rv_list)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter
    }

    private fun initListeners() {
        // Returns without wiring anything when initData made no adapter; the local val also lets
        // the lambdas below use the adapter without null checks.
        val adapter: PunchResultAdapter = this.adapter ?: return
        (requireView().findViewById<View>(R.id.titleView) as TitleView).showBackBtn()
            .setBackBtnOnClick(object : Consumer<View> {
                override fun accept(view: View) {
                    requireActivity().finish()
                }
            })
        val smartRefreshLayout =
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        smartRefreshLayout.setEnableRefresh(true)
        smartRefreshLayout.setEnableLoadMore(true)
        // Pull-to-refresh turns load-more back on, since an earlier last page may have switched it
        // off, and restarts from timestamp 0L.
        smartRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refreshLayout.setEnableLoadMore(true)
                listPresenter.loadTaskResults(uid, taskId, 0L, classroomId)
            }
        })
        smartRefreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Paging needs the cursor of a received page; before the first response arrives
                // there is none, so the gesture is ignored.
                if (resultList == null) {
                    return
                }
                // Example: the first load uses 0L and returns lastTimestamp T1 with more pages, so
                // this call passes T1. If that page reports no more, ResultListUpdater disables
                // load-more until the next refresh.
                listPresenter.loadTaskResults(
                    uid,
                    taskId,
                    resultList!!.lastTimestamp,
                    classroomId
                )
            }
        })
        // Top-level comments go through postComment and replies through postCommentList. Results
        // come back via CommentSubmitCallback, which adds them to the adapter and shows a toast.
        commentDelegate =
            PunchCommentDelegate(requireActivity(), punchCardId, object : PunchCommentDelegate.CommentSubmitListener {
                override fun onSubmitComment(resultId: String, request: PunchCommentRequest) {
                    punchCommentPresenter.postComment(resultId, request, classroomId)
                }

                override fun onSubmitReply(resultId: String, request: PunchCommentRequest) {
                    punchCommentPresenter.postCommentList(resultId, request, classroomId)
                }
            }, adapter, isTeacher)
        punchCommentPresenter =
            PunchCommentPresenter(CommentSubmitCallback(adapter))
        // Review outcomes go to ResultActionCallback, which posts PUNCH_RESULT_DATA_REMOVED on
        // success; the subscription in registerEvents then removes that result from the adapter.
        punchResultPresenter =
            PunchResultReviewPresenter(ResultActionCallback())
        punchResultDelegate = PunchResultDelegate(
            requireActivity(),
            punchCardId,
            resultListProvider,
            object : PunchResultDelegate.PunchResultListener {
                override fun onShieldAndNotify(resultId: String) {
                    // Hands the result id to EditReasonActivity with the value 4 instead of
                    // calling a presenter directly.
                    EditReasonActivity.start(this@PunchPersonalResultFragment, 4, resultId)
                }

                override fun onRevoke(resultId: String) {
                    punchResultPresenter.approveResult(resultId, punchCardId)
                }

                override fun onAbandon(resultId: String, isAbandon: Boolean, content: String) {
                    punchResultPresenter.reviewResult(resultId, punchCardId, isAbandon, content)
                }

                // The adapter is redrawn right after the request is sent, without waiting for its
                // outcome.
                override fun onPraise(resultId: String, isPraise: Boolean) {
                    punchResultPresenter.updateResultStatus(resultId, punchCardId, isPraise)
                    adapter.notifyDataSetChanged()
                }
            })
        // A row click plays the result's audio in the tapped view through the shared audioHelper,
        // keyed by result id and audio id. The other item actions come from the base listener,
        // which receives both delegates.
        val itemListener = object : BasePunchResultItemListener(
            punchResultDelegate,
            commentDelegate!!,
            punchCardId,
            isCreator,
            classroomId
        ) {
            override fun onClick(view: View, position: Int, bean: PunchResult) {
                audioHelper.playInView(view, bean.id, bean.audio.id)
            }
        }
        itemListener.setHighlighted(isTeacher)
        adapter.itemListener = itemListener
        adapter.headerListener = PunchCommentItemListener(commentDelegate!!, isCreator)
        // Tapping a whole row opens that result's detail through punchResultDelegate with the
        // current role flags.
        adapter.setOnItemClickListener { view, position, bean ->
            punchResultDelegate.openDetail(
                bean.punchResult,
                isCreator,
                isTeacher,
                classroomId
            )
        }
    }

    // 订阅作品与评论相关事件
    private fun registerEvents() {
        // Each subscription is kept through addDisposable; every handler uses adapter?. so it does
        // nothing when no adapter exists.
        addDisposable(
            RxBusUtils.getOrCreateSubject(
                this, "PUNCH_RESULT_DATA_CHANGED", PunchResult::class.java
            ).subscribe { result ->
                adapter?.addResult(result)
            })
        addDisposable(
            RxBusUtils.getOrCreateSubject(
                this,
                "REMOVE_PUNCH_RESULT_COMMENT",
                RemoveCommentEvent::class.java
            ).subscribe { event ->
                adapter?.removeComments(event.commentIdList)
            })
        // ResultActionCallback posts this event after a successful review, which carries a review
        // action back into this list.
        addDisposable(
            RxBusUtils.getOrCreateSubject(
                this, "PUNCH_RESULT_DATA_REMOVED", String::class.java
            ).subscribe { resultId ->
                adapter?.removeResult(resultId)
            })
        // The payload is ignored; any notification simply rebinds all rows.
        addDisposable(
            RxBusUtils.getOrCreateSubject(
                this,
                "PUNCH_NOTIFY",
                String::class.java
            ).subscribe {
                adapter?.notifyDataSetChanged()
            })
        // 编辑图片后发表带图评论
        addDisposable(
            RxBusUtils.getOrCreateSubject(
                this, "EDIT_AND_COMMENT_IMAGE_PUNCH", EditImageResult::class.java
            ).subscribe { result ->
                if (isVisible) {
                    // Runs only while this fragment is visible, and only when the edit result
                    // carries a PunchResult and a non-null image list. The images are converted
                    // with ContentUtils.toImages2 and posted as a comment on that result, tied to
                    // the remembered comment's id, or to null when none is remembered.
                    val images = result.images
                    val anotherData = result.anotherData
                    if (anotherData is PunchResult && images != null) {
                        val punchResult = anotherData
                        val data = ContentUtils.toImages2(images)
                        //评论
                        commentDelegate?.submitCommentWithImages(punchResult.id, data, comment?.id)
                    }
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A reason from the editor needs request code 100 and RESULT_OK, and is then submitted as
        // a review with isAbandon set to true.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return
            }
            // Formatting with %s always yields a non-null String; a missing REASON_CONTENT extra
            // becomes the text null.
            val reason = "%s".format(data.getStringExtra("REASON_CONTENT"))
            val resultId = data.getStringExtra("resultId")
            punchResultPresenter.reviewResult(resultId, punchCardId, true, reason)
        }
        // Picked images are matched on result code alone, 102 or 1001, whatever the request code,
        // and only when KEY_IS_FROM_COMMENT is true. The two codes read the list from different
        // extras.
        if (resultCode == 102) {
            if (data != null && data.getBooleanExtra(
                    "KEY_IS_FROM_COMMENT",
                    false
                )
            ) {
                // The safe cast gives null when the extra is absent or of another type, and that
                // null is passed on to setSelectedImages.
                @Suppress("UNCHECKED_CAST")
                val imgList =
                    data.getSerializableExtra("KEY_IMAGE_LIST") as? ArrayList<AlbumImage>
                commentDelegate?.setSelectedImages(imgList)
            }
        }
        if (resultCode == 1001 && data != null && data.getBooleanExtra(
                "KEY_IS_FROM_COMMENT", false
            )
        ) {
            @Suppress("UNCHECKED_CAST")
            val imgList = data.getSerializableExtra("albumlist") as? ArrayList<AlbumImage>
            commentDelegate?.setSelectedImages(imgList)
        }
    }

    /**
     * Result list updater - handles loading/empty/more results states.
     */
    inner class ResultListUpdater : PunchResultListLoadListener {
        /**
         * Replaces the list with a fresh first page and stores it as the paging cursor. An empty
         * or missing resultViews shows the empty panel with teacher or member text and disables
         * both refresh and load-more.
         */
        override fun onResultsLoaded(response: PunchResultListResponse) {
            resultList = response
            val emptyRl = requireView().findViewById<View>(R.id.emptyRl)
            val smartRefreshLayout =
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            if (response.resultViews != null && !response.resultViews.isEmpty()) {
                smartRefreshLayout.setEnableRefresh(true)
                emptyRl.visibility = View.GONE
                adapter?.setResults(response)
            } else {
                emptyRl.visibility = View.VISIBLE
                smartRefreshLayout.setEnableRefresh(false)
                smartRefreshLayout.setEnableLoadMore(false)
                (requireView().findViewById<View>(R.id.emptyContentTv) as TextView).text =
                    if (isTeacher) resources.getString(
                        R.string.punch_card_empty_content
                    ) else resources.getString(
                        R.string.punch_card_member_empty_content
                    )
            }
            // The refresh spinner stops in both branches; load-more stays off when the server
            // reports no further pages.
            smartRefreshLayout.finishRefresh()
            if (!response.isHasMore) {
                smartRefreshLayout.setEnableLoadMore(false)
            }
        }

        /**
         * Only stops the refresh spinner; no loading indicator is shown here.
         */
        override fun onLoading() {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        }

        /**
         * Stores the page so its lastTimestamp becomes the next cursor, appends its rows, and ends
         * the load-more gesture, disabling it once isHasMore is false.
         */
        override fun onMoreResultsLoaded(response: PunchResultListResponse) {
            resultList = response
            adapter?.appendResults(response)
            val smartRefreshLayout =
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            smartRefreshLayout.finishLoadMore()
            if (!response.isHasMore) {
                smartRefreshLayout.setEnableLoadMore(false)
            }
        }

        /**
         * Ends a pending load-more gesture without changing the list or the load-more setting.
         */
        override fun onEmpty() {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        }
    }

    /**
     * These initializers run when the fragment is constructed; ResultListUpdater is an inner
     * class, so its callbacks reach this fragment's views and adapter.
     */
    private val listCallback: PunchResultListLoadListener = ResultListUpdater()
    private var listPresenter: PunchResultListPresenter = PunchResultListPresenter(listCallback)
    private val resultListProvider = ResultListProvider()
    override fun onResume() {
        super.onResume()
        // Each resume forgets the comment whose images were opened, so a later image comment gets
        // a null comment id until another comment's images are tapped.
        comment = null
    }

    /**
     * List source for PunchResultDelegate (provides the adapter's current result list).
     */
    inner class ResultListProvider : PunchResultListSource {
        /**
         * Gives PunchResultDelegate the adapter's current results, or a new empty list while no
         * adapter exists.
         */
        override fun getPunchResultList(): List<PunchResult> = adapter?.punchResults ?: arrayListOf()
    }

    /**
     * Factory for creating fragment instances.
     */
    companion object Factory {
        /**
         * Create a new instance of [PunchPersonalResultFragment].
         */
        fun newInstance(
            uid: String,
            punchCardId: String,
            taskId: String,
            punchTitle: String,
            isCreator: Boolean,
            isTeacher: Boolean,
            classroomId: String
        ): PunchPersonalResultFragment {
            // Keys written here must stay in step with those read in onViewCreated.
            val bundle = Bundle()
            bundle.putString("UID", uid)
            bundle.putString("PUNCH_CARD_ID", punchCardId)
            bundle.putString("TASK_ID", taskId)
            bundle.putString("PUNCH_TITLE", punchTitle)
            bundle.putBoolean("IS_CREATOR", isCreator)
            bundle.putBoolean("IS_TEACHER", isTeacher)
            bundle.putString("CLASS_ID", classroomId)
            val fragment = PunchPersonalResultFragment()
            fragment.setArguments(bundle)
            return fragment
        }
    }

    /**
     * Shared by the row click handler; stopped in onDestroyView together with the comment
     * delegate's audio, before the view is torn down.
     */
    private val audioHelper = AudioPlayHelper()
    override fun onDestroyView() {
        audioHelper.stop()
        commentDelegate?.stopAudio()
        super.onDestroyView()
    }
}
