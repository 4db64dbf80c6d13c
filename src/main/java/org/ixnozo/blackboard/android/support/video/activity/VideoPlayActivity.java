/*
 * Plays a single video in a full-screen activity. It reads the path, start position and display
 * flags from the launching Intent, or, on a relaunch, from one-shot preferences. It then requests
 * storage permission and has VideoPresenter load the file, showing progress in a download dialog.
 * When the presenter calls loadVideo, the path goes to SurfaceVideoView, onPrepared sizes the view
 * for portrait or landscape and seeks to savedPosition, and onSeekComplete closes the dialog,
 * starts playback and starts the 300 ms progress timer. PlayHandler moves download progress and
 * the auto-hide of the controls onto the main thread, and pause, onStop and completion share
 * savedPosition so playback resumes where it stopped.
 */
package org.ixnozo.blackboard.android.support.video.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;

import com.common.module.facade.base.ui.BaseActivity;
import com.common.module.region.DensityUtils;
import com.common.module.view.ToastUtils;
import com.ixravel.core.network.MediaType;
import com.ixravel.coremedia.core.Starter;
import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.Video;
import com.quadanix.permission.PermissionCallback;
import com.quadanix.permission.PermissionsUtil;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.MainApplication;
import org.ixnozo.blackboard.android.support.audio.helper.AudioFocusManager;
import org.ixnozo.blackboard.android.support.video.compress.VideoPlayer2;
import org.ixnozo.blackboard.android.support.video.mvp.presenter.VideoPresenter;
import org.ixnozo.blackboard.android.support.video.mvp.view.VideoLoadListener;
import org.ixnozo.blackboard.android.support.video.widget.SurfaceVideoView;
import org.ixnozo.blackboard.android.ui.dialog.FileHandleDialog;
import org.ixnozo.blackboard.android.ui.widget.UploadProgressBar;
import org.ixnozo.blackboard.android.utils.AppPreferences;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.LogUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

public class VideoPlayActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, View.OnClickListener, VideoLoadListener, SurfaceVideoView.PlayStateListener {

    /**
     * Plain launch that sets KEY_SHOWMORE to false, which hides the more button. Because
     * KEY_RE_START is absent, no preferences are read, and the start position, fullscreen and
     * stream flags take their defaults (0, false, false).
     */
    public static void start(Activity activity, String videoPath) {
        Intent intent = new Intent(activity, VideoPlayActivity.class);
        intent.putExtra("KEY_PATH", videoPath);
        intent.putExtra("KEY_SHOWMORE", false);
        activity.startActivity(intent);
    }

    /**
     * 附加更多的选项
     */
    public static void startWithOptions(Activity activity, String videoPath, int savedPosition, boolean isFullscreen, boolean isStream, int requestCode) {
        // Always passes start_by_startactivity as true, so the launched activity lets any VIDEO_*
        // values stored in preferences override these extras.
        startInternal(activity, videoPath, savedPosition, isFullscreen, isStream, true, requestCode);
    }

    /**
     * Builds the Intent shared by the option launchers. A requestCode above 0 launches for a
     * result, while 0 or a negative value launches with plain startActivity.
     */
    private static void startInternal(Activity activity, String videoPath, int savedPosition, boolean isFullscreen, boolean isStream, boolean start_by_startactivity,
                                      int requestCode) {
        Intent intent = new Intent(activity, VideoPlayActivity.class);
        intent.putExtra("KEY_FULLSCREEN", isFullscreen);
        intent.putExtra("KEY_PATH", videoPath);
        intent.putExtra("KEY_START", savedPosition);
        intent.putExtra("KEY_STREAM", isStream);
        intent.putExtra("KEY_RE_START", start_by_startactivity);
        if (requestCode > 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    @BindView(R.id.surface_videoview)
    SurfaceVideoView surface_videoview;
    @BindView(R.id.layout_top)
    View layout_top;
    @BindView(R.id.iv_play)
    ImageView iv_play;
    @BindView(R.id.layout_bottom)
    View layout_bottom;
    @BindView(R.id.seekbar)
    SeekBar seekbar;
    @BindView(R.id.tv_current)
    TextView tv_current;
    @BindView(R.id.tv_total)
    TextView tv_total;
    @BindView(R.id.iv_fullscreen)
    ImageView iv_fullscreen;
    private final String tag = VideoPlayActivity.class.getSimpleName();
    /**
     * Timer and task for the periodic progress refresh. onForeground always cancels the previous
     * pair before creating new ones, so only one refresh runs at a time.
     */
    private Timer progressTimer;
    private ProgressTask progressTask;
    @BindView(R.id.iv_bottom_play)
    ImageView iv_bottom_play;
    /**
     * True while the user drags the seek bar, so updateProgress leaves the bar where the finger
     * is.
     */
    private boolean seeking;

    /**
     * Whether the top and bottom bars are showing; a tap on the video toggles on this value.
     */
    private boolean controlsShown;
    /**
     * When false, or when the video is a stream, the more button is hidden.
     */
    private boolean showMore;
    /**
     * Current orientation mode. setPortrait and setLandscape write it, and onPrepared and the
     * fullscreen button read it to choose the layout.
     */
    private boolean fullscreen;
    /**
     * One LayoutParams object reused for every resize of the video view; it is created in
     * finishLoadMore and later given explicit pixel sizes.
     */
    private RelativeLayout.LayoutParams layoutParams;

    private String videoPath;
    /**
     * Position in milliseconds to resume from. It is saved on pause and in onStop, and reset to 0
     * on completion or when out of range in onPrepared.
     */
    private int savedPosition;

    @BindView(R.id.iv_more)
    ImageView iv_more;
    @BindView(R.id.tv_save_toast)
    TextView tv_save_toast;

    /**
     * Stream mode keeps the bottom bar disabled after seeks and changes what cancelling the
     * download dialog does.
     */
    private boolean isStream;
    /**
     * Created lazily on the first tap of the more button and reused afterwards.
     */
    private FileHandleDialog moreDialog;
    /**
     * Views inside the download dialog, built once in bindListeners and updated by the presenter
     * callbacks.
     */
    private UploadProgressBar downloadProgressBar;
    private TextView downloadText;
    private Dialog downloadDialog;

    /**
     * Created on the main thread in onPrepareData. Message 1 shows saving progress, 2 hides the
     * controls and 3 shows download progress.
     */
    private PlayHandler handler;
    private VideoPresenter presenter;

    /**
     * The order of steps matters. The layout must exist before listeners attach to its views, and
     * the presenter and handler must exist before the dialog cancel listener or any load callback
     * uses them. bindListeners must also build the download dialog before finishLoadMore's
     * permission callback shows it.
     */
    @Override
    protected void onPrepareData(Bundle savedInstanceState) {
        super.onPrepareData(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_play);
        dispatchDelegateEvent();
        presenter = new VideoPresenter(this);
        handler = new PlayHandler(this);
        bindListeners();
        finishLoadMore();
        // Audio focus is held for the activity's whole life and given up in onDestroy.
        AudioFocusManager.getInstance().requestFocus(this);
    }

    /**
     * Stops the progress timer and releases playback but first records the position, so
     * savedPosition keeps where the user left off.
     */
    @Override
    protected void onStop() {
        super.onStop();
        onBackground();

        if (surface_videoview != null) {
            savedPosition = surface_videoview.getCurrentPosition();
            surface_videoview.stopPlayback();
        }
    }

    /**
     * Removes every pending handler message so no delayed hide or progress update reaches a
     * destroyed activity. Nulling surface_videoview is what the ProgressTask and the seek listener
     * test before using the view.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioFocusManager.getInstance().abandonFocus();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        presenter.destroy();
        surface_videoview = null;
        VideoPlayer2.getInstance().clearActivity();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Volume keys are also passed to the video view. The event is not consumed, so the default
        // volume handling still runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
            surface_videoview.handleVolumeKey(this, event);
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Wires the click and seek listeners and builds the download dialog once. The bottom bar
     * starts disabled until onSeekComplete enables it for a non-stream video.
     */
    private void bindListeners() {
        iv_play.setOnClickListener(this);
        findViewById(R.id.iv_fullscreen).setOnClickListener(this);
        findViewById(R.id.surface_videoview).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);

        iv_more.setOnClickListener(this);

        iv_bottom_play.setOnClickListener(this);

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the progress timer for the whole drag so timer updates do not move the bar
                // under the finger.
                seeking = true;
                onBackground();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                EventDispatcher.onSeekStop(this, seekBar);
                if (null == surface_videoview) {
                    return;
                }
                // Clears the drag flag and restarts the timer before seeking, so progress resumes
                // even while the seek completes.
                seeking = false;
                onForeground();
                // The bar holds a percentage of the duration. For a 200000 ms video released at
                // 25, the seek target is 200000 * 25 / 100 = 50000 ms.
                int seekTo = surface_videoview.getDuration() * seekBar.getProgress() / 100;
                surface_videoview.seekToPosition(seekTo);
            }
        });

        // A centred 120 dp square dialog; back or an outside tap cancels it, which stops the
        // presenter's download.
        if (downloadDialog == null) {
            downloadDialog = new Dialog(this, R.style.generalDialogStyle);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_download_video, null);
            downloadDialog.setContentView(view);
            downloadProgressBar = (UploadProgressBar) view.findViewById(R.id.progressbar);
            downloadText = (TextView) view.findViewById(R.id.tv_download_text);

            WindowManager.LayoutParams params = downloadDialog.getWindow().getAttributes();
            params.gravity = Gravity.CENTER;
            params.width = ContentUtils.dpToPx(MainApplication.installExceptionHandler(), 120.0F);
            params.height = ContentUtils.dpToPx(MainApplication.installExceptionHandler(), 120.0F);
            downloadDialog.getWindow().setAttributes(params);
            downloadDialog.setCancelable(true);
            downloadDialog.setCanceledOnTouchOutside(true);
            downloadDialog.setOnCancelListener(dialog -> {
                // 停止下载
                presenter.cancelDownload();
                // For a local file, cancelling means giving up, so pending download messages (3)
                // are dropped and the activity closes. For a stream, only pending saving messages
                // (1) are dropped and playback continues.
                if (isStream == false) {
                    handler.removeMessages(3);
                    finish();
                } else {
                    handler.removeMessages(1);
                }

            });
        }

        layout_bottom.setEnabled(false);
    }

    /**
     * Reads the launch settings, hooks every player callback to this activity and starts the
     * permission-gated load. With no Intent at all the activity just finishes.
     */
    private void finishLoadMore() {
        Intent intent = getIntent();

        if (intent != null) {
            this.videoPath = intent.getStringExtra("KEY_PATH");
            if (TextUtils.isEmpty(this.videoPath)) {
                finish();
            }
            this.savedPosition = intent.getIntExtra("KEY_START", 0);
            this.fullscreen = intent.getBooleanExtra("KEY_FULLSCREEN", false);
            this.isStream = intent.getBooleanExtra("KEY_STREAM", false);
            // Defaults to true when the extra is absent; only start() puts this extra.
            this.showMore = intent.getBooleanExtra("KEY_SHOWMORE", true);

            final boolean isStartByStartActivity = intent.getBooleanExtra("KEY_RE_START", false);
            // For a restarted launch, saved preferences override the extras and are cleared after
            // reading so they apply only once. The boolean flags are parsed from the stored
            // string values.
            if (isStartByStartActivity) {
                String full_video_screen = AppPreferences.getInstance(MainApplication.installExceptionHandler()).getDefaultString("VIDEO_IS_FULLSCREEN",
                        null);
                if (full_video_screen != null) {
                    this.fullscreen = Boolean.parseBoolean(full_video_screen);
                    AppPreferences.getInstance(this).putPreference("VIDEO_IS_FULLSCREEN", null);
                }

                String stream_video = AppPreferences.getInstance(MainApplication.installExceptionHandler()).getDefaultString("VIDEO_IS_STREAM", null);
                if (stream_video != null) {
                    this.isStream = Boolean.parseBoolean(stream_video);
                    AppPreferences.getInstance(this).putPreference("VIDEO_IS_STREAM", null);
                }

                String video_path = AppPreferences.getInstance(MainApplication.installExceptionHandler()).getDefaultString("VIDEO_PATH", null);
                if (video_path != null) {
                    this.videoPath = video_path;
                    AppPreferences.getInstance(this).putPreference("VIDEO_PATH", null);
                }

                // -1 marks the stored start position as unset, and it is written back as -1 once
                // used.
                int video_start = AppPreferences.getInstance(MainApplication.installExceptionHandler()).getIntPreference("VIDEO_START");
                if (video_start != -1) {
                    this.savedPosition = video_start;
                    AppPreferences.getInstance(this).putPreference("VIDEO_START", -1);
                }

                // Unlike the other keys, this one is not cleared after reading, and it replaces
                // the extra even when nothing is stored (defaulting to true).
                this.showMore = AppPreferences.getInstance(MainApplication.installExceptionHandler()).getDefaultBoolean("VIDEO_SHOWMORE", true);
            }

            if (isStream || showMore == false)
                iv_more.setVisibility(View.GONE);

            // Registered before the load begins so that preparation, errors, info events,
            // completion and seek completion all reach this activity.
            surface_videoview.setOnPreparedListener(VideoPlayActivity.this);
            surface_videoview.setOnPlayStateListener(this);
            surface_videoview.setOnErrorListener(VideoPlayActivity.this);
            surface_videoview.setOnInfoListener(VideoPlayActivity.this);
            surface_videoview.setOnCompletionListener(VideoPlayActivity.this);
            surface_videoview.setOnSeekCompleteListener(VideoPlayActivity.this);

            // Starts as MATCH_PARENT; setPortrait and setLandscape overwrite the size once the
            // video dimensions are known.
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            checkPermissionAndLoad();

        } else {
            finish();
        }
    }

    /**
     * Shows the dialog on the first progress value if the window is still attached. It then sets
     * the bar and chooses the label: the download title while downloading, the saving text
     * otherwise.
     */
    private void updateDownloadProgress(int progress, boolean isDownloading) {
        if (downloadDialog.isShowing() == false && ContentUtils.isWindowAttached(getWindow())) {
            showDownloadDialog();

            LogUtils.debugWithTag(tag, "updateDownload:" + progress);
        }

        downloadProgressBar.setProgress(progress);
        downloadText.setText(isDownloading ? R.string.download_title : R.string.saving);
    }


    /**
     * On grant, the presenter starts loading and the dialog appears reset to 0 with empty text. On
     * denial, only a toast appears and nothing is loaded.
     */
    void checkPermissionAndLoad() {
        PermissionsUtil.requestPermissions(this, new PermissionCallback() {
            @Override
            public void onGranted(String[] permissions) {
                presenter.startLoad(videoPath);

                if (downloadDialog.isShowing() == false && ContentUtils.isWindowAttached(getWindow())) {
                    showDownloadDialog();
                }

                downloadProgressBar.setProgress(0);
                downloadText.setText("");
            }

            @Override
            public void onDenied(String[] permissions) {
                ToastUtils.show(R.string.memtion_no_sd_read);
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Fits the video to the shorter screen side and keeps its aspect ratio. On a 1080x1920 screen
     * a 1280x720 video gets width 1080 and height 1080 * 720 / 1280 = 607. It returns at once if
     * the activity is finishing or destroyed, and closes it if either video dimension is 0.
     */
    public void setPortrait() {
        if (isFinishing() || isDestroyed()) return;
        fullscreen = false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        int minSize = 0;
        int screenWidth = DensityUtils.getScreenWidth(Starter.getContext());
        int screenHeight = DensityUtils.getScreenHeight(Starter.getContext());
        minSize = screenWidth > screenHeight ? screenHeight : screenWidth;

        int videoHeight = surface_videoview.getVideoHeight();
        int videoWidth = surface_videoview.getVideoWidth();
        if (videoHeight == 0 || videoWidth == 0) {
            finish();
        } else {
            layoutParams.width = minSize;
            layoutParams.height = minSize * videoHeight / videoWidth;
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            surface_videoview.setLayoutParams(layoutParams);
            // Re-syncs the play buttons with the player after the resize.
            updatePlayButton(!surface_videoview.isPaused());
        }
    }

    /**
     * Scales the video to the screen by whichever dimension is limiting. On a 1920x1080 screen a
     * 720x1280 video has 1280/1080 > 720/1920, so height is 1080 and width is 1080 * 720 / 1280 =
     * 607. A 1280x720 video takes the else branch, with width 1920 and height 1920 * 720 / 1280 =
     * 1080.
     */
    public void setLandscape() {
        fullscreen = true;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        int videoHeight = surface_videoview.getVideoHeight();
        int videoWidth = surface_videoview.getVideoWidth();
        if (videoHeight == 0 || videoWidth == 0) {
            finish();
        } else {
            int screenHeight = DensityUtils.getScreenHeight(Starter.getContext());
            int screenWidth = DensityUtils.getScreenWidth(Starter.getContext());
            if ((float) videoHeight / screenHeight > (float) videoWidth / screenWidth) {
                layoutParams.height = screenHeight;
                layoutParams.width = screenHeight * videoWidth / videoHeight;
            } else {
                layoutParams.width = screenWidth;
                layoutParams.height = screenWidth * videoHeight / videoWidth;
            }
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            surface_videoview.setLayoutParams(layoutParams);
            updatePlayButton(!surface_videoview.isPaused());
        }
    }

    /**
     * Used on completion and playback errors: it stops the progress timer and rewinds the seek bar
     * and the current-time label to zero.
     */
    private void hideControlsAndReset() {
        onBackground();
        resetProgress();
    }

    private void resetProgress() {
        seekbar.setProgress(0);
        seekbar.setSecondaryProgress(0);
        tv_current.setText(StringHelper.formatMillis(0));
    }

    /**
     * Progress is a whole percentage, so 30000 ms of 120000 ms gives 25. A duration of 0 is
     * divided as 1 to avoid division by zero. A progress or position of 0 is not written, so early
     * ticks cannot reset the bar or label, but the total label is refreshed on every tick.
     */
    private void updateProgress() {
        int current = surface_videoview.getCurrentPosition();
        int duration = surface_videoview.getDuration();
        int progress = current * 100 / (duration == 0 ? 1 : duration);
        if (!seeking && progress != 0) {
            seekbar.setProgress(progress);
        }
        if (current != 0) {
            tv_current.setText(StringHelper.formatMillis(current));
        }
        tv_total.setText(StringHelper.formatMillis(duration));
    }

    /**
     * toStart true means playback is running or about to run: the centre play icon hides and the
     * bottom button shows the pause icon.
     */
    private void updatePlayButton(boolean toStart) {
        iv_play.setVisibility(toStart ? View.GONE : View.VISIBLE);
        iv_bottom_play.setImageResource(toStart ? R.drawable.ic_video_pause : R.drawable.ic_video_play);
    }

    @Override
    public void onDownloadProgress(int progress) {
        // Passed to PlayHandler as message 3 so the dialog is updated on the main thread, where
        // the handler was created.
        Message msg = handler.obtainMessage();
        msg.what = 3;
        msg.arg1 = progress;
        handler.sendMessage(msg);
    }

    @Override
    public void onDownloadError(String path, String errMessage) {
        // Any download failure dismisses the dialog, shows the given message or the no-network
        // text, and closes the player.
        runOnUiThread(() -> {
            if (downloadDialog.isShowing() && ContentUtils.isWindowAttached(getWindow())) {
                downloadDialog.dismiss();
            }
            if (errMessage != null) {
                ToastUtils.show(errMessage);
            } else {
                ToastUtils.show(R.string.no_network);
            }
            finish();
        });
    }

    /**
     * Shared by MediaPlayer errors and bad interleaving. It clears the dialog and controls, shows
     * the message (the local video error text by default), reports the error to the presenter and
     * closes.
     */
    public void onPlaybackError(String path, String errMessage) {
        runOnUiThread(() -> {
            if (downloadDialog.isShowing() && ContentUtils.isWindowAttached(getWindow())) {
                downloadDialog.dismiss();
            }
            hideControlsAndReset();
            if (errMessage != null) {
                ToastUtils.show(errMessage);
            } else {
                ToastUtils.show(R.string.video_error_local);
            }
            presenter.handlePlayError();
            finish();
        });
    }

    @Override
    public void loadVideo(final String path) {
        // Called by the presenter with the playable path. The label switches to loading text and
        // the view opens the file, and onPrepared continues from there. The null check covers a
        // call arriving after onDestroy.
        ContentUtils.runOnUiThread(() -> {
            downloadText.setText(R.string.loading_video);
            if (downloadDialog.isShowing() == false && ContentUtils.isWindowAttached(getWindow())) {
                showDownloadDialog();
            }

            if (surface_videoview != null) {
                surface_videoview.setVideoPath(path);
            }


        });
    }

    @Override
    public void onClick(final View v) {
        EventDispatcher.onViewClick(v);
        switch (v.getId()) {
            case R.id.iv_play:
            case R.id.iv_bottom_play:
                // The icons change before the player does, so they show the new state. Resuming
                // seeks to savedPosition instead of calling start, and onSeekComplete then starts
                // playback and the timer.
                updatePlayButton(!surface_videoview.isPlaying());
                if (surface_videoview.isPlaying()) {
                    surface_videoview.pause();
                    savedPosition = surface_videoview.getCurrentPosition();
                } else {
                    surface_videoview.seekToPosition(savedPosition);
                }
                break;
            case R.id.iv_fullscreen:
                if (fullscreen) {
                    setPortrait();
                } else {
                    setLandscape();
                }
                break;
            case R.id.surface_videoview:
                if (controlsShown) {
                    hideControls();
                } else {
                    // A tap shows the bars for 5 seconds; when playback starts, onPlayStateChanged
                    // shows them for 3 seconds.
                    showControls(5000);
                }
                break;
            case R.id.iv_back:
                finish();
                break;

            case R.id.iv_more: {
                if (moreDialog == null) {
                    moreDialog = new FileHandleDialog(this, MediaType.VIDEO);
                }

                // The dialog acts on whatever video VideoPlayer2 currently holds.
                Video video = VideoPlayer2.getInstance().getVideo();
                moreDialog.setVideo(video);
                moreDialog.show();
            }
            break;

            default:
                break;
        }
    }

    /**
     * Applies the requested orientation now that the video size is known, then seeks. A saved
     * position outside 0 to duration-1, for example 90000 on a 60000 ms video, falls back to 0.
     * Playback itself starts in onSeekComplete.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        if (fullscreen) {
            setLandscape();
        } else {
            setPortrait();
        }
        surface_videoview.setVolume(SurfaceVideoView.getSystemVolume(this));
        LogUtils.infoWithTag(tag, "视频准备完成seekto" + savedPosition);
        if (savedPosition < mp.getDuration() && savedPosition >= 0) {
            surface_videoview.seekToPosition(savedPosition);
        } else {
            savedPosition = 0;
            surface_videoview.seekToPosition(savedPosition);
        }
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        if (isPlaying) {
            showControls(3000);
        }
    }

    /**
     * Sends player errors down the shared error path, which closes the activity.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        presenter.handlePlayError();
        onPlaybackError(videoPath, null);
        return false;
    }

    /**
     * Rendering start clears the view's background so frames become visible. Buffering start
     * pauses playback and buffering end resumes it, along with the buttons, unless the activity is
     * finishing. Bad interleaving is handled as a playback error.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    surface_videoview.setBackground(null);
                } else {
                    surface_videoview.setBackgroundDrawable(null);
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (!isFinishing()) {
                    surface_videoview.pause();
                    updatePlayButton(false);
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (!isFinishing()) {
                    surface_videoview.start();
                    updatePlayButton(true);
                }
                break;
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                presenter.handlePlayError();
                onPlaybackError(videoPath, getString(R.string.video_error_local));
                break;
        }
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Rewinds so the next tap on play seeks to 0 and starts again from the beginning.
        savedPosition = 0;
        updatePlayButton(false);
        hideControlsAndReset();
    }

    /**
     * Every seek ends here, both the first one from onPrepared and user seeks. The dialog closes,
     * playback starts if stopped, the presenter is told, the bottom bar is enabled for non-streams
     * and the progress timer restarts.
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (downloadDialog.isShowing() && ContentUtils.isWindowAttached(getWindow())) {
            downloadDialog.dismiss();
        }
        if (!surface_videoview.isPlaying()) {
            surface_videoview.start();
        }

        presenter.onPlayStarted();
        layout_bottom.setEnabled(!isStream);
        updatePlayButton(true);
        onForeground();
    }

    /**
     * Cancels any running timer first, because a cancelled Timer cannot take new tasks. The new
     * one refreshes immediately and then every 300 ms.
     */
    public void onForeground() {
        onBackground();

        progressTimer = new Timer();
        progressTask = new ProgressTask();
        progressTimer.schedule(progressTask, 0, 300);
    }

    public void onBackground() {
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        if (progressTask != null) {
            progressTask.cancel();
        }
    }

    /**
     * Shows both bars and replaces any pending auto-hide with a new delay, so repeated taps extend
     * the timeout instead of stacking messages.
     */
    private void showControls(int millis) {
        // 下载的时候，不要显示controls
        if (downloadDialog != null && downloadDialog.isShowing()) {
            return;
        }

        if (layout_top.getVisibility() != View.VISIBLE) {
            layout_top.setVisibility(View.VISIBLE);
        }
        if (layout_bottom.getVisibility() != View.VISIBLE) {
            layout_bottom.setVisibility(View.VISIBLE);
        }
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2, millis);
        controlsShown = true;
    }

    /**
     * Also drops a pending auto-hide message so it cannot fire later.
     */
    private void hideControls() {
        if (layout_bottom.getVisibility() != View.GONE) {
            layout_bottom.setVisibility(View.GONE);
        }

        if (layout_top.getVisibility() != View.GONE) {
            layout_top.setVisibility(View.GONE);
        }
        handler.removeMessages(2);
        controlsShown = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result for request code 500 closes this screen as well.
        if (requestCode == 500) {
            finish();
        }
    }

    /**
     * Runs on the Timer's thread, so the UI update is posted to the bottom bar. The null and
     * playing checks are repeated inside the post because the view can be stopped or cleared
     * between scheduling and running.
     */
    public class ProgressTask extends TimerTask {

        @Override
        public void run() {
            if (layout_bottom == null || surface_videoview == null) {
                return;
            }
            if (!surface_videoview.isPlaying()) {
                return;
            }
            layout_bottom.post(() -> {
                if (layout_bottom == null || surface_videoview == null) {
                    return;
                }
                if (!surface_videoview.isPlaying()) {
                    return;
                }
                updateProgress();
            });

        }
    }

    private void showDownloadDialog() {
        // 下载的时候，不要显示controls
        downloadDialog.show();

        if (controlsShown) {
            hideControls();
        }
    }

    /**
     * Holds the activity only weakly, so queued or delayed messages do not keep a closed activity
     * alive; messages are dropped once it has been collected, and progress messages are skipped
     * while it is finishing.
     */
    class PlayHandler extends Handler {
        private WeakReference<VideoPlayActivity> activityRef;

        PlayHandler(VideoPlayActivity delegate) {
            activityRef = new WeakReference<VideoPlayActivity>(delegate);
        }

        @Override
        public void handleMessage(Message msg) {
            final VideoPlayActivity activity = activityRef.get();
            if (null != activity) {
                switch (msg.what) {
                    case 1:
                        if (!activity.isFinishing()) {
                            activity.updateDownloadProgress(msg.arg1, false);
                        }
                        break;
                    case 2:
                        activity.hideControls();
                        break;
                    case 3:
                        if (!activity.isFinishing()) {
                            activity.updateDownloadProgress(msg.arg1, true);
                        }
                        break;
                }
            }
        }
    }
}
