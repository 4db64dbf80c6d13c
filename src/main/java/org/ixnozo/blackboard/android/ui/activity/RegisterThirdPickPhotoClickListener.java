/*
 * Click handler that calls pickPhoto with 0 on the RegisterThirdActivity it was built with, once
 * per click.
 */
package org.ixnozo.blackboard.android.ui.activity;

import android.view.View;

/** Avatar from the gallery (cropped, see isCropEnabled). */
class RegisterThirdPickPhotoClickListener implements View.OnClickListener {
    private final RegisterThirdActivity activity;

    RegisterThirdPickPhotoClickListener(RegisterThirdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pickPhoto(0);
    }
}
