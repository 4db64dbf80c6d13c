/*
 * Stores the picker's formatted time on MsgAddActivity, closes the picker, then sends.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.view.View;

/** Sends at the chosen time. */
class TimerSaveListener implements View.OnClickListener {
    private final MsgAddActivity activity;

    TimerSaveListener(MsgAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Read before the picker is hidden, and set before sendMessage, so the send uses this
        // time.
        activity.deliveryTime = activity.timerSelectorView.getFormattedTime();
        activity.setPanelMode(0);
        activity.timerSelectorView.setVisibility(View.GONE);
        activity.sendMessage();
    }
}
