package com.common.module.facade.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes

/**
 * A plain dialog around a view of the caller's own; the caller reaches the dialog itself for its listeners.
 * Without a view of its own it shows a prompt: title, message and a cancel and a confirm button,
 * each closing the dialog and telling the listener.
 */
class InputDialog2(private val context: Context) {

    /** Told which prompt button was pressed. */
    interface DialogListener {
        fun onConfirm()
        fun onCancel()
    }

    val dialog: Dialog = Dialog(context)
    private var customView = false
    private var message: String? = null
    private var positiveText: String? = null
    private var negativeText: String? = null
    private var listener: DialogListener? = null

    fun setCustomView(view: View) {
        customView = true
        dialog.setContentView(view)
    }

    fun setTitle(@StringRes titleResId: Int): InputDialog2 {
        dialog.setTitle(titleResId)
        return this
    }

    fun setMessage(@StringRes messageResId: Int): InputDialog2 {
        message = context.getString(messageResId)
        return this
    }

    fun setPositiveButton(@StringRes textResId: Int): InputDialog2 {
        positiveText = context.getString(textResId)
        return this
    }

    fun setNegativeButton(@StringRes textResId: Int): InputDialog2 {
        negativeText = context.getString(textResId)
        return this
    }

    fun setListener(listener: DialogListener?): InputDialog2 {
        this.listener = listener
        return this
    }

    fun show() {
        if (!customView) {
            dialog.setContentView(promptView())
        }
        dialog.show()
    }

    private fun promptView(): View {
        val padding = (context.resources.displayMetrics.density * 16).toInt()
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setPadding(padding, padding, padding, padding)
        message?.let { root.addView(TextView(context).apply { text = it }) }
        val row = LinearLayout(context)
        row.gravity = Gravity.END
        negativeText?.let { row.addView(button(it) { listener?.onCancel() }) }
        positiveText?.let { row.addView(button(it) { listener?.onConfirm() }) }
        root.addView(row)
        return root
    }

    private fun button(label: String, action: () -> Unit) = TextView(context).apply {
        text = label
        val padding = (context.resources.displayMetrics.density * 12).toInt()
        setPadding(padding, padding, padding, padding)
        setOnClickListener {
            dismiss()
            action()
        }
    }

    fun dismiss() {
        dialog.dismiss()
    }

    fun isShowing(): Boolean = dialog.isShowing
}
