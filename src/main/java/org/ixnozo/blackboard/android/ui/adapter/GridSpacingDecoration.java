package org.ixnozo.blackboard.android.ui.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gaps between list cells: spacing to the right of each cell but the last of its row of spanCount,
 * and above every row but the first. An offset provider, when set, decides the offsets instead.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    public interface OffsetProvider {
        void getOffsets(Rect outRect, int position);
    }

    private final int spacing;
    private final int spanCount;
    private OffsetProvider offsetProvider;

    public GridSpacingDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = Math.max(1, spanCount);
    }

    public void setOffsetProvider(OffsetProvider offsetProvider) {
        this.offsetProvider = offsetProvider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position < 0) {
            return;
        }
        if (offsetProvider != null) {
            offsetProvider.getOffsets(outRect, position);
            return;
        }
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        int itemCount = adapter == null ? 0 : adapter.getItemCount();
        boolean lastInRow = (position + 1) % spanCount == 0 || position == itemCount - 1;
        outRect.right = lastInRow ? 0 : spacing;
        outRect.top = position >= spanCount && spanCount > 1 ? spacing : 0;
    }
}
