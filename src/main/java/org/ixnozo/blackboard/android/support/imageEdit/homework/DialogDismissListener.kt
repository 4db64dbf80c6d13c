/*
 * Button handler for a CommonDialog that does nothing but dismiss the dialog that was clicked.
 */
package org.ixnozo.blackboard.android.support.imageEdit.homework

import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener

class DialogDismissListener : DialogClickListener {
    override fun onClick(dialog: CommonDialog) {
        dialog.dismissDialog()
    }
}
