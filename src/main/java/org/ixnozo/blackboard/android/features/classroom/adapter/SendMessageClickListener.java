/*
 * Reports a tap to EventDispatcher.onViewClick, then calls the holder's onSendMessageClick, which
 * reaches onBackground; updateButtons attaches it to the bind button.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class SendMessageClickListener implements View.OnClickListener {
    private final ClassroomMemberAdapter.AddMemberViewHolder holder;

    SendMessageClickListener(ClassroomMemberAdapter.AddMemberViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        holder.onSendMessageClick(view);
    }
}
