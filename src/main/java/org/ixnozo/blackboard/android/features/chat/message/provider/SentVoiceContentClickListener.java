/*
 * Routes a tap to SentVoiceProvider.onContentClick after EventDispatcher.onViewClick; the provider
 * shares one instance and sets it on the teacher's unread status label.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class SentVoiceContentClickListener implements View.OnClickListener {
    private final SentVoiceProvider owner;

    SentVoiceContentClickListener(SentVoiceProvider owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        owner.onContentClick(view);
    }
}
