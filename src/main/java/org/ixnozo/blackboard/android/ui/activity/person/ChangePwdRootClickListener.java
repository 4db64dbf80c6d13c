/*
 * Hides the soft keyboard when the password screen's root is tapped, using the activity's shared
 * input method manager and the tapped view's window token.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import android.view.View;

/** A tap outside the inputs hides the keyboard. */
class ChangePwdRootClickListener implements View.OnClickListener {
    private final ChangePwdActivity activity;

    ChangePwdRootClickListener(ChangePwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
