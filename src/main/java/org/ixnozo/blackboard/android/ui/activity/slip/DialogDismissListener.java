package org.ixnozo.blackboard.android.ui.activity.slip;

import android.content.DialogInterface;

/** The audio dialog closed: the audio stops and the next one starts from the top. */
class DialogDismissListener implements DialogInterface.OnDismissListener {
    private final SlipActivity activity;

    DialogDismissListener(SlipActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.handler.removeMessages(2);
        activity.audioManager.stop();
        activity.currentAudioIndex = -1;
        activity.currentAudio = null;
    }
}
