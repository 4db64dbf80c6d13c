/*
 * From ClassListActivity, hides the message-type chooser and opens MsgAddActivity with no extras,
 * unlike NotificationClick, which passes the current classroom.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Intent;
import android.view.View;

import org.ixnozo.blackboard.android.ui.activity.msg.MsgAddActivity;

class NotificationTypeClick implements View.OnClickListener {
    private final ClassListActivity activity;

    NotificationTypeClick(ClassListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hideChooseMsgType();
        activity.startActivity(new Intent(activity, MsgAddActivity.class));
    }
}
