/*
 * Used for single-file uploads: on dismissal, runs the subscription Action stored in the shared
 * slot, if any.
 */
package org.ixnozo.blackboard.android.support.file.fileAction

import com.ixravel.core.observable.Action

class UploadFailCallback(private val uploadDone: Array<Action?>) :
    ProgressController.Listener {
    override fun onDismissed() {
        uploadDone[0]?.run()
    }
}
