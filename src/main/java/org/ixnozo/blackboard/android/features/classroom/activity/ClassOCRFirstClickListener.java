/*
 * Reports a view click to EventDispatcher, then forwards the clicked view to the OCR activity's
 * openGallery, which does the actual work.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ClassOCRFirstClickListener implements View.OnClickListener {

    private final ClassOCRActivity activity;

    ClassOCRFirstClickListener(ClassOCRActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        activity.openGallery(v);
    }
}
