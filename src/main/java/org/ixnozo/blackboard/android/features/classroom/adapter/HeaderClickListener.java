/*
 * A click listener for the member adapter's title row. It reports each click to EventDispatcher
 * first, then forwards the view to the holder's onTipClick.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class HeaderClickListener implements View.OnClickListener {

    private final ClassroomMemberAdapter.TitleViewHolder holder;

    HeaderClickListener(ClassroomMemberAdapter.TitleViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        holder.onTipClick(view);
    }
}
