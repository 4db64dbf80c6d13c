/*
 * Gives each cell left and right offsets that add up to the same share of the gap, and a top
 * offset on every row after the first.
 */
package org.ixnozo.blackboard.android.ui.widget.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the cells of a grid, none at its outer edges. A span count of 0 takes the
 * count from the list's GridLayoutManager.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int spacing;

    public GridSpacingDecoration(int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position gets no offsets.
        if (position < 0) {
            return;
        }
        int count = spanCount;
        if (count <= 0) {
            RecyclerView.LayoutManager lm = parent.getLayoutManager();
            count = lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 1;
        }
        int column = position % count;
        // With spacing 30 and 3 columns, columns 0, 1 and 2 get left offsets of 0, 10 and 20 and
        // right offsets of 20, 10 and 0. Each cell gives up 20 in total, and every gap between
        // columns is 30.
        outRect.left = column * spacing / count;
        outRect.right = spacing - (column + 1) * spacing / count;
        if (position >= count) {
            outRect.top = spacing;
        }
    }
}
