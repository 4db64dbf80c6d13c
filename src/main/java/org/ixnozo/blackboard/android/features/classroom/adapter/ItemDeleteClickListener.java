/*
 * A click listener that reports the click to EventDispatcher, then calls the holder's
 * onDetailClick with the row item and the view. The item is fixed at construction, so each bind
 * needs a new listener that carries the current item.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ItemDeleteClickListener implements View.OnClickListener {

    private final ClassroomMemberAdapter.UnregisterUserViewHolder holder;
    private final ClassroomMemberAdapter.AdapterItem item;

    ItemDeleteClickListener(ClassroomMemberAdapter.UnregisterUserViewHolder holder,
                                   ClassroomMemberAdapter.AdapterItem item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        holder.onDetailClick(item, view);
    }
}
