/*
 * Input dialog button listener that closes the dialog and ignores the entered text; it is the
 * set-password dialog's cancel button.
 */
package org.ixnozo.blackboard.android.features.user.activity

import com.common.module.view.dialog.InputDialog
import com.common.module.view.dialog.InputDialogListener

internal class CancelListener : InputDialogListener {
    override fun onInput(dialog: InputDialog, result: String) {
        dialog.dismiss()
    }
}
