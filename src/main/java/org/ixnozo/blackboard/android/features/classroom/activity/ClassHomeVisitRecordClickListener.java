/*
 * Reports a view click to EventDispatcher, then forwards the clicked view to the home visit record
 * activity's onSurveyClick, which does the actual work.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ClassHomeVisitRecordClickListener implements View.OnClickListener {

    private final ClassHomeVisitRecordActivity activity;

    ClassHomeVisitRecordClickListener(ClassHomeVisitRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        activity.onSurveyClick(v);
    }
}
