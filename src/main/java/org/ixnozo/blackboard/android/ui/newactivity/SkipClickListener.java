package org.ixnozo.blackboard.android.ui.newactivity;

import android.content.Intent;
import android.view.View;

import org.ixnozo.blackboard.android.ui.activity.MainTabActivity;

/**
 * Skips joining or creating a class and goes to the main tabs.
 */
class SkipClickListener implements View.OnClickListener {

    private final LoginWasSuccessActivity activity;

    SkipClickListener(LoginWasSuccessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, MainTabActivity.class));
        activity.finish();
    }
}
