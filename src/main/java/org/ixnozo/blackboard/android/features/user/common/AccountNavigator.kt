package org.ixnozo.blackboard.android.features.user.common

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.common.module.facade.service.impl.CommonDialogService
import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.main.app.ApplicationHelper

/**
 * Where the user goes when the session ends: the notice on the login screen after a forced
 * log-out, and the log-out after the password has changed.
 */
object AccountNavigator {

    /** Tells the user on the login screen that the session was ended elsewhere. */
    @JvmStatic
    fun showInvalidDialog(activity: AppCompatActivity) {
        CommonDialogService.instance.createDialog(activity)
            .setMessage(activity.getString(R.string.login_invalid_tips))
            .setPositiveButton(activity.getString(R.string.confirm), object : DialogClickListener {
                override fun onClick(dialog: CommonDialog) {
                    dialog.dismiss()
                }
            }, null)
            .show(activity.supportFragmentManager, CommonDialogService::class.java.simpleName)
    }

    /** The old password no longer holds: log out and log in again with the new one. */
    @JvmStatic
    fun afterPasswordChanged(activity: Activity) {
        ApplicationHelper.getInstance().logoutByUser()
        activity.finish()
    }
}
