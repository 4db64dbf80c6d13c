package org.ixnozo.blackboard.android.features.classroom.adapter.holder;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.Classroom;

/**
 * Contact-teacher click of a joined row: hands the classroom bound at bind time to the holder's
 * join-state handling (refusal dialog or the contact-teacher screen).
 */
final class ContactTeacherClickListener implements View.OnClickListener {

    private final ClassViewHolder holder;
    private final Classroom classroom;

    ContactTeacherClickListener(ClassViewHolder holder, Classroom classroom) {
        this.holder = holder;
        this.classroom = classroom;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        holder.onManageClick(classroom, v);
    }
}
