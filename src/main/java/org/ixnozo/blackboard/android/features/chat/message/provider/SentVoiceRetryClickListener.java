/*
 * Routes a tap on a failed voice message's status label to SentVoiceProvider.onRetryClick,
 * reporting it to EventDispatcher.onViewClick first.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class SentVoiceRetryClickListener implements View.OnClickListener {
    private final SentVoiceProvider owner;

    SentVoiceRetryClickListener(SentVoiceProvider owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        owner.onRetryClick(view);
    }
}
