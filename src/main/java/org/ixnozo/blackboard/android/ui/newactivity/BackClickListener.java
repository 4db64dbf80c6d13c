/*
 * Works for any activity: a click finishes it, and the system shows whatever screen lies beneath
 * it in the task.
 */
package org.ixnozo.blackboard.android.ui.newactivity;

import android.view.View;

/**
 * Title bar back button: leaves the screen.
 */
class BackClickListener implements View.OnClickListener {

    private final android.app.Activity activity;

    BackClickListener(android.app.Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
