/*
 * Dialog button handler whose only action is closing the dialog it belongs to, used for cancel
 * buttons.
 */
package org.ixnozo.blackboard.android.features.classroom.fragment

import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener

class DismissClickListener : DialogClickListener {
    override fun onClick(dialog: CommonDialog) {
        dialog.dismiss()
    }

}
