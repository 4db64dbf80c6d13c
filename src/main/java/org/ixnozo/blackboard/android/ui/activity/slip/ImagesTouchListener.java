/*
 * Hides the keyboard when the picked-images strip is touched.
 */
package org.ixnozo.blackboard.android.ui.activity.slip;

import android.view.MotionEvent;
import android.view.View;

class ImagesTouchListener implements View.OnTouchListener {
    private final SlipActivity activity;

    ImagesTouchListener(SlipActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        activity.hideKeyboard();
        // Returns false so the touch is not consumed and still reaches the view's normal handling.
        return false;
    }
}
