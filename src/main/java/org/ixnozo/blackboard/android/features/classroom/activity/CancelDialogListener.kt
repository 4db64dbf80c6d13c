/*
 * Dialog button handler that only closes the dialog it was clicked in.
 */
package org.ixnozo.blackboard.android.features.classroom.activity

import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener

class CancelDialogListener : DialogClickListener {

    override fun onClick(dialog: CommonDialog) {
        dialog.dismissDialog()
    }
}
