/*
 * Streams the screen's uploaded audio by id, using a new MediaPlayer on each click. The player
 * starts once it has been prepared asynchronously and releases itself when playback completes.
 */
package org.ixnozo.blackboard.android.ui.activity.chat;

import android.media.MediaPlayer;
import android.view.View;

/** Plays the topic's audio. */
class RecordLayoutClickListener implements View.OnClickListener {
    private final ChatAddActivity activity;

    RecordLayoutClickListener(ChatAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MediaPlayer player = new MediaPlayer();
        try {
            // The data source is a fixed base address followed by activity.audio's id.
            player.setDataSource("http://files.media.example/" + activity.audio.getId());
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.prepareAsync();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
        } catch (java.io.IOException e) {
            // If setting up the player throws, it is released here, because no completion callback
            // will run for it.
            player.release();
        }
    }
}
