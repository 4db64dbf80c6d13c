package org.ixnozo.blackboard.android.ui.view;

/**
 * Told by PullDownListView (the reply lists) when it is pulled down to refresh or up to load more.
 */
public interface ReplyListListener {

    void onRefresh();

    void onLoadMore();
}
