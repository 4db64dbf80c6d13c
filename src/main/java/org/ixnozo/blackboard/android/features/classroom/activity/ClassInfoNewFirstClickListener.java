/*
 * Reports a view click to EventDispatcher, then forwards the clicked view to the class info
 * activity's openMemberSelect, which does the actual work.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ClassInfoNewFirstClickListener implements View.OnClickListener {

    private final ClassInfoNewActivity activity;

    ClassInfoNewFirstClickListener(ClassInfoNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        activity.openMemberSelect(v);
    }
}
