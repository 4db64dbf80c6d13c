/*
 * Reports a view click to EventDispatcher, then forwards the clicked view to ClassJoinActivity1's
 * showClassDescriptionDialog, which does the actual work.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ClassJoinFirstClickListener implements View.OnClickListener {

    private final ClassJoinActivity1 activity;

    ClassJoinFirstClickListener(ClassJoinActivity1 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        activity.showClassDescriptionDialog(v);
    }
}
