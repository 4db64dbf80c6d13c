/*
 * Reports a tap to EventDispatcher.onViewClick, then calls the holder's onInviteClick, which
 * reaches onForeground; updateButtons attaches it to the address-distribution view.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class InviteClickListener implements View.OnClickListener {
    private final ClassroomMemberAdapter.AddMemberViewHolder holder;

    InviteClickListener(ClassroomMemberAdapter.AddMemberViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        holder.onInviteClick(view);
    }
}
