/*
 * Forwards each comment-row callback to the HomeworkCommentDelegate, passing the tapped bean along
 * with either the row view or the reply/delete permission flags fixed at construction. The row
 * position is received by every handler but is never passed on, and the optional VoiceChatBar is
 * handed only to the reply dialog opened by a plain click.
 */
package org.ixnozo.blackboard.android.features.message.homework.listener.item

import android.view.View
import org.ixnozo.blackboard.android.features.message.homework.callback.HomeworkCommentActionListener
import org.ixnozo.blackboard.android.features.message.homework.delegate.HomeworkCommentDelegate
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkCommentDataWrapper
import org.ixnozo.blackboard.android.ui.widget.VoiceChatBar

class CommentItemListener (
    private val commentDelegate: HomeworkCommentDelegate,
    private val allowReply:Boolean,
    private val allowDelete: Boolean,
    private var voiceBar: VoiceChatBar? = null
) : HomeworkCommentActionListener {

    override fun onCommentClick(itemView: View, position: Int, bean: HomeworkCommentDataWrapper) {
        this.commentDelegate.showReplyDialog(bean, voiceBar, allowReply, allowDelete )
    }

    override fun onCommentLongClick(itemView: View, position: Int, bean: HomeworkCommentDataWrapper) {
        // A long click passes the bean's homeworkResult separately from the bean itself, and it
        // passes allowReply but not allowDelete.
        this.commentDelegate.showCommentPopup(itemView, bean.homeworkResult, bean, allowReply )
    }

    override fun onCommentReply(itemView: View, position: Int, bean: HomeworkCommentDataWrapper) {
        this.commentDelegate.playCommentAudio(itemView, bean)
    }

    override fun onCommentDelete(itemView: View, position: Int, bean: HomeworkCommentDataWrapper) {
        this.commentDelegate.playAudioModule(itemView, bean)
    }
}
