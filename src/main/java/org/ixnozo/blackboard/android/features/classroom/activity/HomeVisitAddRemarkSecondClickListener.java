/*
 * Reports a view click to EventDispatcher, then forwards the clicked view to the add remark
 * activity's onSaveClick, which does the actual work.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class HomeVisitAddRemarkSecondClickListener implements View.OnClickListener {

    private final HomeVisitAddRemarkActivity activity;

    HomeVisitAddRemarkSecondClickListener(HomeVisitAddRemarkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        activity.onSaveClick(v);
    }
}
