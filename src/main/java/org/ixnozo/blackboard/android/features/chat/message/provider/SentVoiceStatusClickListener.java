/*
 * Reports a tap to EventDispatcher.onViewClick, then calls SentVoiceProvider.onVoiceStatusClick
 * with the tapped view and the anchor view given at construction, whose tag holds an adapter
 * position.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class SentVoiceStatusClickListener implements View.OnClickListener {
    private final SentVoiceProvider owner;
    private final View anchorView;

    SentVoiceStatusClickListener(SentVoiceProvider owner, View anchorView) {
        this.owner = owner;
        this.anchorView = anchorView;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        owner.onVoiceStatusClick(anchorView, view);
    }
}
