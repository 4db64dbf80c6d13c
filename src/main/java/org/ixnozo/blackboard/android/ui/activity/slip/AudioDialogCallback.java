/*
 * Drives the audio dialog's controls through the activity's shared media player, stepping through
 * the collected audio players by currentAudioIndex.
 */
package org.ixnozo.blackboard.android.ui.activity.slip;

import org.ixnozo.blackboard.android.ui.dialog.AudioDialogListener;

/** The audio dialog's buttons: pause or go on, previous and next audio of the conversation. */
class AudioDialogCallback implements AudioDialogListener {
    private final SlipActivity activity;

    AudioDialogCallback(SlipActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlayPause() {
        // Before any audio has started there is no player, so play or pause does nothing.
        if (activity.mediaPlayer == null) {
            return;
        }
        if (activity.mediaPlayer.isPlaying()) {
            activity.mediaPlayer.pause();
            activity.audioPaused = true;
        } else {
            activity.mediaPlayer.start();
            activity.audioPaused = false;
            // Restarts the once-a-second progress messages, which stop rescheduling themselves
            // while the player is not playing.
            activity.handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onPrevious() {
        play(activity.currentAudioIndex - 1);
    }

    @Override
    public void onNext() {
        play(activity.currentAudioIndex + 1);
    }

    /**
     * index is a position in audioPlayers, not in the slip list.
     */
    private void play(int index) {
        // Steps out of range are ignored, such as previous at index 0 or next at the last player.
        if (index < 0 || index >= activity.audioPlayers.size()) {
            return;
        }
        activity.audioDialog.dismiss();
        activity.currentAudioIndex = index;
        activity.playAudio(activity.audioPlayers.get(index).getOption());
    }
}
