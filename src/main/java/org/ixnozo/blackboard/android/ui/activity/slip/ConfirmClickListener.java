/*
 * Forwards the confirm click to the details screen's submit method, so any checks on the entered
 * name happen there and not in this listener.
 */
package org.ixnozo.blackboard.android.ui.activity.slip;

import android.view.View;

/** Saves the remark name. */
class ConfirmClickListener implements View.OnClickListener {
    private final SlipUpdateDetailsActivity activity;

    ConfirmClickListener(SlipUpdateDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitFriendName();
    }
}
