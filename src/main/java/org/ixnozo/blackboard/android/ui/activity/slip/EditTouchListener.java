/*
 * Closes any bottom panel when the message input is touched.
 */
package org.ixnozo.blackboard.android.ui.activity.slip;

import android.view.MotionEvent;
import android.view.View;

/** Typing closes the bottom panels. */
class EditTouchListener implements View.OnTouchListener {
    private final SlipActivity activity;

    EditTouchListener(SlipActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        activity.switchBottomPanel(0);
        // Returns false so the touch still reaches the input, which can then take focus as usual.
        return false;
    }
}
