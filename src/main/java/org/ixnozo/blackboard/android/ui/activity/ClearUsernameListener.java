/*
 * Click handler holding the LoginActivity it was built for and, on each click, emptying that
 * activity's account field through clearEditText.
 */
package org.ixnozo.blackboard.android.ui.activity;

import android.view.View;

/** Empties the account input. */
class ClearUsernameListener implements View.OnClickListener {
    private final LoginActivity activity;

    ClearUsernameListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.clearEditText(activity.accountInput);
    }
}
