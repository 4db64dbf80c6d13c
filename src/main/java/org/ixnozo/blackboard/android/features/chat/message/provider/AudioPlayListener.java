/*
 * Click handler for an audio row's play button. It reports the click to EventDispatcher, then asks
 * the owning SendMessageDelegate to toggle playback, passing the icon captured when the handler
 * was built.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;
import android.widget.ImageView;

import com.ixravel.hunter.library.event.EventDispatcher;

final class AudioPlayListener implements View.OnClickListener {
    private final SendMessageDelegate owner;
    private final ImageView ivPlay;

    AudioPlayListener(SendMessageDelegate owner, ImageView ivPlay) {
        this.owner = owner;
        this.ivPlay = ivPlay;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        owner.playAudio(ivPlay, v);
    }
}
