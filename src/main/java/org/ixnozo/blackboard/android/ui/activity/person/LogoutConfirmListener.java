/*
 * Handles the confirm button of the logout dialog in a fixed order: dismiss the dialog, end the
 * session, close the screens, then open the login screen.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import android.content.Intent;
import android.view.View;

import org.ixnozo.blackboard.android.MainApplication;
import org.ixnozo.blackboard.android.ui.activity.LoginActivity;
import org.ixnozo.blackboard.android.ui.dialog.GeneralDialog2;
import org.ixnozo.blackboard.android.util.SessionManager;

/** Logout confirmed: the session ends, every screen closes and the login opens. */
class LogoutConfirmListener implements View.OnClickListener {
    private final MeInfoActivity activity;
    private final GeneralDialog2 dialog;

    LogoutConfirmListener(MeInfoActivity activity, GeneralDialog2 dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Dismissed first, so the dialog is not left attached to a window that is about to close.
        dialog.dismiss();
        SessionManager.getInstance(activity).end();
        MainApplication.finishAllActivities();
        // Started last, after the session has ended, so the login screen opens with no session in
        // place.
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }
}
