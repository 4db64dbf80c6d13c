/*
 * Hides the soft keyboard using the clicked view's window token; flag 0 adds no condition such as
 * hiding only an implicitly shown keyboard.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.view.View;

/** A tap outside the inputs hides the keyboard. */
class RootClickListener implements View.OnClickListener {
    private final MsgAddActivity activity;

    RootClickListener(MsgAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
