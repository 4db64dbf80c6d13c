/*
 * Each click asks MsgAddActivity to take a photo, passing 0 to takePhoto.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.view.View;

class TakePicListener implements View.OnClickListener {
    private final MsgAddActivity activity;

    TakePicListener(MsgAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.takePhoto(0);
    }
}
