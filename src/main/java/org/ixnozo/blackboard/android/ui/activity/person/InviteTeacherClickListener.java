/*
 * Started from the settings screen, this opens the screen that loads and shares the teacher's
 * invitation code, leaving settings on the back stack.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import android.content.Intent;
import android.view.View;

/** A teacher invites other teachers with an invitation code. */
class InviteTeacherClickListener implements View.OnClickListener {
    private final MeSettingActivity activity;

    InviteTeacherClickListener(MeSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, GenerateInviteCodeActivity.class));
    }
}
