/*
 * Leaves the send-time picker without sending: the panel mode goes back to 0 and the timer
 * selector is hidden, while deliveryTime is left untouched.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.view.View;

class TimerCancelListener implements View.OnClickListener {
    private final MsgAddActivity activity;

    TimerCancelListener(MsgAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setPanelMode(0);
        activity.timerSelectorView.setVisibility(View.GONE);
    }
}
