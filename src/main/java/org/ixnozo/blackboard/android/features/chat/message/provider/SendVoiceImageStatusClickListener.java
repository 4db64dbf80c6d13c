/*
 * Click listener on the unread status of a voice-and-image message: passes the click to
 * EventDispatcher, then to SendVoiceImageHolder.onStatusClick, which reads the message tag.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class SendVoiceImageStatusClickListener implements View.OnClickListener {
    private final SendVoiceImageHolder holder;

    SendVoiceImageStatusClickListener(SendVoiceImageHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        this.holder.onStatusClick(view);
    }
}
