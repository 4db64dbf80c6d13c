/*
 * Posts punch-card comments through PunchCardFacade and reports results to an optional
 * CommentActionListener, tagging each callback with the caller's resultId. The resultId is not
 * passed to the facade; it only tells the listener which result the comment belongs to. On
 * failure, both methods let the base listener handle the error and then call onCommentStart. No
 * subscription handle is kept.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.compose

import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.PunchCardFacade
import com.ixravel.logic.http.request.PunchCommentRequest
import com.ixravel.logic.model.punch.CommentData
import org.ixnozo.blackboard.android.features.message.punchcard.listener.CommentActionListener
import org.ixnozo.blackboard.android.observer.LoadingDialogCallback

class PunchCommentPresenter(private val commentActionListener: CommentActionListener?) {
    fun postComment(resultId: String, request: PunchCommentRequest, classroomId: String) {
        PunchCardFacade.getInstance()
            .submitComment(request, classroomId)
            .subscribe(object : ValueListener.ValueListenerBase<CommentData>() {
                override fun onValue(commentData: CommentData?) {
                    // A response with no comment is dropped silently, so the listener gets neither
                    // onCommentAdded nor onCommentStart.
                    if (commentData != null && commentData.comment != null) {
                        commentActionListener?.onCommentAdded(resultId, commentData)
                    }
                }

                override fun onError(throwable: Throwable?) {
                    super.onError(throwable)
                    commentActionListener?.onCommentStart()
                }
            })
    }

    fun postCommentList(resultId: String, request: PunchCommentRequest, classroomId: String) {
        PunchCardFacade.getInstance()
            .submitCommentList(request, classroomId)
            .addObserver(LoadingDialogCallback())
            .subscribe(object : ValueListener.ValueListenerBase<List<CommentData>>() {
                override fun onValue(commentDataList: List<CommentData>?) {
                    // A null list returns without any callback, while an empty list is still
                    // passed to onCommentsLoaded.
                    val comments = commentDataList ?: return
                    commentActionListener?.onCommentsLoaded(resultId, comments)
                }

                override fun onError(throwable: Throwable?) {
                    super.onError(throwable)
                    commentActionListener?.onCommentStart()
                }
            })
    }
}
