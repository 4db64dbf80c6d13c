/*
 * Click handler that starts registration with role value 1 through the RegisterRoleSelectActivity
 * it was built with.
 */
package org.ixnozo.blackboard.android.ui.activity;

import android.view.View;

class RegisterRoleParentClickListener implements View.OnClickListener {
    private final RegisterRoleSelectActivity activity;

    RegisterRoleParentClickListener(RegisterRoleSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startRegisterFirst(1);
    }
}
