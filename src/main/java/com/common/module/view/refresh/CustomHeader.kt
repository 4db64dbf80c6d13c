/*
 * Header variant of the dot indicator: the dots pulse while refreshing, after release and during
 * finish, and show the drag-mode spread otherwise. It also records whether spread dots were drawn
 * during pull-down, clearing that record when the state returns to None.
 */
package com.common.module.view.refresh

import android.content.Context
import android.util.AttributeSet
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState

class CustomHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : BaseDecorView(context, attrs), RefreshHeader {
    /**
     * Set by onIdleTick in PullDownToRefresh and reset when the state returns to None.
     */
    private var hasPulledDown = false
    override val states: List<RefreshState>
        get() {
            val states = ArrayList<RefreshState>()
            states.add(RefreshState.RefreshFinish)
            states.add(RefreshState.Refreshing)
            states.add(RefreshState.RefreshReleased)
            return states
        }

    override fun onIdleTick() {
        if (currentRefreshState == RefreshState.PullDownToRefresh) {
            hasPulledDown = hasPulledDown or true
        }
    }

    override fun onStateChanged(
        refreshLayout: RefreshLayout,
        oldState: RefreshState,
        newState: RefreshState,
    ) {
        // The base method runs first, so its stored state is already newState when the flag is
        // cleared below.
        super.onStateChanged(refreshLayout, oldState, newState)
        if (newState == RefreshState.None) {
            hasPulledDown = false
        }
    }

}
