package org.ixnozo.blackboard.android.ui.activity.person;

import android.view.View;

/** New avatar from the camera; the button dims until the screen resumes. */
class TakePhotoClickListener implements View.OnClickListener {
    private final MeEditActivity activity;

    TakePhotoClickListener(MeEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ((android.widget.ImageView) v).getDrawable().setAlpha(100);
        activity.takePhoto(0);
    }
}
