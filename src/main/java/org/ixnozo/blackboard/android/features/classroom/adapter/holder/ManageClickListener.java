package org.ixnozo.blackboard.android.features.classroom.adapter.holder;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

/**
 * Click listener for the leave-request line. It reports the click to EventDispatcher first, then
 * hands it to the holder, which opens class leave management.
 */
final class ManageClickListener implements View.OnClickListener {

    private final ClassViewHolder holder;

    ManageClickListener(ClassViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        holder.onManagerClick(v);
    }
}
