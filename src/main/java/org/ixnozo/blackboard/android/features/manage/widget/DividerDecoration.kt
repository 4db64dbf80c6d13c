/*
 * Draws grid lines around RecyclerView children tagged "AppletView" and reserves room for them.
 * getItemOffsets gives every item a right gap of the drawable's intrinsic width and a bottom gap
 * of its intrinsic height, dropping them for the last column and last row of a GridLayoutManager.
 * onDraw then paints a vertical line in each tagged child's right gap and horizontal lines at its
 * top and bottom edges.
 */
package org.ixnozo.blackboard.android.features.manage.widget

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class DividerDecoration(
    private val mDivider: Drawable
) : RecyclerView.ItemDecoration() {

    public override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        drawVerticalDividers(c, parent)
        drawHorizontalDividers(c, parent)
    }

    //负责竖线
    private fun drawVerticalDividers(c: Canvas, parent: RecyclerView) {
        // The vertical line spans the child's height plus its top and bottom margins and sits just
        // past its right margin, inside the gap getItemOffsets reserved.
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val layoutParams =
                child.layoutParams as RecyclerView.LayoutParams
            val left = child.right + layoutParams.rightMargin
            val top = child.top - layoutParams.topMargin
            val right = left + mDivider.intrinsicWidth
            val bottom = child.bottom + layoutParams.bottomMargin
            if (isAppletView(child)) {
                mDivider.setBounds(left, top, right, bottom)
                mDivider.draw(c)
            }
        }
    }

    // 负责横线
    private fun drawHorizontalDividers(c: Canvas, parent: RecyclerView) {
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val params =
                child.layoutParams as RecyclerView.LayoutParams
            val left = child.left - params.leftMargin
            val right = child.right + params.rightMargin
            //在子项的顶部和底部各画一条横线，高度取 minimumHeight
            if (isAppletView(child)) {
                // The horizontal lines use minimumHeight, which for a Drawable equals its
                // intrinsic height when that is positive and 0 otherwise, so a drawable with no
                // intrinsic height gives zero-height lines.
                c.save()
                mDivider.setBounds(
                    left,
                    child.top + params.bottomMargin,
                    right,
                    child.top + params.bottomMargin + mDivider.minimumHeight
                )
                mDivider.draw(c)
                c.restore()
                c.save()
                mDivider.setBounds(
                    left,
                    child.bottom + params.bottomMargin,
                    right,
                    child.bottom + params.bottomMargin + mDivider.minimumHeight
                )
                mDivider.draw(c)
                c.restore()
            }
        }
    }

    /**
     * Uses the position-based overload. Offsets apply to every item, tagged or not, while lines
     * are drawn only for tagged children. Outside a GridLayoutManager both checks are false, so
     * every item gets both gaps.
     */
    public override fun getItemOffsets(
        outRect: Rect,
        itemPosition: Int,
        parent: RecyclerView
    ) {
        super.getItemOffsets(outRect, itemPosition, parent)
        /*
         * 右和下的区域全用来画分割线。
         */
        val drawable = mDivider
        val itemWidth = drawable.intrinsicWidth
        val itemHeight = drawable.intrinsicHeight
        val left = 0
        val top = 0
        val right =
            if (isLastColumnItem(itemPosition, parent)) 0 else itemWidth
        val bottom =
            if (isLastRowItem(itemPosition, parent)) 0 else itemHeight
        outRect.set(left, top, right, bottom)
    }

    private fun isLastRowItem(
        itemPosition: Int,
        parent: RecyclerView
    ): Boolean {
        val lm = parent.layoutManager
        if (lm is GridLayoutManager) {
            val spanCount = lm.spanCount
            val childCount = parent.adapter!!.itemCount
            // Counts the positions in the row of the final position as the last row, by the span
            // lookup's rows. With 10 items of one span and 4 spans, positions 8–9 get no bottom offset.
            if (lm.spanSizeLookup.getSpanGroupIndex(itemPosition, spanCount) == lm.spanSizeLookup.getSpanGroupIndex(childCount - 1, spanCount)) {
                return true
            }
        }
        return false
    }

    private fun isLastColumnItem(
        itemPosition: Int,
        parent: RecyclerView
    ): Boolean {
        val layoutManager = parent.layoutManager
        if (layoutManager is GridLayoutManager) {
            val spanCount = layoutManager.spanCount
            // Counts by position only, so it assumes each item takes one span: with 4 spans,
            // positions 3, 7 and 11 lose their right gap.
            return (itemPosition + 1) % spanCount == 0
        }
        return false
    }

    private fun isAppletView(child: View): Boolean {
        val tag = child.tag
        // Views with no tag or any other tag get no lines.
        return tag != null && tag == "AppletView"
    }

}
