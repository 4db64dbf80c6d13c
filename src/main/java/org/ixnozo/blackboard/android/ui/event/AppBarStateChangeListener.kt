/*
 * Turns AppBarLayout's raw offsets into three states and reports only changes of state to the
 * subclass.
 */
package org.ixnozo.blackboard.android.ui.event

import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

abstract class AppBarStateChangeListener : AppBarLayout.OnOffsetChangedListener {
    enum class State {
        EXPANDED, COLLAPSED, IDLE
    }

    private var state = State.IDLE

    override fun onOffsetChanged(appBarLayout: AppBarLayout, i: Int) {
        // Offset 0 is fully expanded, and a magnitude reaching totalScrollRange is collapsed; with
        // a range of 300, -300 gives COLLAPSED and -120 gives IDLE. Since state starts as IDLE, a
        // first partial offset produces no callback.
        state = if (i == 0) {
            if (state != State.EXPANDED) onStateChanged(appBarLayout, State.EXPANDED)
            State.EXPANDED
        } else if (abs(i) >= appBarLayout.totalScrollRange) {
            if (state != State.COLLAPSED) onStateChanged(appBarLayout, State.COLLAPSED)
            State.COLLAPSED
        } else {
            if (state != State.IDLE) onStateChanged(appBarLayout, State.IDLE)
            State.IDLE
        }
    }

    abstract fun onStateChanged(appBarLayout: AppBarLayout?, state: State?)
}
