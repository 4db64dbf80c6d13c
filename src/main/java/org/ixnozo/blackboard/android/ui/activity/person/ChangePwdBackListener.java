/*
 * Closes the password-change screen when its back control is tapped, returning to whichever screen
 * started it.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import android.view.View;

class ChangePwdBackListener implements View.OnClickListener {
    private final ChangePwdActivity activity;

    ChangePwdBackListener(ChangePwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
