/*
 * Click handler that calls takePhoto with 0 on the RegisterThirdActivity it was built with, once
 * per click.
 */
package org.ixnozo.blackboard.android.ui.activity;

import android.view.View;

/** Avatar from the camera (cropped, see isCropEnabled). */
class RegisterThirdTakePhotoClickListener implements View.OnClickListener {
    private final RegisterThirdActivity activity;

    RegisterThirdTakePhotoClickListener(RegisterThirdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.takePhoto(0);
    }
}
