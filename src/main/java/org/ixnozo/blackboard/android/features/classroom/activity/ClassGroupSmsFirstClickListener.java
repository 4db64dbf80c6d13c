/*
 * Reports a view click to EventDispatcher, then forwards the clicked view to the group SMS
 * activity's onSearchClick, which does the actual work.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ClassGroupSmsFirstClickListener implements View.OnClickListener {

    private final ClassGroupSmsActivity activity;

    ClassGroupSmsFirstClickListener(ClassGroupSmsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        activity.onSearchClick(v);
    }
}
