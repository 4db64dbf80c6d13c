/*
 * Reacts to touches on the created list by calling hideChooseMsgType, but only while
 * pendingMsgTypeHide is set.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.MotionEvent;
import android.view.View;

/** Touching the list hides the publish choice. */
class CreatedTouchListener implements View.OnTouchListener {
    private final ClassListActivity activity;

    CreatedTouchListener(ClassListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (activity.pendingMsgTypeHide) {
            activity.hideChooseMsgType();
        }
        // Returning false leaves the event unconsumed, so scrolling and item taps still work.
        return false;
    }
}
