/*
 * Click handler that first reports the tapped view to EventDispatcher.onViewClick, then passes the
 * same view to the activity's onRecordAudioClick.
 */
package org.ixnozo.blackboard.android.features.message.topic.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class RecordAudioClickListener implements View.OnClickListener {

    private final ChatSpeechDetailsActivity activity;

    RecordAudioClickListener(ChatSpeechDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        activity.onRecordAudioClick(view);
    }
}
