/*
 * Keeps click timestamps in a fixed window and fires the abstract callback only on rapid repeated
 * clicks.
 */
package org.ixnozo.blackboard.android.features.user.throttle

import android.os.SystemClock
import android.view.View

/**
 * Calls [onDebouncedClick] when the last [historySize] clicks all fall within [intervalMillis].
 */
abstract class DebouncedClickListener(private val historySize: Int, private val intervalMillis: Long) : View.OnClickListener {

    private val clickTimes = LongArray(historySize)

    override fun onClick(v: View) {
        // Shifting left drops the oldest time. With size 3 and 500 ms, clicks at 1000, 1200 and
        // 1400 fire, because 1000 ≥ 900.
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.size - 1)
        clickTimes[clickTimes.size - 1] = SystemClock.uptimeMillis()
        if (clickTimes[0] >= SystemClock.uptimeMillis() - intervalMillis) {
            onDebouncedClick()
        }
    }

    abstract fun onDebouncedClick();
}
