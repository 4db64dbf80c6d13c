/*
 * Draws solid-colour dividers between RecyclerView items. getItemOffsets reserves dividerSize
 * pixels below each item (vertical) or to its right (horizontal), except for the final adapter
 * item. onDraw then paints a ColorDrawable into that gap, choosing drawVertical or drawHorizontal
 * from the orientation given to the constructor. LinearLayoutManager.VERTICAL and
 * RecyclerView.VERTICAL are the same constant, so the offset pass and the draw pass agree on which
 * axis is used.
 */
package org.ixnozo.blackboard.android.ui.widget.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private int dividerSize;
    private Drawable divider;
    private int orientation;

    public DividerItemDecoration(int dividerSize,
                                 @ColorInt int color,
                                 @RecyclerView.Orientation int orientation) {
        super();

        divider = new ColorDrawable(color);
        this.orientation = orientation;
        this.dividerSize = dividerSize;
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(canvas, parent);
        } else {
            drawHorizontal(canvas, parent);
        }
    }

    /**
     * The divider spans the padded width. The padded top and bottom clamp each divider so it is
     * never painted over the list's padding.
     */
    public void drawVertical(Canvas canvas, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        // Skips the final adapter item, so no divider follows it, matching the
        // zero offset that getItemOffsets gives the final item.
        for (int i = 0; i < childCount; ++i) {
            final View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) >= parent.getAdapter().getItemCount() - 1) {
                continue;
            }
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts just past the child's bottom margin. For example, with child
            // bottom 200, margin 8 and dividerSize 2, it covers 208 to 210, which is the strip
            // getItemOffsets reserved.
            final int top2 = Math.max(top, child.getBottom() + params.bottomMargin);
            final int bottom2 = Math.min(bottom, top2 + dividerSize);
            divider.setBounds(left, top2, right, bottom2);
            divider.draw(canvas);
        }
    }

    public void drawHorizontal(Canvas canvas, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            final View child = parent.getChildAt(i);
            // Uses the same final-item skip as drawVertical, so the painted dividers match the
            // offsets.
            if (parent.getChildAdapterPosition(child) >= parent.getAdapter().getItemCount() - 1) {
                continue;
            }
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts just past the child's right margin and is clipped to the right
            // padding edge.
            final int left2 = Math.max(left, child.getRight() + params.rightMargin);
            final int right2 = Math.min(right, left2 + dividerSize);
            divider.setBounds(left2, top, right2, bottom);
            divider.draw(canvas);
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // A view with no adapter position gets -1 here, which is below the limit, so it still
        // receives a divider offset.
        if (parent.getChildAdapterPosition(view) < parent.getAdapter().getItemCount() - 1) {
            if(orientation == RecyclerView.VERTICAL) {
                outRect.set(0, 0, 0, dividerSize);
            } else {
                outRect.set(0, 0, dividerSize, 0);
            }
        } else {
            // The final item gets no extra space, so nothing trails the list.
            outRect.set(0, 0, 0, 0);
        }
    }
}
