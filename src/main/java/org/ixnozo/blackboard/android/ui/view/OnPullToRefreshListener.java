package org.ixnozo.blackboard.android.ui.view;

/**
 * Told when the user pulls a PullToRefreshView down to refresh it.
 */
public interface OnPullToRefreshListener {

    void onRefresh();
}
