/*
 * A click listener for the add-member row. It reports each click to EventDispatcher, then calls
 * the holder's onBindCloudClick.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ViewClickDelegate implements View.OnClickListener {
    private final ClassroomMemberAdapter.AddMemberViewHolder holder;

    ViewClickDelegate(ClassroomMemberAdapter.AddMemberViewHolder add) { this.holder = add; }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        holder.onBindCloudClick(view);
    }
}
