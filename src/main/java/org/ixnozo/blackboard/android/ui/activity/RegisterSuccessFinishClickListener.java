/*
 * Finish handler that opens LoginActivity with the registered phone number under the username
 * extra, then closes RegisterSuccessActivity.
 */
package org.ixnozo.blackboard.android.ui.activity;

import android.content.Intent;
import android.view.View;

/** Done: back to the login, the new account filled in. */
class RegisterSuccessFinishClickListener implements View.OnClickListener {
    private final RegisterSuccessActivity activity;

    RegisterSuccessFinishClickListener(RegisterSuccessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("username", activity.phoneNum);
        // If a LoginActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP closes every activity
        // above it before the login is shown.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
