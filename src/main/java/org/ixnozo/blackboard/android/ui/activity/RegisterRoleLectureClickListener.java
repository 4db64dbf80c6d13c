/*
 * Click handler for RegisterRoleSelectActivity that opens HelpActivity with no extras on each
 * click, exactly as RegisterRoleExperienceClickListener does, leaving the role choice open
 * underneath.
 */
package org.ixnozo.blackboard.android.ui.activity;

import android.content.Intent;
import android.view.View;

import org.ixnozo.blackboard.android.ui.activity.person.HelpActivity;

/** Shows the app's guide pages. */
class RegisterRoleLectureClickListener implements View.OnClickListener {
    private final RegisterRoleSelectActivity activity;

    RegisterRoleLectureClickListener(RegisterRoleSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, HelpActivity.class));
    }
}
