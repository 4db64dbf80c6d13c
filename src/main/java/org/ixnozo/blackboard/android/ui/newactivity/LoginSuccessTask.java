/*
 * Logs in with the phone number and password given at construction. runInBackground calls the
 * session manager off the main thread, and onComplete then handles the result on the UI side.
 */
package org.ixnozo.blackboard.android.ui.newactivity;

import android.widget.Toast;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.util.SessionManager;

import welvevio.android.asynctask.AsyncJob;

/**
 * Logs the new user in with the number and password just registered.
 */
class LoginSuccessTask extends AsyncJob.Adapter<Boolean> {

    private final LoginWasSuccessActivity activity;
    private final String phoneNumber;
    private final String password;

    LoginSuccessTask(LoginWasSuccessActivity activity, String phoneNumber, String password) {
        this.activity = activity;
        this.phoneNumber = phoneNumber;
        this.password = password;
    }

    @Override
    public Boolean runInBackground() {
        return SessionManager.getInstance(activity).login(phoneNumber, password);
    }

    @Override
    public void onComplete(Boolean loggedIn) {
        // Anything but TRUE counts as failure, including a null result, and only shows a toast.
        // Success needs no action in this class.
        if (!Boolean.TRUE.equals(loggedIn)) {
            Toast.makeText(activity, R.string.old_login_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
