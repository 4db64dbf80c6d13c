/*
 * Closes the feedback list screen when its back control is clicked.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.view.View;

class FeedbackBackClickListener implements View.OnClickListener {
    private final FeedBackListActivity activity;

    FeedbackBackClickListener(FeedBackListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
