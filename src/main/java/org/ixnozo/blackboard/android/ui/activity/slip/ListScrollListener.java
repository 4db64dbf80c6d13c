/*
 * Records the slip list's first visible position and hides the keyboard once the user starts
 * dragging it.
 */
package org.ixnozo.blackboard.android.ui.activity.slip;

import android.widget.AbsListView;

/** Scrolling the slips by hand hides the keyboard. */
class ListScrollListener implements AbsListView.OnScrollListener {
    private final SlipActivity activity;

    ListScrollListener(SlipActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the touch-drag state acts, so scrolling started by code leaves the keyboard alone.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            activity.hideKeyboard();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Stores the first visible position for the activity to read; this position counts header
        // rows too.
        activity.scrollOffset = firstVisibleItem;
    }
}
