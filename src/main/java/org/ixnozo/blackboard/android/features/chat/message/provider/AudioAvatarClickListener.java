/*
 * Click handler for the voice frame of a received message: it reports the click to
 * EventDispatcher, then has ReceiveMessageProvider toggle playback for the message stored on the
 * clicked view's tag.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;
import android.widget.ImageView;

import com.ixravel.hunter.library.event.EventDispatcher;

final class AudioAvatarClickListener implements View.OnClickListener {
    private final ReceiveMessageProvider provider;
    private final ImageView voiceIcon;

    AudioAvatarClickListener(ReceiveMessageProvider provider, ImageView voiceIcon) {
        this.provider = provider;
        this.voiceIcon = voiceIcon;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        provider.bindAvatar(voiceIcon, view);
    }
}
