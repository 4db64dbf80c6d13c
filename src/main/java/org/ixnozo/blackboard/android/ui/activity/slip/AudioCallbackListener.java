package org.ixnozo.blackboard.android.ui.activity.slip;

import android.media.MediaPlayer;

import org.ixnozo.blackboard.android.util.Callback;

/** The audio started: its player is kept and the dialog's progress follows it. */
class AudioCallbackListener implements Callback<MediaPlayer> {
    private final SlipActivity activity;

    AudioCallbackListener(SlipActivity activity) {
        this.activity = activity;
    }

    @Override
    public void callback(MediaPlayer player) {
        activity.mediaPlayer = player;
        activity.handler.removeMessages(2);
        activity.handler.sendEmptyMessage(2);
    }
}
