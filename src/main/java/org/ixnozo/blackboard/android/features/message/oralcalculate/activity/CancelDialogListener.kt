/*
 * Dialog button handler whose only action is dismissing the dialog that was clicked; used for
 * cancel buttons.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.activity

import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener

class CancelDialogListener : DialogClickListener {
    override fun onClick(dialog: CommonDialog) {
        dialog.dismiss()
    }
}
