/*
 * Hides the message type chooser, then opens the screen for starting a chat topic.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.content.Intent;
import android.view.View;

import org.ixnozo.blackboard.android.ui.activity.chat.ChatAddActivity;

/** Start a topic. */
class ChatClickListener implements View.OnClickListener {
    private final MsgInfoActivity activity;

    ChatClickListener(MsgInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The chooser is hidden before leaving, so it is not still open behind the new screen.
        activity.hideMsgTypeView();
        activity.startActivity(new Intent(activity, ChatAddActivity.class));
    }
}
