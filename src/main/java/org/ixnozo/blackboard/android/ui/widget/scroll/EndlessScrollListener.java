package org.ixnozo.blackboard.android.ui.widget.scroll;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * For a conversation list (newest at the bottom, history loaded at the top): on each scroll it
 * tells whether the top rows (within threshold) are in view, whether the last row is in view, and
 * when the user scrolls up or down, or the list comes to rest.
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

    public abstract void onScrollDown();

    /** The list came to rest. */
    public abstract void onScrollIdle();

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            onScrollIdle();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy < 0) {
            onScrollUp();
        } else if (dy > 0) {
            onScrollDown();
        }
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        int count = layoutManager.getItemCount();
        onLoadMore(first != RecyclerView.NO_POSITION && first <= threshold && dy < 0);
        onBottomReached(count > 0 && last == count - 1);
    }
}
