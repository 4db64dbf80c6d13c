package org.ixnozo.blackboard.android.features.message.topic.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

/**
 * Forwards video taps to the activity after reporting them to EventDispatcher.
 */
final class VideoClickListener implements View.OnClickListener {

    private final ChatSpeechDetailsActivity activity;

    VideoClickListener(ChatSpeechDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        activity.onVideoClick(view);
    }
}
