/*
 * Holds the one listener that AudioPlayerManager reports progress, stop, pause and track changes
 * to; onStart and onStop are empty hooks for subclasses.
 */
package org.ixnozo.blackboard.android.support.audio;

public class PlaybackHost {
    private PlaybackHost.PlaybackListener listener;

    public PlaybackHost() {
    }

    /**
     * The Integer argument is not stored.
     */
    public PlaybackHost(Integer integer) {
    }

    public void setListener(PlaybackHost.PlaybackListener listener) {
        this.listener = listener;
    }

    public PlaybackHost.PlaybackListener getListener() {
        return listener;
    }

    protected void onStart() {
    }

    protected void onStop() {
    }

    public interface PlaybackListener {
        void onProgress(long time, long duration, int durationSeconds);

        void onStop();

        void onPause();

        void onTrackChanged(String currentAudioUrl);
    }
}
