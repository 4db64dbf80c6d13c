/*
 * Dismisses the clicked dialog and does nothing else, so any dialog button can use it to close.
 */
package org.ixnozo.blackboard.android.features.message.live.activity

import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener

class DismissClickListener : DialogClickListener {
    override fun onClick(commonDialog: CommonDialog) {
        commonDialog.dismiss()
    }
}
