/*
 * Opens the class-creation screen from the screen shown after login. That screen stays underneath,
 * so leaving class creation returns to it.
 */
package org.ixnozo.blackboard.android.ui.newactivity;

import android.content.Intent;
import android.view.View;

import org.ixnozo.blackboard.android.ui.activity.classes.ClassAddActivity;

class CreateClassClickListener implements View.OnClickListener {

    private final LoginWasSuccessActivity activity;

    CreateClassClickListener(LoginWasSuccessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, ClassAddActivity.class));
    }
}
