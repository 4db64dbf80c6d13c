/*
 * Click listener on the audio bar of a sent voice-and-image message: after passing the click to
 * EventDispatcher, it calls SendVoiceImageHolder.playVoice with the voice icon captured at bind
 * time.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;
import android.widget.ImageView;

import com.ixravel.hunter.library.event.EventDispatcher;

final class SendVoiceImageAudioClickListener implements View.OnClickListener {
    private final SendVoiceImageHolder holder;
    private final ImageView imageView;

    SendVoiceImageAudioClickListener(SendVoiceImageHolder holder, ImageView imageView) {
        this.holder = holder;
        this.imageView = imageView;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        this.holder.playVoice(imageView, view);
    }
}
