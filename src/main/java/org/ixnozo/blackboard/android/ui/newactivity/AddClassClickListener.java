/*
 * Opens the class-joining screen from the screen shown after login. The login screen is not
 * finished, so pressing back returns to it.
 */
package org.ixnozo.blackboard.android.ui.newactivity;

import android.content.Intent;
import android.view.View;

import org.ixnozo.blackboard.android.ui.activity.classes.ClassJoinActivity;

class AddClassClickListener implements View.OnClickListener {

    private final LoginWasSuccessActivity activity;

    AddClassClickListener(LoginWasSuccessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, ClassJoinActivity.class));
    }
}
