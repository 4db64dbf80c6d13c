/*
 * Relays comment results from the comment presenter into the list adapter. A batch of comments
 * goes through addComments and a single comment through addComment, each keyed by the punch result
 * id, and both then show the same success toast. The fragment builds one of these around its own
 * adapter, and onCommentStart does nothing.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.fragment

import com.common.module.view.ToastHelper
import com.ixravel.logic.model.punch.CommentData
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.punchcard.adapter.PunchCardListAdapter
import org.ixnozo.blackboard.android.features.message.punchcard.listener.CommentActionListener

/**
 * Adds posted comments to the adapter and confirms them with a toast.
 */
class CommentCallback(private val adapter: PunchCardListAdapter) : CommentActionListener {

    override fun onCommentsLoaded(resultId: String, commentDatas: List<CommentData>) {
        adapter.addComments(resultId, commentDatas)
        ToastHelper.ToastUtils.show(R.string.common_comment_success)
    }

    override fun onCommentAdded(resultId: String, commentData: CommentData) {
        adapter.addComment(resultId, commentData)
        ToastHelper.ToastUtils.show(R.string.common_comment_success)
    }

    override fun onCommentStart() {
    }
}
