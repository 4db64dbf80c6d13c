/*
 * Click handler for the voice play area. It reports the click to EventDispatcher, then asks the
 * delegate to toggle playback of the message tagged on the clicked view, using the icon captured
 * at bind time.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;
import android.widget.ImageView;

import com.ixravel.hunter.library.event.EventDispatcher;

final class VoicePlayClickListener implements View.OnClickListener {
    private final VoiceMessageDelegate delegate;
    private final ImageView voiceIcon;

    VoicePlayClickListener(VoiceMessageDelegate delegate, ImageView voiceIcon) {
        this.delegate = delegate;
        this.voiceIcon = voiceIcon;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        delegate.playVoice(voiceIcon, view);
    }
}
