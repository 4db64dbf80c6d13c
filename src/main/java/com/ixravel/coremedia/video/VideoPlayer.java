/*
 * Wraps one SimpleExoPlayer at a time: preparePlayer releases any earlier player, builds a new
 * one, attaches the shared listener and the stored TextureView, then loads the URI. The listener
 * turns both playback-state and play-when-ready changes into one onStateChanged call with the full
 * pair, and passes errors, size changes and first-frame events on to the delegate when one is set.
 * The delegate and TextureView may be set before or after preparation. Without a player, play and
 * pause do nothing and isPlaying returns false.
 */
package com.ixravel.coremedia.video;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.TextureView;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.video.VideoSize;
import com.ixravel.coremedia.core.Starter;

/**
 * Plays one local or remote video into a TextureView (ExoPlayer), reporting its state to a
 * delegate.
 */
public class VideoPlayer {

    public interface VideoPlayerDelegate {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();

        boolean onSurfaceDestroyed(SurfaceTexture surfaceTexture);

        void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture);
    }

    private SimpleExoPlayer player;
    private TextureView textureView;
    private VideoPlayerDelegate delegate;

    /**
     * One listener instance is kept, so releasePlayer removes exactly the one preparePlayer added.
     */
    private final Player.Listener listener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int state) {
            // Both callbacks go through report, which reads both values from the player, so either
            // change delivers the same complete state pair.
            report();
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            report();
        }

        @Override
        public void onPlayerError(@NonNull ExoPlaybackException error) {
            if (delegate != null) {
                delegate.onError(error);
            }
        }

        @Override
        public void onVideoSizeChanged(@NonNull VideoSize size) {
            if (delegate != null) {
                delegate.onVideoSizeChanged(size.width, size.height, size.unappliedRotationDegrees, size.pixelWidthHeightRatio);
            }
        }

        @Override
        public void onRenderedFirstFrame() {
            if (delegate != null) {
                delegate.onRenderedFirstFrame();
            }
        }
    };

    private void report() {
        // Does nothing until a delegate is set and while no player exists.
        if (delegate != null && player != null) {
            delegate.onStateChanged(player.getPlayWhenReady(), player.getPlaybackState());
        }
    }

    public void setDelegate(VideoPlayerDelegate delegate) {
        this.delegate = delegate;
    }

    public void setTextureView(TextureView textureView) {
        this.textureView = textureView;
        // With no player yet, the view is only stored, and preparePlayer attaches it later.
        if (player != null) {
            player.setVideoTextureView(textureView);
        }
    }

    /**
     * Loads the video; playback starts once setPlayWhenReady(true) or play() is called.
     *
     * @param type the kind of source ("other" for a plain file or URL)
     * @param preview whether it is a preview of a recording (played from its start)
     */
    public void preparePlayer(Uri uri, String type, boolean preview) {
        // Releasing first means a second preparePlayer call never leaves an earlier player running
        // or still holding the listener.
        releasePlayer();
        player = new SimpleExoPlayer.Builder(Starter.getContext()).build();
        player.addListener(listener);
        if (textureView != null) {
            player.setVideoTextureView(textureView);
        }
        player.setMediaItem(MediaItem.fromUri(uri));
        player.prepare();
    }

    public void play() {
        setPlayWhenReady(true);
    }

    public void pause() {
        setPlayWhenReady(false);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (player != null) {
            player.setPlayWhenReady(playWhenReady);
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void releasePlayer() {
        if (player != null) {
            // The listener is removed before release so that no further events reach the delegate.
            // Clearing the field makes later play, pause and release calls no-ops.
            player.removeListener(listener);
            player.release();
            player = null;
        }
    }
}
