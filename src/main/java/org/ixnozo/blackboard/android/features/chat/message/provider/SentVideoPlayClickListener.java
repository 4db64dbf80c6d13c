/*
 * Routes a tap on a video cover to SentVideoProvider.onVideoClick for playback, after reporting it
 * to EventDispatcher.onViewClick.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class SentVideoPlayClickListener implements View.OnClickListener {
    private final SentVideoProvider owner;

    SentVideoPlayClickListener(SentVideoProvider owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        owner.onVideoClick(view);
    }
}
