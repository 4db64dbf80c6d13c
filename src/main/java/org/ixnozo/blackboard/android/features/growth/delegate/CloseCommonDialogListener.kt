/*
 * Closes the common dialog it is attached to when its button is clicked, and does nothing else.
 */
package org.ixnozo.blackboard.android.features.growth.delegate

import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener

/**
 * 撤回对话框"取消"按钮的点击监听器，点击后关闭对话框
 */
class CloseCommonDialogListener : DialogClickListener {
    override fun onClick(dialog: CommonDialog) {
        // 仅执行关闭操作，不携带其他业务逻辑
        dialog.dismiss()
    }
}
