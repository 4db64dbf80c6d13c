/*
 * Plays a message's voice on click by joining a fixed media host prefix with the audio id. It also
 * starts the record view's voice animation for the audio's duration when such a view is attached.
 */
package org.ixnozo.blackboard.android.ui.view;

import android.view.View;

import org.ixnozo.blackboard.android.record.handler.ChatTaskHandler;
import org.ixnozo.blackboard.android.util.StringUtils;
import org.ixnozo.blackboard.protocol.model.Audio;

/**
 * Plays a message's voice from the media host, with the voice animation for its length.
 */
class AudioPlayClickListener implements View.OnClickListener {

    static final String MEDIA_URL = "http://files.media.example/";

    private final TextAudioImageView view;
    private final Audio audio;

    AudioPlayClickListener(TextAudioImageView view, Audio audio) {
        this.view = view;
        this.audio = audio;
    }

    @Override
    public void onClick(View v) {
        // No audio or a blank id means there is nothing to fetch, so neither playback nor
        // animation starts.
        if (audio == null || StringUtils.isBlank(audio.getId())) {
            return;
        }
        // The URL is the prefix followed directly by the id, so the prefix must keep its trailing
        // slash.
        ChatTaskHandler.getRecordManager(view.getContext()).play(MEDIA_URL + audio.getId(), -1);
        // Playback still starts when no record view is attached, but then no animation is shown.
        if (view.addRecordView != null) {
            view.addRecordView.playVoiceAnimation(view.audioImage, audio.getDuration(), "blue");
        }
    }
}
