/*
 * Routes a tap on an audio punch-result row to the owning detail fragment's shared
 * AudioPlayHelper, passing the row view, the result id and its audio id; the other constructor
 * arguments go straight to BasePunchResultItemListener.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.fragment

import android.view.View
import com.ixravel.logic.model.punch.PunchResult
import org.ixnozo.blackboard.android.features.message.punchcard.delegate.PunchCommentDelegate
import org.ixnozo.blackboard.android.features.message.punchcard.delegate.PunchResultDelegate
import org.ixnozo.blackboard.android.features.message.punchcard.listener2.BasePunchResultItemListener

class PunchResultAudioItem(delegate: PunchResultDelegate, commentDelegate: PunchCommentDelegate, punchCardId: String, isCreator: Boolean, classroomId: String, val fragment: PunchResultDetailFragment, punchCommentDelegate: PunchCommentDelegate) : BasePunchResultItemListener(delegate, commentDelegate, punchCardId, isCreator, classroomId) {
    override fun onClick(itemView: View, position: Int, item: PunchResult) {
        // Every row plays through the fragment's one helper, which that fragment stops in
        // onDestroyView.
        fragment.audioPlayHelper.playInView(itemView, item.id, item.audio.id)
    }

    fun onItemClick(itemView: View, position: Int, item: PunchResult) {

    }

}
