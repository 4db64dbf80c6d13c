/*
 * Click handler tied to one Audio. Each click is reported to EventDispatcher, then playAudio
 * receives that fixed Audio with the clicked view.
 */
package org.ixnozo.blackboard.android.features.message.topic.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.Audio;

final class AudioClickListener implements View.OnClickListener {

    private final ChatSpeechDetailsActivity activity;
    /**
     * Captured at construction, so each audio item needs its own listener instance.
     */
    private final Audio audio;

    AudioClickListener(ChatSpeechDetailsActivity activity, Audio audio) {
        this.activity = activity;
        this.audio = audio;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        activity.playAudio(audio, view);
    }
}
