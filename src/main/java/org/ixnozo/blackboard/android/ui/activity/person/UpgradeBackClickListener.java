/*
 * Closes the teacher-upgrade screen on its back control without submitting the typed invitation
 * code.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import android.view.View;

class UpgradeBackClickListener implements View.OnClickListener {
    private final MeUpgradeTeacherActivity activity;

    UpgradeBackClickListener(MeUpgradeTeacherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
