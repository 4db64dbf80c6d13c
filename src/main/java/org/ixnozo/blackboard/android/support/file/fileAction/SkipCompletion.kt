/*
 * No-op Action submit returns when work continues asynchronously or no mode branch applied.
 */
package org.ixnozo.blackboard.android.support.file.fileAction

import com.ixravel.core.observable.Action

internal object SkipCompletion : Action {

    override fun run() {
        // No-op
    }

}
