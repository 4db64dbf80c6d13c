package org.ixnozo.blackboard.android.ui.activity.chat;

import android.view.View;

/** Leaving: what was typed is kept as the draft. */
class CloseChatClickListener implements View.OnClickListener {
    private final ChatAddActivity activity;

    CloseChatClickListener(ChatAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.saveDraft();
        activity.finish();
    }
}
