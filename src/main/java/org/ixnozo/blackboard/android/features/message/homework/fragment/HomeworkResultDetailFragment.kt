/*
 * Shows one homework result as a list with its comments, marks and per-item actions, built from
 * the arguments that newInstance packs into a Bundle. onViewCreated reads those arguments, then
 * builds the adapter, then wires HomeworkCommentDelegate, HomeworkResultDelegate and the two
 * presenters through callback objects, then binds the submit bar and subscribes to message, RxBus
 * and HomeworkRepository streams. The adapter's resultList is shared state: ResultListProvider
 * hands it to HomeworkResultDelegate, and the event handlers replace or update entries in it.
 * setupAdapter must run before setupDelegates because the delegates and listeners receive the
 * adapter, and onDestroyView releases audio and both presenters.
 */
package org.ixnozo.blackboard.android.features.message.homework.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.facade.base.ui.BaseFragment
import com.common.module.rx.RxBusUtils
import com.common.module.view.ToastHelper
import com.ixravel.commons.StringUtils
import com.ixravel.core.function.Consumer
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.HomeworkRepository
import com.ixravel.logic.facade.MessageFacade
import com.ixravel.logic.http.request.CommentDeleteRequest
import com.ixravel.logic.http.request.message.CommentRequest
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.http.response.HomeworkComment
import com.ixravel.logic.http.response.HomeworkCommentBatchResult
import com.ixravel.logic.model.Audio
import com.ixravel.logic.model.HomeworkResult
import com.ixravel.logic.model.HomeworkResultMark
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.homework.HomeworkMarkUpdateData
import com.ixravel.logic.present.MessageFilter
import kotlinx.android.synthetic.main.frag_homework_personal_detail.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.support.album.model.AlbumImage
import org.ixnozo.blackboard.android.features.message.common.helper.MessageListLoader
import org.ixnozo.blackboard.android.features.message.homework.activity.PartakeHomeworkActivity
import org.ixnozo.blackboard.android.features.message.homework.adapter.HomeworkDetailAdapter
import org.ixnozo.blackboard.android.features.message.homework.callback.AudioCallback
import org.ixnozo.blackboard.android.features.message.homework.callback.BooleanPairCallback
import org.ixnozo.blackboard.android.features.message.homework.callback.CommentRequestCallback
import org.ixnozo.blackboard.android.features.message.homework.callback.HomeworkCommentCallback
import org.ixnozo.blackboard.android.features.message.homework.callback.HomeworkResultSource
import org.ixnozo.blackboard.android.features.message.homework.callback.OralItemClickListener
import org.ixnozo.blackboard.android.features.message.homework.listener.item.CommentItemListener
import org.ixnozo.blackboard.android.features.message.homework.listener.item.HomeworkResultItemListener
import org.ixnozo.blackboard.android.features.message.homework.delegate.HomeworkCommentDelegate
import org.ixnozo.blackboard.android.features.message.homework.delegate.HomeworkResultDelegate
import org.ixnozo.blackboard.android.features.message.homework.helper.HomeworkStatusBinder
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkCommentDataWrapper
import org.ixnozo.blackboard.android.features.message.homework.presenter.CommentRemoteController
import org.ixnozo.blackboard.android.features.message.homework.presenter.HomeworkResultPresenter2
import org.ixnozo.blackboard.android.model.EditImageResult
import org.ixnozo.blackboard.android.model.RemoveCommentEvent
import org.ixnozo.blackboard.android.support.audio.AudioPlayerManager
import org.ixnozo.blackboard.android.support.audio.helper.AudioPlayHelper
import org.ixnozo.blackboard.android.support.imageEdit.graffiti.multiplepages.MultipleDataWrapper
import org.ixnozo.blackboard.android.support.imageEdit.homework.HomeworkImageGraffitiActivity
import org.ixnozo.blackboard.android.support.media.activity.ImagePagerActivity
import org.ixnozo.blackboard.android.ui.widget.VoiceChatBar
import org.ixnozo.blackboard.android.ui.widget.action.ActionItemView
import org.ixnozo.blackboard.android.ui.widget.action.ItemActionListener
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.StringHelper

/**
 * 作业结果详情页
 */
class HomeworkResultDetailFragment : BaseFragment() {

    /**
     * Passed to PartakeHomeworkActivity; replaced whenever the message stream delivers a newer
     * message with the same id.
     */
    private lateinit var message: Message
    /**
     * The result on screen; replaced after a resubmission is fetched, and it drives the submit bar
     * and the voice chat bar visibility.
     */
    private lateinit var result: HomeworkResult

    private var isCreator = false// 是不是作业创建者
    private var isClassroomTeacher = false// 是不是班级老师
    /**
     * Stays -1 when the END_TIME argument is absent; handed unchanged to the adapter.
     */
    private var endTime = -1L

    private lateinit var homeworkId: String
    private lateinit var homeworkResultDetailAdapter: HomeworkDetailAdapter

    private lateinit var homeworkResultDelegate: HomeworkResultDelegate

    private lateinit var homeworkResultPresenter: HomeworkResultPresenter2

    /**
     * Declared nullable but assigned in setupDelegates, after which the listeners and the action
     * handler force-unwrap it.
     */
    private var actionDelegate: HomeworkCommentDelegate? = null// 点评代理
    /**
     * Set when an image inside a comment is opened, read as the comment id when an edited image
     * comes back, and cleared in every onResume.
     */
    private var comment: HomeworkComment? = null//当前点评信息

    /**
     * 给Delegate提供结果列表
     */
    private val resultProvider = ResultListProvider()

    /**
     * Plays result audio for AudioItemCallback and is stopped in onDestroyView.
     */
    private val audioHelper = AudioPlayHelper()

    /**
     * Assigned in setupDelegates after commentRequestCallback is built; that callback only reads
     * it when a comment is sent or deleted, so the later assignment is already done by then.
     */
    private lateinit var homeworkCommentPresenter: CommentRemoteController

    /**
     * The inflated layout supplies the synthetic views (vc_bar, submitBtn, rv_list, titleView,
     * refreshLayout) used in the setup methods.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_homework_personal_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The casts to non-null types throw if the fragment was not created through newInstance,
        // because a missing argument yields null.
        message = arguments?.getSerializable("message") as Message
        result = arguments?.getSerializable("RESULT") as HomeworkResult
        // Missing id or flags fall back to an empty string and false.
        homeworkId = arguments?.getString("HOMEWORK_ID") ?: ""
        isCreator = arguments?.getBoolean("IS_CREATOR") ?: false
        isClassroomTeacher = arguments?.getBoolean("IS_CLASSROOM_TEACHER") ?: false
        endTime = arguments?.getLong("END_TIME") ?: -1

        // Order matters: setupDelegates hands homeworkResultDetailAdapter to the delegates and
        // listeners, so the adapter must exist first.
        setupAdapter()
        setupDelegates()
        setupSubmitButton()

        // Subscriptions are registered before the adapter receives the initial result.
        refreshList()
        homeworkResultDetailAdapter.setHomeworkResult(result)

        // With an empty result id the voice chat bar is hidden.
        if (StringHelper.isEmpty(result.id)) {
            vc_bar.visibility = View.GONE
        }
    }

    /**
     * Binds the submit bar, then decides on click whether joining is still allowed.
     */
    private fun setupSubmitButton() {
        bindSubmitState()
        submitBtn.setOnClickListener {
            val status = result.status
            val isExpired = result.isExpired
            // Example: an expired result with status "Joined" only shows the homework-ended toast;
            // an expired result with any other status, or any result that has not expired, opens
            // PartakeHomeworkActivity.
            if (isExpired && (status == "UnJoin" || status == "Joined")) {
                ToastHelper.show(R.string.homework_end)
            } else {
                PartakeHomeworkActivity.launch(this, message, result)
            }
        }

        // 提交栏可见时隐藏输入栏
        if (submitRoot.visibility == View.VISIBLE) {
            // Also runs after bindSubmitState, so the visibility it reads is the one just set by
            // HomeworkStatusBinder.
            vc_bar.visibility = View.GONE
        }
    }

    /**
     * Compares the result sender with the current user null-safely, so a null sender counts as not
     * the sender; re-run whenever result is replaced.
     */
    private fun bindSubmitState() {
        val isResultSender = StringUtils.equalsNullSafe(result.sender, Myself.get().userId)
        HomeworkStatusBinder.bindHomeworkResult(result, isResultSender, submitRoot, participateStateTv, joinedTv, submitBtn)
    }

    private fun setupAdapter() {
        titleView.setTitleText(R.string.homework_result_title)

        // Forwards its four arguments to HomeworkImageGraffitiActivity together with the homework
        // id and the fixed values 0 and true.
        val imgStartClickBack = { data: ArrayList<MultipleDataWrapper>, defaultSelectPeople: Any, type: Int, isClassOwner: Boolean ->
            HomeworkImageGraffitiActivity.launch(hostActivity, homeworkId, data, defaultSelectPeople, type, 0, isClassOwner, true)
        }

        // Remembers the tapped comment in the comment field and tags every image with the owning
        // result before opening the pager at the tapped index.
        val onImageClick = { bean: HomeworkCommentDataWrapper, index: Int ->
            comment = bean.commentData
            val cell = bean.commentData.comment
            val images = cell.images
            for (imageInfo in images) {
                imageInfo.tag = bean.homeworkResult
            }
            ImagePagerActivity.startAtWithOptions(hostActivity, images, index, R.drawable.img_party_logo, 2)
        }

        // The role flags and end time given here decide what the adapter shows for each item.
        homeworkResultDetailAdapter = HomeworkDetailAdapter(isCreator, isClassroomTeacher, hostActivity, homeworkId,
                endTime, imgStartClickBack, onImageClick)
        rv_list.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        rv_list.adapter = homeworkResultDetailAdapter
    }

    /**
     * Builds the comment and result delegates, their callbacks and presenters, and attaches
     * listeners to the adapter; pull-to-refresh and load-more stay disabled.
     */
    private fun setupDelegates() {
        titleView.showBackBtn().setBackBtnOnClick(Consumer<View> { hostActivity.finish() })
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setEnableLoadMore(false)

        // 作业点评代理
        val commentRequestCallback = object : CommentRequestCallback {
            override fun onSubmitComment(homeworkResultId: String, request: CommentRequest) {
                homeworkCommentPresenter.sendComment(homeworkId, homeworkResultId, request)
            }

            override fun onDeleteComment(request: CommentDeleteRequest) {
                homeworkCommentPresenter.deleteComment(request)
            }
        }
        // The comment delegate receives the adapter so it can work on the displayed items.
        actionDelegate = HomeworkCommentDelegate(hostActivity, homeworkId, commentRequestCallback, homeworkResultDetailAdapter, isClassroomTeacher)
        if (vc_bar != null) {
            // Binds the voice chat bar to the current result only when the view exists.
            actionDelegate!!.showHomeworkCommentView(vc_bar, result, false, isCreator, isClassroomTeacher)
        }
        val homeworkCommentCallback = object : HomeworkCommentCallback {
            //请求完成
            override fun onCommentLoaded(homeworkResultId: String, commentData: HomeworkComment) {
                // The new comment is added to the adapter before the change is broadcast, so the
                // posted result already carries it.
                homeworkResultDetailAdapter.addComment(homeworkResultId, commentData)
                ToastHelper.show(R.string.common_comment_success)
                // Only the first HomeworkResult whose id matches is posted on
                // HOMEWORK_RESULT_DATA_CHANGED; entries of other types are skipped.
                for (i in homeworkResultDetailAdapter.resultList.indices) {
                    val result = homeworkResultDetailAdapter.resultList[i]
                    if (result is HomeworkResult && StringUtils.equalsNullSafe(result.id, homeworkResultId)) {
                        RxBusUtils.postEvent("HOMEWORK_RESULT_DATA_CHANGED", result)
                        break
                    }
                }
            }

            //请求开始
            override fun onCommentLoadStart() {

            }
        }
        homeworkCommentPresenter = CommentRemoteController(homeworkCommentCallback)

        // 结果处理代理
        val booleanPairCallback = object : BooleanPairCallback {
            //第一个回调结束
            override fun onFirstDone(id: String, value: BooleanResponse) {
                // Both done callbacks remove the result from the adapter and post
                // HOMEWORK_RESULT_DATA_REMOVED only when the response is successful; they differ
                // only in the toast shown.
                if (value.isSuccessful) {
                    homeworkResultDetailAdapter.removeResult(id)
                    ToastHelper.show(R.string.common_withdraw_success)
                    // The same topic this fragment subscribes to in refreshList, whose handler
                    // finishes the host activity.
                    RxBusUtils.postEvent("HOMEWORK_RESULT_DATA_REMOVED", id)
                }
            }

            //第一个回调开始
            override fun onFirstStart() {

            }

            //第二个回调结束
            override fun onSecondDone(id: String, value: BooleanResponse) {
                if (value.isSuccessful) {
                    homeworkResultDetailAdapter.removeResult(id)
                    ToastHelper.show(R.string.common_shield_success)
                    RxBusUtils.postEvent("HOMEWORK_RESULT_DATA_REMOVED", id)
                }
            }

            //第二个回调开始
            override fun onSecondStart() {

            }
        }
        homeworkResultPresenter = HomeworkResultPresenter2(booleanPairCallback)
        // 作业结果操作回调
        val audioCallback = object : AudioCallback {
            override fun onAudioPosition(id: String, homeworkId: String, type: String, position: Int) {
                homeworkResultPresenter.markHomework(id, homeworkId, type, position)
            }

            override fun onAudioFlag(id: String, result: String, isFlag: Boolean) {
                homeworkResultPresenter.markResult(id, result, isFlag)
                // The two flag actions refresh the whole list right after the request is issued,
                // without waiting for its response.
                homeworkResultDetailAdapter.notifyDataSetChanged()
            }

            override fun onAudioFlagCleared(id: String, result: String, isFlag: Boolean) {
                homeworkResultPresenter.setExcellent(id, result, isFlag)
                homeworkResultDetailAdapter.notifyDataSetChanged()
            }

            override fun onAudioRecord(id: String, recordId: String, reason: String?, audio: Audio?) {
                // Skips the revision when the fragment is no longer attached to a context.
                val context = context ?: return
                homeworkResultPresenter.submitRevision(context, id, recordId, reason, audio)
            }

            override fun onStringResult(id: String) {
                homeworkResultPresenter.confirmResult(id, homeworkId)
            }

            override fun onAudioPair(id: String, result: String) {
                homeworkResultPresenter.passResult(id, result)
            }
        }
        // Requires the host activity to be a BaseActivity; the cast throws otherwise.
        homeworkResultDelegate = HomeworkResultDelegate(this.activity as BaseActivity, homeworkId, resultProvider, audioCallback)

        // 结果点击
        val audioItemListener = AudioItemCallback(homeworkResultDelegate, actionDelegate!!, homeworkId, isCreator, vc_bar, this)
        audioItemListener.setExpanded(isClassroomTeacher)
        homeworkResultDetailAdapter.itemListener = audioItemListener
        // Comments inside the list use a separate listener sharing the same comment delegate and
        // voice chat bar.
        homeworkResultDetailAdapter.commentListener = (//作业提交列表中的点评
                CommentItemListener(actionDelegate!!, isClassroomTeacher, isCreator, vc_bar))
        // 音频点击
        homeworkResultDetailAdapter.aiSpeechListener = OralItemClickListener { _, _, item -> ContentUtils.openUrl(activity, item.url) }
        // 按钮点击
        homeworkResultDetailAdapter.actionHandler = (object : ItemActionListener<HomeworkResult> {
            override fun onItemAction(view: ActionItemView, result: HomeworkResult, position: Int) {
                // Dispatches on the action view's type; types 2 and 8 both open the mark dialog,
                // and any type not listed does nothing.
                when (view.type) {
                    1// 点评
                    -> actionDelegate!!.showHomeworkCommentDialog(result, null, isCreator, isClassroomTeacher)
                    2// 打分
                        , 8
                    -> homeworkResultDelegate.showMarkDialog(view, result, homeworkId)
                    3//修改作业
                    -> homeworkResultDelegate.showRevisalDialog(view, result, homeworkId)
                    4
                    -> homeworkResultDelegate.removeResult(view, result, homeworkId)
                    5//优秀作业
                    -> homeworkResultDelegate.toggleHighQuality(view, result)
                    6//赞一个
                        -> {
                        // The praise list returned by the delegate is copied onto the result
                        // before the whole list is redrawn.
                        val data = homeworkResultDelegate.togglePraise(view, result, view.getActionImage())
                        result.praiseList = data.praiseList
                        homeworkResultDetailAdapter.notifyDataSetChanged()
                    }
                    7//更多
                    -> homeworkResultDelegate.showMoreMenu(view, result, homeworkId, view.getActionImage())
                }
            }
        })
    }

    /**
     * Registers every stream this screen reacts to through addSubscription or addDisposable.
     */
    private fun refreshList() {
        // 消息刷新
        addSubscription(MessageFacade.getInstance().observeMessageChanges().subscribe(object : ValueListener.ValueListenerBase<MessageFilter>() {
            override fun onValue(_value: MessageFilter?) {
                onMessageFilter(_value as MessageFilter)
            }

            fun onMessageFilter(value: MessageFilter) {
                // If the filter holds a newer copy of this message it replaces message; if it only
                // contains the id without a message object, the host activity finishes unless it
                // is already finishing.
                val temp = MessageListLoader.findMessageById(value, message.id)
                val contains = MessageListLoader.containsId(value, message.id)
                if (temp != null) {
                    message = temp
                } else if (contains) {
                    val activity = getActivity()
                    if (activity != null && !activity.isFinishing) {
                        activity.finish()
                    }
                }
            }
        }))
        addDisposable(RxBusUtils.getOrCreateSubject(this, "SEND_HOMEWORK_RESULT_SUCCESS", Boolean::class.java)
                .subscribe { aBoolean ->
                    if (aBoolean) addSubscription(HomeworkRepository.getInstance().fetchUserHomeworkResultDefault(homeworkId, result.sender).subscribe(object : ValueListener.ValueListenerBase<HomeworkResult>() {
                        override fun onValue(_value: HomeworkResult?) {
                            onResultFetched(_value as HomeworkResult)
                        }

                        fun onResultFetched(value: HomeworkResult) {
                            // Replaces the field, pushes the result into the adapter and rebinds
                            // the submit bar, in that order.
                            result = value
                            homeworkResultDetailAdapter.setHomeworkResult(value)
                            bindSubmitState()
                        }

                        override fun onError(e: Throwable?) {}
                    }))
                })

        // 刷新整个列表
        addDisposable(RxBusUtils.getOrCreateSubject(this,
                "HOMEWORK_NOTIFY", String::class.java).subscribe { homeworkResultDetailAdapter.notifyDataSetChanged() })

        // 批量评语
        addDisposable(RxBusUtils.getOrCreateSubject(this,
                "EDIT_AND_COMMENT_IMAGE_HOMEWORK_DETAIL",
                EditImageResult::class.java).subscribe { result ->
            if (isVisible) {
                val images = result.images
                val anotherData = result.anotherData
                val data = anotherData as? HomeworkResult
                // The event is dropped unless its extra data is a HomeworkResult and it carries
                // images.
                if (data == null || images == null) {
                    return@subscribe
                }
                // The comment id is null when no comment image was opened since the last onResume.
                actionDelegate?.submitComment(data.id, ContentUtils.toImages2(images), comment?.comment?.id)
            }
        })

        // 多个结果评语
        addDisposable(RxBusUtils.getOrCreateSubject(this, "EDIT_AND_COMMENT_IMAGE_HOMEWORK_BATCH", HomeworkCommentBatchResult::class.java)
                .subscribe { result ->
                    if (isVisible) {
                        // Adds the batch of comments to the result named in the event, only while
                        // visible.
                        homeworkResultDetailAdapter.addComments(result.resultId, result.commentList)
                    }
                })

        // 单个结果评语编辑
        addDisposable(RxBusUtils.getOrCreateSubject(this,
                "EDIT_AND_COMMENT_IMAGE_HOMEWORK_COMMENT",
                HomeworkComment::class.java).subscribe { homeworkComment ->
            if (isVisible) {
                // The target result is taken from the comment's own resultId.
                homeworkResultDetailAdapter.addComment(homeworkComment.comment.resultId, homeworkComment)
            }
        })

        // 结果更新
        addDisposable(RxBusUtils.getOrCreateSubject(this, "HOMEWORK_RESULT_DATA_CHANGED", HomeworkResult::class.java).subscribe { result ->
            val list = homeworkResultDetailAdapter.resultList
            list.forEachIndexed { index, item ->
                if (item.id == result.id) {
                    list[index] = result
                }
            }
            homeworkResultDetailAdapter.updateResult(result)
        })
        // 点评删除
        addDisposable(RxBusUtils.getOrCreateSubject(this, "REMOVE_HOMEWORK_RESULT_COMMENT", RemoveCommentEvent::class.java)
                .subscribe { event -> homeworkResultDetailAdapter.removeComments(event.commentIdList) })

        // 结果删除
        addDisposable(RxBusUtils.getOrCreateSubject(this, "HOMEWORK_RESULT_DATA_REMOVED", String::class.java).subscribe { hostActivity.finish() })
        // Mark updates are applied to the first list entry whose id matches; updates for other
        // results and null values are ignored.
        addSubscription(HomeworkRepository.getInstance().markChanges.subscribe(object: ValueListener.ValueListenerBase<HomeworkMarkUpdateData>() {
            override fun onValue(_value: HomeworkMarkUpdateData?) {
                onMarkUpdated(_value as HomeworkMarkUpdateData?)
            }

            fun onMarkUpdated(value: HomeworkMarkUpdateData?) {
                if (value != null) {
                    val result = homeworkResultDetailAdapter.resultList.firstOrNull { it.id == value.resultId }
                    if (result != null) {
                        // Example: a type of INVALID hides the mark, any other type shows it.
                        result.isShowMark = value.resultMarkType != HomeworkResultMark.Type.INVALID
                        val resultMark = result.resultMark
                        // An existing mark is updated in place; otherwise a new HomeworkResultMark
                        // with the same score and type is attached.
                        if (resultMark != null) {
                            resultMark.score = value.score
                            resultMark.resultMarkType = value.resultMarkType
                        }
                        else {
                            val newResultMark = HomeworkResultMark()
                            newResultMark.score = value.score
                            newResultMark.resultMarkType = value.resultMarkType
                            result.resultMark = newResultMark
                        }
                        homeworkResultDetailAdapter.updateResult(result)
                    }
                }
            }
        }))
        addSubscription(HomeworkRepository.getInstance().resultChanges.subscribe(object: ValueListener.ValueListenerBase<HomeworkResult>() {
            override fun onValue(_value: HomeworkResult?) {
                onResultChanged(_value as HomeworkResult)
            }

            fun onResultChanged(value: HomeworkResult) {
                // Only the oral item of the matching result is updated from this stream.
                homeworkResultDetailAdapter.updateOralItem(value.id, value.oralItem)
            }
        }))
        addSubscription(HomeworkRepository.getInstance().userResults.subscribe(object: ValueListener.ValueListenerBase<HomeworkResult>() {
            override fun onValue(_value: HomeworkResult?) {
                onUserResult(_value as HomeworkResult)
            }

            fun onUserResult(value: HomeworkResult) {
                // Results from the user stream are handed to the adapter's updateResult.
                homeworkResultDetailAdapter.updateResult(value)
            }
        }))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 1000 with an OK result forwards the returned reason (empty if absent) to the
        // comment delegate.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK && data != null) {
            val reason = data.getStringExtra("REASON_CONTENT") ?: ""
            actionDelegate?.submitDeleteReason(reason)
        }
        // Request 100 with an OK result sends a revision for the returned result id with the
        // returned reason.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            val reason = data.getStringExtra("REASON_CONTENT") ?: ""
            val resultId = data.getStringExtra("resultId")
            homeworkResultPresenter.reviseResult(resultId, homeworkId, true, reason)
        }
        // 多图评语
        if (resultCode == 102 && data != null) {
            val isPickedUp = data.getBooleanExtra("KEY_IS_FROM_COMMENT", false)
            // Images are handed over only when KEY_IS_FROM_COMMENT is true; a list of another type
            // becomes null through the safe cast.
            if (isPickedUp) {
                val images = data.getSerializableExtra("KEY_IMAGE_LIST") as? ArrayList<AlbumImage>
                actionDelegate?.setImages(images)
            }
        }
        if (resultCode == 1001 && data != null) {
            val isPickedUp = data.getBooleanExtra("KEY_IS_FROM_COMMENT", false)
            if (isPickedUp) {
                val images = data.getSerializableExtra("albumlist") as? ArrayList<AlbumImage>
                actionDelegate?.setImages(images)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Drops the remembered comment so a later edited image is not tied to an older selection.
        comment = null
    }

    override fun onDestroyView() {
        // Stops both audio sources and destroys the shared AudioPlayerManager instance before
        // cancelling the result presenter and disposing the comment presenter.
        audioHelper.stop()
        actionDelegate?.stopAudio()
        AudioPlayerManager.getInstance().destroy()
        homeworkResultPresenter.cancel()
        homeworkCommentPresenter.dispose()
        super.onDestroyView()
    }

    /**
     * 提供作业结果列表
     */
    inner class ResultListProvider : HomeworkResultSource {
        /**
         * Returns the adapter's list itself, so the delegate sees the entries as they are when it
         * asks, including replacements made by the event handlers.
         */
        override fun getResults(): List<HomeworkResult>? {
            return homeworkResultDetailAdapter.resultList
        }
    }

    /**
     * 音频回调
     */
    private class AudioItemCallback(resultDelegate: HomeworkResultDelegate?, commentDelegate: HomeworkCommentDelegate,
                            homeworkId: String?, allowComment: Boolean, voiceBar: VoiceChatBar?,
                            private val fragment: HomeworkResultDetailFragment)
        : HomeworkResultItemListener(resultDelegate!!, commentDelegate, homeworkId ?: "", allowComment, voiceBar) {

        /**
         * Plays the tapped result's audio inside the tapped view through the fragment's helper;
         * the nested class is not inner, so it reaches the fragment through the fragment
         * parameter, and a null resultDelegate throws at construction.
         */
        override fun onResultClick(view: View, type: Int, result: HomeworkResult) {
            fragment.audioHelper.playInView(view, result.id, result.audio.id)
        }

        /**
         * Clicks that carry a user id do nothing here.
         */
        override fun onResultClickWithId(view: View, type: Int, result: HomeworkResult, userIdInt: Long) {}
    }

    companion object {

        /**
         * @param message   主消息
         * @param result    要显示的作业结果
         * @param homeworkId 作业ID
         * @param isCreator 是不是作业创建者本身
         * @param isClassroomTeacher 是不是班级老师账号
         * @param endTime   作业的结束时间
         */
        fun newInstance(message: Message, result: HomeworkResult, homeworkId: String, isCreator: Boolean,
                        isClassroomTeacher: Boolean, endTime: Long): HomeworkResultDetailFragment {
            // The keys written here must match the keys read in onViewCreated.
            val args = Bundle()
            args.putSerializable("message", message)
            args.putSerializable("RESULT", result)
            args.putString("HOMEWORK_ID", homeworkId)
            args.putBoolean("IS_CREATOR", isCreator)
            args.putBoolean("IS_CLASSROOM_TEACHER", isClassroomTeacher)
            args.putLong("END_TIME", endTime)
            return HomeworkResultDetailFragment().apply { arguments = args }
        }
    }
}
