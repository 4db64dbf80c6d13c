/*
 * Reports a view click to EventDispatcher, then forwards the clicked view to the members share
 * list activity's onConfirmClick, which does the actual work.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ClassMembersShareListClickListener implements View.OnClickListener {

    private final ClassMembersShareListActivity activity;

    ClassMembersShareListClickListener(ClassMembersShareListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        activity.onConfirmClick(v);
    }
}
