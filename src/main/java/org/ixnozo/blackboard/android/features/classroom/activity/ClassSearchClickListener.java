/*
 * Reports a view click to EventDispatcher, then forwards the clicked view to the search activity's
 * onBackClick, which does the actual work.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ClassSearchClickListener implements View.OnClickListener {

    private final ClassSearchActivity activity;

    ClassSearchClickListener(ClassSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        activity.onBackClick(v);
    }
}
