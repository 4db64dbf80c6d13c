/*
 * Sends and deletes homework comments through HomeworkRepository and keeps every subscription in
 * one PresenterHolder, so dispose() releases them together. A sent comment is reported to the
 * optional HomeworkCommentCallback along with the result id it belongs to. A delete reports
 * differently, through a toast and an RxBus event, and never uses the callback.
 */
package org.ixnozo.blackboard.android.features.message.homework.presenter

import com.common.module.a.PresenterHolder
import com.common.module.rx.RxBusUtils
import com.common.module.view.ToastHelper
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.HomeworkRepository
import com.ixravel.logic.http.request.CommentDeleteRequest
import com.ixravel.logic.http.request.message.CommentRequest
import com.ixravel.logic.http.response.HomeworkComment
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.homework.callback.HomeworkCommentCallback
import org.ixnozo.blackboard.android.model.RemoveCommentEvent

class CommentRemoteController (private val commentCallback: HomeworkCommentCallback?){

    companion object

    private val disposables = PresenterHolder()

    fun sendComment(homeworkId: String, resultId: String, request: CommentRequest) {
        // Overwrites any homeworkId the request already carried before the upload starts.
        request.homeworkId = homeworkId
        disposables.addPresenters(HomeworkRepository.getInstance().uploadComment(request)
            .subscribe(object : ValueListener.ValueListenerBase<HomeworkComment>() {
                override fun onValue(value: HomeworkComment?) {
                    this.handleComment(value as HomeworkComment?)
                }

                private fun handleComment(c: HomeworkComment?) {
                    // A response that is null, or that has a null comment, is dropped without any
                    // callback. The callback therefore hears only about uploads that returned a
                    // comment.
                    if (c != null && null != c.comment) {
                        commentCallback?.onCommentLoaded(resultId, c)
                    }
                }

                override fun onError(error: Throwable?) {
                    super.onError(error)
                    commentCallback?.onCommentLoadStart()
                }
            })
        )
    }

    fun deleteComment(request: CommentDeleteRequest) {
        disposables.addPresenters(HomeworkRepository.getInstance().deleteComments(request)
            .subscribe(DeleteCommentCallback(request)))
    }

    /**
     * Declared as a nested class rather than an inner one, so it has no link to the controller. It
     * reports only through ToastHelper and RxBus.
     */
    class DeleteCommentCallback(private val request: CommentDeleteRequest) : ValueListener.ValueListenerBase<List<String>>() {
        override fun onValue(value: List<String>?) {
            this.handleResult(value as List<String>?)
        }

        private fun handleResult(strings: List<String>?) {
            // A null or empty id list counts as failure. For example, a response holding one id
            // shows the success toast and posts one RemoveCommentEvent carrying that single id and
            // request.resultId.
            if (null != strings && !strings.isEmpty()) {
                ToastHelper.show(R.string.common_success)
                val resultId = request.resultId
                // The ids are copied into a mutable list before they are posted, and the event
                // name string identifies the event for RxBus subscribers.
                RxBusUtils.postEvent("REMOVE_HOMEWORK_RESULT_COMMENT", RemoveCommentEvent(strings.toMutableList(), resultId))
            } else {
                ToastHelper.show(R.string.common_failure)
            }
        }
    }

    fun dispose() {
        disposables.release()
    }
}
