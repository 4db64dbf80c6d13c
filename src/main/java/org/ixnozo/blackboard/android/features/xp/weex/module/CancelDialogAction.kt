/*
 * Dismisses the given common dialog when its button is clicked, and does nothing else.
 */
package org.ixnozo.blackboard.android.features.xp.weex.module

import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener

class CancelDialogAction : DialogClickListener {
    override fun onClick(dialog: CommonDialog) {
        dialog.dismiss()
    }
}
