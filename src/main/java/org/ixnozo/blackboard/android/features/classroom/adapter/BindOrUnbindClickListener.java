/*
 * Reports a tap to EventDispatcher.onViewClick, then calls the holder's onBindOrUnbindClick;
 * updateButtons attaches it to the import-contact view on each bind.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class BindOrUnbindClickListener implements View.OnClickListener {
    private final ClassroomMemberAdapter.AddMemberViewHolder holder;

    BindOrUnbindClickListener(ClassroomMemberAdapter.AddMemberViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        holder.onBindOrUnbindClick(view);
    }
}
