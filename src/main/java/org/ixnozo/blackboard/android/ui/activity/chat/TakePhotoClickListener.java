/*
 * Forwards a click to ChatAddActivity.takePhoto with the fixed argument 0, and keeps no state of
 * its own.
 */
package org.ixnozo.blackboard.android.ui.activity.chat;

import android.view.View;

class TakePhotoClickListener implements View.OnClickListener {
    private final ChatAddActivity activity;

    TakePhotoClickListener(ChatAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.takePhoto(0);
    }
}
