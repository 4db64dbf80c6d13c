/*
 * Click listener for a row's pending text. It reports the click to EventDispatcher, then calls
 * onPendingClick with the classroom captured at bind time, so later changes to the holder's
 * classroom field do not change it.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter.holder;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.Classroom;

final class PendingClickListener implements View.OnClickListener {

    private final ClassViewHolder holder;

    private final Classroom classroom;

    PendingClickListener(ClassViewHolder holder, Classroom classroom) {
        this.holder = holder;
        this.classroom = classroom;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        holder.onPendingClick(classroom, v);
    }
}
