/*
 * Routes a click on a voice row's message frame to LeftVoiceItem.onFrameClick, after
 * EventDispatcher.onViewClick receives the view.
 */
package org.ixnozo.blackboard.android.features.message.topic.item;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixravel.hunter.library.event.EventDispatcher;

final class LeftVoiceFrameClickListener implements View.OnClickListener {
    private final LeftVoiceItem owner;
    /**
     * The holder bound when the listener was created; the owner uses it to find that same row's
     * cover image view.
     */
    private final BaseViewHolder viewHolder;

    LeftVoiceFrameClickListener(LeftVoiceItem owner, BaseViewHolder viewHolder) {
        this.owner = owner;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        owner.onFrameClick(viewHolder, view);
    }
}
