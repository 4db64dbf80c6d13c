/*
 * Hides the keyboards and returns the adding screen to MODE_ADDING. ContentTouchListener only
 * resets the mode and does not hide the keyboards.
 */
package org.ixnozo.blackboard.android.ui.activity.chat;

import android.view.View;

/** Folds the bottom panels away. */
class PackupClickListener implements View.OnClickListener {
    private final ChatAddActivity activity;

    PackupClickListener(ChatAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hideKeyboards();
        activity.setMode(ChatAddActivity.MODE_ADDING);
    }
}
