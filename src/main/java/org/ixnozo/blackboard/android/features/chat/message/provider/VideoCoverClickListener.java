/*
 * Click handler for a video cover. It reports the click to EventDispatcher, then asks the delegate
 * to play the video of the message tagged on the clicked view.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class VideoCoverClickListener implements View.OnClickListener {
    private final VideoMessageDelegate delegate;

    VideoCoverClickListener(VideoMessageDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        delegate.playVideo(view);
    }
}
