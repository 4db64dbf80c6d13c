/*
 * Click handler that hides the soft keyboard for the clicked view's window through the activity's
 * inputMethodManager; flag 0 adds no extra hide conditions.
 */
package org.ixnozo.blackboard.android.ui.activity;

import android.view.View;

/** A tap outside the inputs hides the keyboard. */
class RegisterThirdRootClickListener implements View.OnClickListener {
    private final RegisterThirdActivity activity;

    RegisterThirdRootClickListener(RegisterThirdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
