/*
 * Turns item events from a punch result list into calls on PunchResultDelegate. Each override
 * passes the item view or the punch result straight to one delegate method, adding the stored
 * punchCardId, editable flag, classroomId or highlight state where that method needs them.
 * Subclasses supply the rest of PunchResultItemListener, so the effect of a callback is whatever
 * delegate call it makes.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.listener2

import android.view.View
import com.ixravel.logic.model.punch.PunchResult
import org.ixnozo.blackboard.android.features.message.punchcard.delegate.PunchCommentDelegate
import org.ixnozo.blackboard.android.features.message.punchcard.delegate.PunchResultDelegate
import org.ixnozo.blackboard.android.features.message.punchcard.listener.PunchResultItemListener

abstract class BasePunchResultItemListener(
        private val punchResultDelegate: PunchResultDelegate,
        private val punchCommentDelegate: PunchCommentDelegate,
        private val punchCardId: String,
        private val editable: Boolean,
        private val classroomId: String) : PunchResultItemListener {

    /**
     * Starts false and changes only through setHighlighted; each avatar click forwards its current
     * value to openDetail.
     */
    private var setHighlighted = false

    override fun onClick(itemView: View, position: Int, punchResult: PunchResult) {
        punchResultDelegate.playVoice(itemView, position, punchResult)

    }

    override fun onAvatarClick(itemView: View, position: Int, punchResult: PunchResult) {
        punchResultDelegate.openDetail(punchResult, editable, setHighlighted, classroomId)
    }

    override fun onCommentClick(itemView: View, position: Int, punchResult: PunchResult) {
        punchResultDelegate.openSenderProfile(punchResult)
    }

    override fun onLikeClick(itemView: View, position: Int, punchResult: PunchResult) {
        punchResultDelegate.showShieldMenu(punchResult, punchCardId, editable)
    }

    override fun onShareClick(itemView: View, position: Int, punchResult: PunchResult) {
        punchResultDelegate.startAudio(itemView, punchResult)
    }

    /**
     * Returns whatever showCopyMenu reports, so the caller learns whether the menu handled the
     * event.
     */
    override fun onMoreClick(itemView: View, position: Int, punchResult: PunchResult): Boolean {
        return punchResultDelegate.showCopyMenu(itemView, punchResult)
    }

    override fun onImageClick(itemView: View, position: Int, punchResult: PunchResult) {
        punchResultDelegate.playVideo(punchResult.video)
    }

    override fun onAudioClick(itemView: View, position: Int, punchResult: PunchResult) {

    }

    override fun onDeleteClick(itemView: View, position: Int, punchResult: PunchResult) {
        punchResultDelegate.openPraiseList(punchResult)
    }

    fun setHighlighted(setHighlighted: Boolean) {
        this.setHighlighted = setHighlighted
    }
}
