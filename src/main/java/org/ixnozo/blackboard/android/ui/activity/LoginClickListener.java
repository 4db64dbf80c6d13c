/*
 * Login button handler that copies both inputs into the activity's username and password fields.
 * It then runs LoginCallback, which reads those fields, or shows the activity's errorMessage.
 */
package org.ixnozo.blackboard.android.ui.activity;

import android.view.View;
import android.widget.Toast;

/** Logs in with the typed account and password, or shows the first input error. */
class LoginClickListener implements View.OnClickListener {
    private final LoginActivity activity;

    LoginClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.username = activity.getInputText(activity.accountInput);
        activity.password = activity.getInputText(activity.passwordInput);
        // The fields are written before validation, so they hold the typed values even when
        // validation fails.
        if (activity.validateInput(activity.username, activity.password)) {
            activity.executeTask(new LoginCallback(activity));
        } else {
            Toast.makeText(activity, activity.errorMessage, Toast.LENGTH_SHORT).show();
        }
    }
}
