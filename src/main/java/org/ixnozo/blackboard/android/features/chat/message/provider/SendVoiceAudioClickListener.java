/*
 * Click listener on the audio bar of a sent voice message: after EventDispatcher sees the click,
 * it asks SendVoiceHolder to toggle playback, passing the voice icon captured at bind time.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;
import android.widget.ImageView;

import com.ixravel.hunter.library.event.EventDispatcher;

final class SendVoiceAudioClickListener implements View.OnClickListener {
    private final SendVoiceHolder holder;
    private final ImageView imageView;

    SendVoiceAudioClickListener(SendVoiceHolder holder, ImageView imageView) {
        this.holder = holder;
        this.imageView = imageView;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        this.holder.playVoice(imageView, view);
    }
}
