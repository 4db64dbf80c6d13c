/*
 * Click handler holding the LoginActivity it was built for and, on each click, emptying that
 * activity's password field through clearEditText.
 */
package org.ixnozo.blackboard.android.ui.activity;

import android.view.View;

/** Empties the password input. */
class ClearPasswordListener implements View.OnClickListener {
    private final LoginActivity activity;

    ClearPasswordListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.clearEditText(activity.passwordInput);
    }
}
