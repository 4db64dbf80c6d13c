/*
 * Closes the dialog on tap; the survey fragment attaches it to the acknowledge button of its
 * participation notice.
 */
package org.ixnozo.blackboard.android.features.message.survey.activity

import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener

internal class IKnowDialogListener : DialogClickListener {
    override fun onClick(dialog: CommonDialog) {
        dialog.dismiss()
    }
}
