package com.common.module.facade.dialog

import android.app.Dialog
import android.content.Context
import android.view.View

/**
 * A plain dialog around a view of the caller's own; the caller reaches the dialog itself for its listeners.
 */
class InputDialog2(context: Context) {

    val dialog: Dialog = Dialog(context)

    fun setCustomView(view: View) {
        dialog.setContentView(view)
    }

    fun show() {
        dialog.show()
    }

    fun dismiss() {
        dialog.dismiss()
    }

    fun isShowing(): Boolean = dialog.isShowing
}
