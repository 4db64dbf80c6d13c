/*
 * Records audio from a circular button and then offers a small player to replay, delete or
 * re-record the result. A click passes through a permission request, an optional start countdown
 * dialog and a full-screen mask window before the injected AudioRecorder starts. Recording runs
 * under ProgressCountDownTimer and CircleProgressView, and stops by click, by autoStopRecording or
 * through the TimeListener callbacks. The finished or imported RecordFile is kept in a field, and
 * handleRecordFile moves the view into its after-recording state. Replay goes through a shared
 * MediaSessionConnection whose LiveData and progress callbacks drive the seek bar and spinning
 * icon. viewType and the bottom text together record which of the before, recording or after
 * layouts is active.
 */
package org.ixnozo.blackboard.android.support.audio.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.common.module.facade.base.ui.BaseActivity;
import com.common.module.facade.service.impl.CommonDialogService;
import com.common.module.facade.session.LiveSessionState;
import com.common.module.rx.DisposableManager;
import com.common.module.rx.RxBusUtils;
import com.common.module.skin.SkinResources;
import com.common.module.view.ToastHelper;
import com.common.module.view.dialog.CommonDialog;
import com.ixravel.commons.AppConfig;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.SafeJson;
import com.ixravel.coremedia.AudioController;
import com.ixravel.coremedia.audio.MediaDataSource;
import com.ixravel.coremedia.audio.MediaModelHelper;
import com.ixravel.coremedia.audio.MediaSessionConnection;
import com.ixravel.coremedia.audio.model.BaseMediaModel;
import com.ixravel.coremedia.audio.model.MediaPlayerState;
import com.ixravel.coremedia.core.Starter;
import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.statistics.StatisticTracker;
import com.quadanix.permission.PermissionCallback;
import com.quadanix.permission.PermissionsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.callback.TimeListener;
import org.ixnozo.blackboard.android.callback.ValueCallback2;
import org.ixnozo.blackboard.android.features.MainApplication;
import org.ixnozo.blackboard.android.features.message.punchcard.listener.PunchCardActionListener;
import org.ixnozo.blackboard.android.features.message.punchcard.listener.PunchStateListener;
import org.ixnozo.blackboard.android.model.MediaModel;
import org.ixnozo.blackboard.android.support.audio.AudioPlayerManager;
import org.ixnozo.blackboard.android.support.audio.AudioRecorder;
import org.ixnozo.blackboard.android.support.audio.MaskOverlayHelper;
import org.ixnozo.blackboard.android.support.audio.MediaRecorderAudioRecorder;
import org.ixnozo.blackboard.android.support.audio.NativeAudioRecorder;
import org.ixnozo.blackboard.android.support.audio.dialog.CountDownDialog;
import org.ixnozo.blackboard.android.support.audio.helper.AudioFocusManager;
import org.ixnozo.blackboard.android.support.audio.module.RecordFile;
import org.ixnozo.blackboard.android.support.file.fileAction.FileExplorerActivity;
import org.ixnozo.blackboard.android.support.file.fileAction.FileActionManager;
import org.ixnozo.blackboard.android.support.file.fileexplorer.module.FileActionConfig;
import org.ixnozo.blackboard.android.support.media.helper.MediaProgressHelper;
import org.ixnozo.blackboard.android.ui.event.ProgressCountDownTimer;
import org.ixnozo.blackboard.android.ui.widget.CircleProgressView;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.DateUtils;
import org.ixnozo.blackboard.android.utils.LogUtils;
import org.ixnozo.blackboard.android.utils.MediaPlaybackUtils;

import skin.support.widget.SkinCompatLinearLayout;

/**
 * Description: 录音控件
 */
public class AddUltimateRecordBottomView extends SkinCompatLinearLayout implements View.OnClickListener, TimeListener {

    /**
     * Current recording or imported file. It is set by handleRecordFile and cleared by
     * resetRecord(true), and playback, the preview total time and setViewType(3) all read it.
     */
    private RecordFile recordFile;

    private TextView rightTextView;
    private TextView recordAgainText;

    private TextView upText;
    private TextView bottomText;
    private TextView countdownText;//倒计时提醒
    private RelativeLayout layoutAfter;
    private View viewWrapper;
    /**
     * Receives onStateEnd after a confirmed delete and onStateStart after a confirmed re-record.
     */
    private PunchStateListener recordStatusListener;
    private CountDownDialog countdownDialog;
    private Handler handler;
    private Runnable countdownRunnable;
    /**
     * Receives the recording and playback events: onLoadStart, onLoadSuccess, onLoadMore,
     * onLoadFailure and onRefresh, each fired at the points described in the methods below.
     */
    private PunchCardActionListener audioRecordStatusListener;
    private WindowManager.LayoutParams windowLayoutParams;
    private AudioRecorder audioRecorderManager;
    /**
     * Receives each accepted RecordFile from handleRecordFile, and receives null when a recording
     * is deleted through resetRecord(true).
     */
    private ValueCallback2<RecordFile> recordFileListener;
    private CircleProgressView circleProgress;
    private View uploadView;
    /**
     * Upload visibility changes in setViewType only apply while this is true; once it is false,
     * the upload view keeps whatever visibility setOpenUpload gave it.
     */
    private boolean openUpload = true;
    /**
     * Mask view built once by MaskOverlayHelper and reused for every later recording; it is added
     * to and removed from the activity's WindowManager.
     */
    private ViewGroup recordWindowView;
    /**
     * Tracks whether recordWindowView is currently added to the WindowManager, so that it is never
     * added twice and only removed while attached.
     */
    private boolean windowAttached = false;
    /**
     * Pending delayed removal created by dismissRecordWindow; it sets itself to null when it runs,
     * and showRecordWindow checks it to cancel a removal that has not run yet.
     */
    private Runnable removeWindowRunnable;
    private FragmentActivity fragmentActivity;
    private Context context;
    /**
     * Starts at -1, but initViews sets it to 1 before the constructor returns; dispatchTouchEvent
     * and setCustomPreRecordUpStateText read it.
     */
    private int viewType = -1;

    /**
     * Set only when autoStopRecording actually stopped an active recording; checkAutoStopNotice
     * consumes it once.
     */
    private boolean autoStopped = false;
    //开始录音的时间
    private long startBackwardSeconds = 0;
    //录音结束的的短时长
    private long endBackwardSeconds = 0;
    /**
     * When true, startRecording skips showRecordWindow, so no mask covers the screen during
     * recording.
     */
    private boolean hideMarkView = false;
    /**
     * ARGB colour passed to MaskOverlayHelper when the mask is first built; later changes do not
     * affect an already created recordWindowView.
     */
    private int markColor = 0xb2000000;

    /**
     * Static, so it is shared by every instance: setRecordMaxSeconds on one view changes the value
     * that other views use when they next rebuild their timers.
     */
    private static int maxRecordMillis = 600000;
    private ProgressCountDownTimer countDownTimer;
    private CharSequence preRecordUpStateText; //录音前的文字提示（自定义）
    private RotateAnimation rotateAnimation;

    private SeekBar voiceSeekBar;
    private ImageView playImage;
    private TextView currentTimeText, totalTimeText;
    /**
     * Single-entry list reused as the MediaDataSource payload; setMediaDataSource clears and
     * refills it before each playback.
     */
    List<BaseMediaModel> mediaModels = new ArrayList<>();

    private MediaSessionConnection mediaSessionConnection;
    private MediaProgressHelper mediaHelper = new MediaProgressHelper();
    private MediaProgressHelper.ProgressListener progressListener;
    /**
     * Cached position and duration let updateProgress skip UI work when a progress callback
     * repeats the same values.
     */
    private long currentPosition;
    private long duration;
    /**
     * Latest playback state from LiveData; onStopTrackingTouch seeks only when this is playing or
     * paused.
     */
    private PlaybackStateCompat playbackState;

    /**
     * Makes the onLoadFailure notification at the top of playRecord fire only on the first
     * playRecord call for this view.
     */
    private Boolean reviewStarted = false;

    /**
     * Maps the keys "startRecord", "review" and "reRecord" to JSON strings consumed by
     * sendStatistics; a missing key yields null, which sendStatistics ignores.
     */
    private HashMap<String, String> statisticsKeys = new HashMap<>();

    public AddUltimateRecordBottomView(Context context) {
        this(context, null);
    }

    public AddUltimateRecordBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Setup order matters: the activity and FragmentActivity are resolved first because
     * initMediaSession observes LiveData with them, and initViews runs before initMediaSession
     * because the playback handlers touch the inflated views.
     */
    public AddUltimateRecordBottomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.handler = new Handler();
        this.context = context;
        Activity activity = ContentUtils.getActivity(context);

        if (activity instanceof FragmentActivity) {
            fragmentActivity = (FragmentActivity) activity;
        }

        // Built with 1000 ms ticks and half of maxRecordMillis as the third argument; with the
        // default 600000 that argument is 300000. endBackwardSeconds is still 0 here, so the
        // fourth argument is 0 until setEndBackwardSeconds rebuilds the timer.
        countDownTimer = new ProgressCountDownTimer(
                maxRecordMillis,
                1000,
                (long) (maxRecordMillis * 0.5),
                endBackwardSeconds * 1000,
                this
        );

        // Debug builds get NativeAudioRecorder and other builds get MediaRecorderAudioRecorder;
        // setAudioRecorderManager can replace either before recording starts.
        setAudioRecorderManager(AppConfig.instance.isDebug() ? new NativeAudioRecorder() : new MediaRecorderAudioRecorder());
        // A full turn around the icon's own centre, repeating every 5000 ms at constant speed; it
        // spins the play icon while playback runs.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(5000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        initViews();
        // By default the mask is positioned against this view itself; setViewWrapper lets a host
        // supply another view.
        viewWrapper = this;
        // A subscription is made here only when the constructor context is an Activity; otherwise
        // setAttachedActivity must supply one.
        if (context instanceof Activity) {//注册一个删除暂停的广播
            subscribeStopPlaying(context);
        }
        this.initMediaSession();
    }

    /**
     * 注入录音service，在录音前注入
     * @param audioRecorderManager
     */
    public void setAudioRecorderManager(AudioRecorder audioRecorderManager) {
        this.audioRecorderManager = audioRecorderManager;
    }

    private void initMediaSession() {
        // The listener updates the seek bar only while the view is shown and its window has focus,
        // so progress ticks arriving in the background leave the UI untouched.
        progressListener =
                (isPlaying, currentPlayIndex, mediaCurrentPosition, mediaDuration) -> {
                    if (AddUltimateRecordBottomView.this.isShown() && AddUltimateRecordBottomView.this.hasWindowFocus()) {
                        updateProgress(mediaCurrentPosition, mediaDuration);
                    }
                };
        // Listeners are keyed by getMediaToken, the instance hashCode as a string, which
        // startTracking later uses to address this view's listener.
        mediaHelper.addListener(getMediaToken(), progressListener);

        // Connection obtained with the value returned by
        // MainApplication.installExceptionHandler().
        mediaSessionConnection = MediaSessionConnection.get(org.ixnozo.blackboard.android.features.MainApplication.installExceptionHandler());
        // The LiveData observers are bound to the FragmentActivity lifecycle; without a
        // FragmentActivity, handlePlayerState and handlePlaybackState are never called and the
        // icon and seek bar only reset through the other paths.
        if (fragmentActivity != null) {
            mediaSessionConnection.getMediaPlayerStateLiveData().observe(this.fragmentActivity, mediaPlayerState -> {
                this.handlePlayerState(mediaPlayerState);
            });
            mediaSessionConnection.getPlaybackState().observe(fragmentActivity, playbackStateCompat -> {
                this.handlePlaybackState(playbackStateCompat);
            });
        }
    }

    /**
     * Only a player state value of 4 is handled; every other value is ignored.
     */
    private void handlePlayerState(MediaPlayerState state) {
        if (state == null) return;
        int currentState = state.getPlaybackState();
        switch (currentState) {
            case 4:

                // The bottom text doubles as a state flag: it equals msg_add_record_after only
                // after setViewType(3), so onRefresh fires only while the after-recording layout
                // is shown.
                if (this.bottomText.getText().equals(context.getString(R.string.msg_add_record_after))) {
                    if (audioRecordStatusListener != null) {
                        audioRecordStatusListener.onRefresh();
                    }
                }
                this.stopPlayback();
                break;
            default:
                break;
        }
    }

    /**
     * The seek bar maximum is the duration in milliseconds rounded up, so progress values are
     * milliseconds; for example, a duration of 30000 gives a maximum of 30000 and a position of
     * 12000 puts the thumb at 40%.
     */
    private void updateProgress(long currentPosition, long duration) {
        if (this.duration != duration) {
            this.duration = duration;
            voiceSeekBar.setMax((int) Math.ceil(duration));
        }

        // The cached position is stored before the range check below, so an out-of-range value
        // that arrives again is also skipped by this equality test.
        if (this.currentPosition != currentPosition) {
            this.currentPosition = currentPosition;

            // Positions of zero or less, or beyond the cached duration (for example 31000 against
            // 30000), leave the seek bar and time labels unchanged.
            if (this.currentPosition <= 0 || this.duration < this.currentPosition) {
                //出现异常时的处理,包括其实位置小于0和当前时间大于总时长时的处理
                return;
            }
            voiceSeekBar.setProgress((int) Math.ceil(currentPosition));
            //更新当前时间和总时长
            currentTimeText.setText(DateUtils.formatDuration(currentPosition));
            // The total time label is refreshed only together with a position change, not when
            // only the duration changes.
            totalTimeText.setText(DateUtils.formatDuration(duration));
        }
    }

    /**
     * The state is stored before the null check, so a null state also clears what
     * onStopTrackingTouch sees and blocks seeking.
     */
    private void handlePlaybackState(PlaybackStateCompat state) {
        this.playbackState = state;
        if (state == null) return;

        switch (state.getState()) {
            case PlaybackStateCompat.STATE_ERROR:
                this.stopPlayback();
                break;

            // On playing, the spin starts; on paused, tracking and the spin stop but the seek
            // position is kept; on error or none, stopPlayback also zeroes the progress.
            case PlaybackStateCompat.STATE_PLAYING:
                startPlayAnimation();
                break;

            case PlaybackStateCompat.STATE_PAUSED:
                mediaHelper.stopTracking();
                stopRecordAnimation();
                playImage.setImageDrawable(skin.support.content.res.SkinCompatResources.getInstance().getDrawable(R.drawable.icon_92px_blue_broadcast));
                break;

            case PlaybackStateCompat.STATE_NONE:
                this.stopPlayback();
                break;
        }
    }

    /**
     * 此方法是对preview界面播放器UI重置的操作
     * 只是针对于当前界面UI的一些重置
     */
    private void resetPreview() {
        // Resets the player to position zero; the total shows the recording's length when a file
        // exists and the zero-time string otherwise.
        voiceSeekBar.setProgress(0);
        currentTimeText.setText(DateUtils.formatDuration(0L));
        if (recordFile != null) {
            totalTimeText.setText(DateUtils.formatDuration(recordFile.getMillis()));
        } else {
            totalTimeText.setText(R.string.zero_to_zero);
        }
    }

    /**
     * Unlike the paused branch, this also zeroes the seek bar and current-time label, so the next
     * play starts from a reset display.
     */
    private void stopPlayback() {
        mediaHelper.stopTracking();
        voiceSeekBar.setProgress(0);
        currentTimeText.setText(DateUtils.formatDuration(0L));
        stopRecordAnimation();
        playImage.setImageDrawable(skin.support.content.res.SkinCompatResources.getInstance().getDrawable(R.drawable.icon_92px_blue_broadcast));
    }

    /**
     * Without a file, nothing happens. The icon switches to its playing drawable, and the spin
     * starts only when no animation is attached, so repeated playing callbacks do not restart the
     * rotation.
     */
    private void startPlayAnimation() {
        if (recordFile == null || recordFile.getFile() == null) {
            return;
        } else {
            mediaHelper.startTracking(getMediaToken());
        }

        this.playImage.setImageDrawable(skin.support.content.res.SkinCompatResources.getInstance().getDrawable(R.drawable.icon_92px_blue_broadcast_1));

        if (this.playImage.getAnimation() == null) {
            this.rotateAnimation.reset();
            this.playImage.startAnimation(rotateAnimation);
        }
    }

    /**
     * Runs on detach: stops any playback, drops all progress listeners and stops the spin, which
     * also releases keep-screen-on.
     */
    private void releaseSession() {
        if (mediaSessionConnection != null) {
            MediaPlaybackUtils.stopPlayback(mediaSessionConnection);
        }
        mediaHelper.clearListeners();
        stopRecordAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach prepares the recorder again, pairing with cleanup on detach. Listeners are
        // cleared before re-adding, so there is exactly one entry per attach.
        this.audioRecorderManager.prepareRecording();
        mediaHelper.clearListeners();
        mediaHelper.addListener(getMediaToken(), progressListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The recorder is cleaned up and playback stopped on detach, which pairs with
        // prepareRecording on attach; the progress listener cleared here is added back on
        // reattach.
        super.onDetachedFromWindow();
        this.audioRecorderManager.cleanup();
        releaseSession();
    }

    /**
     * 自定义录音前的状态说明
     *
     * @param sequence
     */
    public void setCustomPreRecordUpStateText(CharSequence sequence) {
        // The current view type is applied again so that the new text shows at once in the
        // before-recording state; in other states, the text is used at the next setViewType(1).
        this.preRecordUpStateText = sequence;
        setViewType(this.viewType);
    }

    /**
     * 是否正在录音
     */
    public boolean isRecording() {
        return audioRecorderManager.isRecording();
    }

    /**
     * The subscription is registered with DisposableManager under the given context. Every
     * STOP_PLAYING_STATUS event stops the spin and restores the idle play icon, whatever the
     * event's content.
     */
    private void subscribeStopPlaying(Context context) {
        DisposableManager.getInstance().add(context,
                RxBusUtils.getOrCreateSubject(context, "STOP_PLAYING_STATUS", String.class).subscribe(content -> {
                    stopRecordAnimation();
                    playImage.setImageDrawable(skin.support.content.res.SkinCompatResources.getInstance().getDrawable(R.drawable.icon_92px_blue_broadcast));
                }));
    }

    /**
     * Replaces the context used for dialogs, windows and screen flags, and adds one more
     * subscription for it; each call subscribes again.
     */
    public void setAttachedActivity(Activity activity) {
        this.context = activity;
        subscribeStopPlaying(this.context);
    }

    public void setViewWrapper(View viewWrapper) {
        this.viewWrapper = viewWrapper;
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        /*------------------布局------------------*/
        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.add_ultimate_record_bottom_view, null);

        addView(rootView);

        /*------------------录制后的界面------------------*/
        this.layoutAfter = (RelativeLayout) rootView.findViewById(R.id.layout_after);
        //倒计时
        countdownText = (TextView) rootView.findViewById(R.id.tv_countdown);
        //圆形按钮
        circleProgress = (CircleProgressView) rootView.findViewById(R.id.cpv);
        //底部文字
        bottomText = (TextView) rootView.findViewById(R.id.text_bottom);
        // setPreViewLayout must run before setViewType(1) below, because state 1 resets
        // voiceSeekBar and stopRecordAnimation touches playImage.
        setPreViewLayout(rootView.findViewById(R.id.layout_after));/*------------------录制前的界面------------------*/
        upText = (TextView) rootView.findViewById(R.id.tv_upText);
        uploadView = rootView.findViewById(R.id.tv_upload);
        //切换到录制前状态
        setViewType(1);
        //录音截取键盘的back事件
        this.setOnKeyListener((v, keyCode, event) -> {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                    event.getAction() == KeyEvent.ACTION_UP) {
                if (mediaSessionConnection != null) {
                    MediaPlaybackUtils.stopPlayback(mediaSessionConnection);
                }
                return true;
            }
            return false;
        });
        // playImage, rightTextView and recordAgainText already got this listener in
        // setPreViewLayout; setting it again replaces it with the same handler.
        circleProgress.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
        playImage.setOnClickListener(this);
        recordAgainText.setOnClickListener(this);
        this.uploadView.setOnClickListener(this);
    }

    /**
     * Only the label and colour change; the view keeps the tv_del id, so a click still opens
     * confirmDelete.
     */
    public void setUpDelToSend() {
        this.rightTextView.setText(R.string.slip_sendout);
        this.rightTextView.setTextColor(SkinResources.getInstance().getColor2(org.ixnozo.blackboard.android.R.color.vi_assist_color));
    }

    /**
     * The save icon is placed above the text only for the three listed string ids; for any other
     * id, the existing compound drawables stay as they were.
     */
    public void setRightTextView(int tet, int textColor) {
        this.rightTextView.setText(tet);
        this.rightTextView.setTextColor(textColor);
        if (tet == R.string.slip_sendout || tet == R.string.save || tet == R.string.release_ai_speech_commit) {
            Drawable drawable = SkinResources.getInstance().getDrawable2(org.ixnozo.blackboard.android.R.drawable.icon_32px_save_audio);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            this.rightTextView.setCompoundDrawables(null, drawable, null, null);
        }
    }

    /**
     * Same as the id overload, but the icon is chosen by exact match against three fixed literal
     * labels.
     */
    public void setRightTextView(String text, int textColor) {
        this.rightTextView.setText(text);
        this.rightTextView.setTextColor(textColor);
        if (text.equals("保存") || text.equals("发送") || text.equals("提交作业")) {
            Drawable drawable = SkinResources.getInstance().getDrawable2(org.ixnozo.blackboard.android.R.drawable.icon_32px_save_audio);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            this.rightTextView.setCompoundDrawables(null, drawable, null, null);
        }
    }

    public TextView getRightTextView() {
        return this.rightTextView;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        // Dispatch is by view id. The circle toggles recording, tv_del always asks to delete
        // whatever its label says, iv_play toggles playback, tv_rec_re asks to re-record, and
        // tv_upload opens the file picker.
        switch (view.getId()) {
            case R.id.cpv:
                if (audioRecorderManager.isRecording()) {
                    stopRecording();
                } else {
                    // Both audio and storage permissions are requested; only when they are granted
                    // are the startRecord statistics sent and the countdown or recording started,
                    // and a denial only shows a toast.
                    PermissionsUtil.requestPermissions(Starter.getContext(),
                            new PermissionCallback() {
                                @Override
                                public void onGranted(String[] grantedPermissions) {
                                    sendStatistics(statisticsKeys.get("startRecord"));
                                    startCountdownOrRecord();
                                }

                                @Override
                                public void onDenied(String[] deniedPermissions) {
                                    ToastHelper.ToastUtils.show(R.string.toast_audio_permission);
                                }
                            },
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                break;
            case R.id.tv_del:
                confirmDelete();
                break;
            case R.id.iv_play:
                playRecord();
                break;
            case R.id.tv_rec_re:
                confirmReRecord();
                break;
            case R.id.tv_upload:
                this.importAudio(true);
                break;
        }
    }

    /**
     * Plays or pauses the current recording through the media session and reports playback events
     * to the status listener.
     */
    private void playRecord() {
        // The first call fires onLoadFailure if the after-recording layout is shown, even when no
        // file exists yet and the method returns below.
        if (!reviewStarted) {
            reviewStarted = true;
            if (this.bottomText.getText().equals(this.context.getString(R.string.msg_add_record_after))) {
                if (audioRecordStatusListener != null) {
                    audioRecordStatusListener.onLoadFailure();
                }
            }
        }
        if (recordFile == null || recordFile.getFile() == null) {
            return;
        }
        // The screen is kept on before playback; stopRecordAnimation releases it when playback
        // pauses, stops or errors.
        keepScreenOn();
        String audioUrl = recordFile.getFile().getAbsolutePath();
        setMediaDataSource(audioUrl);
        // The file path serves both as the media id source and the URL, matching the id and URL
        // given to the model in setMediaDataSource.
        String mediaId = MediaModelHelper.createMediaId(audioUrl, audioUrl);
        if (mediaSessionConnection != null) {
            MediaPlaybackUtils.togglePlayback(mediaSessionConnection, mediaId, new MediaPlaybackUtils.PlaybackListener() {
                @Override
                public void onPlay() {
                    // Each onPlay in the after-recording state notifies onLoadFailure and sends
                    // the review statistics, so resuming after a pause counts again.
                    if (bottomText.getText().equals(context.getString(R.string.msg_add_record_after))) {
                        if (audioRecordStatusListener != null) {
                            audioRecordStatusListener.onLoadFailure();
                        }
                        sendStatistics(statisticsKeys.get("review"));
                    }
                }

                @Override
                public void onPause() {
                    if (audioRecordStatusListener != null) {
                        audioRecordStatusListener.onRefresh();
                    }
                }
            });
            mediaSessionConnection.hideMediaNotification();
        }
    }

    /**
     * Replaces the shared MediaDataSource contents with a one-item list whose id and music URL are
     * both the local path.
     */
    private void setMediaDataSource(String audioUrl) {
        this.mediaModels.clear();
        MediaModel model = new MediaModel();
        model.setId(audioUrl);
        model.setMusicUrl(audioUrl);
        this.mediaModels.add(model);
        MediaDataSource.get().setData(mediaModels);
    }

    /**
     * Asks before deleting the current recording and then returns the view to the before-recording
     * state.
     */
    public void confirmDelete() {

        CommonDialog.Builder builder = ((CommonDialog.Builder) CommonDialogService.getInstance().createDialog(context)
                .setTitle(R.string.tips_title))
                .setMessage(R.string.record_metion_delete)
                .addButton(R.string.not_delete, CommonDialog::dismissDialog, null)
                .addButton(R.string.delete, commonDialog -> {
                    commonDialog.dismissDialog();
                    resetRecord(true);

                    if (recordStatusListener != null) {
                        recordStatusListener.onStateEnd();
                    }
                }, null);
        // The dialog is shown only when the context is a FragmentActivity; otherwise it is built
        // but never displayed.
        if (this.context instanceof FragmentActivity) {
            builder.show(((FragmentActivity) this.context).getSupportFragmentManager(), "AddUltimateRecordDeleteDialog");
        }
    }

    /**
     * Asks before re-recording and returns the view to the before-recording state while keeping
     * the current file.
     */
    public void confirmReRecord() {
        CommonDialog.Builder builder = ((CommonDialog.Builder) CommonDialogService.getInstance().createDialog(context)
                .setTitle(R.string.tips_title))
                .setMessage(R.string.record_metion_recdo)
                .addButton(R.string.not_rerec, CommonDialog::dismissDialog, null)
                .addButton(R.string.rerec, commonDialog -> {
                    sendStatistics(statisticsKeys.get("reRecord"));
                    commonDialog.dismissDialog();
                    // Passing false keeps recordFile and does not send null to recordFileListener;
                    // only the view returns to the before-recording state.
                    resetRecord(false);
                    if (recordStatusListener != null) {
                        recordStatusListener.onStateStart();
                    }
                }, null);
        if (this.context instanceof FragmentActivity) {
            builder.show(((FragmentActivity) this.context).getSupportFragmentManager(), "AddUltimateRecordDeleteDialog");
        }

    }

    /**
     * Set by importAudio and never reset, so once true, every later accepted recording also makes
     * the view visible.
     */
    private boolean showAfterRecord;

    /**
     * Opens the file explorer; a chosen file first closes the explorer, then
     * AudioController.prepare decides whether the format is supported.
     */
    public void importAudio(boolean showAfterRecord) {
        this.showAfterRecord = showAfterRecord;
        FileActionConfig config = new FileActionConfig.Builder()
                .setMode(4)
                .build();
        FileActionManager manager = new FileActionManager(config, 1);
        manager.register();
        manager.setFileChosenListener((action, describer, file) -> {
            manager.finishAll();
            if (!AudioController.get().prepare(file.getAbsolutePath())) {
                ToastHelper.ToastUtils.show(R.string.unsupport_type);
            } else {
                // After a 300 ms delay, the file is wrapped with the duration AudioController
                // reports and goes through the same path as a finished recording, followed by
                // onLoadMore.
                AddUltimateRecordBottomView.this.postDelayed(() -> {
                    RecordFile file2 = new RecordFile(file, AudioController.get().audioDuration());
                    dismissRecordWindow();
                    handleRecordFile(file2);
                    if (audioRecordStatusListener != null) {
                        audioRecordStatusListener.onLoadMore();
                    }
                }, 300);
            }
        });

        // The context is cast to Activity here, so the view must have been given an Activity
        // context before an import.
        FileExplorerActivity.Companion.start((Activity) this.context, manager.getId(), 4);
    }

    /**
     * Clears the animation only once it has started. It always drops keep-screen-on, so every
     * reset of the playback or recording UI also ends the flag.
     */
    private void stopRecordAnimation() {
        if (this.rotateAnimation.hasStarted()) {
            playImage.clearAnimation();
        }
        releaseScreenOn();
    }

    /**
     * Stops only an active recording and marks it, so a later checkAutoStopNotice can explain why
     * it ended.
     */
    public void autoStopRecording() {
        if (audioRecorderManager.isRecording()) {
            stopRecording();
            autoStopped = true;
        }
    }

    /**
     * Returns true and shows the toast once per automatic stop, then clears the flag so later
     * checks return false.
     */
    public boolean checkAutoStopNotice() {
        if (autoStopped) {
            ToastHelper.ToastUtils.show(R.string.record_mention_auto_stop);
            autoStopped = false;
            return true;
        }
        return false;
    }

    /**
     * The dialog is shown through a cast to BaseActivity, so the context must be one. Aborting
     * stops the recorder and then deletes the current file through resetRecord(true).
     */
    public void showBackConfirmDialog() {

        ((CommonDialog.Builder) CommonDialogService.getInstance().createDialog(context)
                .setTitle(R.string.mention_if))
                .addButton(R.string.record_continue, CommonDialog::dismissDialog, null)
                .addButton(R.string.record_abort, commonDialog -> {
                    commonDialog.dismissDialog();
                    stopRecording();
                    resetRecord(true);
                }, null)
                .show(((BaseActivity) context).getSupportFragmentManager(), "AddUltimateRecordBackDialog");

    }

    /**
     * With no file this returns at once, leaving the view state and listeners untouched; callers
     * that need the before-recording layout regardless, such as discardRecord, set it themselves.
     */
    private void resetRecord(boolean deleted) {
        if (recordFile == null || recordFile.getFile() == null) {
            return;
        }

        if (mediaSessionConnection != null) {
            MediaPlaybackUtils.stopPlayback(mediaSessionConnection);
        }
        setViewType(1);
        // Only a deletion tells the file listener, with null, and drops the stored file; a
        // re-record keeps both.
        if (recordFileListener != null && deleted) {
            recordFileListener.accept(null);
        }
        if (deleted) {
            recordFile = null;
        }
        stopRecordAnimation();
    }

    /**
     * Binds the after-recording player controls and wires seeking: dragging pauses progress
     * tracking, and releasing resumes it and seeks.
     */
    private void setPreViewLayout(View layout) {
        playImage = (ImageView) layout.findViewById(R.id.iv_play);
        rightTextView = (TextView) layout.findViewById(R.id.tv_del);
        recordAgainText = (TextView) layout.findViewById(R.id.tv_rec_re);
        voiceSeekBar = (SeekBar) layout.findViewById(R.id.sb_voice_progress);
        currentTimeText = (TextView) layout.findViewById(R.id.tv_current_time);
        totalTimeText = (TextView) layout.findViewById(R.id.tv_total_time);

        playImage.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
        recordAgainText.setOnClickListener(this);

        this.voiceSeekBar.setProgressDrawable(SkinResources.getInstance().getDrawable2(R.drawable.seekbar_style));

        voiceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mediaHelper.stopTracking();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // While the user drags, the current-time label follows the thumb; progress is
                    // milliseconds, so a value of 15000 formats as fifteen seconds.
                    currentTimeText.setText(DateUtils.formatDuration((long) progress));
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                EventDispatcher.onSeekStop(this, seekBar);
                // A seek is sent only while the session reports playing or paused; otherwise the
                // thumb moves but playback is not affected.
                if (playbackState != null && (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING ||
                        playbackState.getState() == PlaybackStateCompat.STATE_PAUSED)) {
                    mediaHelper.startTracking(getMediaToken());

                    if (seekBar != null) {
                        long progress = seekBar.getProgress();
                        MediaPlaybackUtils.seekPlayback(mediaSessionConnection, progress);
                    }
                }
            }
        });
    }

    /**
     * State 1 is before recording, 2 is recording, 3 is after recording with the player, and 4
     * hides the whole view; any other value changes only the stored type.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
        if (viewType == 1) {
            stopRecordAnimation();
            voiceSeekBar.setProgress(0);
            bottomText.setText(R.string.msg_add_record_before);
            upText.setVisibility(View.VISIBLE);
            circleProgress.setVisibility(View.VISIBLE);
            if (openUpload) {
                uploadView.setVisibility(View.VISIBLE);
            }

            layoutAfter.setVisibility(View.GONE);
            if (TextUtils.isEmpty(preRecordUpStateText)) {
                upText.setText(R.string.record_advise);
            } else {
                upText.setText(preRecordUpStateText);
            }
        } else if (viewType == 2) {
            // The upper text is left as it was here; onTick fills in the elapsed-time text during
            // recording.
            bottomText.setText(R.string.msg_add_record_in);
            upText.setVisibility(View.VISIBLE);
            circleProgress.setVisibility(View.VISIBLE);
            if (openUpload) {
                uploadView.setVisibility(View.VISIBLE);
            }

            layoutAfter.setVisibility(View.GONE);
        } else if (viewType == 3) {
            bottomText.setText(R.string.msg_add_record_after);
            upText.setVisibility(View.GONE);
            layoutAfter.setVisibility(View.VISIBLE);
            circleProgress.setVisibility(View.GONE);
            if (openUpload) {
                uploadView.setVisibility(View.GONE);
            }
            playImage.setImageDrawable(skin.support.content.res.SkinCompatResources.getInstance().getDrawable(R.drawable.icon_92px_blue_broadcast));
            playImage.setRotation(0);
            currentTimeText.setText(DateUtils.formatDuration(0L));
            // State 3 reads recordFile, so callers must store a non-null file before switching to
            // it, as handleRecordFile does.
            totalTimeText.setText(DateUtils.formatDuration(recordFile.getMillis()));
        } else if (viewType == 4) {
            // Only this view's visibility changes; the children keep their previous layout state.
            this.setVisibility(View.GONE);
        }
    }

    /**
     * An externally supplied file closes any mask and timers and then follows the same checks as a
     * fresh recording.
     */
    public void setRecordFile(RecordFile file) {
        dismissRecordWindow();
        handleRecordFile(file);
    }

    /**
     * 开始录音
     */
    private void startCountdownOrRecord() {
        // A positive start countdown shows the dialog first; the dialog is created once and reused
        // for later starts.
        if (this.startBackwardSeconds > 0) {
            if (countdownDialog == null) {
                countdownDialog = new CountDownDialog(context);
                countdownDialog.setCanceledOnTouchOutside(false);
            }
            startCountdown();
        } else {
            startRecording();

        }
    }

    /**
     * 开始录音计时
     */
    private void startCountdown() {
        // Any pending countdown is cancelled first, so starting twice does not run two counters
        // against the same dialog.
        if (countdownRunnable != null) {
            this.handler.removeCallbacks(countdownRunnable);
        }
        countdownDialog.show();
        countdownRunnable = new CountdownTask(this.startBackwardSeconds);
        this.handler.post(countdownRunnable);
    }

    /**
     * Counts down once per second in the dialog and then starts recording.
     */
    private class CountdownTask implements Runnable {

        private long countdown;

        CountdownTask(long countdown) {
            this.countdown = countdown;
        }

        @Override
        public void run() {
            if (countdownDialog == null) {
                return;
            }
            // The current value is shown and then decremented; the task reposts itself while the
            // shown value is above zero. For example, 3 shows 3, 2, 1, 0 over about three seconds
            // before recording starts.
            long leftSeconds = this.countdown;
            countdownDialog.setCount(leftSeconds);
            this.countdown--;
            if (leftSeconds > 0) {
                // The task reposts countdownRunnable, which startCountdown set to this same task
                // before the first post.
                handler.postDelayed(countdownRunnable, 1000);
            } else {
                handler.removeCallbacks(countdownRunnable);
                if (countdownDialog.isShowing()) {
                    countdownDialog.dismiss();
                }
                startRecording();
            }
        }
    }

    private void startRecording() {
        // Recording is refused while a live session is active; only a toast is shown and the view
        // state is left alone.
        if (LiveSessionState.manager.isActive()) {
            ToastHelper.ToastUtils.show(context.getString(R.string.record_audio_error_hint));
            return;
        }

        // The view switches to the recording state before the recorder starts. If startRecording2
        // throws, the catch removes the window and returns to view type 1.
        if (!hideMarkView) {
            showRecordWindow();
        }
        setViewType(2);

        try {
            // Audio focus is taken and the player notification dismissed before the recorder
            // starts; dismissRecordWindow later abandons the focus.
            AudioFocusManager.getInstance().requestFocus(context);
            AudioPlayerManager.getInstance().dismissNotification();
            audioRecorderManager.startRecording2();
            keepScreenOn();
            // Timers start only after the recorder started without throwing, so a failed start
            // never shows running progress.
            startRecordTimers();
            if (audioRecordStatusListener != null) {
                audioRecordStatusListener.onLoadStart();
            }
        } catch (Exception e) {
            Logger2.logStackTrace(e);
            dismissRecordWindow();
            setViewType(1);
            ToastHelper.ToastUtils.show(R.string.recording_failed);
        }
    }

    private void showRecordWindow() {
        // The context is cast to Activity, because the mask is added to the activity window's
        // WindowManager.
        Activity activity = (Activity) context;
        // The mask and its layout params are built once, sized to full width with the height
        // MaskOverlayHelper computed, and reused afterwards.
        if (recordWindowView == null) {
            MaskOverlayHelper maskOverlayHelper = new MaskOverlayHelper(markColor, false);
            recordWindowView = maskOverlayHelper.createMask(activity, viewWrapper);
            windowLayoutParams = maskOverlayHelper.createLayoutParams(activity, viewWrapper);
            recordWindowView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, windowLayoutParams.height));
        }
        // A removal may still be pending from dismissRecordWindow while windowAttached is true.
        // That runnable is cancelled and the view removed here, and windowAttached is cleared so
        // the following addView attaches it again.
        if (windowAttached && removeWindowRunnable != null) {
            MainApplication.mainHandler.removeCallbacks(removeWindowRunnable);
            try {
                activity.getWindow().getWindowManager().removeView(recordWindowView);
            } catch (Exception e) {
                Logger2.logStackTrace(e);
            }
            windowAttached = false;
        }
        // The add happens only when the window is not attached, so calling this twice without a
        // dismiss does not add the view twice.
        if (!windowAttached) {
            activity.getWindow().getWindowManager().addView(recordWindowView, windowLayoutParams);
            windowAttached = true;
        }
    }

    /**
     * 停止录音
     */
    private void stopRecording() {
        // Restores the upper text, closes the mask, cancels the timers, drops the screen flag and
        // stops the recorder, which hands its file to handleRecordFile through the callback.
        // onLoadSuccess fires right after stopRecording2 is called.
        showCountdownHint();
        dismissRecordWindow();
        releaseScreenOn();
        this.audioRecorderManager.stopRecording2(recordFile -> {
            handleRecordFile(recordFile);
        });
        if (audioRecordStatusListener != null) { //结束录音状态后的操作
            audioRecordStatusListener.onLoadSuccess();
        }
    }

    /**
     * 录音时保持亮屏
     */
    private void keepScreenOn() {
        // Only an Activity context has a window to flag; with another context, keep-screen-on is
        // silently skipped.
        if (context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * 释放屏幕保持唤醒功能
     */
    private void releaseScreenOn() {
        if (context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            if (window != null) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * The token stays stable for the instance's lifetime, since it is the object's hashCode
     * rendered as a string.
     */
    private String getMediaToken() {
        return hashCode() + "";
    }

    /**
     * 处理录音文件
     *
     * @param recordFile
     */
    private void handleRecordFile(RecordFile recordFile) {
        if (recordFile == null || recordFile.getFile() == null) {
            return;
        }
        // Files under one second are rejected: for example, 999 ms is rejected and 1000 ms
        // accepted. The file is stored first because resetRecord only acts when recordFile is
        // non-null; it then sends null to the listener and clears the file.
        if (recordFile.getMillis() < 1000) {
            ToastHelper.ToastUtils.show(R.string.recording_time_is_too_short);
            this.recordFile = recordFile;
            resetRecord(true);
        } else {
            try {
                // A zero-length file only shows the failure toast; the previous recordFile and the
                // current layout stay unchanged.
                if (recordFile.getFile().length() > 0) {
                    this.recordFile = recordFile;
                    resetPreview();
                    // Order matters: the file is stored before resetPreview and setViewType(3),
                    // both of which read recordFile.
                    setViewType(3);
                    if (recordFileListener != null) {
                        recordFileListener.accept(recordFile);
                    }
                    if (showAfterRecord) {
                        setVisibility(VISIBLE);
                    }

                } else {
                    ToastHelper.ToastUtils.show(R.string.recording_failed);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Timers and audio focus are released at once, but the mask is removed 50 ms later. The
     * runnable first clears its own reference, then removes the view only if it is still attached,
     * and logs a failed removal.
     */
    private void dismissRecordWindow() {
        cancelRecordTimers();
        AudioFocusManager.getInstance().abandonFocus();
        circleProgress.stopProgress();
        removeWindowRunnable = () -> {
            removeWindowRunnable = null;
            if (recordWindowView != null && windowAttached) {
                try {
                    ((Activity) context).getWindow().getWindowManager().removeView(recordWindowView);
                } catch (Exception e) {
                    Logger2.logStackTrace(e);
                }
                windowAttached = false;
            }
        };
        ContentUtils.postDelayed2(removeWindowRunnable, 50);
    }

    /**
     * 开启所有计时器
     */
    private void startRecordTimers() {
        // Starts the recording countdown timer and the circular progress together;
        // cancelRecordTimers stops both.
        countDownTimer.begin();
        circleProgress.startProgress();
    }

    /**
     * 取消所有定时器
     */
    private void cancelRecordTimers() {
        countDownTimer.cancel();
        circleProgress.stopProgress();
    }

    /**
     * The TimeListener start callback ends the current recording through the normal stop path.
     */
    @Override
    public void onStart() {
        stopRecording();
    }

    /**
     * 录音完成时的提示
     */
    private void showCountdownHint() {
        countdownText.setVisibility(GONE);
        upText.setVisibility(View.VISIBLE);
    }

    /**
     * resetRecord may return early when there is no file, so the before-recording state is applied
     * explicitly afterwards.
     */
    public void discardRecord() {
        resetRecord(true);
        setViewType(1);
    }

    /**
     * Formats the value received as minutes and two-digit seconds: 125000 ms gives 125 seconds,
     * which becomes 2 and "05".
     */
    @Override
    public void onTick(long millisUntilFinished) {
        int totalSeconds = (int) (millisUntilFinished / 1000);
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;

        upText.setText(context.getString(R.string.recorded_info, minutes, ContentUtils.padTwoDigits(seconds)));
    }

    @Override
    public void onPause(long millisUntilFinished) {
        // A toast is shown when the value received is at least 300000 ms, five minutes.
        if (millisUntilFinished >= 5 * 60 * 1000) {
            ToastHelper.ToastUtils.show(getResources().getString(R.string.record_mention_over_time));
        }
    }


    @Override
    public void onFinish(long millisUntilFinished) {
        // Seconds are rounded up: 4200 ms gives 4 whole seconds, and 4000 < 4200 makes it 5, while
        // exactly 4000 ms stays 4.
        long seconds = millisUntilFinished / 1000;
        long leftSeconds = seconds * 1000 >= millisUntilFinished ? seconds : seconds + 1;
        countdownText.setText("倒计时：" + leftSeconds + "s");
        countdownText.setVisibility(View.VISIBLE);
        upText.setVisibility(View.GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While recording, touches outside the circle are consumed, so only the circle, which
        // stops the recording, reacts.
        if (viewType == 2) {
            if (ContentUtils.isTouchInView(circleProgress, ev)) {
                return super.dispatchTouchEvent(ev);
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setRecordFileCallBack(ValueCallback2<RecordFile> recordFileListener) {
        this.recordFileListener = recordFileListener;
    }

    public void setOnRecordStatusListener(PunchStateListener listener) {
        recordStatusListener = listener;
    }

    public void setOnAudioRecordStatusListener(PunchCardActionListener listener) {
        this.audioRecordStatusListener = listener;
    }

    public void setHideMarkView(boolean hideMarkView) {
        this.hideMarkView = hideMarkView;
    }

    public void setHideMarkView(boolean hideMarkView, int markColor) {
        this.hideMarkView = hideMarkView;
        this.markColor = markColor;
    }

    public void setOpenUpload(boolean openUpload) {
        this.openUpload = openUpload;
        this.uploadView.setVisibility(this.openUpload ? View.VISIBLE : View.GONE);
    }

    public RecordFile getRecordFile() {
        return this.recordFile;
    }

    /**
     * Read at each start, so a change applies to the next click on the record button.
     */
    public void setStartBackwardSeconds(long startBackwardSeconds) {
        this.startBackwardSeconds = startBackwardSeconds;
    }

    /**
     * The timer is rebuilt with the current maximum and the new end value in milliseconds; for
     * example, 10 gives a fourth argument of 10000.
     */
    public void setEndBackwardSeconds(long endBackwardSeconds) {
        this.endBackwardSeconds = endBackwardSeconds;
        countDownTimer = new ProgressCountDownTimer(
                maxRecordMillis,
                1000,
                (long) (maxRecordMillis * 0.5),
                endBackwardSeconds * 1000,
                this
        );
    }

    /**
     * Converts to milliseconds in the shared static field and rebuilds this view's timer; for
     * example, 60 gives 60000 and a third argument of 30000.
     */
    public void setRecordMaxSeconds(int recordMaxSeconds) {
        maxRecordMillis = recordMaxSeconds * 1000;
        countDownTimer = new ProgressCountDownTimer(
                maxRecordMillis,
                1000,
                (long) (maxRecordMillis * 0.5),
                endBackwardSeconds * 1000,
                this
        );
    }

    public void setStatisticsKeySetting(HashMap<String, String> keys) {
        this.statisticsKeys = keys;
    }

    /**
     * A null key mapping is ignored. The JSON's pageId, desc, path and buttonKey are read through
     * SafeJson and passed on in the order pageId, path, desc, buttonKey; a parse failure only
     * prints the stack trace and tracks nothing.
     */
    public void sendStatistics(String json) {
        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                int pageId = SafeJson.optIntOrZero(jsonObject, "pageId");
                String desc = SafeJson.optStringOrEmpty(jsonObject, "desc");
                String path = SafeJson.optStringOrEmpty(jsonObject, "path");
                String buttonKey = SafeJson.optStringOrEmpty(jsonObject, "buttonKey");
                StatisticTracker.track(pageId, path, desc, buttonKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
