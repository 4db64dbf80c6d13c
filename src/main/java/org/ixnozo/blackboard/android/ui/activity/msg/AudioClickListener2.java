/*
 * Plays the current message's audio from a fixed base URL plus the audio id when an audio row is
 * tapped; the tapped position is not used. Each tap makes a new MediaPlayer that prepares
 * asynchronously, starts once prepared and releases itself on completion.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.media.MediaPlayer;

import org.ixnozo.blackboard.android.ui.adapter.ReadListAdapter;

/** Plays the message's audio. */
class AudioClickListener2 implements ReadListAdapter.OnAudioClickListener {
    private final MsgReadActivity activity;

    AudioClickListener2(MsgReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAudioClick(int position) {
        // Without a message or an attached audio there is nothing to play, and no player is
        // created.
        if (activity.message == null || activity.message.getAudio() == null) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource("http://files.media.example/" + activity.message.getAudio().getId());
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
            player.prepareAsync();
        } catch (java.io.IOException e) {
            // setDataSource failed, so the player never reaches its prepared or completion
            // callbacks; it is released here instead.
            player.release();
        }
    }
}
