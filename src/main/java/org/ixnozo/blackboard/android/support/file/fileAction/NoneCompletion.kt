/*
 * No-op Action submit returns after showing the empty-selection tip.
 */
package org.ixnozo.blackboard.android.support.file.fileAction

import com.ixravel.core.observable.Action

internal object NoneCompletion : Action {

    override fun run() {
        // No-op
    }

}
