/*
 * Click handler for a video description. It reports the click to EventDispatcher, then lets the
 * delegate open links found in the tagged message's description.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class VideoDescClickListener implements View.OnClickListener {
    private final VideoMessageDelegate delegate;

    VideoDescClickListener(VideoMessageDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        delegate.onDescClick(view);
    }
}
