/*
 * Closes the common dialog it is attached to when the button is clicked, and adds no other
 * behavior.
 */
package org.ixnozo.blackboard.android.features.growth.delegate

import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener

/**
 * 普通对话框"取消"按钮的点击监听器，点击后关闭对话框
 */
class DismissCommonDialogListener : DialogClickListener {
    override fun onClick(dialog: CommonDialog) {
        dialog.dismiss()
    }
}
