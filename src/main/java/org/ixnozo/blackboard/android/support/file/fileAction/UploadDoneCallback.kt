/*
 * On progress dialog dismissal, runs the upload subscription's Action held in the shared slot, if
 * present.
 */
package org.ixnozo.blackboard.android.support.file.fileAction

import com.ixravel.core.observable.Action

internal class UploadDoneCallback(private val uploadDone: Array<Action?>) : ProgressController.Listener {
    override fun onDismissed() {
        uploadDone[0]?.run()
    }
}
