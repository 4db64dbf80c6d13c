/*
 * A skinnable bottom bar that plays a single URL through the shared MediaSessionConnection and
 * shows its progress on a SeekBar with current and total time labels. setPlayUrl prepares the URL
 * with AudioController to get the total time. A play tap loads the URL as the only MediaDataSource
 * item and toggles playback by its media id. Playback state from LiveData switches the play and
 * pause icons and starts or stops MediaProgressHelper ticks, which feed updateProgress. Closing or
 * detaching stops playback and clears the tick listeners.
 */
package org.ixnozo.blackboard.android.support.audio.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.common.module.rx.DisposableManager;
import com.common.module.rx.RxBusUtils;
import com.common.module.skin.SkinResources;
import com.common.module.view.ToastUtils;
import com.ixravel.coremedia.AudioController;
import com.ixravel.coremedia.audio.MediaDataSource;
import com.ixravel.coremedia.audio.MediaModelHelper;
import com.ixravel.coremedia.audio.MediaSessionConnection;
import com.ixravel.coremedia.audio.model.BaseMediaModel;
import com.ixravel.coremedia.audio.model.MediaPlayerState;
import com.ixravel.hunter.library.event.EventDispatcher;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.MainApplication;
import org.ixnozo.blackboard.android.model.MediaModel;
import org.ixnozo.blackboard.android.support.media.helper.MediaProgressHelper;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.DateUtils;
import org.ixnozo.blackboard.android.utils.MediaPlaybackUtils;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatLinearLayout;

public class AddUiPlayBottomView extends SkinCompatLinearLayout implements View.OnClickListener {

    private Context context;
    private ImageView playButton;
    private SeekBar progressBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * Set by setPlayUrl. Each play tap uses it as both the id and the music URL of the single
     * model.
     */
    private String playUrl;
    /**
     * Length reported by AudioController in setPlayUrl and shown as the total time. It keeps the
     * previous value when preparing fails.
     */
    private long audioDuration;
    /**
     * Last position seen from ticks, so a repeated position leaves the views alone.
     */
    private long currentPosition;
    /**
     * Last length seen from ticks; it sets the SeekBar maximum and bounds which positions are
     * drawn.
     */
    private long duration;
    private FragmentActivity fragmentActivity;
    private MediaSessionConnection sessionConnection;
    /**
     * Reused on every play tap: cleared and refilled with one model before it is handed to
     * MediaDataSource.
     */
    List<BaseMediaModel> models = new ArrayList<>();
    private MediaProgressHelper progressTicker = new MediaProgressHelper();
    /**
     * Latest session state, kept so a finished seek drag can tell whether to seek.
     */
    private PlaybackStateCompat playbackState;
    private Runnable closeRunnable;

    public AddUiPlayBottomView(Context context) {
        this(context, null);
    }

    public AddUiPlayBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddUiPlayBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        Activity activity = ContentUtils.getActivity(context);
        // fragmentActivity stays null for non-FragmentActivity hosts, and the LiveData observers
        // below are then not registered.
        if (activity instanceof FragmentActivity) {
            fragmentActivity = (FragmentActivity) activity;
        }
        // The views must exist before callbacks are bound, because the state handlers touch the
        // play button and progress views.
        initLayout();
        // The stop-signal subscription is registered against this context. It is made only when
        // the context is itself an Activity, so a wrapped Activity gets none.
        if (context instanceof Activity) {
            subscribeStopStatus(context);
        }
        bindPlayerCallbacks();
    }

    private void bindPlayerCallbacks() {

        MediaProgressHelper.ProgressListener mProgressListener = (state, pos, buffered, capacity) -> {
            // Progress ticks are applied only while this view is visible and focused, so a hidden
            // bar does not update. The listener hands (playWhenReady, playbackState, position,
            // duration), so the third value is the playback position.
            if (isShown() && hasWindowFocus()) {
                updateProgress(buffered, capacity);
            }
        };

        // Added under getMediaToken(), the same string later passed to startTracking by
        // showPauseButton and by the seek drag.
        progressTicker.addListener(getMediaToken(), mProgressListener);

        // Assigned only here, after initLayout, so the back-key listener set there checks it for
        // null.
        sessionConnection = MediaSessionConnection.get(MainApplication.installExceptionHandler());
        if (fragmentActivity != null) {
            sessionConnection.getMediaPlayerStateLiveData().observe(fragmentActivity, state -> onPlayerStateChanged(state));
            sessionConnection.getPlaybackState().observe(fragmentActivity, state -> onPlaybackStateChanged(state));
        }

    }

    private void onPlayerStateChanged(MediaPlayerState mediaPlayerState) {
        // Only a player state reporting 4 resets the bar; null and every other value are ignored.
        if (null != mediaPlayerState && mediaPlayerState.getPlaybackState() == 4) {
            resetPlayback();
        }
    }

    private void updateProgress(long buffered, long capacity) {
        // Example: a tick (5000, 180000) sets max 180000, progress 5000 and both labels. A later
        // (0, 180000) records position 0 but leaves the views untouched, as does any position
        // above the length.
        if (this.duration != capacity) {
            duration = capacity;
            progressBar.setMax((int) Math.ceil(capacity));
        }
        if (currentPosition != buffered) {
            currentPosition = buffered;
            if (currentPosition > 0 && duration >= currentPosition) {
                progressBar.setProgress((int) Math.ceil(buffered));
                currentTimeView.setText(DateUtils.formatDuration(buffered));
                totalTimeView.setText(DateUtils.formatDuration(capacity));
            }
        }
    }

    private void onPlaybackStateChanged(PlaybackStateCompat state) {
        playbackState = state;
        if (state == null) {
            return;
        }
        // Buffering, stopped and other states fall through with no change to icon or ticks.
        switch (state.getState()) {
            case PlaybackStateCompat.STATE_ERROR:
            case PlaybackStateCompat.STATE_NONE: {
                resetPlayback();
            }
            break;
            case PlaybackStateCompat.STATE_PLAYING: {
                showPauseButton();
            }
            break;
            case PlaybackStateCompat.STATE_PAUSED: {
                // Paused stops ticks but keeps the current progress and time labels, unlike
                // resetPlayback.
                progressTicker.stopTracking();
                playButton.setImageDrawable(SkinCompatResources.getInstance().getDrawable(R.drawable.icon_44px_play));
            }
            break;
        }
    }

    private void resetPlayback() {
        // Zeroes progress and current time but leaves the total label and the stored position and
        // length.
        progressTicker.stopTracking();
        progressBar.setProgress(0);
        currentTimeView.setText(DateUtils.formatDuration(0L));
        playButton.setImageDrawable(SkinCompatResources.getInstance().getDrawable(R.drawable.icon_44px_play));
    }

    private void showPauseButton() {
        progressTicker.startTracking(getMediaToken());
        playButton.setImageDrawable(SkinCompatResources.getInstance().getDrawable(R.drawable.icon_44px_pause));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching stops the shared session's playback, not just this view's UI.
        releaseResources();
    }

    /**
     * Reached from both detach and close, so one view can run it twice.
     */
    private void releaseResources() {
        if (sessionConnection != null) {
            MediaPlaybackUtils.stopPlayback(sessionConnection);
        }
        progressTicker.clearListeners();
    }

    private void subscribeStopStatus(Context context) {
        // Any STOP_PLAYING_STATUS string flips the icon to play without touching ticks or
        // progress. The dialog helpers post this name when they open over active playback.
        DisposableManager.getInstance().add(context, RxBusUtils.getOrCreateSubject(context, "STOP_PLAYING_STATUS", String.class).subscribe(o -> {
            playButton.setImageDrawable(SkinCompatResources.getInstance().getDrawable(R.drawable.icon_44px_play));
        }));
    }

    private void keepScreenOn() {
        // Adds keep-screen-on to the host Activity's window on each play tap; a non-Activity
        // context skips it.
        if (context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    private String getMediaToken() {
        // This view's hashCode as a decimal string, which links addListener and startTracking to
        // the same key.
        return String.format("%s", hashCode());
    }

    private void initLayout() {
        // Inflated without a parent, so the layout root's own layout attributes are dropped and
        // addView applies default ones.
        LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_audio_new_player, null);
        addView(view);
        setPreViewLayout(view);
        setOnKeyListener((v, keyCode, event) -> {
            // Back release stops playback and is consumed; the back press and other keys return
            // false.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                    event.getAction() == KeyEvent.ACTION_UP) {
                if (sessionConnection != null) {
                    MediaPlaybackUtils.stopPlayback(sessionConnection);
                }
                return true;
            }
            return false;
        });
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        switch (v.getId()) {
            case R.id.iv_play: {
                playCurrentMedia();
            }
            break;
        }
    }

    private void playCurrentMedia() {
        // The data source is replaced before toggling, so the media id built from the same URL
        // names the model just loaded.
        keepScreenOn();
        String url = playUrl;
        setMediaDataSource(url);
        String mediaId = MediaModelHelper.createMediaId(url, url);
        if (sessionConnection != null) {
            // The toggle callbacks are empty; the icon follows the session's playback state
            // instead.
            MediaPlaybackUtils.togglePlayback(sessionConnection, mediaId, new MediaPlaybackUtils.PlaybackListener() {
                @Override
                public void onPlay() {
                }

                @Override
                public void onPause() {
                }
            });
            //隐藏多媒体notification
            sessionConnection.hideMediaNotification();
        }
    }

    private void setMediaDataSource(String url) {
        models.clear();
        MediaModel mediaModel = new MediaModel();
        mediaModel.setId(url);
        mediaModel.setMusicUrl(url);
        models.add(mediaModel);
        MediaDataSource.get().setData(models);
    }


    private void setPreViewLayout(View layout) {
        playButton = layout.findViewById(R.id.iv_play);
        progressBar = layout.findViewById(R.id.sb_voice_progress);
        currentTimeView = layout.findViewById(R.id.tv_current_time);
        totalTimeView = layout.findViewById(R.id.tv_total_time);
        playButton.setOnClickListener(this);
        progressBar.setProgressDrawable(SkinResources.getInstance().getDrawable2(R.drawable.seekbar_play_style));
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags rewrite the current time here; tick-driven progress sets its
                // label in updateProgress.
                if (fromUser) {
                    currentTimeView.setText(DateUtils.formatDuration((long) progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Ticks stop during a drag so updateProgress does not move the thumb under the
                // finger.
                progressTicker.stopTracking();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                EventDispatcher.onSeekStop(this, seekBar);
                if (playbackState != null) {

                    // A seek happens only while playing or paused, and ticks resume in both cases,
                    // paused included. In any other state a drag changes only the bar and the
                    // label.
                    if (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING ||
                            playbackState.getState() == PlaybackStateCompat.STATE_PAUSED) {
                        progressTicker.startTracking(getMediaToken());

                        if (seekBar != null) {
                            // The bar's maximum comes from the tick length, so the progress passes
                            // straight to the seek in those units.
                            long value = seekBar.getProgress();
                            MediaPlaybackUtils.seekPlayback(sessionConnection, value);
                        }
                    }
                }
            }
        });
        layout.findViewById(R.id.close_icon).setOnClickListener(new CloseClickListener(this));
    }

    final void onCloseClicked(final View v) {
        // The close callback runs last, after playback has stopped and the bar is gone.
        releaseResources();
        this.setVisibility(GONE);
        if (closeRunnable != null) {
            closeRunnable.run();
        }
    }

    public void setPlayUrl(String url) {
        playUrl = url;
        // On failure a toast shows and the total label keeps the last known length, which is 0 for
        // a first URL.
        boolean isPrepared = AudioController.get().prepare(url);
        if (isPrepared) {
            audioDuration = AudioController.get().audioDuration();
        } else {
            ToastUtils.show(R.string.unsupport_type);
        }
        totalTimeView.setText(DateUtils.formatDuration(audioDuration));
    }

    public void setOnCloseRunnable(Runnable runnable) {
        // Holds one callback; a later call replaces the earlier one, and null disables it.
        closeRunnable = runnable;
    }

}
