/*
 * Clamps a list position into the adapter's range and scrolls a RecyclerView there after a delay,
 * aligning the item to the top with zero offset when the layout manager is linear.
 */
package org.ixnozo.blackboard.android.features.message.template.scroll

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max
import kotlin.math.min

object RecyclerScroller {
    @JvmStatic
    fun clampIndex(index: Int, size: Int): Int {
        // For example, index 7 with size 5 gives 4, and index -3 gives 0.
        return if (index >= 0) min(index, size - 1) else max(0, index)
    }

    @JvmStatic
    fun scrollTo(recyclerView: RecyclerView, index: Int, delay: Long) {
        // Without an adapter there is no item count to clamp against, so nothing is scheduled.
        val adapter = recyclerView.adapter ?: return
        val target = clampIndex(index, adapter.itemCount)
        recyclerView.postDelayed({
            val lm = recyclerView.layoutManager
            if (lm is LinearLayoutManager) {
                lm.scrollToPositionWithOffset(target, 0)
            }
        }, delay)
    }
}
