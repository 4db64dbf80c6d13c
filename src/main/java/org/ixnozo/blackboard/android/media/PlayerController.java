package org.ixnozo.blackboard.android.media;

import android.content.Context;

import org.ixnozo.blackboard.android.record.handler.ChatTaskHandler;
import org.ixnozo.blackboard.protocol.model.Audio;

/**
 * Plays a stored voice from the media host.
 */
public class PlayerController {

    static final String MEDIA_URL = "http://files.media.example/";

    /** Plays the audio from the given millisecond (0: from the start). */
    public static void play(Context context, int position, Audio audio) {
        ChatTaskHandler.getRecordManager(context).play(MEDIA_URL + audio.getId(), position);
    }
}
