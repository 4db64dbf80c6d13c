package org.ixnozo.blackboard.android.ui.activity.slip;

import android.view.View;

/** The picked images: the picture panel opens to add more. */
class ImagesClickListener implements View.OnClickListener {
    private final SlipActivity activity;

    ImagesClickListener(SlipActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showPicPicker();
    }
}
