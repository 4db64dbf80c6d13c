/*
 * Returns the adding screen to MODE_ADDING without touching expireTime, so the end time saved
 * earlier stays as it was.
 */
package org.ixnozo.blackboard.android.ui.activity.chat;

import android.view.View;

class EndTimerCancelListener implements View.OnClickListener {
    private final ChatAddActivity activity;

    EndTimerCancelListener(ChatAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setMode(ChatAddActivity.MODE_ADDING);
    }
}
