/*
 * Click listener on the unread status of a voice message: passes the click to EventDispatcher,
 * then to SendVoiceHolder.onStatusClick, which reads the tagged message.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class SendVoiceStatusClickListener implements View.OnClickListener {
    private final SendVoiceHolder holder;

    SendVoiceStatusClickListener(SendVoiceHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        this.holder.onStatusClick(view);
    }
}
