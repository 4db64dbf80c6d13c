/*
 * Shows the submissions to one homework message, filtered by a result type, and lets the viewer
 * comment on, mark, revise, praise or remove them. onCreate reads the message, the type and an
 * optional remind from the arguments. onLazyInitView then builds the adapter, observes the
 * view-model's first and further pages, wires delegates and presenters to the adapter, and
 * subscribes to bus and repository updates before the first load. The adapter's list is the shared
 * state: loads replace it or append to it, and events from other screens patch single results or
 * comments in place. After loads and status changes, the owner is told through onTypeChanged.
 */
package org.ixnozo.blackboard.android.features.message.homework.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.facade.base.ui.BaseFragment
import com.common.module.rx.RxBusUtils
import com.common.module.skin.SkinResources
import com.common.module.view.ToastUtils
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.chathelper.MessagePermissions
import com.ixravel.logic.facade.HomeworkRepository
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.http.request.CommentDeleteRequest
import com.ixravel.logic.http.request.message.CommentRequest
import com.ixravel.logic.http.request.message.HomeworkResultListRequest
import com.ixravel.logic.http.request.message.HomeworkStatusRequest
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.http.response.HomeworkComment
import com.ixravel.logic.http.response.HomeworkCommentBatchResult
import com.ixravel.logic.http.response.HomeworkResultListResponse
import com.ixravel.logic.model.Audio
import com.ixravel.logic.model.HomeworkResult
import com.ixravel.logic.model.HomeworkResultMark
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.OralItem
import com.ixravel.logic.model.User
import com.ixravel.logic.model.homework.HomeworkMarkUpdateData
import com.ixravel.logic.present.MessageFilter
import kotlinx.android.synthetic.main.frag_homework_result.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.callback.ItemClickListener
import org.ixnozo.blackboard.android.features.message.common.helper.MessageListLoader
import org.ixnozo.blackboard.android.features.message.homework.adapter.HomeworkResultAdapter
import org.ixnozo.blackboard.android.features.message.homework.callback.AudioCallback
import org.ixnozo.blackboard.android.features.message.homework.callback.BooleanPairCallback
import org.ixnozo.blackboard.android.features.message.homework.callback.CommentRequestCallback
import org.ixnozo.blackboard.android.features.message.homework.callback.HomeworkCommentCallback
import org.ixnozo.blackboard.android.features.message.homework.callback.HomeworkRemindCallback
import org.ixnozo.blackboard.android.features.message.homework.callback.HomeworkRemindClickListener
import org.ixnozo.blackboard.android.features.message.homework.callback.HomeworkResultSource
import org.ixnozo.blackboard.android.features.message.homework.callback.OralItemClickListener
import org.ixnozo.blackboard.android.features.message.homework.listener.item.CommentItemListener
import org.ixnozo.blackboard.android.features.message.homework.listener.item.HomeworkResultItemListener
import org.ixnozo.blackboard.android.features.message.homework.delegate.HomeworkCommentDelegate
import org.ixnozo.blackboard.android.features.message.homework.delegate.HomeworkResultDelegate
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkCommentDataWrapper
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkCommentMoreSpace
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkRemind
import org.ixnozo.blackboard.android.features.message.homework.presenter.CommentRemoteController
import org.ixnozo.blackboard.android.features.message.homework.presenter.HomeworkRemindPresenter
import org.ixnozo.blackboard.android.features.message.homework.presenter.HomeworkResultPresenter2
import org.ixnozo.blackboard.android.features.message.homework.presenter.HomeworkResultViewModel as MemberHomeworkResultPresenter
import org.ixnozo.blackboard.android.features.message.notice.activity.UserPraiseListActivity
import org.ixnozo.blackboard.android.model.EditImageResult
import org.ixnozo.blackboard.android.model.RemoveCommentEvent
import org.ixnozo.blackboard.android.support.album.model.AlbumImage
import org.ixnozo.blackboard.android.support.audio.AudioPlayerManager
import org.ixnozo.blackboard.android.support.audio.helper.AudioPlayHelper
import org.ixnozo.blackboard.android.support.imageEdit.graffiti.multiplepages.MultipleDataWrapper
import org.ixnozo.blackboard.android.support.imageEdit.homework.HomeworkImageGraffitiActivity
import org.ixnozo.blackboard.android.support.media.activity.ImagePagerActivity
import org.ixnozo.blackboard.android.ui.widget.action.ActionItemView
import org.ixnozo.blackboard.android.ui.widget.action.ItemActionListener
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.NetworkUtils
import java.util.ArrayList

/**
 * When arguments are set, onCreate casts the message argument to a non-null Message, so a bundle
 * without it throws; newInstance always stores it.
 */
class HomeworkResultFragment : BaseFragment() {

    /**
     * Optional remind entry handed to the adapter; when it is null, no remind click listener is
     * installed.
     */
    private var remind: HomeworkRemind? = null
    private var message: Message? = null
    /**
     * These permission and display flags stay false until initData reads them from the message;
     * values passed to constructors in setupRefresh are fixed at that moment, while needJoin is
     * updated later by message changes.
     */
    private var fromMine = false
    private var canManage = false
    private var needJoin = false
    /**
     * Created in initData only when the message has a homework view; every later step that touches
     * results goes through it and silently does nothing while it is null.
     */
    private var adapter: HomeworkResultAdapter? = null
    private var resultDelegate: HomeworkResultDelegate? = null
    private var commentDelegate: HomeworkCommentDelegate? = null
    private var resultPresenter: HomeworkResultPresenter2? = null
    private var remoteController: CommentRemoteController? = null
    private var remindPresenter: HomeworkRemindPresenter? = null
    /**
     * Last page received, first or further; its lastTimestamp is the cursor for the next page, and
     * isHasMore decides whether load-more fetches at all.
     */
    private var resultListResponse: HomeworkResultListResponse? = null
    /**
     * Set by the owner; invoked with the current type after every page emission, after
     * status-driven changes and after a successful remind.
     */
    var onTypeChanged: ((HomeworkResultListRequest.Type) -> Unit)? = null

    /**
     * Comment whose images were last opened from a comment row; its id becomes the parent id when
     * an edited image is submitted, and onResume clears it.
     */
    private var comment: HomeworkComment? = null
    /**
     * Stays empty when the message is missing; every load, delegate and presenter call uses this
     * id.
     */
    private var homeworkId: String = ""
    private var resultType = HomeworkResultListRequest.Type.NORMAL
    /**
     * Read by the result delegate and the status listener; it reflects the adapter's current list
     * at the time of each call.
     */
    private val resultSource = ResultListProvider()

    private val audioHelper = AudioPlayHelper()
    /**
     * Created on first access; it holds the first-page and more-page LiveData observed in
     * observeResults.
     */
    private val memberHomeworkResultPresenter: MemberHomeworkResultPresenter by lazy { MemberHomeworkResultPresenter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The type falls back to NORMAL and the remind stays null when they are absent from the
        // bundle.
        arguments?.let {
            message = it.getSerializable("HOMEWORK_MESSAGE") as Message
            homeworkId = message?.id ?: ""
            resultType = it.getSerializable("HOMEWORK_RESULT_TYPE") as HomeworkResultListRequest.Type?
                ?: HomeworkResultListRequest.Type.NORMAL
            remind = it.getSerializable("HOMEWORK_REMIND") as HomeworkRemind?
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_homework_result, container, false)
    }

    /**
     * Order matters: initData creates the adapter and reads the permission flags that setupRefresh
     * needs to build its delegates and listeners.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        initData()
        observeResults()
        setupRefresh()
        subscribeEvents()

        // Without a network no load is started; the empty panel shows the network-error image and
        // text instead.
        if (NetworkUtils.isNetworkAvailable(hostActivity)) {
            reloadResults()
        } else {
            emptyRl.visibility = View.VISIBLE
            emptyContentTv.setCompoundDrawablesWithIntrinsicBounds(
                null,
                SkinResources.getInstance().getDrawable2(R.drawable.img_120px_no_network),
                null,
                null
            )
            emptyContentTv.text = resources.getString(R.string.network_error_content)
        }
    }

    /**
     * Handlers patch the adapter in place; only a successful submission triggers a fresh load from
     * the start.
     */
    private fun subscribeEvents() {
        // A false value is ignored.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "SEND_HOMEWORK_RESULT_SUCCESS", Boolean::class.java).subscribe {
            if (it) {
                reloadResults()
            }
        })

        // Replaces a changed result in place; ignored before the adapter exists.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "HOMEWORK_RESULT_DATA_CHANGED", HomeworkResult::class.java).subscribe {
            if (adapter != null) {
                adapter!!.updateResult(it)
            }
        })

        // Handled only while this fragment is visible; the edited images become a new comment on
        // the result carried in anotherData, with the last opened comment's id as parent, or a
        // null parent id when none is remembered.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "EDIT_AND_COMMENT_IMAGE_HOMEWORK", EditImageResult::class.java).subscribe {
            if (this.isVisible) {
                val images = it.images
                val result = it.anotherData as? HomeworkResult
                if (result != null && images != null) {
                    commentDelegate?.submitComment(result.id, ContentUtils.toImages2(images), comment?.comment?.id)
                }
            }
        })

        // Batch comments from the editor are added under their result id, again only while
        // visible.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "EDIT_AND_COMMENT_IMAGE_HOMEWORK_BATCH", HomeworkCommentBatchResult::class.java).subscribe {
            if (this.isVisible) {
                adapter?.addComments(it.resultId, it.commentList)
            }
        })

        // A single comment from the editor is filed under the result id stored inside the comment
        // itself.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "EDIT_AND_COMMENT_IMAGE_HOMEWORK_COMMENT", HomeworkComment::class.java).subscribe {
            if (this.isVisible) {
                adapter?.let { adapter ->
                    val comment = it.comment
                    adapter.addComment(comment.resultId, it)
                }
            }
        })

        // Comment removal, result removal and the plain notify event are applied whether or not
        // the fragment is visible.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "REMOVE_HOMEWORK_RESULT_COMMENT", RemoveCommentEvent::class.java).subscribe {
            adapter?.removeComments(it.commentIdList)
        })

        addDisposable(RxBusUtils.getOrCreateSubject(this, "HOMEWORK_RESULT_DATA_REMOVED", String::class.java).subscribe {
            adapter?.removeResult(it)
        })

        addDisposable(RxBusUtils.getOrCreateSubject(this, "HOMEWORK_NOTIFY", String::class.java).subscribe {
            adapter?.notifyDataSetChanged()
        })

        // Keeps the local message in step with the message store, so needJoin and the empty text
        // follow server-side edits.
        addLifecycleCallback(MessageFacade.getInstance().observeMessageChanges().subscribe(object : ValueListener.Base<MessageFilter?>() {
            override fun onValue(value: MessageFilter?) {
                val msg = MessageListLoader.findMessageById(value, message?.id ?: "")
                val isContained = MessageListLoader.containsId(value, message?.id ?: "")
                if (msg != null) {
                    message = msg
                    val homeworkView = message?.homeworkView
                    if (homeworkView != null) {
                        needJoin = homeworkView.isNeedJoin
                        updateEmptyText()
                    }
                } else if (isContained) {
                    activity?.let {
                        if (!it.isFinishing)
                            it.finish()
                    }
                }
            }

        }))
        // Applies a mark change to the matching result in place; for example, type INVALID sets
        // isShowMark to false while the score and type are still stored, and a result without a
        // mark object gets a new one.
        addLifecycleCallback(HomeworkRepository.getInstance().getMarkChanges().subscribe(object : ValueListener.Base<HomeworkMarkUpdateData?>() {
            override fun onValue(value: HomeworkMarkUpdateData?) {
                val data = value ?: return
                val adapter = this@HomeworkResultFragment.adapter ?: return
                val result = adapter.getResultList().firstOrNull { it.id == data.resultId }
                if (result != null) {
                    result.isShowMark = data.resultMarkType != HomeworkResultMark.Type.INVALID
                    result.resultMark?.let {
                        it.score = data.score
                        it.resultMarkType = data.resultMarkType
                    } ?: run {
                        val resultMark = HomeworkResultMark()
                        resultMark.score = data.score
                        resultMark.resultMarkType = data.resultMarkType
                        result.resultMark = resultMark
                    }
                    adapter.updateResult(result)
                }
            }
        }))
        // Result changes go to the view-model, not straight to the adapter.
        addLifecycleCallback(HomeworkRepository.getInstance().getResultChanges().subscribe(object : ValueListener.Base<HomeworkResult>() {
            override fun onValue(value: HomeworkResult) {
                memberHomeworkResultPresenter.updateResult(value)
            }
        }))
        // Status changes affect only results already in the list; statuses other than Pass and
        // Review are ignored.
        addLifecycleCallback(HomeworkRepository.getInstance().getStatusChanges().subscribe(object : ValueListener.Base<HomeworkStatusRequest>() {
            override fun onValue(homeworkStatusRequest: HomeworkStatusRequest) {
                val result = resultSource.getResults().firstOrNull { it.id == homeworkStatusRequest.resultId }
                if (result != null) {
                    when (homeworkStatusRequest.status) {
                        "Pass" -> {
                            adapter?.removeResult(result.id)
                            onTypeChanged?.invoke(resultType)
                        }

                        "Review" -> {
                            if (resultType == HomeworkResultListRequest.Type.REVIEW) {
                                addLifecycleCallback(HomeworkRepository.getInstance().fetchUserHomeworkResultDefault(homeworkStatusRequest.homeworkId, result.sender).subscribe(object : ValueListener.Base<HomeworkResult>() {
                                    override fun onValue(value: HomeworkResult) {
                                        adapter?.updateResult(value)
                                        onTypeChanged?.invoke(resultType)
                                    }
                                }))
                            } else {
                                adapter?.removeResult(result.id)
                                onTypeChanged?.invoke(resultType)
                            }
                        }
                    }
                }
            }
        }))
        // Per-user result updates replace the matching entry.
        addLifecycleCallback(HomeworkRepository.getInstance().getUserResults().subscribe(object : ValueListener.Base<HomeworkResult>() {
            override fun onValue(value: HomeworkResult) {
                adapter?.updateResult(value)
            }
        }))
    }

    /**
     * Pull-to-refresh is off and only load-more is offered; everything below is built only when
     * initData created an adapter.
     */
    private fun setupRefresh() {
        smartRefreshLayout.setEnableRefresh(false)
        smartRefreshLayout.setEnableLoadMore(true)
        // Pages by the last response's timestamp; with no response yet, or with isHasMore false,
        // the listener does nothing.
        smartRefreshLayout.setOnLoadMoreListener {
            resultListResponse?.let {
                if (it.isHasMore) {
                    loadMore(it.lastTimestamp)
                }
            }
        }

        adapter?.let { adapter ->
            val resultCallback = object : BooleanPairCallback {
                override fun onFirstStart() {}

                override fun onFirstDone(resultId: String, value: BooleanResponse) {
                    if (value.isSuccessful) {
                        ToastUtils.show(R.string.common_withdraw_success)
                        RxBusUtils.postEvent("HOMEWORK_RESULT_DATA_REMOVED", resultId)
                    }
                }

                override fun onSecondStart() {}

                override fun onSecondDone(resultId: String, value: BooleanResponse) {
                    if (value.isSuccessful) {
                        ToastUtils.show(R.string.common_shield_success)
                        RxBusUtils.postEvent("HOMEWORK_RESULT_DATA_REMOVED", resultId)
                    }
                }
            }
            val presenter = HomeworkResultPresenter2(resultCallback)
            resultPresenter = presenter
            val commentCallback = object : HomeworkCommentCallback {
                override fun onCommentLoadStart() {}

                // A newly sent comment is inserted into the adapter directly under its result id.
                override fun onCommentLoaded(resultId: String, commentData: HomeworkComment) {
                    adapter.addComment(resultId, commentData)
                    ToastUtils.show(R.string.common_comment_success)
                }
            }
            val remoteController = CommentRemoteController(commentCallback)
            this.remoteController = remoteController
            val remindCallback = object : HomeworkRemindCallback {
                override fun onRemindStart() {}

                // Marks the remind as used, redraws only adapter position 0, then notifies the
                // owner.
                override fun onRemindLoaded(homeworkRemind: HomeworkRemind) {
                    homeworkRemind.canRemind = false
                    adapter.notifyItemChanged(0)
                    onTypeChanged?.invoke(resultType)
                }
            }
            val remindPresenter = HomeworkRemindPresenter(remindCallback)
            this.remindPresenter = remindPresenter
            // Bridge from the comment delegate to the remote controller; submissions are sent
            // under this fragment's homeworkId.
            val commentAction = object : CommentRequestCallback {
                override fun onDeleteComment(request: CommentDeleteRequest) {
                    remoteController.deleteComment(request)
                }

                override fun onSubmitComment(resultId: String, request: CommentRequest) {
                    remoteController.sendComment(homeworkId, resultId, request)
                }
            }
            // canManage is passed by value here, so this delegate keeps the flag as initData read
            // it.
            commentDelegate = HomeworkCommentDelegate(
                hostActivity,
                homeworkId,
                commentAction,
                adapter,
                canManage
            )
            // Routes result-level actions from the result delegate to the presenter; both flag
            // changes redraw the whole list right after the presenter call.
            val audioCallback = object : AudioCallback {
                override fun onStringResult(resultId: String) {
                    presenter.confirmResult(resultId, homeworkId)
                }

                override fun onAudioFlag(homeworkId: String, resultId: String, isExcellent: Boolean) {
                    presenter.markResult(homeworkId, resultId, isExcellent)
                    adapter.notifyDataSetChanged()
                }

                override fun onAudioFlagCleared(homeworkId: String, resultId: String, isExcellent: Boolean) {
                    presenter.setExcellent(homeworkId, resultId, isExcellent)
                    adapter.notifyDataSetChanged()
                }

                // The revision is skipped when the fragment has no context.
                override fun onAudioRecord(resultId: String, homeworkId: String, comment: String?, audio: Audio?) {
                    val c = hostContext ?: return
                    presenter.submitRevision(c, resultId, homeworkId, comment, audio)
                }

                override fun onAudioPair(resultId: String, homeworkId: String) {
                    presenter.passResult(resultId, homeworkId)

                }

                override fun onAudioPosition(resultId: String, homeworkId: String, type: String, position: Int) {
                    presenter.markHomework(resultId, homeworkId, type, position)

                }

            }
            // The host activity must be a BaseActivity, since the cast throws otherwise.
            resultDelegate = HomeworkResultDelegate(
                activity as BaseActivity,
                homeworkId,
                resultSource,
                audioCallback
            )
            // Tapping a result body plays that result's audio inside the tapped item view through
            // audioHelper.
            val resultClickListener = object : HomeworkResultItemListener(
                resultDelegate!!,
                commentDelegate!!,
                homeworkId,
                fromMine
            ) {
                override fun onResultClick(itemView: View, position: Int, homeworkResult: HomeworkResult) {
                    audioHelper.playInView(itemView, homeworkResult.id, homeworkResult.audio.id)
                }
            }
            resultClickListener.setExpanded(canManage)
            // Dispatches action buttons by their numeric type: 1 opens the comment dialog, 2 and 8
            // the mark dialog, 3 revision, 4 removal, 5 the quality toggle, 6 praise, 7 the more
            // menu; any other type does nothing.
            adapter.actionHandler = (object : ItemActionListener<HomeworkResult> {
                override fun onItemAction(itemView: ActionItemView, data: HomeworkResult, position: Int) {
                    when (itemView.type) {
                        1 -> commentDelegate!!.showHomeworkCommentDialog(data, null, fromMine, canManage)
                        2, 8 -> resultDelegate!!.showMarkDialog(itemView, data, homeworkId)
                        3 -> resultDelegate!!.showRevisalDialog(itemView, data, homeworkId)
                        4 -> resultDelegate!!.removeResult(itemView, data, homeworkId)
                        5 -> {
                            resultDelegate!!.toggleHighQuality(itemView, data)
                        }
                        6 -> resultDelegate!!.let {
                            // Praise copies the returned praise list onto the item and then
                            // redraws every row.
                            val result = it.togglePraise(itemView, data, itemView.getActionImage())
                            data.praiseList = result.praiseList
                            adapter.notifyDataSetChanged()
                        }
                        7 -> {
                            resultDelegate!!.showMoreMenu(itemView, data, homeworkId, itemView.getActionImage())
                        }
                    }
                }
            })
            adapter.itemListener = resultClickListener
            // Comment rows get their own listener, which shares the same comment delegate.
            adapter.commentListener = CommentItemListener(commentDelegate!!, canManage, fromMine)
            // The more-space row opens the full detail of its result.
            adapter.moreSpaceCallback = (object : ItemClickListener<HomeworkCommentMoreSpace> {
                override fun onItemClick(itemView: View, position: Int, bean: HomeworkCommentMoreSpace) {
                    resultDelegate!!.openDetail(bean.homeworkResult)
                }
            })
            adapter.userListCallback = (object : ItemClickListener<List<User>> {
                override fun onItemClick(itemView: View, position: Int, bean: List<User>) {
                    UserPraiseListActivity.start(hostActivity, bean)
                }
            })
            // The remind click is wired only when a remind was passed in.
            if (remind != null) {
                adapter.remindListener = (object : HomeworkRemindClickListener {
                    override fun onRemindClick(itemView: View, position: Int, bean: HomeworkRemind) {
                        remindPresenter.remind(bean)
                    }
                })
            }
            adapter.aiSpeechListener = (object : OralItemClickListener {
                override fun onOralItemClick(view: View, position: Int, oralItem: OralItem) {
                    ContentUtils.openUrl(hostActivity, oralItem.url)
                }
            })
        }
    }

    /**
     * Both observers are bound to the view lifecycle, so they stop delivering once the view is
     * destroyed.
     */
    private fun observeResults() {
        memberHomeworkResultPresenter.results.observe(viewLifecycleOwner, Observer<HomeworkResultListResponse> { response ->
            if (response != null) {
                resultListResponse = response
                // A non-empty first page replaces the list; an empty or missing list shows the
                // empty panel with a text chosen by updateEmptyText, and load-more is then set
                // from isHasMore either way.
                if (!response.resultViews.isNullOrEmpty()) {
                    emptyRl.visibility = View.GONE
                    adapter?.replaceResults(response)
                } else {
                    emptyRl.visibility = View.VISIBLE
                    updateEmptyText()
                    smartRefreshLayout.setEnableLoadMore(false)
                }
                smartRefreshLayout.setEnableLoadMore(response.isHasMore)
            }
            // Called even when the emitted response is null.
            onTypeChanged?.invoke(resultType)
        })

        // Further pages are appended and close the load-more spinner; the cursor moves to the new
        // page's lastTimestamp.
        memberHomeworkResultPresenter.moreResults.observe(viewLifecycleOwner, Observer<HomeworkResultListResponse> { response ->
            if (response != null) {
                resultListResponse = response
                adapter?.appendResults(response)
                smartRefreshLayout.setEnableLoadMore(response.isHasMore)
                smartRefreshLayout.finishLoadMore()
            }
            onTypeChanged?.invoke(resultType)
        })
    }

    /**
     * When the homework needs no participation, the text depends only on fromMine; otherwise it
     * depends on the result type, with NORMAL split by canManage. For example, needJoin true and
     * type REVIEW give the review-empty string, and needJoin false with fromMine true gives the
     * teacher string.
     */
    private fun updateEmptyText() {
        val text = if (!needJoin) {
            if (fromMine)
                resources.getString(R.string.homework_teacher_not_need_content)
            else
                resources.getString(R.string.homework_member_not_need_content)
        } else {
            when (resultType) {
                HomeworkResultListRequest.Type.NORMAL -> if (canManage) resources.getString(R.string.homework_empty_content)
                else resources.getString(R.string.homework_member_empty_content)
                HomeworkResultListRequest.Type.NO_OPERATE -> resources.getString(R.string.homework_no_operate_empty_content)
                HomeworkResultListRequest.Type.OPERATED -> resources.getString(R.string.homework_operate_empty_content)
                HomeworkResultListRequest.Type.REVIEW -> resources.getString(R.string.homework_review_empty_content)
                HomeworkResultListRequest.Type.PASS -> resources.getString(R.string.homework_pass_empty_content)
                else -> resources.getString(R.string.homework_member_empty_content)
            }
        }
        emptyContentTv.text = text
    }

    /**
     * Timestamp 0 requests from the start, whereas loadMore passes the last page's timestamp.
     */
    fun reloadResults() {
        memberHomeworkResultPresenter.loadResults(homeworkId, 0, resultType)
    }

    private fun loadMore(lastTimestamp: Long) {
        memberHomeworkResultPresenter.loadResults(homeworkId, lastTimestamp, resultType)
    }

    /**
     * Forwards remind state to the adapter; does nothing before the adapter exists.
     */
    fun updateRemind(fromComment: Boolean, success: Boolean, reserveSlot: Int) {
        adapter?.updateRemind(fromComment, success, reserveSlot)
    }

    /**
     * Returns early, leaving the adapter null and every flag false, when the message or its
     * homework view is missing; setupRefresh then wires nothing.
     */
    private fun initData() {
        val message = this.message ?: return
        val homeworkView = message.homeworkView ?: return
        fromMine = message.isFromMine
        canManage = MessagePermissions.isClassroomAdmin(message)
        needJoin = homeworkView.isNeedJoin
        // Opens the graffiti editor on result images and passes along the current type and cursor;
        // the cursor is null before any page has arrived.
        val imgStartClickBack: (imagesList: ArrayList<MultipleDataWrapper>, defaultSelectPeople: Any, index: Int, isComment: Boolean) -> Unit =
                { images, defaultSelectPeople, index, isComment ->
                    HomeworkImageGraffitiActivity.launch(
                        hostActivity,
                        homeworkId,
                        images,
                        defaultSelectPeople,
                        index,
                        0,
                        isComment,
                        true,
                        resultType,
                        resultListResponse?.lastTimestamp
                    )
                }

        // Remembers the opened comment for the edited-image event and tags each image with its
        // owning result before opening the pager at the tapped position.
        val commentImageClick: (HomeworkCommentDataWrapper, Int) -> Unit = { bean, position ->
            comment = bean.commentData
            val images = bean.commentData.comment.images
            images.forEach { it.tag = bean.homeworkResult }
            ImagePagerActivity.startAtWithOptions(hostActivity, images, position, R.drawable.img_party_logo, 2)
        }
        adapter = HomeworkResultAdapter(
            false,
            fromMine,
            canManage,
            hostActivity,
            homeworkId,
            homeworkView.endTime,
            remind,
            imgStartClickBack,
            commentImageClick
        )
        recyclerView.adapter = adapter
    }

    /**
     * Request codes 1000 and 100 are matched together with RESULT_OK, while 102 and 1001 are
     * matched as result codes for any request; each branch requires non-null data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 1000 && resultCode == Activity.RESULT_OK && data != null) {
            // A missing reason is sent as an empty string.
            val reason = data.getStringExtra("REASON_CONTENT") ?: ""
            commentDelegate?.submitDeleteReason(reason)
        }

        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            // String.format with %s turns a missing extra into the text "null", so the remark is
            // never a Java null.
            val remark = java.lang.String.format("%s", data.getStringExtra("REASON_CONTENT"))
            val resultId = data.getStringExtra("resultId")
            resultPresenter?.reviseResult(resultId, homeworkId, true, remark)
        }
        if (resultCode == 102 && data != null) {
            // Images are accepted only when the extra marks them as coming from a comment; the two
            // result codes read the list from different extra keys.
            if (data.getBooleanExtra("KEY_IS_FROM_COMMENT", false)) {
                val images = data.getSerializableExtra("KEY_IMAGE_LIST") as ArrayList<AlbumImage>
                commentDelegate?.setImages(images)
            }
        }
        if (resultCode == 1001 && data != null) {
            if (data.getBooleanExtra("KEY_IS_FROM_COMMENT", false)) {
                val images = data.getSerializableExtra("albumlist") as ArrayList<AlbumImage>
                commentDelegate?.setImages(images)
            }

        }
    }

    override fun onResume() {
        super.onResume()
        // Clears the comment remembered by commentImageClick every time the fragment resumes.
        comment = null
    }

    override fun onDestroyView() {
        // Cancels loads and releases audio before the view goes away; destroy acts on the instance
        // returned by AudioPlayerManager.getInstance(), not only on this fragment's player.
        memberHomeworkResultPresenter.cancel()
        audioHelper.stop()
        commentDelegate?.stopAudio()
        AudioPlayerManager.getInstance().destroy()
        resultPresenter?.cancel()
        remoteController?.dispose()
        remindPresenter?.cancel()
        super.onDestroyView()
    }

    /**
     * Live view of the adapter's list for the result delegate and the status listener; it returns
     * a new empty list before the adapter exists.
     */
    inner class ResultListProvider : HomeworkResultSource {
        override fun getResults(): List<HomeworkResult> {
            return adapter?.resultsList ?: ArrayList()
        }
    }

    companion object {

        fun newInstance(message: Message, homeworkResultType: HomeworkResultListRequest.Type, remind: HomeworkRemind? = null): HomeworkResultFragment {
            val args = Bundle()
            args.putSerializable("HOMEWORK_MESSAGE", message)
            args.putSerializable("HOMEWORK_RESULT_TYPE", homeworkResultType)
            // The remind is stored only when given, so onCreate reads it back as null otherwise.
            if (remind != null) {
                args.putSerializable("HOMEWORK_REMIND", remind)
            }
            val fragment = HomeworkResultFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
