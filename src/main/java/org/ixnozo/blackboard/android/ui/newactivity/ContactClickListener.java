package org.ixnozo.blackboard.android.ui.newactivity;

import android.view.View;

/**
 * Code by phone call: first tells the user a call is coming.
 */
class ContactClickListener implements View.OnClickListener {

    private final RegisterCreateAccountActivity activity;

    ContactClickListener(RegisterCreateAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showCallHint();
    }
}
