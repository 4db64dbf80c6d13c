package org.ixnozo.blackboard.android.ui.activity.msg;

import android.view.View;

/** A photo for the survey's pictures (not for an option). */
class TakePictureClickListener implements View.OnClickListener {
    private final SurveyEditActivity activity;

    TakePictureClickListener(SurveyEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.useCameraMode = false;
        activity.takePhoto(0);
    }
}
