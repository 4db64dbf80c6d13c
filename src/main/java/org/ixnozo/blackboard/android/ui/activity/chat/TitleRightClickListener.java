/*
 * Click handler for the clock on the add-chat screen: it closes any open keyboards, then puts the
 * activity into its start-time setup mode.
 */
package org.ixnozo.blackboard.android.ui.activity.chat;

import android.view.View;

/** The clock: choose when to publish. */
class TitleRightClickListener implements View.OnClickListener {
    private final ChatAddActivity activity;

    TitleRightClickListener(ChatAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hideKeyboards();
        activity.setMode(ChatAddActivity.MODE_SETUP_CHAT_START_TIME);
    }
}
