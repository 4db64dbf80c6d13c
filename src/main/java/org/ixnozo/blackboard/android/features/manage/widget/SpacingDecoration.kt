/*
 * Turns dp spacing values into pixel gaps between RecyclerView items. getItemOffsets picks the
 * linear or the grid rule by layout manager, and the linear check must exclude GridLayoutManager
 * because it is itself a LinearLayoutManager. Other managers get no offsets. spacing separates
 * neighbouring items and edgeSpacing pads the outer edges.
 */
package org.ixnozo.blackboard.android.features.manage.widget

import android.content.Context
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class SpacingDecoration(
    ctx: Context,
    private var spacing: Int = 0, // dp
    private var edgeSpacing: Int = 0 // dp
) : RecyclerView.ItemDecoration() {

    init {
        val res = ctx.resources
        // Rounds to the nearest pixel: 8 dp at density 2 gives 16 + 0.5, stored as 16.
        spacing = (TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            spacing.toFloat(),
            res.displayMetrics
        ) + 0.5f).toInt()
        edgeSpacing = (TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            edgeSpacing.toFloat(),
            res.displayMetrics
        ) + 0.5f).toInt()
    }

    public override fun getItemOffsets(
        outRect: Rect, view: View, parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val layoutManager = parent.layoutManager
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0

        if (layoutManager is LinearLayoutManager && layoutManager !is GridLayoutManager) {
            val linearLayoutManager =
                parent.layoutManager as LinearLayoutManager
            setLinearOffsets(
                linearLayoutManager.orientation, outRect, position,
                count
            )
        } else if (layoutManager is GridLayoutManager) {
            val gridLayoutManager =
                layoutManager as GridLayoutManager
            setGridOffsets(
                gridLayoutManager.orientation, gridLayoutManager.spanCount,
                outRect, position, count
            )
        }
    }

    private fun setLinearOffsets(
        orientation: Int, outRect: Rect, position: Int,
        count: Int
    ) {
        // Indexing outRect sets left, top, right and then bottom through Rect.set. The first item
        // gets the leading edge, the last item the trailing edge, and every other item one spacing
        // after it. With a single item only the first rule applies.
        if (orientation == RecyclerView.HORIZONTAL) {
            if (position == 0) {
                outRect[edgeSpacing, 0, spacing] = 0
            } else if (position == count - 1) {
                outRect[0, 0, edgeSpacing] = 0
            } else {
                outRect[0, 0, spacing] = 0
            }
        } else {
            if (position == 0) {
                outRect[0, edgeSpacing, 0] = spacing
            } else if (position == count - 1) {
                outRect[0, 0, 0] = edgeSpacing
            } else {
                outRect[0, 0, 0] = spacing
            }
        }
    }

    private fun setGridOffsets(orientation: Int, spanCount: Int, outRect: Rect, position: Int,
                               count: Int) {
        // Splits the total spacing across a row into an equal share per item, then gives each
        // column a left part and a right part of that share. Example with 3 spans, spacing 16 and
        // edgeSpacing 8: total 48, share 16, every column gets left 8 and right 8, so gaps are 16
        // and edges 8. With edgeSpacing 0: share 10, lefts 0, 5, 10 and rights 10, 5, 0.
        val totalSpacing = spacing * (spanCount - 1) + edgeSpacing * 2
        val widthPerItem = totalSpacing / spanCount
        val column = position % spanCount
        val row = position / spanCount

        var left = 0f
        var right = 0f
        var bottom = 0f
        var top = 0f
        if (orientation == RecyclerView.VERTICAL) {
            bottom = spacing.toFloat()
            if (edgeSpacing == 0) {
                left = (widthPerItem * column / (spanCount - 1)).toFloat()
                right = widthPerItem - left
                // The last row is the one where count / spanCount equals the row: with 7 items and
                // 3 spans, position 6 is in row 2 and gets no vertical gap.
                if (count / spanCount == row) {
                    top = 0f
                    bottom = 0f
                }
            } else {
                if (position < spanCount) {
                    top = edgeSpacing.toFloat()
                } else if (count / spanCount == row) {
                    bottom = edgeSpacing.toFloat()
                }
                left = ((widthPerItem - edgeSpacing * 2) * column / (spanCount - 1) + edgeSpacing).toFloat()
                right = widthPerItem - left
            }
        } else {
            // A horizontal grid swaps the axes: the same shares go to top and bottom, and spacing
            // sits to the right.
            right = spacing.toFloat()
            if (edgeSpacing == 0) {
                top = (widthPerItem * column / (spanCount - 1)).toFloat()
                bottom = widthPerItem - top
                if (count / spanCount == row) {
                    right = 0f
                }
            } else {
                if (position < spanCount) {
                    left = edgeSpacing.toFloat()
                } else if (count / spanCount == row) {
                    right = edgeSpacing.toFloat()
                }
                top = ((widthPerItem - edgeSpacing * 2) * column / (spanCount - 1) + edgeSpacing).toFloat()
                bottom = widthPerItem - top
            }
        }
        outRect[left.toInt(), top.toInt(), right.toInt()] = bottom.toInt()
    }
}
