/*
 * Reports a view click to EventDispatcher, then forwards the clicked view to the members share
 * activity's openMemberList, which does the actual work there.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ClassMembersShareSecondClickListener implements View.OnClickListener {

    private final ClassMembersShareActivity activity;

    ClassMembersShareSecondClickListener(ClassMembersShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        activity.openMemberList(v);
    }
}
