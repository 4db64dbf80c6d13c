/*
 * Offers two actions for a FragmentActivity: opening the screen that adds extra homework for a
 * message, and revoking a result once the user confirms. revoke shows a confirm dialog; its
 * confirm button passes the result id to the StringCallback and then dismisses. The cancel button
 * uses RevokeCancelListener and only dismisses, so nothing reaches the callback unless the user
 * confirms.
 */
package org.ixnozo.blackboard.android.features.message.homework.delegate

import androidx.fragment.app.FragmentActivity
import com.common.module.facade.service.impl.CommonDialogService
import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener
import com.ixravel.logic.model.Message
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.homework.activity.AddExtraHomeworkActivity
import org.ixnozo.blackboard.android.features.message.homework.callback.StringCallback

class HomeworkRevokeDelegate(private val activity: FragmentActivity, private val listener: StringCallback) {
    fun showAddExtraHomework(message: Message) {
        AddExtraHomeworkActivity.start(activity, message)
    }

    fun revoke(resultId: String) {
        showRevokeDialog(resultId)
    }

    /**
     * Builds the same title, message and buttons as HomeworkResultDelegate's revoke dialog, but
     * shows it under its own fragment tag.
     */
    private fun showRevokeDialog(resultId: String) {
        (CommonDialogService.peekInstance().createDialog(activity)
                .setTitle(R.string.tips_title) as CommonDialog.Builder)
                .setMessage(R.string.homework_personal_detail_recall_content)
                .addButton(activity.getString(R.string.dialog_cancel), RevokeCancelListener(), null)
                .addButton(activity.getString(R.string.dialog_confirm), object : DialogClickListener {
                    override fun onClick(dialog: CommonDialog) {
                        listener.onStringResult(resultId)
                        dialog.dismiss()
                    }
                }, null)
                .show(activity.supportFragmentManager, "homework_extra_result_me_revoke_dialog")
    }
}
