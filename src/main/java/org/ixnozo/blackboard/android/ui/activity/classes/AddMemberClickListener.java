/*
 * Opens the address chooser from the class invite screen and waits for its result with request
 * code 0. It passes the chooser a tag naming the screen that asked, plus the class id.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Intent;
import android.view.View;

import org.ixnozo.blackboard.android.ui.activity.msg.MsgAddressChooseActivity;

/** Invites contacts who are not in the class yet. */
class AddMemberClickListener implements View.OnClickListener {
    private final ClassInviteActivity activity;

    AddMemberClickListener(ClassInviteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, MsgAddressChooseActivity.class);
        // This tag string identifies the calling screen to the chooser.
        intent.putExtra("activity", "ClassInviteActivity");
        intent.putExtra("classroomid", activity.classId);
        activity.startActivityForResult(intent, 0);
    }
}
