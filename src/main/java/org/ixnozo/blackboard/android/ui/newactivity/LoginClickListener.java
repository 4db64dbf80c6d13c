/*
 * Opens the login screen from the first screen. The first screen is not finished, so pressing back
 * from the login screen returns to it.
 */
package org.ixnozo.blackboard.android.ui.newactivity;

import android.content.Intent;
import android.view.View;

import org.ixnozo.blackboard.android.ui.activity.LoginActivity;

class LoginClickListener implements View.OnClickListener {

    private final InitialSelectionActivity activity;

    LoginClickListener(InitialSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }
}
