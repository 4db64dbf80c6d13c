/*
 * Stores the start picker's time in deliveryTime, leaves the picker mode and then publishes.
 */
package org.ixnozo.blackboard.android.ui.activity.chat;

import android.view.View;

/** Publishes at the chosen time. */
class StartTimerSaveListener implements View.OnClickListener {
    private final ChatAddActivity activity;

    StartTimerSaveListener(ChatAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Set before publish() is called, so deliveryTime already holds the new value when
        // publishing starts.
        activity.deliveryTime = activity.startTimer.getLongTime();
        activity.setMode(ChatAddActivity.MODE_ADDING);
        activity.publish();
    }
}
