/*
 * Login job for LoginActivity: runInBackground picks the credentials and calls
 * SessionManager.login. onComplete then opens MainTabActivity and finishes the login screen, or
 * shows a failure toast. LoginClickListener sets the activity's username and password before
 * running it.
 */
package org.ixnozo.blackboard.android.ui.activity;

import android.content.Intent;
import android.widget.Toast;

import org.ixnozo.blackboard.android.model.Session;
import org.ixnozo.blackboard.android.util.SessionManager;
import org.ixnozo.blackboard.android.util.StringUtils;

import welvevio.android.asynctask.AsyncJob;

/**
 * Logs in with the account and password of LoginActivity, or, when none was typed, with the saved
 * session; on success the main tabs open.
 */
class LoginCallback extends AsyncJob.Adapter<Boolean> {
    private final LoginActivity activity;

    LoginCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public Boolean runInBackground() {
        String username = activity.username;
        String password = activity.password;
        // An empty username or password makes both come from the saved session, so a typed account
        // with an empty password still logs in as the session's account.
        if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
            Session session = activity.getSession();
            username = session.getUsername();
            password = session.getPassword();
        }
        return SessionManager.getInstance(activity).login(username, password);
    }

    @Override
    public void onComplete(Boolean loggedIn) {
        if (loggedIn) {
            activity.startActivity(new Intent(activity, MainTabActivity.class));
            activity.finish();
        } else {
            Toast.makeText(activity, "登录失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A thrown error shows the same toast as a false result.
     */
    @Override
    public void exceptionCaught(Throwable error) {
        Toast.makeText(activity, "登录失败", Toast.LENGTH_SHORT).show();
    }
}
