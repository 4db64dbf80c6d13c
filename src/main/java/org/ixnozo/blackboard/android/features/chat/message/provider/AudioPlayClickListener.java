/*
 * Click handler for the audio bar in image rows. It reports the click to EventDispatcher, then
 * asks ReceiveImagesProvider to toggle playback, passing the play icon captured when convert
 * created this listener.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;
import android.widget.ImageView;

import com.ixravel.hunter.library.event.EventDispatcher;

final class AudioPlayClickListener implements View.OnClickListener {

    private final ReceiveImagesProvider provider;
    /**
     * The play icon of the same row, kept so the handler can update it; the clicked view supplies
     * the message.
     */
    private final ImageView ivAudioPlay;

    AudioPlayClickListener(ReceiveImagesProvider provider, ImageView ivAudioPlay) {
        this.provider = provider;
        this.ivAudioPlay = ivAudioPlay;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        this.provider.playAudio(ivAudioPlay, v);
    }

}
