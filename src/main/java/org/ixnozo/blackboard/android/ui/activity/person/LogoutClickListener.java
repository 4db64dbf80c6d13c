/*
 * Asks for confirmation before logging out by showing the profile screen's logout dialog; this tap
 * alone ends nothing.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import android.view.View;

class LogoutClickListener implements View.OnClickListener {
    private final MeInfoActivity activity;

    LogoutClickListener(MeInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showLogoutDialog();
    }
}
