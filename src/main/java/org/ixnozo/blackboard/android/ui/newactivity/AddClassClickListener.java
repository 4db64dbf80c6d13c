package org.ixnozo.blackboard.android.ui.newactivity;

import android.content.Intent;

import org.ixnozo.blackboard.android.ui.activity.classes.ClassJoinActivity;

import android.view.View;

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
