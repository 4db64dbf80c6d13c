/*
 * Keeps at most one pending action: scheduling again replaces one not yet dispatched, and dispatch
 * posts it to the given handler and then clears it.
 */
package org.ixnozo.blackboard.android.support.flutter.delay

import android.os.Handler

class DelayedActionScheduler {

    private var pending: DelayedAction? = null

    fun schedule(action: Runnable) {
        scheduleDelayed(action, 0)
    }

    fun scheduleDelayed(action: Runnable, delayMillis: Long) {
        pending = DelayedAction(action, delayMillis)
    }

    fun dispatch(handler: Handler) {
        pending?.let {
            handler.postDelayed(it.action, it.delayMillis)
            pending = null
        }
    }
}
