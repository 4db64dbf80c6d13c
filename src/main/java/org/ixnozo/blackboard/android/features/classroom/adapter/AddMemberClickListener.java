/*
 * Reports a tap to EventDispatcher.onViewClick, then hands it to the holder's onAddMemberClick;
 * updateButtons attaches it to the add-member view on every bind.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class AddMemberClickListener implements View.OnClickListener {
    private final ClassroomMemberAdapter.AddMemberViewHolder holder;

    AddMemberClickListener(ClassroomMemberAdapter.AddMemberViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        holder.onAddMemberClick(view);
    }
}
