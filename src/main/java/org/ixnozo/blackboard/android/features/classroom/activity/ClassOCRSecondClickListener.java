/*
 * Reports a view click to EventDispatcher, then forwards the clicked view to the OCR activity's
 * openCamera, which does the actual work.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ClassOCRSecondClickListener implements View.OnClickListener {

    private final ClassOCRActivity activity;

    ClassOCRSecondClickListener(ClassOCRActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        activity.openCamera(v);
    }
}
