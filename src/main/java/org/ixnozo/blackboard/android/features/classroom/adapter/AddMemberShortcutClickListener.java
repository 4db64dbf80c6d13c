/*
 * Reports a tap to EventDispatcher.onViewClick, then calls the holder's onAddMemberShortcutClick;
 * updateButtons attaches it to the invite view, so that view also ends in onAddMember.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class AddMemberShortcutClickListener implements View.OnClickListener {
    private final ClassroomMemberAdapter.AddMemberViewHolder holder;

    AddMemberShortcutClickListener(ClassroomMemberAdapter.AddMemberViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        holder.onAddMemberShortcutClick(view);
    }
}
