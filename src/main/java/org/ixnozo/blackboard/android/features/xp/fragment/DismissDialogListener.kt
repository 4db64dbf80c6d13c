/*
 * Closes the dialog it is attached to when clicked, and does nothing else.
 */
package org.ixnozo.blackboard.android.features.xp.fragment

import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener

class DismissDialogListener : DialogClickListener {
    override fun onClick(dialog: CommonDialog) {
        dialog.dismiss()
    }
}
