/*
 * Opens the password-change screen from the profile screen; the password entry on the settings
 * screen starts the same activity.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import android.content.Intent;
import android.view.View;

class UpdatePasswordClickListener implements View.OnClickListener {
    private final MeInfoActivity activity;

    UpdatePasswordClickListener(MeInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, ChangePwdActivity.class));
    }
}
