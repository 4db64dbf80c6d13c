/*
 * No-op Action submit returns after handing the selection to the manual submit listener.
 */
package org.ixnozo.blackboard.android.support.file.fileAction

import com.ixravel.core.observable.Action

internal object WaitCompletion : Action {
    override fun run() {
        // No-op
    }
}
