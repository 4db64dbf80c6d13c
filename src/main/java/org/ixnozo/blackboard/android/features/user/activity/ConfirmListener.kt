/*
 * Button listener that only dismisses its dialog; it is the single button of the teacher account
 * prompt.
 */
package org.ixnozo.blackboard.android.features.user.activity

import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener

internal class ConfirmListener : DialogClickListener {
    override fun onClick(dialog: CommonDialog) {
        dialog.dismiss()
    }
}
