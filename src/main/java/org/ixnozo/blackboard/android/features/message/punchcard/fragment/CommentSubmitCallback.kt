/*
 * Merges comment results from a presenter into a PunchResultAdapter under their result id and
 * shows a success toast for each load or add. The start notification does nothing.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.fragment

import com.common.module.view.ToastHelper
import com.ixravel.logic.model.punch.CommentData
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.punchcard.adapter.PunchResultAdapter
import org.ixnozo.blackboard.android.features.message.punchcard.listener.CommentActionListener

/**
 * Callback for comment submission results — shows success toast and updates adapter.
 */
class CommentSubmitCallback(private val adapter: PunchResultAdapter) : CommentActionListener {
    /**
     * A whole batch goes into the adapter through addComments in one call, but only one toast is
     * shown for it.
     */
    override fun onCommentsLoaded(resultId: String, commentDatas: List<CommentData>) {
        adapter.addComments(resultId, commentDatas)
        ToastHelper.show(R.string.common_comment_success)
    }

    override fun onCommentAdded(resultId: String, commentData: CommentData) {
        adapter.addComment(resultId, commentData)
        ToastHelper.show(R.string.common_comment_success)
    }

    override fun onCommentStart() {}
}
