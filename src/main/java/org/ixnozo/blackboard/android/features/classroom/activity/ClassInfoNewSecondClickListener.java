/*
 * Reports a view click to EventDispatcher, then forwards the clicked view to the class info
 * activity's onDissolveClick, which does the actual work.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ClassInfoNewSecondClickListener implements View.OnClickListener {

    private final ClassInfoNewActivity activity;

    ClassInfoNewSecondClickListener(ClassInfoNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        activity.onDissolveClick(v);
    }
}
