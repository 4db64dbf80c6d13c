/*
 * Click handler for a classroom row in the member info list. It reports the click to
 * EventDispatcher, then passes the classroom captured at bind time to the holder, which hands it
 * to the adapter's listener if one is set.
 */
package org.ixnozo.blackboard.android.features.chat.adapter;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.Classroom;

final class ClassroomClickListener implements View.OnClickListener {
    private final SlipMemberInfoAdapter.ClassItemHolder holder;
    private final Classroom classroom;

    ClassroomClickListener(SlipMemberInfoAdapter.ClassItemHolder holder, Classroom classroom) {
        this.holder = holder;
        this.classroom = classroom;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        holder.onClassClick(classroom, view);
    }
}
