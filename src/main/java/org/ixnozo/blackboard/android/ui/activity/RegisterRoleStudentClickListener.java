/*
 * Click handler that starts registration with role value 2 through the RegisterRoleSelectActivity
 * it was built with.
 */
package org.ixnozo.blackboard.android.ui.activity;

import android.view.View;

class RegisterRoleStudentClickListener implements View.OnClickListener {
    private final RegisterRoleSelectActivity activity;

    RegisterRoleStudentClickListener(RegisterRoleSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startRegisterFirst(2);
    }
}
