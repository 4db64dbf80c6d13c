/*
 * Drives an UploadProgressDialog from WithProgress updates. The dialog opens once progress rises
 * above zero and closes when an update carries data or onError is called. The optional Listener
 * hears onDismissed when the dialog is dismissed and when the back key is released while
 * cancelable.
 */
package org.ixnozo.blackboard.android.support.file.fileAction

import android.app.Activity
import android.view.KeyEvent
import com.ixravel.CommonUtils
import com.ixravel.core.network.WithProgress
import org.ixnozo.blackboard.android.ui.dialog.UploadProgressDialog

class ProgressController<T> (private val activity: Activity, val listener: Listener?) {

    private val dialog = UploadProgressDialog(activity)
    private var cancelable = true

    init {
        this.dialog.setOnDismissListener {
            listener?.onDismissed()
        }
        // Returning true consumes every key, so the dialog's own back handling never runs. A back
        // release only notifies the listener and does not dismiss the dialog.
        this.dialog.setOnKeyListener({ dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && cancelable) {
                listener?.onDismissed()
            }
            true
        })
    }

    fun setCancelable(cancelable: Boolean) {
        this.cancelable = cancelable
        dialog.setCancelable(cancelable)
        dialog.setCanceledOnTouchOutside(cancelable)
    }

    fun setProgress(progress: Int) {
        dialog.setMessage(progress)
    }

    fun updateProgress(progress: WithProgress<T>) {
        // The ratio is clamped by CommonUtils.clampRatio and then scaled by 100, so 0.42 becomes
        // 42.
        val rawProgress = CommonUtils.clampRatio(progress.getProgress()) * 100
        dialog.setProgress(rawProgress.toInt())
        // A zero progress does not open the dialog, so an update that finishes immediately with
        // data never flashes it.
        if (!dialog.isShowing && rawProgress > 0) {
            dialog.show()
        }
        // Non-null data marks completion. The dialog is dismissed in that same call, even if it
        // was shown just above.
        if (progress.getData() != null && dialog.isShowing) {
            dialog.dismiss()
        }
    }

    fun onError(throwable: Throwable) {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }

    interface Listener {
        fun onDismissed()
    }

}
