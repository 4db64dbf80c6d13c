/*
 * Receives the QR decoder's result for a cached image file: decoded text goes to the dialog only
 * while it is showing, and a failed decode deletes the file.
 */
package org.ixnozo.blackboard.android.support.media.fragment

import java.io.File
import org.ixnozo.blackboard.android.support.scan.ImageQrDecoder
import org.ixnozo.blackboard.android.ui.dialog.FileHandleDialog

internal class ScanResultListener(private val dialog: FileHandleDialog?, private val file: File) : ImageQrDecoder.DecodeCallback {

    override fun onDecoded(result: String) {
        if (dialog != null && dialog.isShowing()) {
            dialog.setRecognizePath(result)
        }
    }

    override fun onFailed() {
        file.delete()
    }

}
