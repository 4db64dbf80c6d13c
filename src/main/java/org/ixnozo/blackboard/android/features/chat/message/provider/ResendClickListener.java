/*
 * Click listener on the failed-send status of a voice-and-image message: reports the click to
 * EventDispatcher, then hands the view to SendVoiceImageHolder.onResendClick.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ResendClickListener implements View.OnClickListener {
    private final SendVoiceImageHolder holder;

    ResendClickListener(SendVoiceImageHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        this.holder.onResendClick(view);
    }
}
