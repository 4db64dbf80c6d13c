/*
 * Singleton that plays one audio item at a time through the shared media session connection. play
 * or preload resolves the source URL, stores it as a one-item list in MediaDataSource, and
 * playFromMediaId then binds observers and starts or toggles playback through the transport
 * controls. Playback state and metadata arrive from LiveData observers and a controller callback,
 * which write the same fields. ExoPlayer events pass through a debounced subject and become stop
 * or pause reports. Progress ticks, track changes, stops and pauses go to the current PlaybackHost
 * and its listener, and playingStatus is posted on the Rx bus when playback stops or pauses.
 */
package org.ixnozo.blackboard.android.support.audio;

import android.app.Activity;
import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.common.module.rx.RxBusUtils;
import com.common.module.view.ToastUtils;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.ixravel.coremedia.audio.MediaDataSource;
import com.ixravel.coremedia.audio.MediaExoPlayerHelper;
import com.ixravel.coremedia.audio.MediaModelHelper;
import com.ixravel.coremedia.audio.MediaSessionConnection;
import com.ixravel.coremedia.audio.model.BaseMediaModel;
import com.ixravel.coremedia.audio.model.MediaPlayerState;
import com.ixravel.logic.model.Audio;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.MainApplication;
import org.ixnozo.blackboard.android.model.MediaModel;
import org.ixnozo.blackboard.android.support.audio.audioitems.AudioHelper;
import org.ixnozo.blackboard.android.support.audio.module.AudioSourceHolder;
import org.ixnozo.blackboard.android.support.media.helper.MediaProgressHelper;
import org.ixnozo.blackboard.android.support.media.helper.PlaybackControls;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.MediaPlaybackUtils;
import org.ixnozo.blackboard.android.utils.NetworkUtils;

public final class AudioPlayerManager {
    /**
     * Holds the cache key of the item being played; notifyStopped and notifyPaused reset it to ""
     * and post it on the bus.
     */
    private AudioSourceHolder playingStatus = new AudioSourceHolder();
    private List<BaseMediaModel> mediaList = new ArrayList<>();
    /**
     * A single reused model; updateMediaData overwrites its id and URL on every play, and media
     * ids are derived from it.
     */
    private MediaModel mediaModel = new MediaModel();
    private PlayerEventListener2 eventListener = new PlayerEventListener2();
    private String currentAudioId = "";
    private String localPath = "";
    private String playingAudioId = "";
    /**
     * Kept as final fields so playFromMediaId can remove exactly these instances before re-adding
     * them; a fresh method reference would not match in removeObserver.
     */
    private final Observer<PlaybackStateCompat> playbackStateObserver = this::onPlaybackStateUpdated;
    private final Observer<MediaMetadataCompat> nowPlayingObserver = this::onMetadataUpdated;
    private PlaybackHost playbackHost;
    private MediaSessionConnection connection;
    private MediaMetadataCompat metadata;
    private PlaybackStateCompat playbackState;
    private AudioPlayerManager.ControllerCallback controllerCallback;
    /**
     * One mutable instance that the ExoPlayer listener updates and pushes into stateSubject, so
     * each emission carries the values last written.
     */
    private MediaPlayerState playerState = new MediaPlayerState(false, 1);
    private PublishSubject<MediaPlayerState> stateSubject;
    private MediaProgressHelper progressTicker;
    private FragmentActivity activity;
    private long position;
    private long duration;
    private int durationSeconds;

    /**
     * volatile lets a thread that sees a non-null instance in getInstance also see it fully
     * constructed.
     */
    private static volatile AudioPlayerManager instance;

    public static AudioPlayerManager getInstance() {
        if (instance == null) {
            synchronized (AudioPlayerManager.class) {
                if (instance == null) {
                    instance = new AudioPlayerManager();
                }
            }
        }
        return instance;
    }

    private AudioPlayerManager() {
        stateSubject = PublishSubject.create();
        progressTicker = new MediaProgressHelper();
        setupObservers();
    }

    private void setupObservers() {
        // Player states arriving less than 350 ms apart collapse into the last one, handled on the
        // main thread; for example, events at 0 ms and 200 ms give a single dispatch about 550 ms
        // in, carrying the second state.
        stateSubject.debounce(350L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.observers.DisposableObserver<MediaPlayerState>() {
                    @Override
                    public void onNext(MediaPlayerState o) {
                        dispatchState(o);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    public void dispatchState(MediaPlayerState o) {
                        handlePlayerState(o);
                    }
                });
        // Only time and duration are used; the ticker's isPlaying and state arguments are ignored.
        MediaProgressHelper.ProgressListener progressListener = (isPlaying, state, time, duration) -> updateProgress(time, duration);
        // The listener is keyed by this object's hash code as a string, and seekTo and onPlaying
        // start tracking under the same key.
        progressTicker.addListener(hashCode() + "", progressListener);
    }

    /**
     * Stores the tick and derives whole seconds by rounding: 2499 ms gives 2 and 125400 ms gives
     * 125. A duration under 500 ms rounds to 0, so no progress is reported until the duration is
     * known.
     */
    private void updateProgress(long time, long duration) {
        if (this.duration != duration) {
            this.duration = duration;
        }
        if (this.position != time) {
            this.position = time;
        }
        this.durationSeconds = Math.round(this.duration / 1000f);
        if (this.durationSeconds > 0) {
            this.notifyProgress();
        }
    }

    /**
     * The connection is looked up through MediaSessionConnection.get on each call, while the
     * connection field is only set in playFromMediaId and cleared in dismissNotification.
     */
    private MediaSessionConnection getConnection() {
        return MediaSessionConnection.get(MainApplication.installExceptionHandler());
    }

    /**
     * Playback is stopped and reported only when the connection says its notification is hidden.
     * The field is cleared in every case, so the next play() takes the full playLocalAudio path
     * instead of toggling.
     */
    public void dismissNotification() {
        MediaSessionConnection connection = getConnection();
        if (connection.isNotificationStatusHide()) {
            PlaybackControls.stopPlayback(connection);
            notifyStopped();
            // Cleared after notifyStopped so that the host still receives the stop callbacks.
            playbackHost = null;
        }
        this.connection = null;
    }

    public void destroy() {
        dismissNotification();
    }

    public AudioSourceHolder getPlayingStatus() {
        return playingStatus;
    }

    public void onAudioDeleted(Audio audio) {
        String audioId = audio.getId();
        // An empty id would never equal playingAudioId, so it returns early.
        if (TextUtils.isEmpty(audioId)) return;
        // playingAudioId holds the id of the audio last loaded for playback (the uri its callers
        // pass, audio.getId()); currentAudioId holds the resolved play URL.
        if (audioId.equals(playingAudioId)) {
            PlaybackControls.stopPlayback(getConnection());
        }
    }

    public void pause() {
        try {
            // Any exception from pausing is swallowed, so this can be called with no active
            // session.
            PlaybackControls.pausePlayback(getConnection());
        } catch (Exception ignored) {
        }
    }

    public boolean isPlaying() {
        // Reads the cached state from the observer or controller callback; before the first update
        // it is null, so this returns false.
        return playbackState != null && playbackState.getState() == PlaybackStateCompat.STATE_PLAYING;
    }

    private void updateMediaData(String id, String uri) {
        // The data source is replaced with a one-item list, so a media id from
        // getMediaId(mediaModel) always refers to this item.
        mediaList.clear();
        mediaModel.setId(id);
        mediaModel.setMusicUrl(uri);
        mediaList.add(mediaModel);
        MediaDataSource.get().setData(mediaList);
    }

    private void playLocalAudio(Context context, String audioId, String uri, PlaybackHost playbackHost) {
        // context ---> Activity
        if (NetworkUtils.isNetworkAvailable()) {
            Activity activity = ContentUtils.getActivity(context);
            // The activity is kept only when it is a FragmentActivity; playFromMediaId uses it as
            // the lifecycle owner for the observers.
            if (activity instanceof FragmentActivity) {
                this.activity = (FragmentActivity) activity;
            }
            String playUrl = AudioHelper.resolveSourceUrl(uri);
            // If the resolved URL is neither a local file nor a URL, only a toast is shown and the
            // previous item's fields stay as they were.
            if (AudioHelper.isLocalFileOrUrl(playUrl)) {
                // These fields are set before playFromMediaId because notifyPlaying reads
                // currentAudioId and playbackHost.
                this.currentAudioId = playUrl;
                this.playingAudioId = uri;
                this.playbackHost = playbackHost;
                updateMediaData(audioId, playUrl);
                String audioPlayId = MediaModelHelper.getMediaId(mediaModel);
                playFromMediaId(audioPlayId);
            } else {
                ToastUtils.show(R.string.audio_cache_not_exist_tips);
            }
        } else {
            ToastUtils.show(R.string.network_unavailable);
        }
    }

    private void playFromMediaId(String mediaId) {
        connection = getConnection();

        // The media notification is hidden again on every play.
        connection.hideMediaNotification();
        // Observers are bound to the FragmentActivity of this play, or observe forever when the
        // context was not one; the activity is not kept afterwards.
        connection.getPlaybackState().removeObserver(playbackStateObserver);
        connection.getNowPlaying().removeObserver(nowPlayingObserver);
        if (activity != null) {
            connection.getPlaybackState().observe(activity, playbackStateObserver);
            connection.getNowPlaying().observe(activity, nowPlayingObserver);
        } else {
            connection.getPlaybackState().observeForever(playbackStateObserver);
            connection.getNowPlaying().observeForever(nowPlayingObserver);
        }
        activity = null;

        // The controller callback and the ExoPlayer listener are registered once, the first time a
        // media controller exists. If the controller is still null, registration is tried again on
        // the next play.
        if (controllerCallback == null) {
            MediaControllerCompat mediaController = connection.getMediaController();
            if (mediaController != null) {
                controllerCallback = new ControllerCallback();
                mediaController.registerCallback(controllerCallback);
                MediaExoPlayerHelper.get().addListener(eventListener);
            }
        }

        MediaControllerCompat.TransportControls transportControls = connection.getTransportControls();
        if (transportControls != null) {
            boolean enablePlay = false;
            // enablePlay is true only when the current metadata already refers to the requested
            // item, which makes the call a toggle: a playing item is stopped, and a non-playing
            // one is started again. A different item is simply started.
            if (metadata != null) {
                String id = MediaModelHelper.getMediaId(metadata);
                enablePlay = id.equals(mediaId);
            }

            if (enablePlay) {
                if (playbackState != null && playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
                    // Stopping the same item makes no host callback here; only progress tracking
                    // is halted.
                    transportControls.stop();
                    progressTicker.stopTracking();
                } else {
                    transportControls.playFromMediaId(mediaId, null);
                    notifyPlaying();
                }
            } else {
                transportControls.playFromMediaId(mediaId, null);
                notifyPlaying();
            }
        }
    }

    private void onMetadataUpdated(MediaMetadataCompat newMetadata) {
        // A metadata change rechecks the last known state so that tracking starts if playback is
        // already under way.
        metadata = newMetadata;
        onPlaying(playbackState);
    }

    private void onPlaybackStateUpdated(PlaybackStateCompat state) {
        playbackState = state;
        if (state != null) {
            // Other states, such as STOPPED or BUFFERING, leave the ticker as it is.
            switch (state.getState()) {
                case PlaybackStateCompat.STATE_NONE:
                case PlaybackStateCompat.STATE_ERROR:
                    progressTicker.stopTracking();
                    break;
                case PlaybackStateCompat.STATE_PLAYING:
                    onPlaying(state);
                    break;
                case PlaybackStateCompat.STATE_PAUSED:
                    progressTicker.stopTracking();
                    break;
            }
        }
    }

    /**
     * seekTime is in seconds: 90 becomes 90000 ms. Seeking uses the connection field set by
     * playFromMediaId, and tracking is restarted so progress reports resume even while paused.
     */
    public void seekTo(int seekTime) {
        if (playbackState != null && (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING
                || playbackState.getState() == PlaybackStateCompat.STATE_PAUSED
                || playbackState.getState() == PlaybackStateCompat.STATE_STOPPED
        )) {
            progressTicker.startTracking(hashCode() + "");
            PlaybackControls.seekTo(connection, (long) (seekTime * 1000));
        }
    }

    private void onPlaying(PlaybackStateCompat state) {
        if (state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING) {
            progressTicker.startTracking(hashCode() + "");
        }
    }

    /**
     * An empty or null uri does nothing. With a live connection from an earlier play, the new item
     * data is set and playback is toggled through MediaPlaybackUtils; in that branch context and
     * playbackHost are not used, and playingStatus is not updated. Otherwise the cache key is
     * recorded and the full load path runs.
     */
    public void play(Context context, String audioId, String uri, PlaybackHost playbackHost) {
        if (!TextUtils.isEmpty(uri)) {
            if (connection != null) {
                updateMediaData(audioId, AudioHelper.resolveSourceUrl(uri));
                String mediaId = MediaModelHelper.getMediaId(mediaModel);
                MediaPlaybackUtils.togglePlayback(connection, mediaId, new MediaPlaybackUtils.PlaybackListener() {
                    @Override
                    public void onPlay() {

                    }

                    @Override
                    public void onPause() {

                    }
                });
                connection.hideMediaNotification();
                return;
            }
            String cachePath = AudioHelper.buildCacheKey(context, audioId);
            localPath = cachePath;
            playingStatus.setSource(cachePath);

            playLocalAudio(context, audioId, uri, playbackHost);
        }
    }

    /**
     * Same as play's first-time path, but it skips the connection check, so it always goes through
     * playLocalAudio.
     */
    public void preload(Context context, String audioId, String uri, PlaybackHost playbackHost) {
        if (!TextUtils.isEmpty(uri)) {
            String cachePath = AudioHelper.buildCacheKey(context, audioId);
            localPath = cachePath;
            playingStatus.setSource(cachePath);

            playLocalAudio(context, audioId, uri, playbackHost);
        }
    }

    private void notifyPlaying() {
        PlaybackHost playbackHost = this.playbackHost;
        if (playbackHost != null) {
            playbackHost.onStart();
            PlaybackHost.PlaybackListener trackingListener = playbackHost.getListener();
            if (trackingListener != null) {
                // The value reported is currentAudioId, which holds the resolved play URL rather
                // than the audio id.
                trackingListener.onTrackChanged(currentAudioId);
            }
        }
    }

    private void notifyProgress() {
        PlaybackHost playbackHost = this.playbackHost;
        if (playbackHost != null) {
            // onStart is called again on every progress tick, not only when playback begins.
            playbackHost.onStart();
            PlaybackHost.PlaybackListener trackingListener = playbackHost.getListener();
            if (trackingListener != null) {
                trackingListener.onProgress(position, duration, durationSeconds);
            }
        }
    }

    private void notifyStopped() {
        // Stop and pause both clear playingStatus first; stop then calls the host's onStop and the
        // listener's onStop, while pause only reaches the listener.
        resetPlayingStatus();
        PlaybackHost playbackHost = this.playbackHost;
        if (playbackHost != null) {
            playbackHost.onStop();
            PlaybackHost.PlaybackListener trackingListener = playbackHost.getListener();
            if (trackingListener != null) {
                trackingListener.onStop();
            }
        }
    }

    private void notifyPaused() {
        resetPlayingStatus();
        PlaybackHost playbackHost = this.playbackHost;
        if (playbackHost != null) {
            PlaybackHost.PlaybackListener trackingListener = playbackHost.getListener();
            if (trackingListener != null) {
                trackingListener.onPause();
            }
        }
    }

    private void resetPlayingStatus() {
        playingStatus.setSource("");
        RxBusUtils.postEvent("EXCHANGE_PLAYING_STATUS", playingStatus);
    }


    /**
     * The order of checks decides the outcome. Ready with playWhenReady does nothing. ENDED stops
     * whatever playWhenReady is, so (false, ENDED) is reported as stopped, not paused. Any other
     * state without playWhenReady counts as a pause, IDLE with playWhenReady counts as a stop, and
     * BUFFERING with playWhenReady does nothing.
     */
    private void handlePlayerState(MediaPlayerState state) {
        boolean playWhenReady = state.getPlayWhenReady();
        int playbackState = state.getPlaybackState();
        if (playWhenReady && playbackState == Player.STATE_READY) {
            // nothing to do
        } else if (playbackState == Player.STATE_ENDED) {
            notifyStopped();
        } else if (!playWhenReady) {
            notifyPaused();
        } else if (playbackState == Player.STATE_IDLE) {
            notifyStopped();
        }
    }

    /**
     * Writes the same fields as the LiveData observers, but does not start or stop progress
     * tracking.
     */
    private class ControllerCallback extends MediaControllerCompat.Callback {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            super.onPlaybackStateChanged(state);
            playbackState = state;
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat newMetadata) {
            super.onMetadataChanged(newMetadata);
            metadata = newMetadata;
        }
    }

    private class PlayerEventListener2 implements Player.EventListener {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int state) {
            // States are forwarded only while a host is set, so after dismissNotification clears
            // it, player changes produce no callbacks.
            if (playbackHost != null) {
                playerState.setPlayWhenReady(playWhenReady);
                playerState.setPlaybackState(state);
                stateSubject.onNext(playerState);
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Errors skip the debounce and report a stop at once.
            notifyStopped();
        }
    }
}
