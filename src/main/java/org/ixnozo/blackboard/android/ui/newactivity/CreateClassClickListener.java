package org.ixnozo.blackboard.android.ui.newactivity;

import android.content.Intent;

import org.ixnozo.blackboard.android.ui.activity.classes.ClassAddActivity;

import android.view.View;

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
