/*
 * Click handler for one classroom row. It reports the click to EventDispatcher before handing the
 * classroom captured at construction and the clicked view to the holder's onInviteClick.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter.holder;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.Classroom;

final class InviteClickListener implements View.OnClickListener {
    private final ClassViewHolder holder;
    private final Classroom classroom;

    InviteClickListener(ClassViewHolder holder, Classroom classroom) {
        this.holder = holder;
        this.classroom = classroom;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        holder.onInviteClick(classroom, v);
    }
}
