/*
 * Click listener on the failed-send status of a voice message: reports the click to
 * EventDispatcher, then hands the view to SendVoiceHolder.onResendClick.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class SendVoiceResendClickListener implements View.OnClickListener {
    private final SendVoiceHolder holder;

    SendVoiceResendClickListener(SendVoiceHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        this.holder.onResendClick(view);
    }
}
