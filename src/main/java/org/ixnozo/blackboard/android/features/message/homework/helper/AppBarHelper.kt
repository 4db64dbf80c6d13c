/*
 * Adjusts the CoordinatorLayout behavior of an AppBarLayout. resetScroll moves the bar back to
 * offset 0, and setDragEnabled controls whether the user can drag it. Both do nothing when the
 * view is null.
 */
package org.ixnozo.blackboard.android.features.message.homework.helper

import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout

/**
 * AppBar 辅助工具类
 * 用于管理 CoordinatorLayout 中 AppBarLayout 的行为
 */
object AppBarHelper {

    /**
     * 重置 AppBarLayout 的滚动位置
     * 当前偏移量不为 0 时将其置为 0
     *
     * @param appBarLayout 需要重置的 AppBarLayout
     */
    @JvmStatic
    fun resetScroll(appBarLayout: AppBarLayout?) {
        appBarLayout?.let {
            // The cast throws if the AppBarLayout's params are not CoordinatorLayout.LayoutParams,
            // that is, if the bar is not a direct child of a CoordinatorLayout.
            val params = it.layoutParams as CoordinatorLayout.LayoutParams
            val behavior = params.behavior
            if (behavior is AppBarLayout.Behavior) {
                val topAndBottomOffset = behavior.topAndBottomOffset
                if (topAndBottomOffset != 0) {
                    // Writes only when the offset differs, so a bar already at 0 is left alone.
                    behavior.setTopAndBottomOffset(0)
                }
            }
        }
    }

    /**
     * 设置 AppBarLayout 是否允许拖拽
     *
     * @param appBarLayout 需要设置的 AppBarLayout
     * @param enabled 是否允许拖拽
     */
    @JvmStatic
    fun setDragEnabled(appBarLayout: AppBarLayout?, enabled: Boolean) {
        appBarLayout?.let {
            val params = it.layoutParams as CoordinatorLayout.LayoutParams
            val behavior = params.behavior as AppBarLayout.Behavior?
            behavior?.setDragCallback(object : AppBarLayout.Behavior.DragCallback() {
                override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                    return enabled
                }
            })
        }
    }
}
