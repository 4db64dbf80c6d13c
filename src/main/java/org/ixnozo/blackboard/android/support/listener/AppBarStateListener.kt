/*
 * Turns AppBarLayout offsets into the three states and calls onStateChanged only when the new
 * state differs from the previous one.
 */
package org.ixnozo.blackboard.android.support.listener

import com.google.android.material.appbar.AppBarLayout

/*
* A simple listener for AppBarLayout to detect its current state.
* */
abstract class AppBarStateListener:AppBarLayout.OnOffsetChangedListener{
	// 0: expanded, 1: collapsed, 2: in between
	private var state = 0

	override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
		if (verticalOffset == 0) {
			if (state != 0) {
				onStateChanged(appBarLayout, 0)
			}
			state = 0
		} else if (Math.abs(verticalOffset) >= appBarLayout.totalScrollRange) {
			if (state != 1) {
				onStateChanged(appBarLayout, 1)
			}
			state = 1
		} else {
			if (state != 2) {
				onStateChanged(appBarLayout, 2)
			}
			state = 2
		}
	}

	abstract fun onStateChanged(appBarLayout: AppBarLayout, state: Int)

}
