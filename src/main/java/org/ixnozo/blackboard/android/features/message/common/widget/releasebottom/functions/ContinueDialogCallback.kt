/*
 * Used as the continue button of AudioFunction's abort prompt; unlike the abort button, it neither
 * calls stopRecording nor closes the record dialog.
 */
package org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions

import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener

/** 继续录音：只关闭确认弹框 */
internal class ContinueDialogCallback : DialogClickListener {
    override fun onClick(dialog: CommonDialog) {
        dialog.dismiss()
    }
}
