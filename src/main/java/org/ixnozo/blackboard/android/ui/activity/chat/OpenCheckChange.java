package org.ixnozo.blackboard.android.ui.activity.chat;

import android.view.View;

/** Whether the topic is open to all is saved at once. */
class OpenCheckChange implements View.OnClickListener {
    private final ChatEditActivity activity;

    OpenCheckChange(ChatEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitTopicUpdate();
    }
}
