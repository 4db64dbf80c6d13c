/*
 * Click listener for the add-class text. It reports the click to EventDispatcher first, then calls
 * the holder's onAddClassClick.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter.holder;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class AddClassClickListener implements View.OnClickListener {

    private final AddClassViewHolder holder;

    AddClassClickListener(AddClassViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        holder.onAddClassClick(v);
    }
}
