/*
 * Reports the click to EventDispatcher, then calls the group SMS activity's onSubmitClick with the
 * clicked view, which does the actual work.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ClassGroupSmsSecondClickListener implements View.OnClickListener {

    private final ClassGroupSmsActivity activity;

    ClassGroupSmsSecondClickListener(ClassGroupSmsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        activity.onSubmitClick(v);
    }
}
