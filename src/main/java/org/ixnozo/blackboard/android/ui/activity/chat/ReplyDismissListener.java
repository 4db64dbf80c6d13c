package org.ixnozo.blackboard.android.ui.activity.chat;

import android.content.DialogInterface;

/** The reply dialog closed: nothing is being replied to any more. */
class ReplyDismissListener implements DialogInterface.OnDismissListener {
    private final ChatActivity activity;

    ReplyDismissListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.replyMessage = null;
        activity.replyFile = null;
    }
}
