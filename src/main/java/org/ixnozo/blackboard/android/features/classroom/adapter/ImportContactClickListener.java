/*
 * Reports a tap to EventDispatcher.onViewClick, then calls the holder's onImportContactClick;
 * updateButtons attaches it to the send-message view.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ImportContactClickListener implements View.OnClickListener {
    private final ClassroomMemberAdapter.AddMemberViewHolder holder;

    ImportContactClickListener(ClassroomMemberAdapter.AddMemberViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        holder.onImportContactClick(view);
    }
}
