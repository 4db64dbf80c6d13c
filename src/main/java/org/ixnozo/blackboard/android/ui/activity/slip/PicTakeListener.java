/*
 * Starts taking a photo on click and passes 0 to the activity's takePhoto, which decides what 0
 * selects.
 */
package org.ixnozo.blackboard.android.ui.activity.slip;

import android.view.View;

class PicTakeListener implements View.OnClickListener {
    private final SlipActivity activity;

    PicTakeListener(SlipActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.takePhoto(0);
    }
}
