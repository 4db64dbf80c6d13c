package org.ixnozo.blackboard.android.ui.view;

/**
 * Told when the user pulls a PullToRefreshView down to refresh it, or up at its end to load more.
 */
public interface OnPullToRefreshListener {

    void onRefresh();

    /** Told when the user pulls the content up at its end, for more of it. */
    void onLoadMore();
}
