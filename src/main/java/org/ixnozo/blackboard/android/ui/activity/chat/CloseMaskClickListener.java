/*
 * Tapping outside the choice calls setCloseOrDelete with true; this listener itself neither saves
 * a draft nor finishes the screen.
 */
package org.ixnozo.blackboard.android.ui.activity.chat;

import android.view.View;

/** The leave choice is dismissed. */
class CloseMaskClickListener implements View.OnClickListener {
    private final ChatAddActivity activity;

    CloseMaskClickListener(ChatAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setCloseOrDelete(true);
    }
}
