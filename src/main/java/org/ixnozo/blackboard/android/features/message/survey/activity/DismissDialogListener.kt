/*
 * Closes the dialog whose button was tapped and does nothing else; the survey fragment uses it for
 * cancel.
 */
package org.ixnozo.blackboard.android.features.message.survey.activity

import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener

internal class DismissDialogListener : DialogClickListener {
    override fun onClick(dialog: CommonDialog) {
        dialog.dismiss()
    }
}
