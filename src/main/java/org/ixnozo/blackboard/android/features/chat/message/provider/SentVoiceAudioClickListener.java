/*
 * Reports a tap on the voice area to EventDispatcher.onViewClick, then calls
 * SentVoiceProvider.playAudio with the icon fixed at construction and the tapped view, whose tag
 * holds the message.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;
import android.widget.ImageView;

import com.ixravel.hunter.library.event.EventDispatcher;

final class SentVoiceAudioClickListener implements View.OnClickListener {
    private final SentVoiceProvider owner;
    private final ImageView iconView;

    SentVoiceAudioClickListener(SentVoiceProvider owner, ImageView iconView) {
        this.owner = owner;
        this.iconView = iconView;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        owner.playAudio(iconView, view);
    }
}
