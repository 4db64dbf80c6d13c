/*
 * Carries out growth record interactions for a screen (replying, commenting, praising, deleting
 * and marking read) and reports each outcome through its own LiveData. Each method starts one
 * request through a GrowthCommentPresenter or a facade, and its listener posts the single result
 * it receives. The delete methods also store the affected record id in a public field just before
 * posting, so an observer reacting to the result can read which record it was. Only submitComment
 * keeps its subscription, handing the Action to the activity.
 */
package org.ixnozo.blackboard.android.features.growth.mvp.presenter

import android.app.Activity
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.common.module.facade.base.ui.BaseActivity
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomMessageFacade
import com.ixravel.logic.facade.GrowthRecordFacade
import com.ixravel.logic.http.request.growth.GrowthCommentRequest
import com.ixravel.logic.http.request.growth.GrowthPraiseRequest
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.model.Audio
import com.ixravel.logic.model.Comment
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.growth.GrowthRecord
import com.ixravel.logic.model.growth.GrowthRecordComment
import org.ixnozo.blackboard.android.features.growth.presenter.GrowthCommentPresenter
import org.ixnozo.blackboard.android.observer.LoadingDialogCallback

class GrowthInteractionPresenter {
    val commentResult = MutableLiveData<GrowthRecordComment>()
    val replyResult = MutableLiveData<GrowthRecordComment>()
    private val commentsLiveData = MutableLiveData<List<GrowthRecordComment>>()
    val praiseResult = MutableLiveData<BooleanResponse?>()
    val deleteCommentResult = MutableLiveData<BooleanResponse?>()
    val deleteRecordResult = MutableLiveData<BooleanResponse?>()

    /**
     * pendingRecordId is set by deleteComment and pendingCommentRecordId by deleteRecord; both
     * stay empty until those callbacks run.
     */
    var pendingRecordId: String = ""
    var pendingCommentRecordId: String = ""

    /**
     * Read side of the private list that submitComment fills.
     */
    val commentsList: MutableLiveData<List<GrowthRecordComment>>
        get() = commentsLiveData

    fun replyToComment(activity: Activity, comment: Comment, reply: String?, audio: Audio?, images: List<Image>?) {
        // A new presenter is built on every call from the comment's messageId, with false as its
        // third argument.
        val presenter = GrowthCommentPresenter(activity, comment.messageId, false)
        val myUserId = Myself.get().userId
        // Without an author, the target id passed on is null.
        val authorId = comment.author?.id
        presenter.sendComment(myUserId, authorId, reply, comment.messageCreateBy, comment.id, audio, images)
                .subscribe(object : ValueListener.ValueListenerBase<GrowthRecordComment?>() {

                    override fun onValue(reply: GrowthRecordComment?) {
                        handleReply(reply)
                    }

                    private fun handleReply(reply: GrowthRecordComment?) {
                        commentResult.setValue(reply)
                    }

                })
    }

    fun commentOnRecord(activity: Activity, record: GrowthRecord, comment: String?, audio: Audio?, images: List<Image>?, isMock: Boolean) {
        // Without creator info, nothing is sent and no result is posted.
        val creatorInfo = record.creatorInfo ?: return
        val presenter = GrowthCommentPresenter(activity, record.recordId,
                creatorInfo.id == Myself.get().userId)
        presenter.setMockMode(isMock)
        val action = presenter.sendComment(Myself.get().userId, null, comment, creatorInfo.id, null, audio, images)
        // sendComment may return null here, in which case nothing is subscribed and replyResult is
        // not updated.
        action?.subscribe(object : ValueListener.ValueListenerBase<GrowthRecordComment?>() {

            override fun onValue(comment: GrowthRecordComment?) {
                handleComment(comment)
            }

            private fun handleComment(comment: GrowthRecordComment?) {
                replyResult.setValue(comment)
            }
        })
    }

    fun submitComment(activity: BaseActivity, record: GrowthRecord, images: List<Image>?, comment: Comment?) {
        val request = GrowthCommentRequest()
        // createBy is the user from Myself. recordCreateBy is null when the record has no creator
        // info.
        request.recordId = record.recordId
        request.createBy = Myself.get().userId

        val creatorInfo = record.creatorInfo
        request.recordCreateBy = creatorInfo?.id
        request.images = images
        // targetId and commentedId are only set when non-empty, so with a null comment both stay
        // unset on the request.
        var targetId: String? = null
        if (comment != null && comment.author != null) {
            val author = comment.author
            targetId = author?.id
        }
        if (!TextUtils.isEmpty(targetId)) {
            request.targetId = targetId
        }
        if (!TextUtils.isEmpty(comment?.id)) {
            request.commentedId = comment?.id
        }
        val upload = GrowthRecordFacade.getInstance().uploadComments(request)
        val action = upload
                .addObserver(LoadingDialogCallback())
                .subscribe(object : ValueListener.ValueListenerBase<List<GrowthRecordComment>?>() {

                    override fun onValue(comments: List<GrowthRecordComment>?) {
                        handleComments(comments)
                    }

                    private fun handleComments(comments: List<GrowthRecordComment>?) {
                        commentsLiveData.setValue(comments)
                    }

                })
        // The Action goes to the activity's addDisposable; no other method here keeps its
        // subscription.
        activity.addDisposable(action)
    }

    fun praiseRecord(growthRecord: GrowthRecord) {
        val request = GrowthPraiseRequest()
        request.createBy = Myself.get().userId
        request.recordId = growthRecord.recordId
        val creatorInfo = growthRecord.creatorInfo
        // A missing creator sends an empty string rather than null.
        request.recordCreateBy = creatorInfo?.id ?: ""
        GrowthRecordFacade.getInstance().praiseRecord(request)
                .subscribe(object : ValueListener.ValueListenerBase<BooleanResponse>() {

                    override fun onValue(value: BooleanResponse) {
                        handlePraise(value)
                    }

                    private fun handlePraise(value: BooleanResponse) {
                        praiseResult.setValue(value)
                    }

                })
    }

    fun deleteComment(ownerId: String?, recordId: String, userId: String) {
        // Calls the facade's teacherDeleteRecord with the owner, record and user ids in that
        // order.
        GrowthRecordFacade.getInstance().teacherDeleteRecord(ownerId, recordId, userId)
                .subscribe(object : ValueListener.ValueListenerBase<BooleanResponse>() {

                    override fun onValue(value: BooleanResponse) {
                        handleDelete(value)
                    }

                    private fun handleDelete(value: BooleanResponse) {
                        // Assigned before setValue, so observers triggered by the post already see
                        // this id.
                        pendingRecordId = recordId
                        deleteCommentResult.setValue(value)
                    }

                })
    }

    fun deleteRecord(recordId: String) {
        GrowthRecordFacade.getInstance().deleteRecord(recordId)
                .subscribe(object : ValueListener.ValueListenerBase<BooleanResponse>() {

                    override fun onValue(value: BooleanResponse) {
                        handleDelete(value)
                    }

                    private fun handleDelete(value: BooleanResponse) {
                        pendingCommentRecordId = recordId
                        deleteRecordResult.setValue(value)
                    }

                })
    }

    fun markActivityRead(activityId: String) {
        // The BooleanResponse is handed to EmptyBooleanCallback and posted nowhere.
        ClassroomMessageFacade.getInstance().batchPraise(activityId)
                .subscribe(EmptyBooleanCallback())
    }


    /**
     * onValue passes the result to an empty onResult, so the response is dropped.
     */
    private class EmptyBooleanCallback : ValueListener.ValueListenerBase<BooleanResponse>() {
        override fun onValue(value: BooleanResponse) {
            onResult(value)
        }

        private fun onResult(result: BooleanResponse) {
        }
    }
}
