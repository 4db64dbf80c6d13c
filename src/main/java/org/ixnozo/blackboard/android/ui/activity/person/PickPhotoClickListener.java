package org.ixnozo.blackboard.android.ui.activity.person;

import android.view.View;

/** New avatar from the gallery; the button dims until the screen resumes. */
class PickPhotoClickListener implements View.OnClickListener {
    private final MeEditActivity activity;

    PickPhotoClickListener(MeEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ((android.widget.ImageView) v).getDrawable().setAlpha(100);
        activity.pickPhoto(0);
    }
}
