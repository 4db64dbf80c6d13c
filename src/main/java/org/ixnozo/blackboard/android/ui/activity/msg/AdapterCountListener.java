/*
 * Takes the pending count from the message list adapter and keeps it in a static field, even when
 * no badge view exists yet. It then shows the number on the badge or hides the badge.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.view.View;

import org.ixnozo.blackboard.android.ui.adapter.MessageListAdapter;

/** The number of messages still to answer shows on the title's badge. */
class AdapterCountListener implements MessageListAdapter.OnCountListener {
    private final MsgInfoActivity activity;

    AdapterCountListener(MsgInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCount(int count) {
        MsgInfoActivity.pendingRefreshCount = count;
        if (activity.badgeView == null) {
            return;
        }
        // A count of zero or less hides the badge; a count of 3 shows the text 3.
        if (count > 0) {
            activity.badgeView.setText(String.valueOf(count));
            activity.badgeView.setVisibility(View.VISIBLE);
        } else {
            activity.badgeView.setVisibility(View.GONE);
        }
    }
}
