/*
 * No-op Action that submit returns when a local file was handed over directly.
 */
package org.ixnozo.blackboard.android.support.file.fileAction

import com.ixravel.core.observable.Action

internal object DoneCompletion : Action {

    override fun run() {
        // No-op
    }
}
