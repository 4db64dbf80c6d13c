/*
 * Closes the bottom dialog it is attached to when that item is clicked, and adds no other
 * behavior.
 */
package org.ixnozo.blackboard.android.features.growth.delegate

import com.common.module.view.dialog.BottomDialog
import com.common.module.view.dialog.BottomDialogListener

/**
 * 底部对话框"取消"按钮的点击监听器，点击后关闭对话框
 */
class DismissBottomDialogListener : BottomDialogListener {
    override fun onClick(dialog: BottomDialog) {
        dialog.dismiss()
    }
}
