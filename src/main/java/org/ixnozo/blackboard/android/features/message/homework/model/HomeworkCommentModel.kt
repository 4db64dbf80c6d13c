/*
 * Adapts homework comment data for a growth-style presenter base class by turning CommentData
 * lists into Comment objects for display. It also forwards comment selection changes as delete
 * requests to an optional callback. The updateProgress, reportComment, onCommentUpdated and
 * deleteComment overrides have empty bodies, and checkEnabled always returns false. setSelected
 * builds a CommentDeleteRequest from the base's recordId and the given ids.
 */
package org.ixnozo.blackboard.android.features.message.homework.model

import android.content.Context
import android.view.View
import com.ixravel.logic.http.request.CommentDeleteRequest
import com.ixravel.logic.http.response.HomeworkComment
import com.ixravel.logic.model.Comment
import com.ixravel.logic.model.User
import com.ixravel.logic.model.punch.CommentData
import org.ixnozo.blackboard.android.features.growth.presenter.BaseGrowthPresenter

/**
 * listener may be null, in which case setSelected still builds the request but nothing receives
 * it.
 */
class HomeworkCommentModel(context: Context, messageId: String, needCheckEnabled: Boolean, private val listener: DeleteCallback?) : BaseGrowthPresenter<HomeworkComment>(context, messageId, needCheckEnabled) {
    override fun checkEnabled(listener: BaseGrowthPresenter.ResultCallback2): Boolean {
        return false
    }

    override fun updateProgress(current: Long, total: Long) {
    }

    override fun reportComment(deleteId: String, deleterUserId: String, deletedUserId: String, reason: String, submitView: View) {
    }

    override fun onCommentUpdated(messageId: String, reason: String) {
    }

    /**
     * Receives requests built in setSelected; isReset is that call's isSelected flag passed
     * through unchanged.
     */
    interface DeleteCallback {
        fun onDeleteRequested(request: CommentDeleteRequest, isReset: Boolean)
    }

    override fun deleteComment(commentId: String) {
    }

    /**
     * recordId comes from the base presenter and becomes homeworkId; the other ids are copied as
     * given, with no check for empty values.
     */
    override fun setSelected(commentId: String, resultId: String, isSelected: Boolean) {
        val model = CommentDeleteRequest()
        model.homeworkId = recordId
        model.resultId = resultId
        model.commentId = commentId
        listener?.onDeleteRequested(model, isSelected)
    }

    /**
     * Null or empty input gives a new empty list, and a list whose first element is already a
     * Comment is returned as the same instance.
     */
    override fun convertComments(list: List<*>?): List<*> {
        val result = ArrayList<Any?>()
        if (list != null && list.isNotEmpty()) {
            // Only the first element's type is checked, so a later element that is not CommentData
            // makes the cast below throw ClassCastException.
            if (list.get(0) is Comment) {
                return list
            }
            for (i in list.indices) {
                val model = list[i] as CommentData
                val commentId = model.comment
                val commentModel = Comment()
                commentModel.audio = commentId.audio

                // The author is assigned only when a sender exists, copied field by field into a
                // fresh User.
                var userModel: User? = null
                if (model.sender != null) {
                    userModel = User()
                    userModel.displayName = model.sender.displayName
                    userModel.id = model.sender.id
                    userModel.avatar = model.sender.avatar
                }
                // The replied-to user becomes the comment's target, also copied into a new User.
                if (model.beReplyUser != null) {
                    val beRepliedUser = User()
                    beRepliedUser.displayName = model.beReplyUser.displayName
                    beRepliedUser.id = model.beReplyUser.id
                    beRepliedUser.avatar = model.beReplyUser.avatar
                    commentModel.target = beRepliedUser
                }
                if (userModel != null) {
                    commentModel.author = userModel
                }
                // Appending an empty string leaves the id's text as is, so an id of 42 becomes
                // "42".
                commentModel.id = commentId.id.toString() + ""
                commentModel.content = commentId.content
                result.add(commentModel)
            }

            return result
        }
        return result
    }

}
