package org.ixnozo.blackboard.android.ui.widget.scroll;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * For a conversation list (newest at the bottom, history loaded at the top): on each scroll it
 * tells whether the top rows (within threshold) are in view, whether the last row is in view, and
 * when the user scrolls up.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private final LinearLayoutManager layoutManager;
    private final int threshold;

    public EndlessScrollListener(LinearLayoutManager layoutManager, int threshold) {
        this.layoutManager = layoutManager;
        this.threshold = threshold;
    }

    /** visible: the first rows (the place to load older items) are in view. */
    public abstract void onLoadMore(boolean visible);

    /** visible: the last row is in view. */
    public abstract void onBottomReached(boolean visible);

    public abstract void onScrollUp();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy < 0) {
            onScrollUp();
        }
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        int count = layoutManager.getItemCount();
        onLoadMore(first != RecyclerView.NO_POSITION && first <= threshold && dy < 0);
        onBottomReached(count > 0 && last == count - 1);
    }
}
