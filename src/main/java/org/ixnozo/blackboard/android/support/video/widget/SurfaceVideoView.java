/*
 * Plays one video from a path on its own surface with a MediaPlayer. setVideoPath records the path
 * and opens the player at once if the surface is valid; otherwise surfaceCreated opens it later,
 * and a later surface only gets the existing player re-attached. The player is prepared
 * asynchronously, and until its prepared callback fires the playback controls do nothing and
 * position and duration read 0. Callbacks from the player pass through wrappers that keep the
 * prepared flag and play state current before calling the listeners set on the view. stopPlayback
 * releases the player, so playing again needs another setVideoPath.
 */
package org.ixnozo.blackboard.android.support.video.widget;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixravel.commons.Logger2;

/**
 * A SurfaceView that plays one video with a MediaPlayer. The player is made for setVideoPath and
 * prepared once the surface exists; the MediaPlayer listeners set on the view are handed on, and
 * the play state listener hears every start and pause.
 */
public class SurfaceVideoView extends SurfaceView implements SurfaceHolder.Callback {

    public interface PlayStateListener {
        void onPlayStateChanged(boolean isPlaying);
    }

    private MediaPlayer player;
    private String path;
    /**
     * Set by the prepared callback; cleared by an error or a release, which turns the controls
     * into no-ops.
     */
    private boolean prepared;
    /**
     * Changed only by pause and start.
     */
    private boolean paused;
    private PlayStateListener playStateListener;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private MediaPlayer.OnErrorListener onErrorListener;
    private MediaPlayer.OnInfoListener onInfoListener;
    private MediaPlayer.OnSeekCompleteListener onSeekCompleteListener;

    public SurfaceVideoView(Context context) {
        this(context, null);
    }

    public SurfaceVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers the surface callbacks that open or re-attach the player.
        getHolder().addCallback(this);
    }

    /** The music stream's volume as a fraction of its maximum. */
    public static float getSystemVolume(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // For example, level 6 of a maximum of 15 gives 0.4; a maximum of 0 gives 0.
        return max <= 0 ? 0f : audio.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) max;
    }

    public void setOnPlayStateListener(PlayStateListener listener) {
        playStateListener = listener;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setVideoPath(String path) {
        this.path = path;
        openVideo();
    }

    private void openVideo() {
        if (path == null || !getHolder().getSurface().isValid()) {
            return;
        }
        // Any earlier player is released first, so one view never holds two players.
        release();
        try {
            player = new MediaPlayer();
            // The wrappers read the view's listener fields when each event comes, so listeners may
            // be set before or after setVideoPath.
            player.setOnPreparedListener(mp -> {
                prepared = true;
                if (onPreparedListener != null) onPreparedListener.onPrepared(mp);
            });
            player.setOnCompletionListener(mp -> {
                notifyState(false);
                if (onCompletionListener != null) onCompletionListener.onCompletion(mp);
            });
            player.setOnErrorListener((mp, what, extra) -> {
                prepared = false;
                // Returning false when no listener handles the error lets MediaPlayer go on to its
                // completion callback, which reports the state as not playing.
                return onErrorListener != null && onErrorListener.onError(mp, what, extra);
            });
            player.setOnInfoListener((mp, what, extra) -> onInfoListener != null && onInfoListener.onInfo(mp, what, extra));
            player.setOnSeekCompleteListener(mp -> {
                if (onSeekCompleteListener != null) onSeekCompleteListener.onSeekComplete(mp);
            });
            // The display and stream are set before setDataSource and the asynchronous prepare.
            player.setDisplay(getHolder());
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setScreenOnWhilePlaying(true);
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            Logger2.logStackTrace(e);
            // The player passed on may be null when creating it failed.
            if (onErrorListener != null) onErrorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void start() {
        // A start before preparation finishes is ignored, not queued.
        if (player != null && prepared) {
            player.start();
            paused = false;
            notifyState(true);
        }
    }

    public void pause() {
        // Only a playing player is paused, so paused is not set on an idle or finished one.
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
            paused = true;
            notifyState(false);
        }
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    /** True after pause until the next start. */
    public boolean isPaused() {
        return paused;
    }

    public void seekToPosition(int position) {
        if (player != null && prepared) {
            player.seekTo(position);
        }
    }

    public int getCurrentPosition() {
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return player != null && prepared ? player.getDuration() : 0;
    }

    public int getVideoWidth() {
        return player != null ? player.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return player != null ? player.getVideoHeight() : 0;
    }

    /**
     * The same fraction, 0 to 1, goes to both channels.
     */
    public void setVolume(float volume) {
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    /**
     * Gives the player the music stream's level that this volume key leads to (the key itself goes
     * on to the system, which moves the stream one step).
     */
    public void handleVolumeKey(Activity activity, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Every key other than volume up counts as a step down.
        int step = event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP ? 1 : -1;
        // Clamped to 0..max: at level 15 of 15 volume up stays 15, giving 1.0; at level 0 volume
        // down stays 0.
        int level = Math.max(0, Math.min(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC) + step));
        setVolume(max <= 0 ? 0f : level / (float) max);
    }

    public void stopPlayback() {
        if (player != null) {
            player.stop();
        }
        // After release the player is gone, so start and seek do nothing until setVideoPath runs
        // again.
        release();
        notifyState(false);
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    private void notifyState(boolean playing) {
        if (playStateListener != null) playStateListener.onPlayStateChanged(playing);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // With no player yet, or one released by stopPlayback, a new one is opened; otherwise the
        // player only gets the new surface.
        if (player == null) {
            openVideo();
        } else {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            // The player is kept and only detached from the dying surface; surfaceCreated attaches
            // it again.
            player.setDisplay(null);
        }
    }
}
