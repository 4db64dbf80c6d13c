package org.ixnozo.blackboard.android.ui.activity.slip;

import android.os.Handler;
import android.os.Message;

/** Message 2 moves the audio dialog's progress on, once a second while audio plays. */
class SlipHandler extends Handler {
    private final SlipActivity activity;

    SlipHandler(SlipActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 2) {
            activity.syncAudioProgress();
            if (activity.mediaPlayer != null && activity.mediaPlayer.isPlaying()) {
                sendEmptyMessageDelayed(2, 1000);
            }
        }
    }
}
