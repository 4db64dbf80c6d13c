/*
 * Reports a view click to EventDispatcher, then calls onApplyClick on the class members activity,
 * which holds all the handling for this button.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class AllMembersFirstClickListener implements View.OnClickListener {

    private final ClassAllMembersActivity activity;

    AllMembersFirstClickListener(ClassAllMembersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        activity.onApplyClick(v);
    }
}
