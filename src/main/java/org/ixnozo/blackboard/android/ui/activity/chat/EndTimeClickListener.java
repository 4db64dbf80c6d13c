/*
 * On each click, hides the keyboards first and then switches the adding screen into
 * MODE_SETUP_CHAT_END_TIME, in that order.
 */
package org.ixnozo.blackboard.android.ui.activity.chat;

import android.view.View;

/** The topic's end time. */
class EndTimeClickListener implements View.OnClickListener {
    private final ChatAddActivity activity;

    EndTimeClickListener(ChatAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hideKeyboards();
        activity.setMode(ChatAddActivity.MODE_SETUP_CHAT_END_TIME);
    }
}
