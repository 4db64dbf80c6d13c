/*
 * Streams the attached audio with a new MediaPlayer on each tap. The source is built from the
 * audio id and prepared asynchronously. Playback starts once preparation ends, and the player is
 * released when playback completes.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.media.MediaPlayer;
import android.view.View;

/** Plays the message's audio. */
class AudioClickListener implements View.OnClickListener {
    private final MsgAddActivity activity;

    AudioClickListener(MsgAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource("http://files.media.example/" + activity.audio.getId());
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            // prepareAsync returns at once, so the tap handler does not block while the stream
            // loads.
            player.prepareAsync();
        } catch (java.io.IOException e) {
            // If setDataSource fails with an IOException, the player is released straight away and
            // nothing plays.
            player.release();
        }
    }
}
