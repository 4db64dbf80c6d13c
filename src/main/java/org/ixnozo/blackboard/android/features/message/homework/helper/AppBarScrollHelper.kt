/*
 * Collapses the app bar with animation, then moves the list so the given row is at the top. A
 * LinearLayoutManager jumps exactly with zero offset; any other manager gets a smooth scroll.
 */
package org.ixnozo.blackboard.android.features.message.homework.helper

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout

/**
 * Collapses the header and brings a row of the list to the top.
 */
object AppBarScrollHelper {

    @JvmStatic
    fun animateToItem(coordinatorLayout: CoordinatorLayout, appBarLayout: AppBarLayout, recyclerView: RecyclerView, position: Int) {
        appBarLayout.setExpanded(false, true)
        // The scroll is posted so it runs after the collapse has started, instead of in the same
        // pass.
        coordinatorLayout.post {
            val manager = recyclerView.layoutManager
            if (manager is LinearLayoutManager) {
                manager.scrollToPositionWithOffset(position, 0)
            } else {
                recyclerView.smoothScrollToPosition(position)
            }
        }
    }
}
