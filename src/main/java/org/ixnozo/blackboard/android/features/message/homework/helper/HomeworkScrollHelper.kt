/*
 * Scrolls a RecyclerView so that a target item's top reaches the top of the list. It chooses
 * between scrolling to a position and scrolling by pixels, depending on where the target sits
 * relative to the attached children. The pending fields live in a singleton, so every caller
 * shares them.
 */
package org.ixnozo.blackboard.android.features.message.homework.helper

import androidx.recyclerview.widget.RecyclerView

object HomeworkScrollHelper {

    private var isScrollPendingPosition = false
    private var pendingScrollPosition = 0

    /**
     * Needs at least one attached child and two array entries. positionArray[0] is the target, and
     * positionArray[1] is used when the target lies below the last attached child.
     */
    fun scrollToTargetPosition(recyclerView: RecyclerView, positionArray: IntArray) {
        var firstChild = recyclerView.getChildAt(0)
        var firstChildAdapterPosition = recyclerView.getChildLayoutPosition(firstChild)
        val lastChild = recyclerView.getChildAt(recyclerView.childCount - 1)
        val lastChildAdapterPosition = recyclerView.getChildLayoutPosition(lastChild)

        val first = positionArray[0]
        val second = positionArray[1]
        if (first < firstChildAdapterPosition) {
            recyclerView.smoothScrollToPosition(first)
        } else if (first <= lastChildAdapterPosition) {
            // If the target is attached, its child index is its offset from the first one. For
            // example, target 12 with first position 10 gives child 2, and the list scrolls by
            // that child's top.
            val position: Int = first - firstChildAdapterPosition

            if (position < 0 || position >= recyclerView.childCount) {
                return
            }
            firstChild = recyclerView.getChildAt(position)

            recyclerView.smoothScrollBy(0, firstChild.top)
        } else {
            // When the target is below, the list scrolls to the second position and that position
            // is recorded in the shared fields.
            recyclerView.smoothScrollToPosition(second)
            isScrollPendingPosition = true
            pendingScrollPosition = second
        }
    }
}
