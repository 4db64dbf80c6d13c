/*
 * Holds one LoadingDialog for an activity, created on first show and reused by later show and
 * dismiss calls. Both methods act only while the activity's decor view has a window token, so
 * calls made when no window token exists are skipped rather than reaching the dialog.
 */
package org.ixnozo.blackboard.android.ui.dialog.helper

import android.app.Activity
import android.content.DialogInterface
import org.ixnozo.blackboard.android.ui.dialog.LoadingDialog

class DialogHelper(private val activity: Activity) {

    private var dialog: LoadingDialog? = null

    fun show() {
        showDialog(null, true)
    }

    fun showDialog(dismissListener: DialogInterface.OnDismissListener?, cancelable: Boolean) {
        if (dialog == null) {
            dialog = LoadingDialog(activity)
        }
        // Local copy of the mutable property, so the null check holds for the lines below.
        val dialog = dialog ?: return
        if (!dialog.isShowing) {
            dialog.setCanceledOnTouchOutside(cancelable)
            // The listener is replaced on each show, so a null here clears any earlier one.
            dialog.setOnDismissListener(dismissListener)

            val decorView = activity.window.decorView
            val windowToken = decorView.windowToken
            if (windowToken != null) {
                dialog.show()
            }
        }
    }

    fun dismiss() {
        val dialog = dialog ?: return
        if (dialog.isShowing) {
            val decorView = activity.window.decorView
            val windowToken = decorView.windowToken
            if (windowToken != null) {
                dialog.dismiss()
            }
        }
    }
}
