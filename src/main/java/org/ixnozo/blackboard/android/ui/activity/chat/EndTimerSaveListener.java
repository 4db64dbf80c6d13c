/*
 * Closes the end-time picker by copying endTimer's numeric time into expireTime and its formatted
 * text into endTimeText, then returns to MODE_ADDING. Both values come from the same picker state.
 */
package org.ixnozo.blackboard.android.ui.activity.chat;

import android.view.View;

/** Keeps and shows the chosen end time. */
class EndTimerSaveListener implements View.OnClickListener {
    private final ChatAddActivity activity;

    EndTimerSaveListener(ChatAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.expireTime = activity.endTimer.getLongTime();
        activity.endTimeText.setText(activity.endTimer.getFormattedTime());
        activity.setMode(ChatAddActivity.MODE_ADDING);
    }
}
