/*
 * Hides the message type chooser, then opens the message editor to publish a notice.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.content.Intent;
import android.view.View;

/** Publish a notice. */
class NotificationClickListener implements View.OnClickListener {
    private final MsgInfoActivity activity;

    NotificationClickListener(MsgInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hideMsgTypeView();
        activity.startActivity(new Intent(activity, MsgAddActivity.class));
    }
}
