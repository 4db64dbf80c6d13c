package org.ixnozo.blackboard.android.features.message.spoken.helper.chivox.playback;

/**
 * 播放控制器
 */
public interface PlaybackController {
    /**
     * Starts playback and reports playing state changes through the listener.
     */
    long start(PlaybackListener listener);

    void stop();

    long getPosition();

    boolean isPlaying();

    interface PlaybackListener {
        void onPlayingChanged(boolean playing);
    }
}
