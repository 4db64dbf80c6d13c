/*
 * Callback for a list's load lifecycle and its refresh and load-more requests.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.listener;

public interface PunchCardActionListener {
    void onLoadStart();
    void onLoadSuccess();
    void onLoadFailure();
    void onRefresh();
    void onLoadMore();
}
