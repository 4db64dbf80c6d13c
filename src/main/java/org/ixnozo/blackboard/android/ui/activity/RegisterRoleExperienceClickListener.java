/*
 * Click handler for RegisterRoleSelectActivity that opens HelpActivity with no extras on each
 * click; RegisterRoleLectureClickListener does exactly the same, so either entry leads to one
 * screen.
 */
package org.ixnozo.blackboard.android.ui.activity;

import android.content.Intent;
import android.view.View;

import org.ixnozo.blackboard.android.ui.activity.person.HelpActivity;

/** Shows the app's guide pages. */
class RegisterRoleExperienceClickListener implements View.OnClickListener {
    private final RegisterRoleSelectActivity activity;

    RegisterRoleExperienceClickListener(RegisterRoleSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, HelpActivity.class));
    }
}
