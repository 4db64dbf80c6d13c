/*
 * Shows the dialogs of the punch card flow: an end notice, a share prompt, completion dialogs and
 * poster dialogs. Several methods read a per-punch-card flag in CacheManager and then set it, so
 * their dialog appears only the first time. showCompleteDialog and the two poster methods have no
 * such flag and show on every qualifying call. Most methods return silently when the message has a
 * blank classroom id or a needed lookup returns null.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.album

import android.app.Activity
import androidx.fragment.app.FragmentManager
import com.common.module.facade.service.impl.CommonDialogService
import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener
import com.ixravel.logic.cache.CacheManager
import com.ixravel.logic.chathelper.MessagePermissions
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.ClassroomUserFacade
import com.ixravel.logic.model.Message
import com.ixravel.logic.model.punch.PunchTaskShareInfo
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.punchcard.poster.PunchPosterDialog
import org.ixnozo.blackboard.android.features.message.punchcard.poster.PunchShareDialog
import org.ixnozo.blackboard.android.ui.dialog.PunchCompleteDialog

object PunchDialogHelper {

    // The dialogs below that consult CacheManager are shown once per punch card
    @JvmStatic
    fun showEndDialog(activity: Activity, punchCardId: String, manager: FragmentManager) {
        // The flag is saved right after show, not on the button tap, so closing the dialog any
        // other way still counts as seen.
        if (!CacheManager.getInstance().isPunchForwardEnd(punchCardId)) {
            CommonDialogService.peekInstance().createDialog(activity)
                .setTitle(R.string.punch_chance_over)
                .setMessage(R.string.punch_end_parent_tips)
                .setPositiveButton(R.string.oh_i_see, object : DialogClickListener {
                    override fun onClick(dialog: CommonDialog) {
                        dialog.dismiss()
                    }
                })
                .show(manager, "ForwardEndDialog")
            CacheManager.getInstance().savePunchForwardEnd(punchCardId, true)
        }
    }

    @JvmStatic
    fun showChanceDialog(activity: Activity, punchTaskShareInfo: PunchTaskShareInfo, message: Message) {
        // A blank classroom id skips both the dialog and the flag, so a later call with a
        // classroom can still show it.
        if (!message.classroomId.isBlank()) {
            if (!CacheManager.getInstance().isPunchHalfway(message.punchcard.id)) {
                // The classroom name may be null when the message has no classroom object.
                val dialog = PunchShareDialog(activity, punchTaskShareInfo, message.classroom?.name)
                dialog.show()
                CacheManager.getInstance().savePunchHalfway(message.punchcard.id, true)
            }
        }
    }

    @JvmStatic
    fun showCompleteDialogForManager(
        punchTaskShareInfo: PunchTaskShareInfo,
        message: Message,
        manager: FragmentManager
    ) {
        if (!message.classroomId.isBlank()) {
            // Uses the isPunchEnd flag, which is separate from the halfway and forward-end flags,
            // so one punch card can show each of these dialogs once.
            if (!CacheManager.getInstance().isPunchEnd(message.punchcard.id)) {

                val bagId: String? = message.classroom?.badgeId
                val bagType = message.classroom?.badgeType

                // Passes true where showCompleteDialog passes the result of
                // MessagePermissions.isClassroomAdmin.
                PunchCompleteDialog.newInstance(
                    punchTaskShareInfo,
                    true,
                    message.id,
                    bagId,
                    bagType
                ).show(manager, PunchCompleteDialog::class.java.name)

                CacheManager.getInstance().savePunchEnd(message.punchcard.id, true)
            }
        }
    }

    @JvmStatic
    fun showCompleteDialog(
        punchTaskShareInfo: PunchTaskShareInfo,
        message: Message,
        manager: FragmentManager
    ) {
        // There is no CacheManager check here, and a null message id skips the dialog.
        val id = message.id
        if (id != null) {

            val bagId: String? = message.classroom?.badgeId
            val bagType = message.classroom?.badgeType

            PunchCompleteDialog.newInstance(
                punchTaskShareInfo,
                MessagePermissions.isClassroomAdmin(message),
                id,
                bagId,
                bagType
            ).show(manager, PunchCompleteDialog::class.java.name)
        }
    }

    @JvmStatic
    fun showSharedPunchDialog(
        activity: Activity,
        punchTaskShareInfo: PunchTaskShareInfo,
        message: Message,
        isTeacher: Boolean
    ) {
        val classroomId = message.classroomId
        if (!classroomId.isBlank()) {
            // Looks up the current account's user inside the message's classroom. If none is
            // found, no poster is shown.
            val user = ClassroomUserFacade.getInstance()
                .getUserByIdAndClassroom(Myself.get().userId, classroomId)
            if (user != null) {
                val punchPosterDialog = PunchPosterDialog(activity, punchTaskShareInfo, user, isTeacher)
                punchPosterDialog.show()
            }
        }
    }

    @JvmStatic
    fun showPunchCardDialog(
        activity: Activity,
        punchTaskShareInfo: PunchTaskShareInfo,
        message: Message,
        isTeacher: Boolean
    ) {
        val classroomId = message.classroomId
        if (!classroomId.isBlank()) {
            // Runs the same lookup and shows the same dialog as showSharedPunchDialog.
            val user = ClassroomUserFacade.getInstance()
                .getUserByIdAndClassroom(Myself.get().userId, classroomId)
            if (user != null) {
                val punchPosterDialog = PunchPosterDialog(activity, punchTaskShareInfo, user, isTeacher)
                punchPosterDialog.show()
            }
        }
    }

}
