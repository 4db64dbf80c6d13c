/*
 * Maps the taps and long presses on comment rows to PunchCommentDelegate. A tap opens the reply
 * dialog, a long press opens the option menu, and two other callbacks play one comment's audio or
 * the audio list.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.listener2

import android.view.View
import org.ixnozo.blackboard.android.features.message.punchcard.delegate.PunchCommentDelegate
import org.ixnozo.blackboard.android.features.message.punchcard.listener.PunchResultActionListener
import org.ixnozo.blackboard.android.features.message.punchcard.model.CommentDataWrapper

class PunchCommentItemListener(
        private val punchCommentDelegate: PunchCommentDelegate,
        private val editable: Boolean) : PunchResultActionListener {

    override fun onClick(itemView: View, position: Int, bean: CommentDataWrapper) {
        punchCommentDelegate.showReplyDialog(bean)
    }

    override fun onLongClick(itemView: View, position: Int, bean: CommentDataWrapper) {
        // The constructor's editable flag is passed as commentEditable, so it controls what the
        // option menu allows.
        punchCommentDelegate.showCommentEditor(itemView, bean.punchResult, bean, editable)
    }

    override fun onCommentClick(itemView: View, position: Int, bean: CommentDataWrapper) {
        punchCommentDelegate.playAudio(itemView, bean)
    }

    override fun onLikeClick(itemView: View, position: Int, bean: CommentDataWrapper) {
        punchCommentDelegate.playAudioList(itemView, bean)
    }

}
