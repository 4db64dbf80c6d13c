/*
 * Cancel-button listener for the revoke dialog; its only action is to dismiss the dialog.
 */
package org.ixnozo.blackboard.android.features.message.homework.delegate

import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener

class RevokeCancelListener : DialogClickListener {
    override fun onClick(dialog: CommonDialog) {
        dialog.dismiss()
    }
}
