/*
 * Forwards taps on a video cover to VideoMessageProvider.onVideoClick, first reporting the click
 * to EventDispatcher.
 */
package org.ixnozo.blackboard.android.features.message.topic.item;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class VideoClickListener implements View.OnClickListener {
    private final VideoMessageProvider videoProvider;

    VideoClickListener(final VideoMessageProvider videoProvider) {
        this.videoProvider = videoProvider;
    }

    @Override
    public void onClick(final View v) {
        // Reporting runs before the provider is called, so it happens even when playback is
        // skipped.
        EventDispatcher.onViewClick(v);

        videoProvider.onVideoClick(v);
    }
}
