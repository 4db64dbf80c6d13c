/*
 * Forwards a click on its view to ChatEditActivity.showStopChatDialog and does nothing else; it
 * keeps no state.
 */
package org.ixnozo.blackboard.android.ui.activity.chat;

import android.view.View;

class StopChatClick implements View.OnClickListener {
    private final ChatEditActivity activity;

    StopChatClick(ChatEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showStopChatDialog();
    }
}
