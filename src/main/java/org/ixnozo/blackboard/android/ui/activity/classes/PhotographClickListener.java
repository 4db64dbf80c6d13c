/*
 * Hides the picture-source layout and starts ClassInfoActivity's camera capture with argument 0.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;

/** The class badge from the camera (cropped). */
class PhotographClickListener implements View.OnClickListener {
    private final ClassInfoActivity activity;

    PhotographClickListener(ClassInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pictureSelectLayout.setVisibility(View.GONE);
        // PictureDialogCallback's camera choice passes the same 0.
        activity.takePhoto(0);
    }
}
