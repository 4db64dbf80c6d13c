/*
 * Cancel handler for submit's traffic reminder dialog: dismisses it, so no upload starts.
 */
package org.ixnozo.blackboard.android.support.file.fileAction

import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener

internal class NoNetworkDialogCallback : DialogClickListener {
    override fun onClick(dialog: CommonDialog) {
        dialog.dismiss()
    }
}
