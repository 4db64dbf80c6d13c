/*
 * Opens MsgAddressChooseActivity for a result with request code 0, passing the caller's name under
 * "activity" and the class id under "classroomid".
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Intent;
import android.view.View;

import org.ixnozo.blackboard.android.ui.activity.msg.MsgAddressChooseActivity;

/** Invites members of the user's other classes. */
class OtherClassesClickListener implements View.OnClickListener {
    private final ClassInviteActivity activity;

    OtherClassesClickListener(ClassInviteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, MsgAddressChooseActivity.class);
        // The caller is passed as a fixed string, so renaming ClassInviteActivity does not change
        // this value.
        intent.putExtra("activity", "ClassInviteActivity");
        intent.putExtra("classroomid", activity.classId);
        activity.startActivityForResult(intent, 0);
    }
}
