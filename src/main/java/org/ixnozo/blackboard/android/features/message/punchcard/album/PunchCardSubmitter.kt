/*
 * Opens the share flow for a punch-card message. It reads the message's status key, requests share
 * info through PunchCardFacade, and shows a poster or completion dialog when the value arrives.
 * Each subscription is added to requestManager, so cancel releases all of them together. HALFWAY,
 * LAST_DAY and END go through showPunchResult. Every other key goes to ShareInfoCallback, which
 * can only show the poster.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.album

import androidx.fragment.app.FragmentActivity
import com.common.module.a.PresenterHolder
import com.ixravel.core.observable.ValueListener.ValueListenerBase
import com.ixravel.logic.chathelper.MessagePermissions
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.facade.PunchCardFacade
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.punch.PunchTaskShareInfo
import org.ixnozo.blackboard.android.features.message.punchcard.poster.PunchPosterDialog
import org.ixnozo.blackboard.android.observer.LoadingDialogCallback
import org.ixnozo.blackboard.android.ui.dialog.PunchCompleteDialog

class PunchCardSubmitter {

    private val requestManager: PresenterHolder = PresenterHolder()
    /**
     * Read only by showPunchResult, where a true value selects the completion dialog ahead of the
     * status checks.
     */
    private var punchDisabled = false

    fun submitPunch(activity: FragmentActivity, isManager: Boolean, isSelf: Boolean, message: Message) {
        val status = PunchStatusHelper.getPunchStatusKey(message)
        val id = message.punchcard.id
        val classroomId: String = message.classroomId
        if (status == "HALFWAY" || status == "LAST_DAY" || status == "END") {
            requestManager.addPresenters(PunchCardFacade.getInstance().loadParentPrizeShare(id).addObserver(LoadingDialogCallback()).subscribe(object : ValueListenerBase<PunchTaskShareInfo>() {
                override fun onValue(taskShareInfo: PunchTaskShareInfo?) {
                    // A null payload or a blank classroom id shows nothing. classroomId is
                    // captured before the request, so the check uses the id from submit time.
                    if (taskShareInfo != null && !classroomId.isBlank()) {
                        showPunchResult(activity, taskShareInfo, isManager, isSelf, message)
                    }
                }
            }))
        } else {
            requestManager.addPresenters(PunchCardFacade.getInstance().loadTaskShareInfo(id).addObserver(LoadingDialogCallback()).subscribe(ShareInfoCallback(classroomId, activity, isManager)))
        }
    }

    /**
     * isTeacher receives the caller's isSelf and is checked first, so in that case the poster
     * shows whatever the status. Otherwise the key is computed again from the message. LAST_DAY
     * opens PunchCompleteDialog, HALFWAY and END open the poster, and any other key shows nothing.
     */
    private fun showPunchResult(activity: FragmentActivity, taskShareInfo: PunchTaskShareInfo, isAdmin: Boolean, isTeacher: Boolean, message: Message) {
        val punchStatus = PunchStatusHelper.getPunchStatusKey(message)
        val classroomId: String = message.classroomId
        if (isTeacher) {
            val user = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(Myself.get().userId, classroomId)
            // The poster needs the current user's record in this classroom; without one the dialog
            // is skipped silently.
            if (user != null) {
                PunchPosterDialog(activity, taskShareInfo, user, isAdmin).show()
            }
        } else if (punchDisabled || punchStatus == "LAST_DAY") {
            val uuid = message.id
            // The completion dialog takes the message id, so a message with a null id shows
            // nothing.
            if (uuid != null) {
                val dialog = PunchCompleteDialog.newInstance(taskShareInfo, MessagePermissions.isClassroomAdmin(message), uuid, message.classroom?.badgeId, message.classroom?.badgeType)
                dialog.show(activity.supportFragmentManager, PunchCompleteDialog::class.java.name)
            }
        } else if (punchStatus == "HALFWAY" || punchStatus == "END") {
            val user = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(Myself.get().userId, classroomId)
            if (user != null) {
                PunchPosterDialog(activity, taskShareInfo, user, isAdmin).show()
            }
        }
    }

    fun cancel() {
        requestManager.release()
    }

    /**
     * Shows the poster, with isManager as the admin flag, only when the payload is non-null, the
     * classroom id is non-blank and the current user has a record there.
     */
    class ShareInfoCallback(private val classroomId: String, private val activity: FragmentActivity, private val isManager: Boolean) : ValueListenerBase<PunchTaskShareInfo>() {

        override fun onValue(taskShareInfo: PunchTaskShareInfo?) {
            if (taskShareInfo != null && !classroomId.isBlank()) {
                val user = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(Myself.get().userId, classroomId)
                if (user != null) {
                    PunchPosterDialog(activity, taskShareInfo, user, isManager).show()
                }
            }
        }

    }

}
