package org.ixnozo.blackboard.android.ui.activity;

import android.view.View;

/** Teachers register with role 0 (they need an invitation code). */
class RegisterRoleTeacherClickListener implements View.OnClickListener {
    private final RegisterRoleSelectActivity activity;

    RegisterRoleTeacherClickListener(RegisterRoleSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startRegisterFirst(0);
    }
}
