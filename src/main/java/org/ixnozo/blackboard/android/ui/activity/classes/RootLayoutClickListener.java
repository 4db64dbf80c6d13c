/*
 * Hides the soft keyboard when the add-class screen's root layout is tapped, using the tapped
 * view's window token and passing no hide flags.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;

/** A tap outside the inputs hides the keyboard. */
class RootLayoutClickListener implements View.OnClickListener {
    private final ClassAddActivity activity;

    RootLayoutClickListener(ClassAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
