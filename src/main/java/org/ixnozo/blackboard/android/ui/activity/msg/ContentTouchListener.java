/*
 * Touching the text area returns the message editor to panel mode 0 and hides the picture,
 * recording and face panels.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.view.MotionEvent;
import android.view.View;

/** Typing folds the bottom panels away. */
class ContentTouchListener implements View.OnTouchListener {
    private final MsgAddActivity activity;

    ContentTouchListener(MsgAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        activity.setPanelMode(0);
        activity.picBottomView.setVisibility(View.GONE);
        activity.recordBottomView.setVisibility(View.GONE);
        activity.faceBottomView.setVisibility(View.GONE);
        // Returning false leaves the touch unconsumed, so the edit field still receives it and can
        // place the cursor.
        return false;
    }
}
