/*
 * Hides the message type chooser on any touch of the message list while the chooser is shown.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.view.MotionEvent;
import android.view.View;

/** Touching the list hides the publish choice. */
class ListTouchListener implements View.OnTouchListener {
    private final MsgInfoActivity activity;

    ListTouchListener(MsgInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (activity.typeViewShown) {
            activity.hideMsgTypeView();
        }
        // Returning false lets the list still handle the touch, so scrolling keeps working.
        return false;
    }
}
