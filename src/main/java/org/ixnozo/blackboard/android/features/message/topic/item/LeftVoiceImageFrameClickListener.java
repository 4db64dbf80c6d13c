/*
 * Routes a click on the message frame of a voice-and-image row to LeftVoiceImageItem.onFrameClick,
 * after EventDispatcher.onViewClick receives the view.
 */
package org.ixnozo.blackboard.android.features.message.topic.item;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixravel.hunter.library.event.EventDispatcher;

final class LeftVoiceImageFrameClickListener implements View.OnClickListener {
    private final LeftVoiceImageItem owner;
    /**
     * The holder bound when the listener was created, so the owner updates the cover view of that
     * same row.
     */
    private final BaseViewHolder viewHolder;

    LeftVoiceImageFrameClickListener(LeftVoiceImageItem owner, BaseViewHolder viewHolder) {
        this.owner = owner;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        owner.onFrameClick(viewHolder, view);
    }
}
