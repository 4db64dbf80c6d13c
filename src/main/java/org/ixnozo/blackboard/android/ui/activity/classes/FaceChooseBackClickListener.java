/*
 * Back button of the badge chooser. It closes the chooser without setting a result, so the caller
 * gets the default canceled result.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;

class FaceChooseBackClickListener implements View.OnClickListener {
    private final ClassFaceChooseActivity activity;

    FaceChooseBackClickListener(ClassFaceChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
