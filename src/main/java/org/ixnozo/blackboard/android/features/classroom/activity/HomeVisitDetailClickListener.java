/*
 * Reports a view click to EventDispatcher, then forwards the clicked view to the home visit detail
 * activity's copyContent, which does the work.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class HomeVisitDetailClickListener implements View.OnClickListener {

    private final HomeVisitDetailActivity activity;

    HomeVisitDetailClickListener(HomeVisitDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        activity.copyContent(v);
    }
}
