/*
 * Abstract click listener for a homework result row that hands each event to
 * HomeworkResultDelegate. It turns the row's result, link or attachment into the arguments of the
 * matching delegate call. The homework id and allowComment flag are fixed at construction and are
 * read only by the comment handler. Being abstract, it is used through a subclass that inherits
 * all of these handlers.
 */
package org.ixnozo.blackboard.android.features.message.homework.listener.item

import android.view.View
import com.ixravel.logic.model.HomeworkResult
import org.ixnozo.blackboard.android.features.message.homework.callback.HomeworkResultClickListener
import org.ixnozo.blackboard.android.features.message.homework.delegate.HomeworkCommentDelegate
import org.ixnozo.blackboard.android.features.message.homework.delegate.HomeworkResultDelegate
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkAttachmentBean
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkLink
import org.ixnozo.blackboard.android.ui.widget.VoiceChatBar

abstract class HomeworkResultItemListener(
    private val resultDelegate: HomeworkResultDelegate,
    private val commentDelegate: HomeworkCommentDelegate,
    private val homeworkId: String,
    private val allowComment: Boolean,
    private var voiceBar: VoiceChatBar? = null
) : HomeworkResultClickListener {

    private var isExpanded: Boolean = false

    /**
     * Setter for isExpanded, the only place in this class that assigns it after initialisation.
     */
    fun setExpanded(value: Boolean) {
        this.isExpanded = value
    }

    /**
     * The id argument is ignored, so the result object alone decides which detail is opened.
     */
    override fun onResultClickWithId(itemView: View, position: Int, homeworkResult: HomeworkResult, id: Long) {
        this.resultDelegate.openDetail(homeworkResult)
    }

    override fun onResultExtraClick(itemView: View, position: Int, homeworkLink: HomeworkLink) {
        this.resultDelegate.openLink(homeworkLink)
    }

    override fun onResultModelClick(itemView: View, position: Int, homeworkAttachmentBean: HomeworkAttachmentBean) {
        this.resultDelegate.openAttachment(homeworkAttachmentBean)
    }

    override fun onResultDelete(itemView: View, position: Int, homeworkResult: HomeworkResult) {
        this.resultDelegate.playVideo(homeworkResult.video)
    }

    override fun onResultShare(itemView: View, position: Int, homeworkResult: HomeworkResult) {
        this.resultDelegate.playAudio(itemView, homeworkResult)
    }

    override fun onResultComment(itemView: View, position: Int, homeworkResult: HomeworkResult) {
        // This is the only handler that uses the constructor's homeworkId and allowComment. The
        // delegate receives both together with the tapped result.
        this.resultDelegate.revokeIfSender(homeworkResult, this.homeworkId, this.allowComment)
    }

    override fun onResultClick(itemView: View, position: Int, homeworkResult: HomeworkResult) {
        // Unlike the other handlers, this one forwards the row position to the delegate as well.
        resultDelegate.playVoice(itemView, position, homeworkResult)
    }

    override fun onResultLongClick(itemView: View, position: Int, homeworkResult: HomeworkResult): Boolean {
        // The delegate's Boolean is returned unchanged, so whether the long click counts as
        // consumed depends entirely on showCopyMenu.
        return this.resultDelegate.showCopyMenu(itemView, homeworkResult)
    }

    override fun onResultPraise(itemView: View, position: Int, homeworkResult: HomeworkResult) {
        this.resultDelegate.openProfile(homeworkResult)
    }

    override fun onResultMark(itemView: View, position: Int, homeworkResult: HomeworkResult) {
        this.resultDelegate.showPraiseList(homeworkResult)
    }
}
