/*
 * Started from the teacher-upgrade screen, which stays on the back stack, so the user can come
 * back and type the code once they have one.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import android.content.Intent;
import android.view.View;

import org.ixnozo.blackboard.android.ui.newactivity.GetInvitationCodeActivity;

/** How to get an invitation code. */
class InviteCodeClickListener implements View.OnClickListener {
    private final MeUpgradeTeacherActivity activity;

    InviteCodeClickListener(MeUpgradeTeacherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, GetInvitationCodeActivity.class));
    }
}
