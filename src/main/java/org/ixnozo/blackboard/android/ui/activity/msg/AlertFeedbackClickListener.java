/*
 * Sets the feedback list's current type to the not-yet-answered type, then opens the feedback
 * dialog with no single entry passed.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.view.View;

/** Reminds everyone who has not answered. */
class AlertFeedbackClickListener implements View.OnClickListener {
    private final FeedBackListActivity activity;

    AlertFeedbackClickListener(FeedBackListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.currentType = activity.typeUnfeedback;
        activity.showFeedbackDialog(null);
    }
}
