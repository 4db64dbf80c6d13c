/*
 * On every touch of its view, puts the adding screen back into MODE_ADDING.
 */
package org.ixnozo.blackboard.android.ui.activity.chat;

import android.view.MotionEvent;
import android.view.View;

/** Typing closes the bottom panels. */
class ContentTouchListener implements View.OnTouchListener {
    private final ChatAddActivity activity;

    ContentTouchListener(ChatAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        activity.setMode(ChatAddActivity.MODE_ADDING);
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
