/*
 * Forwards every scroll state change to subclasses and, when scrolling stops, reports the first
 * and last visible positions. The RecyclerView must use a LinearLayoutManager, or the cast fails
 * on idle.
 */
package org.ixnozo.blackboard.android.ui.widget.scroll

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class PagingScrollListener : RecyclerView.OnScrollListener() {

    abstract fun onScrollStateUpdated(newState: Int)
    abstract fun onVisiblePositionChanged(firstPosition: Int, lastPosition: Int)

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)

        onScrollStateUpdated(newState)

        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager

            var firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition()
            val lastPosition = layoutManager.findFirstVisibleItemPosition()
            // A fully visible first item is preferred; otherwise the first partly visible one is
            // used, unless it is position 0, in which case NO_POSITION is passed.
            if (firstPosition == RecyclerView.NO_POSITION && lastPosition > 0) {
                firstPosition = lastPosition
            }

            onVisiblePositionChanged(firstPosition, layoutManager.findLastVisibleItemPosition())
        }
    }
}
