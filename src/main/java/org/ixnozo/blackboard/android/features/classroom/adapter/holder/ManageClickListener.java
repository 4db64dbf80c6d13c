package org.ixnozo.blackboard.android.features.classroom.adapter.holder;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.Classroom;

/**
 * Click listener for the leave-request line. It reports the click to EventDispatcher first, then
 * hands it to the holder, which opens class leave management. Built with a classroom, it hands the
 * holder the classroom captured at bind time for the manage click instead.
 */
final class ManageClickListener implements View.OnClickListener {

    private final ClassViewHolder holder;
    private final Classroom classroom;

    ManageClickListener(ClassViewHolder holder) {
        this(holder, null);
    }

    ManageClickListener(ClassViewHolder holder, Classroom classroom) {
        this.holder = holder;
        this.classroom = classroom;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        if (classroom != null) {
            holder.onManageClick(classroom, v);
        } else {
            holder.onManagerClick(v);
        }
    }
}
