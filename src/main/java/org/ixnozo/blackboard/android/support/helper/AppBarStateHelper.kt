/*
 * Maps an AppBarLayout vertical offset to a state string: an offset of 0 gives EXPANDED, an
 * absolute offset at or past totalScrollRange gives COLLAPSED, and anything between gives IDLE.
 */
package org.ixnozo.blackboard.android.support.helper

import com.google.android.material.appbar.AppBarLayout

/**
 * 根据 AppBarLayout 的偏移量，判断当前处于哪个滚动状态。
 */
object AppBarStateHelper {
    @JvmStatic
    fun resolveState(appBarLayout: AppBarLayout, verticalOffset: Int): String {
        return when {
            verticalOffset == 0 -> "EXPANDED"
            Math.abs(verticalOffset) >= appBarLayout.totalScrollRange -> "COLLAPSED"
            else -> "IDLE"
        }
    }
}
