package com.common.module.view.toast

import android.content.Context
import android.view.View
import android.widget.Toast

/**
 * A reusable toast: each show cancels the one shown before, so toasts replace one another instead
 * of queueing; the settings after a show go to a fresh toast.
 */
class ToastWrapper(private val context: Context, private var toast: Toast) {

    private var shown: Toast? = null

    fun setView(view: View) {
        toast.view = view
    }

    fun setGravity(gravity: Int, xOffset: Int, yOffset: Int) {
        toast.setGravity(gravity, xOffset, yOffset)
    }

    fun setDuration(duration: Int) {
        toast.duration = duration
    }

    fun show() {
        shown?.cancel()
        toast.show()
        shown = toast
        toast = Toast(context)
    }
}
