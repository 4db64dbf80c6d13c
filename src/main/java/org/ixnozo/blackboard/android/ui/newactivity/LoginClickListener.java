package org.ixnozo.blackboard.android.ui.newactivity;

import android.content.Intent;

import org.ixnozo.blackboard.android.ui.activity.LoginActivity;

import android.view.View;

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
