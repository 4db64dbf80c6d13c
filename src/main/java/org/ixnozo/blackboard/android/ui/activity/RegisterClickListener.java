/*
 * Click handler for LoginActivity that starts RegisterRoleSelectActivity on each click, without
 * finishing the login screen.
 */
package org.ixnozo.blackboard.android.ui.activity;

import android.content.Intent;
import android.view.View;

/** Opens the role choice that starts registration. */
class RegisterClickListener implements View.OnClickListener {
    private final LoginActivity activity;

    RegisterClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, RegisterRoleSelectActivity.class));
    }
}
