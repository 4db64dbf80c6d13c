/*
 * Fetches a remote or local file into a target file for an activity, after requesting storage read
 * permission, and reports completion through DownloadCallback. A download runs as an Rx
 * subscription kept in disposable while one reused UploadProgressDialog shows its progress, and
 * cancelling that dialog disposes the subscription. When permission is denied nothing is reported,
 * and when the download fails only a failure toast is shown.
 */
package org.ixnozo.blackboard.android.support.download

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import com.common.module.view.ToastHelper
import com.quadanix.permission.PermissionCallback
import com.quadanix.permission.PermissionsUtil
import io.reactivex.disposables.Disposable
import java.io.File
import kotlin.math.max
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.ui.dialog.UploadProgressDialog
import org.ixnozo.blackboard.android.utils.BlackboardFileUtils
import org.ixnozo.blackboard.android.utils.DownloadManager

class FileDownloader(private val activity: Activity) {

    private var disposable: Disposable? = null

    private var progressDialog: UploadProgressDialog? = null

    fun download(origin: String, saveFile: File, callback: DownloadCallback?) {
        PermissionsUtil.requestPermissions(activity, object : PermissionCallback {
            override fun onGranted(permission: Array<String>) {
                // A target that already exists is reported as downloaded and reused as it is.
                if (saveFile.exists()) {
                    callback?.onDownloaded(saveFile)
                    return
                }
                // An absolute path points to a local file, which is copied instead of downloaded
                if (origin.startsWith("/")) {
                    BlackboardFileUtils.getInstance().copyFile(File(origin), saveFile)
                    callback?.onDownloaded(saveFile)
                    return
                }
                // The dialog shows 3 before the first progress event, and max keeps later values
                // from dropping below that, so an update of 0 still shows 3.
                showProgress(3, null)
                disposable = DownloadManager.download(origin, saveFile)
                        .subscribe(
                                {
                                    // Each progress event installs the dismiss listener again, so
                                    // closing the cancelable dialog disposes the running
                                    // subscription.
                                    showProgress(max(3, it), DialogInterface.OnDismissListener {
                                        disposeDownload()
                                    })
                                },
                                {
                                    // On failure the callback is not called; the dialog is closed
                                    // and a toast is shown.
                                    dismissProgress()
                                    ToastHelper.showToast(R.string.common_download_failure)
                                },
                                {
                                    // The callback runs before the dialog is dismissed, and that
                                    // dismissal also runs the dismiss listener, which disposes the
                                    // finished subscription.
                                    callback?.onDownloaded(saveFile)
                                    dismissProgress()
                                }
                        )
            }

            override fun onDenied(permission: Array<String>) {
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE)

    }

    /**
     * Creates the dialog on first use and reuses it afterwards; the local copy lets the nullable
     * property be smart-cast. Each call replaces the dismiss listener, so passing null drops any
     * cancel handling set earlier.
     */
    fun showProgress(i: Int, listener: DialogInterface.OnDismissListener?) {
        if (progressDialog == null) {
            progressDialog = UploadProgressDialog(activity)
        }
        val progressDialog = progressDialog
        if (progressDialog != null) {
            progressDialog.setMessage(R.string.common_downloading)
            progressDialog.setOnDismissListener(DismissWrapper(listener, progressDialog))
            progressDialog.setCancelable(true)
            progressDialog.setCanceledOnTouchOutside(false)
            if (!progressDialog.isShowing) {
                progressDialog.show()
            }
            progressDialog.setProgress(i)
        }
    }

    fun dismissProgress() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }

    fun disposeDownload() {
        disposable?.dispose()
        disposable = null
    }

    interface DownloadCallback {
        fun onDownloaded(file: File)
    }

    /**
     * Forwards a dismiss to the wrapped listener, passing the owning dialog rather than the
     * DialogInterface it received, and does nothing when no listener was given.
     */
    private class DismissWrapper(private val listener: DialogInterface.OnDismissListener?, private val dialog: UploadProgressDialog) : DialogInterface.OnDismissListener {

        override fun onDismiss(di: DialogInterface?) {
            if (listener != null) {
                listener.onDismiss(dialog)
            }
        }
    }

}
