package org.ixnozo.blackboard.android.ui.widget.recycler;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.ixnozo.blackboard.android.ui.widget.scroll.EndlessScrollListener;

/**
 * EndlessScrollListener for a chat (newest at the bottom): the top region coming into view while
 * scrolling up, or in view after a layout that changed the rows shown, is reported as onTopReached,
 * and scrolling down and coming to rest are reported too.
 */
public abstract class LoadMoreScrollListener extends EndlessScrollListener {

    private final LinearLayoutManager layoutManager;
    private final int threshold;

    public LoadMoreScrollListener(LinearLayoutManager layoutManager, int threshold) {
        super(layoutManager, threshold);
        this.layoutManager = layoutManager;
        this.threshold = threshold;
    }

    /** scrollUp: the first rows are in view while the user scrolls up, or after a layout that changed the rows shown. */
    public abstract void onTopReached(boolean scrollUp);

    public abstract void onScrollDown();

    public abstract void onScrollIdle();

    @Override
    public void onLoadMore(boolean visible) {
        onTopReached(visible);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy > 0) {
            onScrollDown();
        }
        // RecyclerView reports a layout that changed the rows in view as a scroll by 0: the top
        // region in view then (the room just opened, its first rows shown) asks for history too.
        int first = layoutManager.findFirstVisibleItemPosition();
        if (dy == 0 && first != RecyclerView.NO_POSITION && first <= threshold) {
            onTopReached(true);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            onScrollIdle();
        }
    }
}
