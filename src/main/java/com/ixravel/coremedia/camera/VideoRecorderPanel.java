/*
 * A full-screen FrameLayout that records a video through the shared CameraController, then plays
 * the result back so the user can confirm it or record again. The constructor builds the controls,
 * asks for camera access and listens for controller readiness; showCamera then adds a CameraView
 * whose delegate opens the panel and sets the flash and switch icons. A shutter tap goes through
 * startRecoding and doRecode, which start the recording and a one-second tick that drives the
 * timer, progress line, countdown tip and the stop at the limit. When the controller delivers a
 * thumbnail, previewVideo plays the file in a TextureView, and confirm hands file, thumbnail and
 * duration to the listener. Parent-activity pause and resume close and reopen the camera, and only
 * destroy() unregisters the lifecycle callback and the camera-init listener.
 */
package com.ixravel.coremedia.camera;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.ixravel.commons.ActivityLifecycleCallbacksAdapter;
import com.ixravel.coremedia.R;
import com.ixravel.coremedia.core.AndroidUtilities;
import com.ixravel.coremedia.core.FileLog;
import com.ixravel.coremedia.core.LayoutHelper;
import com.ixravel.coremedia.core.Starter;
import com.ixravel.coremedia.core.Utilities;
import com.ixravel.coremedia.video.VideoPlayer;
import com.ixravel.hunter.library.event.EventDispatcher;

import java.io.File;

public class VideoRecorderPanel extends FrameLayout implements CameraController.CameraInitListener {
    /**
     * Base size of the shutter button; the button is laid out at this value plus 34 in each
     * direction.
     */
    private final int BUTTON_SIZE = 50;
    /**
     * Once this many seconds or fewer remain before maxVideoSeconds, each tick shows a countdown
     * in tipsText.
     */
    private static final int MAX_TIP_SECONDS = 20;

    private NewShutterButton shutterButton;
    private Bitmap thumbnail;
    /**
     * Output file of the recording: a caller may preset it with setCameraFile, doRecode generates
     * a path when it is null, and stopVideoPreview clears it so a re-record gets a fresh path.
     */
    private File cameraFile;

    private CameraView cameraView;
    /**
     * Two stacked icons at the same spot; a flash change animates the visible one out and the
     * other in, so the pair swap roles on every change.
     */
    private ImageView[] flashModeButton = new ImageView[2];
    private ImageView switchCameraButton;
    private Button cancelButton;
    private Button recodeButton;
    private Button confirmButton;
    private Button chooseFromAlbumButton;
    private TextureView videoTextureView;
    private AspectRatioFrameLayout aspectRatioFrameLayout;
    private VideoPlayer videoPlayer;
    private boolean mediaEnabled = true;
    /**
     * Set by checkCamera from the controller's init state; stays false while a permission request
     * is pending.
     */
    private boolean deviceHasGoodCamera;
    private boolean cameraOpened;
    private boolean flashAnimationInProgress;
    private TextView recordTime;
    private LinearLayout mTimeLayout;
    /**
     * Whole seconds recorded, counted by ticks of videoRecordRunnable rather than read from the
     * file; confirm reports it as the duration, and previewVideo rejects clips below 1.
     */
    private int videoRecordTime;
    private VideoRecodeLineProgress lineProgressView;
    private VideoRecodeFinishedListener listener;
    private RequestPermissionCallback requestPermissionCallback;
    private final StartRecordInterceptor predicate;
    private TextView tipsText;

    /**
     * True from the shutter tap or doRecode until stopRecoding; the shutter click and the activity
     * pause handler use it to decide whether to stop.
     */
    private boolean isRecoding = false;
    private boolean isPlaying = false;
    private boolean isDestroyed;
    /**
     * Set by the player's first-frame callback; after it is set, later frames no longer trigger
     * invalidate().
     */
    private boolean textureUploaded;
    private Activity parentActivity;

    private int maxVideoSeconds;

    /**
     * Cache for getStatusBarHeight; 0 means not resolved yet, so the lookup repeats until the
     * system resource is found.
     */
    private int statusBarHeight = 0;

    /**
     * Reacts only to the activity passed to the constructor; other activities in the app are
     * ignored.
     */
    private Application.ActivityLifecycleCallbacks applicationCallback = new ActivityLifecycleCallbacksAdapter() {
        @Override
        public void onActivityResumed(Activity activity) {
            if (activity == parentActivity) {
                if (aspectRatioFrameLayout != null && aspectRatioFrameLayout.getVisibility() == View.VISIBLE) {
                    // Resumes playback only while the preview layer is on screen, so a user in the
                    // confirm step returns to a playing clip.
                    videoPlayer.play();
                }
                openCamera();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (activity == parentActivity) {
                // Stops an active recording before the camera is closed, so the recording
                // callbacks fire while the session still exists.
                if (isRecoding) {
                    stopRecoding();
                }
                if (aspectRatioFrameLayout != null && aspectRatioFrameLayout.getVisibility() == View.VISIBLE) {
                    videoPlayer.pause();
                }
                if (cameraOpened) {
                    closeCamera();
                }
            }
        }
    };

    /**
     * The panel is usable at once; the camera preview appears only after checkCamera or
     * onCameraInited reaches showCamera.
     */
    public VideoRecorderPanel(Activity activity, int maxVideoSeconds, VideoRecodeFinishedListener listener, RequestPermissionCallback requestPermissionCallback, StartRecordInterceptor predicate) {
        super(activity);
        this.predicate = predicate;
        this.requestPermissionCallback = requestPermissionCallback;
        parentActivity = activity;
        this.maxVideoSeconds = maxVideoSeconds;
        this.listener = listener;

        // Registering before checkCamera means a controller that finishes initializing later still
        // reaches onCameraInited.
        CameraController.getInstance().addCameraInitListener(this);
        checkCamera(true);
        // With a permission callback, checkCamera(true) leaves the flag false, so this direct init
        // runs only when no callback was given and checkCamera already found the camera ready.
        if (deviceHasGoodCamera) {
            CameraController.getInstance().initCamera();
        }
        addControlButton();
        // Must be balanced by destroy(), the only place the callback is unregistered.
        Starter.getApplication().registerActivityLifecycleCallbacks(applicationCallback);
    }

    private void addControlButton() {
        addShutterButton();
        addSwitchCameraButton();
        addFlashModeButton();
        addRecodeTime();
        addCancelButton();
        addChooseFromAlbumButton();
        addTipsText();
    }

    private void addTipsText() {
        tipsText = (TextView) LayoutInflater.from(parentActivity).inflate(R.layout.video_tips_text, null);
        // The limit is shown in whole minutes by integer division, e.g. 90 seconds shows 1.
        tipsText.setText(String.format(tipsText.getContext().getString(R.string.video_record_max_tip), maxVideoSeconds / 60));
        addView(tipsText, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Hides the tip after four seconds; the same runnable is cancelled in doRecode and
        // onDetachedFromWindow.
        tipsText.postDelayed(runnable, 4 * 1000);
    }

    private void addChooseFromAlbumButton() {
        chooseFromAlbumButton = (Button) LayoutInflater.from(parentActivity).inflate(R.layout.video_choose_video_from_ablum_button, null);
        addView(chooseFromAlbumButton, LayoutHelper.createFrame(60, 60, Gravity.RIGHT | Gravity.BOTTOM));
    }

    /**
     * Sets isDestroyed first, so a thumbnail that arrives after this call makes previewVideo
     * return early.
     */
    public void destroy() {
        isDestroyed = true;
        CameraController.getInstance().removeCameraInitListener(this);
        parentActivity = null;
        if (videoPlayer != null) videoPlayer.pause();
        if (cameraOpened) {
            closeCamera();
        }
        if (isRecoding) {
            stopRecoding();
        }
        Starter.getApplication().unregisterActivityLifecycleCallbacks(applicationCallback);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int centerX = getMeasuredWidth() / 2;
        // Halving and doubling rounds an odd height down to even, e.g. 1921 becomes 1920.
        int topBottom = (getMeasuredHeight() / 2) * 2;
        int bottom2 = topBottom - AndroidUtilities.dp(20);

        // The local value shadows the field; the top row of controls starts just below the status
        // bar.
        int statusBarHeight = getStatusBarHeight(getContext());
        int top2 = AndroidUtilities.dp(12);

        shutterButton.layout(centerX - shutterButton.getMeasuredWidth() / 2, bottom2 - shutterButton.getMeasuredHeight(), centerX + shutterButton.getMeasuredWidth() / 2, bottom2);
        // Places the tip above the shutter, separated from it by a 12dp gap.
        tipsText.layout(centerX - tipsText.getMeasuredWidth() / 2, bottom2 - tipsText.getMeasuredHeight() - shutterButton.getMeasuredHeight() - top2, centerX + tipsText.getMeasuredWidth() / 2, bottom2 - shutterButton.getMeasuredHeight() - top2);

        mTimeLayout.layout(centerX - mTimeLayout.getMeasuredWidth() / 2, statusBarHeight, centerX + mTimeLayout.getMeasuredWidth() / 2, statusBarHeight + mTimeLayout.getMeasuredHeight());
        switchCameraButton.layout(centerX * 2 - switchCameraButton.getMeasuredWidth() - top2, statusBarHeight, centerX * 2 - top2, statusBarHeight + switchCameraButton.getMeasuredHeight());
        for (int a = 0; a < 2; a++) {
            // Both flash icons share one position because only one is visible at a time.
            flashModeButton[a].layout(top2, statusBarHeight, top2 + flashModeButton[a].getMeasuredWidth(), statusBarHeight + flashModeButton[a].getMeasuredHeight());
        }
        int leftRightWidth = centerX / 2;
        // Centres the cancel button vertically on the shutter: with a 252px shutter and a 144px
        // button, top3 is bottom2 minus 198, so both centres sit at bottom2 minus 126.
        int top3 = bottom2 - cancelButton.getMeasuredHeight() - (shutterButton.getMeasuredHeight() - cancelButton.getMeasuredHeight()) / 2;
        // Centred on the quarter-width line, then shifted left by a quarter of the shutter width.
        cancelButton.layout(leftRightWidth - cancelButton.getMeasuredWidth() / 2 - shutterButton.getMeasuredWidth() / 4, top3,  leftRightWidth + cancelButton.getMeasuredWidth() / 2 - shutterButton.getMeasuredWidth() / 4, top3 + cancelButton.getMeasuredHeight());

        int leftRightWidth2 = leftRightWidth + centerX;
        // Mirrors the cancel button around the three-quarter-width line, nudged 10 pixels to the
        // right.
        int left2 = leftRightWidth2 - (chooseFromAlbumButton.getMeasuredWidth() / 2) + 10;
        chooseFromAlbumButton.layout(left2, top3, left2 + chooseFromAlbumButton.getMeasuredWidth(), top3 + chooseFromAlbumButton.getMeasuredHeight());
    }

    private void addShutterButton() {
        shutterButton = new NewShutterButton(parentActivity);
        shutterButton.setId(Utilities.generateViewId());
        addView(shutterButton, LayoutHelper.createFrame(BUTTON_SIZE + 34, BUTTON_SIZE + 34, Gravity.CENTER));
        // Toggles: a tap while idle tries to start, a tap while recording stops.
        shutterButton.setOnClickListener(v -> {
            EventDispatcher.onViewClick(v);
            if (!isRecoding) {
                // Recording starts only when an interceptor was supplied and its check() returns
                // true; a null interceptor makes the tap do nothing.
                if (predicate != null && predicate.check()) {
                    // startRecoding returns false while audio permission is pending; if permission
                    // is granted, doRecode later sets isRecoding itself.
                    isRecoding = startRecoding();
                }
            } else {
                stopRecoding();
            }
        });
    }

    private void addCancelButton() {
        cancelButton = new Button(parentActivity);
        cancelButton.setText("取消");
        cancelButton.setTextColor(0xffffffff);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        cancelButton.setBackgroundColor(0);
        cancelButton.setGravity(Gravity.CENTER_HORIZONTAL);
        cancelButton.setOnClickListener(view -> {
            EventDispatcher.onViewClick(view);
            if (listener != null) {
                // The panel does not hide itself; the listener decides what cancelling does.
                listener.onCancelRecode(this);
            }
        });

        addView(cancelButton, LayoutHelper.createFrame(60, 48, Gravity.BOTTOM | Gravity.LEFT));
    }

    public void stopRecoding() {
        isRecoding = false;
        if (cameraView != null && cameraView.getCameraSession() != null) {
            // Only a shutter in its start state tears down the timer and stops the controller's
            // recording.
            if (shutterButton.isStart()) {
                resetRecordState();
                CameraController.getInstance().stopVideoRecording(cameraView.getCameraSession(), false);
                this.shutterButton.setDefaultState();
            }

            if (shutterButton != null) {
                // The shutter stays hidden while the preview is prepared; resetRecordUi shows it
                // again when the file is missing or too short.
                shutterButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called from the controller's recording-finished callback with the recorded file and its
     * thumbnail.
     */
    private void previewVideo(File file, Bitmap bitmap) {
        if (isDestroyed) {
            return;
        }
        if (file == null) {
            resetRecordUi();
            return;
        }
        if (!file.exists()) {
            resetRecordUi();
            return;
        }
        // Uses the tick count, so a recording stopped before the first tick counts as 0 and is
        // discarded with a toast about the one-second minimum.
        if (videoRecordTime < 1) {
            chooseFromAlbumButton.setVisibility(VISIBLE);
            resetRecordUi();
            Toast.makeText(Starter.getContext(), "视频长度不能小于1秒", Toast.LENGTH_LONG).show();
            return;
        }

        thumbnail = bitmap;
        // The preview layer and its TextureView are built once and reused until releasePlayer
        // drops them.
        if (videoTextureView == null) {
            aspectRatioFrameLayout = new AspectRatioFrameLayout(parentActivity);
            aspectRatioFrameLayout.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
            addView(aspectRatioFrameLayout, LayoutHelper.createFrame(-1, -1, Gravity.CENTER));

            videoTextureView = new TextureView(parentActivity);
            aspectRatioFrameLayout.addView(videoTextureView, LayoutHelper.createFrame(-1, -1, Gravity.CENTER));

        }
        if (videoPlayer == null) {
            videoPlayer = new VideoPlayer();
            videoPlayer.setTextureView(videoTextureView);
            videoPlayer.setDelegate(new VideoPlayer.VideoPlayerDelegate() {
                @Override
                public void onStateChanged(boolean playWhenReady, int playbackState) {
                    if (videoPlayer == null) {
                        return;
                    }

                    // Keeps the screen on while playback is active and clears the flag when it
                    // ends or goes idle.
                    if (playbackState == ExoPlayer.STATE_ENDED || playbackState == ExoPlayer.STATE_IDLE) {
                        try {
                            parentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        } catch (Exception e) {
                            FileLog.e(e);
                        }
                    } else {
                        try {
                            parentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        } catch (Exception e) {
                            FileLog.e(e);
                        }
                    }
                    if (playbackState == ExoPlayer.STATE_READY && aspectRatioFrameLayout.getVisibility() != View.VISIBLE) {
                        aspectRatioFrameLayout.setVisibility(View.VISIBLE);
                    }
                    // The recode and confirm buttons appear only once playback has really started,
                    // not when the file is queued.
                    if (videoPlayer.isPlaying() && playbackState != ExoPlayer.STATE_ENDED) {
                        if (!isPlaying) {
                            isPlaying = true;
                            ensureRecodeButton().setVisibility(VISIBLE);
                            ensureConfirmButton().setVisibility(VISIBLE);
                        }
                    } else if (isPlaying) {
                        isPlaying = false;
                    }
                }

                @Override
                public void onError(Exception e) {
                    FileLog.e(e);
                }

                @Override
                public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    if (aspectRatioFrameLayout != null) {
                        // e.g. 1280x720 with pixel ratio 1.0 gives about 1.78; a zero height falls
                        // back to 1.0.
                        aspectRatioFrameLayout.setAspectRatio(height == 0 ? 1.0f : width * pixelWidthHeightRatio / height);
                    }
                }

                @Override
                public void onRenderedFirstFrame() {
                    if (!textureUploaded) {
                        textureUploaded = true;
                        invalidate();
                    }
                }

                @Override
                public boolean onSurfaceDestroyed(SurfaceTexture surfaceTexture) {
                    return false;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                }
            });
        }
        // Hides the album and cancel buttons so only re-record and confirm remain during the
        // preview.
        chooseFromAlbumButton.setVisibility(INVISIBLE);
        cancelButton.setVisibility(INVISIBLE);
        aspectRatioFrameLayout.setVisibility(VISIBLE);
        videoPlayer.preparePlayer(Uri.fromFile(file), "other", true);
        videoPlayer.setPlayWhenReady(true);
    }

    private void resetRecordUi() {
        if (shutterButton != null) {
            // Raises the shutter above views added later, such as the preview layer.
            shutterButton.bringToFront();
            shutterButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Drops the player and both preview views, so the next previewVideo builds them again from
     * scratch.
     */
    public void releasePlayer() {
        if (videoPlayer != null) {
            videoPlayer.releasePlayer();
            videoPlayer = null;
        }
        try {
            if (parentActivity != null) {
                parentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
        if (aspectRatioFrameLayout != null) {
            removeView(aspectRatioFrameLayout);
            aspectRatioFrameLayout = null;
        }
        if (videoTextureView != null) {
            videoTextureView = null;
        }
        isPlaying = false;
    }

    /**
     * Handles the re-record tap: returns to camera mode with the controls and the timed tip
     * restored.
     */
    private void stopVideoPreview() {
        if (videoPlayer == null) return;
        // Clearing the file makes the next doRecode generate a new path instead of overwriting the
        // one just shown.
        cameraFile = null;
        videoPlayer.pause();
        chooseFromAlbumButton.setVisibility(View.VISIBLE);
        aspectRatioFrameLayout.setVisibility(INVISIBLE);
        ensureRecodeButton().setVisibility(INVISIBLE);
        ensureConfirmButton().setVisibility(INVISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        tipsText.setVisibility(View.VISIBLE);
        tipsText.bringToFront();
        tipsText.postDelayed(runnable, 4 * 1000);
        if (lineProgressView != null) {
            lineProgressView.setVisibility(INVISIBLE);
        }
        resetRecordUi();
    }

    /**
     * Creates the re-record button on first use and returns the same instance afterwards; it
     * starts invisible.
     */
    private Button ensureRecodeButton() {
        if (recodeButton == null) {
            recodeButton = new Button(parentActivity);
            recodeButton.setText("重录");
            recodeButton.setTextColor(0xff000000);
            recodeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                recodeButton.setElevation(0.0f);
            }
            addView(recodeButton, LayoutHelper.createFrame(50, 50, Gravity.BOTTOM, 50, 0, 0, 25));

            recodeButton.setVisibility(View.INVISIBLE);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            // A corner radius at least half the 50-unit size rounds the background fully.
            drawable.setCornerRadius(AndroidUtilities.dp(50));
            drawable.setColor(Color.GRAY);
            recodeButton.setBackground(drawable);
            recodeButton.setOnClickListener(v -> {
                EventDispatcher.onViewClick(v);
                stopVideoPreview();
            });
        }
        return recodeButton;
    }

    /**
     * Creates the confirm button on first use and returns the same instance afterwards; it starts
     * invisible.
     */
    private Button ensureConfirmButton() {
        if (confirmButton == null) {
            confirmButton = new Button(parentActivity);
            confirmButton.setText("确认");
            confirmButton.setTextColor(0xff000000);
            confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                confirmButton.setElevation(0.0f);
            }
            addView(confirmButton, LayoutHelper.createFrame(50, 50, Gravity.BOTTOM | Gravity.RIGHT, 0, 0, 50, 25));

            confirmButton.setVisibility(View.INVISIBLE);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(AndroidUtilities.dp(50));
            drawable.setColor(Color.YELLOW);
            confirmButton.setBackground(drawable);
            confirmButton.setOnClickListener(v -> {
                EventDispatcher.onViewClick(v);
                confirm();
            });
        }
        return confirmButton;
    }

    /**
     * Reports the current file, thumbnail and tick count; the panel stays as it is after
     * confirming.
     */
    private void confirm() {
        if (listener != null) {
            listener.onRecodeVideo(this, cameraFile, thumbnail, videoRecordTime);
        }
    }

    /**
     * Returns true only when recording began right away; the camera-missing and permission paths
     * return false.
     */
    private boolean startRecoding() {
        if (cameraView == null) {
            // With no preview yet, the tap is spent asking for camera access again instead of
            // recording.
            checkCamera(true);
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && parentActivity != null && parentActivity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (requestPermissionCallback != null) {
                // Recording starts from the callback only on a granted result; a denial leaves the
                // panel idle.
                requestPermissionCallback.requestPermission(result -> {
                    if (result) {
                        doRecode();
                    }
                });
            }
            return false;
        }
        doRecode();
        return true;
    }

    public void setCameraFile(File cameraFile) {
        this.cameraFile = cameraFile;
    }

    /**
     * Switches the controls to recording mode, defines the per-second tick and starts the
     * controller's recording into cameraFile.
     */
    private void doRecode() {
        if (cameraFile == null) {
            cameraFile = AndroidUtilities.generateVideoPath();
        }
        for (int a = 0; a < 2; a++) {
            // Uses alpha rather than visibility, so the flash and switch icons keep their layout
            // while hidden.
            flashModeButton[a].setAlpha(0f);
        }
        switchCameraButton.setAlpha(0f);
        cancelButton.setVisibility(View.INVISIBLE);
        chooseFromAlbumButton.setVisibility(View.INVISIBLE);
        mTimeLayout.setAlpha(1.0f);
        recordTime.setText(String.format("%02d:%02d", 0, 0));
        mTimeLayout.bringToFront();
        videoRecordTime = 0;
        if (lineProgressView != null) {
            lineProgressView.setVisibility(VISIBLE);
            lineProgressView.to(0);
        }
        CameraSession currentSession = cameraView.getCameraSession();
        videoRecordRunnable = () -> {
            // resetRecordState nulls this field, so a tick that is already queued after a stop
            // ends here.
            if (videoRecordRunnable == null) {
                return;
            }
            // Increments before checking and drawing, so the first tick reports 1 second.
            videoRecordTime += 1;
            checkRecodeVideoContent();
            if (lineProgressView != null) {
                lineProgressView.to(videoRecordTime);
            }
            // When maxVideoSeconds is 0 or less there is no limit, so the countdown tip stays
            // hidden throughout the recording.
            if (maxVideoSeconds > 0 && (maxVideoSeconds - videoRecordTime) <= MAX_TIP_SECONDS) {
                // e.g. with a 60-second limit the tip first appears at tick 40, reading 20 seconds
                // left.
                tipsText.setVisibility(View.VISIBLE);
                int remainTime = maxVideoSeconds - videoRecordTime;
                tipsText.setText(remainTime + "秒后将停止录制");
            } else {
                tipsText.setVisibility(View.GONE);
            }
            // The stop happens on the tick that reaches the limit, so a 60-second limit ends at
            // exactly 60 counted seconds.
            if (maxVideoSeconds > 0 && videoRecordTime == maxVideoSeconds) {
                stopRecoding();
                tipsText.setVisibility(View.GONE);
            } else {
                // Minutes and seconds, e.g. 75 ticks show 01:15.
                recordTime.setText(String.format("%02d:%02d", videoRecordTime / 60, videoRecordTime % 60));
                AndroidUtilities.runOnUIThread(videoRecordRunnable, 1000);
            }
        };
        isRecoding = true;
        // The first callback receives the thumbnail bitmap and moves to the preview; the second
        // schedules the first tick one second later.
        CameraController.getInstance().recordVideo(currentSession, cameraFile, file -> {
            previewVideo(cameraFile, file);
        }, () -> {
            AndroidUtilities.runOnUIThread(videoRecordRunnable, 1000);
        }, new Size(getMeasuredWidth(), getMeasuredHeight()));
        // Puts the shutter in its start state, which stopRecoding checks before stopping the
        // controller.
        shutterButton.setStartState();
        tipsText.setVisibility(GONE);
        // Cancels the pending four-second hide so it cannot interfere with the countdown tip.
        tipsText.removeCallbacks(runnable);
    }

    // Reports an error when the recorded file is still empty after more than a second.
    private void checkRecodeVideoContent() {
        // Runs from the tick after the increment, so the first check is at 2 seconds and repeats
        // on every later tick while the file stays at 1 byte or less.
        if (videoRecordTime > 1) {
            if (cameraFile != null && cameraFile.exists()) {
                if (cameraFile.length() <= 1) {
                    if (listener != null) {
                        listener.onRecodeError(this);
                    }
                }
            }
        }
    }

    /**
     * The per-second tick of the current recording; null when no recording is running.
     */
    private Runnable videoRecordRunnable;

    /**
     * Adds the progress line once, only for a positive limit; its total equals maxVideoSeconds, so
     * each tick's to(videoRecordTime) advances one step.
     */
    private void addVideoProgressBarIfNeed() {
        if (maxVideoSeconds > 0 && null == lineProgressView) {
            lineProgressView = new VideoRecodeLineProgress(parentActivity);
            lineProgressView.setTotal(maxVideoSeconds);

            addView(lineProgressView, new LayoutParams(getMeasuredWidth(), AndroidUtilities.dp(6), Gravity.BOTTOM));
        }
    }

    private void addRecodeTime() {
        mTimeLayout = (LinearLayout) LayoutInflater.from(parentActivity).inflate(R.layout.video_video_time, null);
        // Alpha 0 keeps the timer in layout while hidden; doRecode raises it to 1 and
        // resetRecordState lowers it again.
        mTimeLayout.setAlpha(0.0f);
        recordTime = mTimeLayout.findViewById(R.id.time_tx);
        addView(mTimeLayout, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
    }

    /**
     * Undoes doRecode's control changes and cancels the tick.
     */
    private void resetRecordState() {
        for (int a = 0; a < 2; a++) {
            flashModeButton[a].setAlpha(1f);
        }
        switchCameraButton.setAlpha(1f);
        cancelButton.setVisibility(View.VISIBLE);
        chooseFromAlbumButton.setVisibility(View.VISIBLE);
        mTimeLayout.setAlpha(0.0f);
        AndroidUtilities.cancelRunOnUIThread(videoRecordRunnable);
        videoRecordRunnable = null;
    }

    private void addSwitchCameraButton() {
        switchCameraButton = new ImageView(parentActivity);
        switchCameraButton.setScaleType(ImageView.ScaleType.CENTER);
        addView(switchCameraButton, LayoutHelper.createFrame(48, 48, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        // Switching only runs once the camera view reports it is initialized.
        switchCameraButton.setOnClickListener(v -> {
            EventDispatcher.onViewClick(v);
            if (cameraView != null && cameraView.isInitied()) {
                cameraView.switchCamera();
                // Squeezes the icon to zero width, swaps it at the midpoint and expands it again
                // for a 200ms flip.
                ObjectAnimator animator = ObjectAnimator.ofFloat(switchCameraButton, "scaleX", 0).setDuration(100);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        switchCameraButton.setImageResource(cameraView.isFrontface() ? R.drawable.camera_revert1 : R.drawable.camera_revert2);
                        ObjectAnimator.ofFloat(switchCameraButton, "scaleX", 1).setDuration(100).start();
                    }
                });
                animator.start();
            }
        });
    }

    private void addFlashModeButton() {
        for (int a = 0; a < 2; a++) {
            final int num = a;
            flashModeButton[a] = new ImageView(parentActivity);
            flashModeButton[a].setScaleType(ImageView.ScaleType.CENTER);
            flashModeButton[num].setVisibility(View.INVISIBLE);
            addView(flashModeButton[a], LayoutHelper.createFrame(48, 48, Gravity.LEFT | Gravity.TOP));
            flashModeButton[a].setOnClickListener(currentImage -> {
                EventDispatcher.onViewClick(currentImage);
                // Ignores taps while a swap animation runs, so the two icons cannot both start
                // moving.
                if (flashAnimationInProgress) {
                    return;
                }
                if (cameraView == null || !cameraView.isInitied() || !cameraOpened) {
                    return;
                }

                String current = cameraView.getCameraSession().getCurrentFlashMode();

                String newMode = cameraView.getCameraSession().getNextFlashMode();
                // Equal current and next modes mean the camera offers no other mode, so nothing
                // changes.
                if (current.equals(newMode)) {
                    return;
                }
                cameraView.getCameraSession().setCurrentFlashMode(newMode);

                flashAnimationInProgress = true;
                // e.g. tapping icon 0 brings in icon 1, whose own listener then brings icon 0 back
                // on the next change.
                ImageView nextImage = flashModeButton[num == 0 ? 1 : 0];
                nextImage.setVisibility(View.VISIBLE);
                setCameraFlashModeIcon(nextImage, newMode);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(
                        ObjectAnimator.ofFloat(currentImage, "translationY", 0, AndroidUtilities.dp(48)),
                        ObjectAnimator.ofFloat(nextImage, "translationY", -AndroidUtilities.dp(48), 0),
                        ObjectAnimator.ofFloat(currentImage, "alpha", 1.0f, 0.0f),
                        ObjectAnimator.ofFloat(nextImage, "alpha", 0.0f, 1.0f));
                animatorSet.setDuration(200);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        flashAnimationInProgress = false;
                        // Hiding the outgoing icon at the end leaves only the new one clickable.
                        currentImage.setVisibility(View.INVISIBLE);
                    }
                });
                animatorSet.start();
            });
        }
    }

    /**
     * Only the off, on and auto modes set an icon; any other mode leaves the current image
     * unchanged.
     */
    private void setCameraFlashModeIcon(ImageView imageView, String newMode) {
        switch (newMode) {
            case Camera.Parameters.FLASH_MODE_OFF:
                imageView.setImageResource(R.drawable.flash_off);
                break;
            case Camera.Parameters.FLASH_MODE_ON:
                imageView.setImageResource(R.drawable.flash_on);
                break;
            case Camera.Parameters.FLASH_MODE_AUTO:
                imageView.setImageResource(R.drawable.flash_auto);
                break;
        }
    }

    /**
     * Only shows the panel and marks the camera opened; it does nothing before showCamera has
     * created the camera view.
     */
    private void openCamera() {
        if (cameraView == null) {
            return;
        }
        setAlpha(1f);
        setVisibility(VISIBLE);
        cameraOpened = true;
    }

    /**
     * With request true and a callback present, the check waits for the host's permission flow and
     * then runs again with request false, whatever the result.
     */
    public void checkCamera(boolean request) {
        if (request && requestPermissionCallback != null) {
            deviceHasGoodCamera = false;
            AndroidUtilities.runOnUIThread(() -> {
                requestPermissionCallback.requestPermission(result -> {
                    checkCamera(false);
                });
            });
        } else {
            // Reads the controller's state right after asking it to init; if it is not ready yet,
            // onCameraInited repeats the check later.
            CameraController.getInstance().initCamera();
            deviceHasGoodCamera = CameraController.getInstance().isCameraInitied();
        }
        if (deviceHasGoodCamera) {
            if (!cameraOpened) {
                showCamera();
            }
        }
    }

    /**
     * Only hides the panel and clears the opened flag; it does nothing before the camera view
     * exists.
     */
    public void closeCamera() {
        if (cameraView == null) {
            return;
        }
        setAlpha(0f);
        setVisibility(GONE);
        cameraOpened = false;
        if (Build.VERSION.SDK_INT >= 21) {
            cameraView.setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * Creates the camera view once; later calls are no-ops.
     */
    public void showCamera() {
        if (!mediaEnabled) {
            return;
        }

        if (null == cameraView) {
            cameraView = new CameraView(parentActivity, false);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            cameraView.setLayoutParams(layoutParams);

            // Added after the controls, so the preview starts above them; the bringToFront calls
            // below restore the controls' order.
            addView(cameraView);


            cameraView.setDelegate(new CameraView.CameraViewDelegate() {
                @Override
                public void onCameraCreated(Camera camera) {
                }

                @Override
                public void onCameraInit() {
                    openCamera();

                    // If current and next flash modes match, the camera has only one mode, so both
                    // flash icons stay hidden.
                    if (cameraView.getCameraSession().getCurrentFlashMode().equals(cameraView.getCameraSession().getNextFlashMode())) {
                        for (int a = 0; a < 2; a++) {
                            flashModeButton[a].setVisibility(View.INVISIBLE);
                            flashModeButton[a].setAlpha(0f);
                            flashModeButton[a].setTranslationY(0);
                        }
                    } else {
                        setCameraFlashModeIcon(flashModeButton[0], cameraView.getCameraSession().getCurrentFlashMode());
                        for (int a = 0; a < 2; a++) {
                            flashModeButton[a].setVisibility(a == 0 ? View.VISIBLE : View.INVISIBLE);
                            // Only icon 0 shows the current mode; icon 1 waits invisible for the
                            // first swap.
                            flashModeButton[a].setAlpha(a == 0 && cameraOpened ? 1f : 0f);
                            flashModeButton[a].setTranslationY(0);
                        }
                    }
                    switchCameraButton.setImageResource(cameraView.isFrontface() ? R.drawable.camera_revert1 : R.drawable.camera_revert2);
                    // The switch button is shown only when a front camera exists.
                    switchCameraButton.setVisibility(cameraView.hasFrontFaceCamera() ? View.VISIBLE : View.INVISIBLE);
                }
            });
            resetRecordUi();
            if (switchCameraButton != null) switchCameraButton.bringToFront();
            for (ImageView imageView : flashModeButton) if (imageView != null) imageView.bringToFront();
            if (chooseFromAlbumButton != null) chooseFromAlbumButton.bringToFront();
            if (cancelButton != null) cancelButton.bringToFront();
            if (tipsText != null) tipsText.bringToFront();
        }

    }

    /**
     * Controller readiness reaches the panel here and reruns the check without a permission
     * request.
     */
    @Override
    public void onCameraInited() {
        checkCamera(false);
    }

    /**
     * Host callbacks: cancel comes from the cancel button, the recorded result from confirm, and
     * the error from the empty-file check during recording.
     */
    public interface VideoRecodeFinishedListener {
        void onCancelRecode(VideoRecorderPanel recoder);

        void onRecodeVideo(VideoRecorderPanel recoder, File file, Bitmap thumbnail, int videoRecodeTime);

        void onRecodeError(VideoRecorderPanel videoRecodeView);
    }

    /**
     * Looks up the system status_bar_height dimension; if the resource is missing the result is 0
     * and the controls sit at the very top.
     */
    private int getStatusBarHeight(Context context) {
        if (statusBarHeight == 0) {
            Resources res = context.getResources();
            int resourceId = res.getIdentifier(
                    "status_bar_height",
                    "dimen",
                    "android");
            if (resourceId > 0) {
                statusBarHeight = res.getDimensionPixelSize(resourceId);
            }
        }
        return statusBarHeight;
    }

    /**
     * No click listener is set on this button in this class; this getter exposes it to the host.
     */
    public Button getChooseFromAlbumButton() {
        return chooseFromAlbumButton;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending tip-hide so it does not run after the view leaves the window.
        tipsText.removeCallbacks(runnable);
    }

    /**
     * A hidden button can reappear, since recording reset, re-record and the too-short case set it
     * to VISIBLE again.
     */
    public void setChooseFromAlbumButtonVisiblity(boolean visiblity) {
        chooseFromAlbumButton.setVisibility(visiblity ? VISIBLE : GONE);
    }

    /**
     * Hides the tip; posted four seconds after the tip is shown.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            tipsText.setVisibility(GONE);
        }
    };

    /**
     * The host performs a permission request and reports the outcome; the camera check ignores it,
     * while audio recording needs a true result.
     */
    public interface RequestPermissionCallback {
        void requestPermission(RequestPermissionResult callback);
    }

    public interface RequestPermissionResult {
        void execute(boolean result);
    }

    /**
     * Consulted on each shutter tap while idle; returning false keeps the panel from starting a
     * recording.
     */
    public interface StartRecordInterceptor {
        boolean check();
    }
}
