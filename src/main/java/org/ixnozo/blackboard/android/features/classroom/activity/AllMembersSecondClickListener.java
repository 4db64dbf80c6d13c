/*
 * Reports a view click to EventDispatcher, then hands the clicked view to the class members
 * activity's onShareClick, keeping the dispatcher call ahead of it.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class AllMembersSecondClickListener implements View.OnClickListener {

    private final ClassAllMembersActivity activity;

    AllMembersSecondClickListener(ClassAllMembersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        activity.onShareClick(v);
    }
}
