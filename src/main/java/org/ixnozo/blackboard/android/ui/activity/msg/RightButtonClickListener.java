/*
 * Opens the send-time picker on MsgAddActivity: the keyboard for the content field is hidden, the
 * panel mode goes to 4 and the timer selector appears.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.view.View;

/** The clock: choose when to send. */
class RightButtonClickListener implements View.OnClickListener {
    private final MsgAddActivity activity;

    RightButtonClickListener(MsgAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hideSoftInput(activity.contentEdit);
        activity.setPanelMode(4);
        activity.timerSelectorView.setVisibility(View.VISIBLE);
    }
}
