/*
 * Click listener for the remind text of an invited row. It reports the click to EventDispatcher,
 * then calls onRemindClick with the classroom captured at bind time.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter.holder;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.Classroom;

final class RemindClickListener implements View.OnClickListener {

    private final ClassViewHolder holder;

    private final Classroom classroom;

    RemindClickListener(ClassViewHolder holder, Classroom classroom) {
        this.holder = holder;
        this.classroom = classroom;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        holder.onRemindClick(classroom, v);
    }
}
