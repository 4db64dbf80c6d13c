package org.ixnozo.blackboard.android.ui.view;

/**
 * Told by PullUpDownListView when the list is pulled down to refresh or up to load more.
 */
public interface OnPullListener {

    void onRefresh();

    void onLoadMore();
}
