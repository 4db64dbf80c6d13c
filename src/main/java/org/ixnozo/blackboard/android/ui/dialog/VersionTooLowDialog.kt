/*
 * Shows a non-cancelable "version too low" notice with the given message and one confirm button,
 * built through the shared common dialog service. Confirming runs the upgrade check for the
 * activity and then closes the dialog. The dialog is shown through the activity's support fragment
 * manager under a fixed tag.
 */
package org.ixnozo.blackboard.android.ui.dialog

import com.common.module.facade.base.ui.BaseActivity
import com.common.module.facade.service.impl.CommonDialogService
import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.utils.ContentUtils

class VersionTooLowDialog(val activity: BaseActivity) {

    fun showMessage(message: String) {
        CommonDialogService.peekInstance()
                .createDialog(activity)
                .setTitle(R.string.version_too_low)
                .setMessage(message)
                .setPositiveButton(R.string.confirm, object : DialogClickListener {
                    override fun onClick(dialog: CommonDialog) {
                        ContentUtils.checkUpgrade(activity)
                        dialog.dismissDialog()
                    }
                })
                .setCancelable(false)
                .show(activity.supportFragmentManager, "dialog_fragment_hint")
    }
}
