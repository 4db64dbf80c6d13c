/*
 * Dialog button listener that does one thing: it dismisses the dialog it is attached to.
 */
package org.ixnozo.blackboard.android.features.message.homework.delegate

import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener

class DismissDialogListener : DialogClickListener {
    override fun onClick(dialog: CommonDialog) {
        dialog.dismiss()
    }
}
