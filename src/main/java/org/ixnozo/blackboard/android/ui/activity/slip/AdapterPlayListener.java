/*
 * Starts a slip's audio from a tap in the slip list, with the dialog's stepping reset.
 */
package org.ixnozo.blackboard.android.ui.activity.slip;

import org.ixnozo.blackboard.android.ui.adapter.MessageAdapter;

/** Plays a slip's audio in the audio dialog. */
class AdapterPlayListener implements MessageAdapter.OnPlayListener {
    private final SlipActivity activity;

    AdapterPlayListener(SlipActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlay(int position) {
        // Refreshes the activity's audio player collection before playing by list position.
        activity.collectAudioPlayers();
        // -1 means no current index, so the dialog's next button then plays index 0 and previous
        // does nothing, since -2 fails the bounds check.
        activity.currentAudioIndex = -1;
        activity.playAudio(position);
    }
}
