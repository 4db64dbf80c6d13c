/*
 * Builds a full-screen photo capture panel over a camera preview, with shutter, cancel, flash
 * toggle and camera switch controls, plus an optional overlay image. Construction asks for
 * permission through the callback when one is given, or initializes the shared CameraController
 * right away. The preview is added once the camera is reported ready, either through the
 * permission result or through onCameraInited. Taking a picture writes to cameraFile and reports
 * it through FinishedListener. Application-wide lifecycle callbacks show or hide the panel as the
 * parent activity resumes or pauses, and destroy() must be called to unregister them and the init
 * listener.
 */
package com.ixravel.coremedia.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixravel.commons.ActivityLifecycleCallbacksAdapter;
import com.ixravel.coremedia.R;
import com.ixravel.coremedia.core.AndroidUtilities;
import com.ixravel.coremedia.core.LayoutHelper;
import com.ixravel.coremedia.core.Starter;
import com.ixravel.hunter.library.event.EventDispatcher;

import java.io.File;

/**
 * Registered as a CameraController init listener in the constructor, and removed again only in
 * destroy().
 */
public class CapturePanel extends FrameLayout implements CameraController.CameraInitListener {
    private Activity parentActivity;
    private FinishedListener listener;
    private ImageLoadListener imageLoadListener;
    private File cameraFile;
    private CameraView cameraView;
    private ImageView[] flashModeButton = new ImageView[2];
    private ImageView switchCameraButton;
    private ImageView mask;
    private Button shutterButton;
    private Button cancelButton;

    /**
     * True only once CameraController reports the camera initialized; it gates creation of the
     * preview view.
     */
    private boolean deviceHasGoodCamera;
    /**
     * Set for the 200 ms flash swap animation so that taps during it are ignored.
     */
    private boolean flashAnimationInProgress;
    /**
     * Set by openCamera and cleared by closeCamera; flash taps are ignored while it is false.
     */
    private boolean cameraOpened;
    /**
     * Cached status bar height in pixels, where 0 means not yet looked up.
     */
    private int statusBarHeight = 0;

    private VideoRecorderPanel.RequestPermissionCallback requestPermissionCallback;

    private String url;
    private boolean forntface;
    private boolean isAddMask;

    public CapturePanel(Activity context, boolean forntface, boolean isAddMask, String url, FinishedListener listener,
            VideoRecorderPanel.RequestPermissionCallback requestPermissionCallback) {
        super(context);
        this.requestPermissionCallback = requestPermissionCallback;
        parentActivity = context;
        this.forntface = forntface;
        this.isAddMask = isAddMask;
        this.listener = listener;
        this.url = url;
        // Default output path, which setCameraFile can replace before the shutter is pressed.
        cameraFile = AndroidUtilities.generatePicturePath();
        CameraController.getInstance().addCameraInitListener(this);
        // With a permission callback this only posts the request and leaves deviceHasGoodCamera
        // false, so the init below is skipped; without one it has already run initCamera and read
        // the result.
        checkCamera(true);
        if (deviceHasGoodCamera) {
            CameraController.getInstance().initCamera();
        }
        addControlButton();
        Starter.getApplication().registerActivityLifecycleCallbacks(applicationCallback);
    }

    /**
     * With request true and a callback present, asks for permission on the UI thread and re-enters
     * with request false once a result arrives, whatever that result is. With request false,
     * initializes the camera and records whether it came up. The preview is added only if the
     * camera is ready and not yet opened.
     */
    public void checkCamera(boolean request) {
        if (request && requestPermissionCallback != null) {
            deviceHasGoodCamera = false;
            AndroidUtilities.runOnUIThread(() -> requestPermissionCallback.requestPermission(result -> {
                checkCamera(false);
            }));
        } else {
            CameraController.getInstance().initCamera();
            deviceHasGoodCamera = CameraController.getInstance().isCameraInitied();
        }
        if (deviceHasGoodCamera && !cameraOpened) {
            showCamera();
        }
    }

    private void addControlButton() {
        addShutterButton();
        addSwitchCameraButton();
        addFlashModeButton();
        addCancelButton();
        if (isAddMask) {
            addMask();
        }
    }

    /**
     * The mask is sized from the panel's width and height, so it is created on the first global
     * layout, when those are known.
     */
    private void addMask() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so that only one mask is ever added, even though layout repeats.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mask = new ImageView(parentActivity);
                // With no url the bundled drawable is used; otherwise the image is loaded only if
                // an ImageLoadListener was set before this layout pass, and the mask stays blank
                // if not.
                if (TextUtils.isEmpty(url)) {
                    mask.setBackground(getResources().getDrawable(R.drawable.mask));
                } else {
                    if (imageLoadListener != null) {
                        imageLoadListener.loadImage(url, mask);
                    }
                }
                // Square at three quarters of the width, placed one fifth of the height from the
                // top; for example, 1080 by 1920 px gives an 810 px square starting 384 px down.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getWidth() / 4 * 3, getWidth() / 4 * 3,
                        Gravity.CENTER_HORIZONTAL);
                layoutParams.setMargins(0, getHeight() / 5, 0, 0);
                addView(mask, layoutParams);
                mask.bringToFront();
            }
        });
    }

    /**
     * Adds the preview at most once. The controls are brought back in front afterwards because the
     * preview view is added after them.
     */
    public void showCamera() {
        if (cameraView != null) {
            return;
        }
        cameraView = new CameraView(parentActivity, forntface);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        cameraView.setLayoutParams(layoutParams);
        addView(cameraView);
        cameraView.setDelegate(new CameraView.CameraViewDelegate() {
            @Override
            public void onCameraCreated(Camera camera) {

            }

            @Override
            public void onCameraInit() {
                // Marks the panel open before flash state is read, so the first flash button
                // starts fully opaque.
                openCamera();
                // When the current and next flash modes are equal, there is no other mode to
                // toggle to, and both flash buttons stay hidden.
                boolean flashAvailable = cameraView.getCameraSession().getCurrentFlashMode()
                        .equals(cameraView.getCameraSession().getNextFlashMode());
                if (flashAvailable) {
                    for (int a = 0; a < 2; a++) {
                        flashModeButton[a].setVisibility(View.INVISIBLE);
                        flashModeButton[a].setAlpha(0.0f);
                        flashModeButton[a].setTranslationY(0.0f);
                    }
                } else {
                    setCameraFlashModeIcon(flashModeButton[0], cameraView.getCameraSession().getCurrentFlashMode());
                    for (int a = 0; a < 2; a++) {
                        // Only the first of the pair is shown at first; the second is the incoming
                        // view for the first swap animation.
                        flashModeButton[a].setVisibility(a == 0 ? View.VISIBLE : View.INVISIBLE);
                        flashModeButton[a].setAlpha(a == 0 && cameraOpened ? 1.0f : 0.0f);
                        flashModeButton[a].setTranslationY(0.0f);
                    }
                }
                switchCameraButton.setImageResource(
                        cameraView.isFrontface() ? R.drawable.camera_revert1 : R.drawable.camera_revert2);
                // Switching is offered only when a front camera exists.
                switchCameraButton.setVisibility(cameraView.hasFrontFaceCamera() ? View.VISIBLE : View.INVISIBLE);
            }
        });

        if (switchCameraButton != null) {
            switchCameraButton.bringToFront();
        }
        for (int a = 0; a < 2; a++) {
            if (flashModeButton[a] != null) {
                flashModeButton[a].bringToFront();
            }
        }
        if (cancelButton != null) {
            cancelButton.bringToFront();
        }
        if (shutterButton != null) {
            shutterButton.bringToFront();
        }
        if (mask != null) {
            mask.bringToFront();
        }
    }

    /**
     * Positions the controls by hand after the normal frame layout, so the gravity and margins set
     * when they were added are overridden here.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        final int x = getMeasuredWidth() / 2;
        // The bottom edge for the shutter is 20 dp above the panel bottom. Halving and doubling
        // drops one pixel on odd heights: 1921 becomes 1920.
        final int y = getMeasuredHeight() / 2 * 2 - AndroidUtilities.dp(20);

        // The top buttons sit just below the status bar, and at the very top if the height could
        // not be found.
        final int statusy = getStatusBarHeight(getContext());
        shutterButton.layout(x - shutterButton.getMeasuredWidth() / 2, y - shutterButton.getMeasuredHeight(),
                x + shutterButton.getMeasuredWidth() / 2, y);

        int margin = AndroidUtilities.dp(12);
        switchCameraButton.layout(x * 2 - switchCameraButton.getMeasuredWidth() - margin, statusy,
                x * 2 - margin, statusy + switchCameraButton.getMeasuredHeight());

        for (int i = 0; i < 2; i++) {
            flashModeButton[i].layout(margin, statusy, margin + flashModeButton[i].getMeasuredWidth(),
                    statusy + flashModeButton[i].getMeasuredHeight());
        }

        // Vertically centres the cancel button against the taller shutter: a 168 px shutter and a
        // 96 px cancel give a top edge of y - 96 - 36.
        final int cancelY = y - cancelButton.getMeasuredHeight() - (shutterButton.getMeasuredHeight() - cancelButton.getMeasuredHeight()) / 2;
        // Horizontally centred on a quarter of the width, then shifted left by a quarter of the
        // shutter width. With a width of 1080, x / 2 is 270.
        cancelButton.layout(x / 2 - cancelButton.getMeasuredWidth() / 2 - shutterButton.getMeasuredWidth() / 4, cancelY,
                x / 2 + cancelButton.getMeasuredWidth() / 2 - shutterButton.getMeasuredWidth() / 4, cancelY + cancelButton.getMeasuredHeight());
    }

    private void addShutterButton() {
        shutterButton = new Button(parentActivity);
        shutterButton.setBackground(getResources().getDrawable(R.drawable.ic_capture_button));
        FrameLayout.LayoutParams layoutParams = LayoutHelper.createFrame(84, 84, Gravity.BOTTOM | Gravity.CENTER);
        layoutParams.setMargins(0, 0, 0, 20);
        addView(shutterButton, layoutParams);
        shutterButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventDispatcher.onViewClick(v);
                if (cameraView == null) {
                    return;
                }
                // The completion runnable reports the same cameraFile that was passed in, so any
                // change made later through setCameraFile affects only later shots.
                CameraController.getInstance().takePicture(cameraFile, cameraView.getCameraSession(), new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onFinish(CapturePanel.this, cameraFile);
                        }
                    }
                });
            }
        });
    }

    private void addCancelButton() {
        cancelButton = new Button(parentActivity);
        cancelButton.setText("取消");
        cancelButton.setTextColor(Color.WHITE);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        cancelButton.setBackgroundColor(Color.TRANSPARENT);
        cancelButton.setGravity(Gravity.CENTER_HORIZONTAL);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventDispatcher.onViewClick(v);
                // Without a listener the tap does nothing at all, and the panel is not destroyed
                // either.
                if (listener != null) {
                    destroy();
                    listener.onCancel(CapturePanel.this);
                }
            }
        });
        FrameLayout.LayoutParams layoutParams = LayoutHelper.createFrame(60, 48, Gravity.BOTTOM | Gravity.LEFT);
        layoutParams.setMargins(20, 20, 20, 20);
        addView(cancelButton, layoutParams);
    }

    private void addSwitchCameraButton() {
        switchCameraButton = new ImageView(parentActivity);
        switchCameraButton.setScaleType(ImageView.ScaleType.CENTER);
        FrameLayout.LayoutParams layoutParams = LayoutHelper.createFrame(48, 48, Gravity.TOP | Gravity.RIGHT);
        layoutParams.setMargins(20, 20, 20, 20);
        addView(switchCameraButton, layoutParams);
        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventDispatcher.onViewClick(v);
                // Ignored until the preview exists and reports itself initialized.
                if (cameraView == null || !cameraView.isInitied()) {
                    return;
                }
                cameraView.switchCamera();
                // Shrinks the icon horizontally to zero, swaps the drawable for the new facing,
                // then grows it back, over 100 ms each.
                ObjectAnimator animator = ObjectAnimator.ofFloat(switchCameraButton, "scaleX", 0).setDuration(100);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        switchCameraButton.setImageResource(
                                cameraView.isFrontface() ? R.drawable.camera_revert1 : R.drawable.camera_revert2);
                        ObjectAnimator.ofFloat(switchCameraButton, "scaleX", 1).setDuration(100).start();

                    }
                });
                animator.start();
            }
        });
    }

    /**
     * Two stacked image views take turns: the one tapped slides out while the other slides in with
     * the new mode's icon, so each tap swaps which one is visible.
     */
    private void addFlashModeButton() {
        for (int a = 0; a < 2; a++) {
            flashModeButton[a] = new ImageView(parentActivity);
            flashModeButton[a].setScaleType(ImageView.ScaleType.CENTER);
            flashModeButton[a].setVisibility(View.INVISIBLE);
            FrameLayout.LayoutParams layoutParams = LayoutHelper.createFrame(48, 48, Gravity.TOP | Gravity.LEFT);
            layoutParams.setMargins(20, 20, 20, 20);
            addView(flashModeButton[a], layoutParams);
            flashModeButton[a].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    EventDispatcher.onViewClick(v);
                    // Also blocks taps while a previous swap animation is still running, so the
                    // two views never both animate at once.
                    if (flashAnimationInProgress || cameraView == null || !cameraView.isInitied() || !cameraOpened) {
                        return;
                    }
                    String mode = cameraView.getCameraSession().getCurrentFlashMode();
                    String newMode = cameraView.getCameraSession().getNextFlashMode();
                    // A session with only one flash mode reports it as both current and next, so
                    // there is nothing to change.
                    if (mode.equals(newMode)) {
                        return;
                    }
                    cameraView.getCameraSession().setCurrentFlashMode(newMode);
                    flashAnimationInProgress = true;

                    // Whichever of the pair was not tapped becomes the visible one, ready to
                    // receive the next tap.
                    final ImageView nextImageView = flashModeButton[0] == v ? flashModeButton[1] : flashModeButton[0];
                    nextImageView.setVisibility(View.VISIBLE);
                    setCameraFlashModeIcon(nextImageView, newMode);
                    AnimatorSet animatorSet = new AnimatorSet();
                    // The outgoing icon moves 48 dp down and fades out while the incoming one
                    // moves from 48 dp above into place and fades in.
                    animatorSet.playTogether(ObjectAnimator.ofFloat(v, "translationY", 0, AndroidUtilities.dp(48)),
                            ObjectAnimator.ofFloat(nextImageView, "translationY", -AndroidUtilities.dp(48), 0),
                            ObjectAnimator.ofFloat(v, "alpha", 1.0f, 0.0f),
                            ObjectAnimator.ofFloat(nextImageView, "alpha", 0.0f, 1.0f));
                    animatorSet.setDuration(200);
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The outgoing view is hidden at the end so that only one flash button
                            // can receive taps.
                            flashAnimationInProgress = false;
                            v.setVisibility(View.INVISIBLE);
                        }
                    });
                    animatorSet.start();
                }
            });
        }
    }

    /**
     * Modes other than auto, on and off leave the current icon unchanged.
     */
    private void setCameraFlashModeIcon(ImageView imageView, String mode) {
        switch (mode) {
            case Camera.Parameters.FLASH_MODE_AUTO:
                imageView.setImageResource(R.drawable.flash_auto);
                break;
            case Camera.Parameters.FLASH_MODE_ON:
                imageView.setImageResource(R.drawable.flash_on);
                break;
            case Camera.Parameters.FLASH_MODE_OFF:
                imageView.setImageResource(R.drawable.flash_off);
                break;
        }
    }

    /**
     * Shows the whole panel, and does nothing before the preview view exists.
     */
    private void openCamera() {
        if (cameraView == null) {
            return;
        }
        setAlpha(1.0f);
        setVisibility(View.VISIBLE);
        cameraOpened = true;
    }

    /**
     * Hides the whole panel, not just the preview, and marks it closed so that flash taps are
     * ignored.
     */
    public void closeCamera() {
        if (cameraView == null) {
            return;
        }
        setAlpha(0.0f);
        setVisibility(View.GONE);
        cameraOpened = false;
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            cameraView.setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * A null file is ignored, and the previous path is kept.
     */
    public void setCameraFile(File file) {
        if (file == null) {
            return;
        }
        cameraFile = file;
    }

    /**
     * Runs the non-requesting branch of checkCamera, which re-runs initCamera and adds the preview
     * if it is now ready.
     */
    @Override
    public void onCameraInited() {
        checkCamera(false);
    }

    /**
     * Clearing parentActivity makes the lifecycle callbacks stop matching any activity, even
     * before they are unregistered below.
     */
    public void destroy() {
        CameraController.getInstance().removeCameraInitListener(this);
        parentActivity = null;
        if (cameraOpened) {
            closeCamera();
        }
        Starter.getApplication().unregisterActivityLifecycleCallbacks(applicationCallback);
    }

    public void setImageLoadListener(ImageLoadListener imageLoadListener) {
        this.imageLoadListener = imageLoadListener;
    }

    /**
     * Looks up the platform status bar dimension once. If it is missing, the value stays 0 and the
     * lookup is repeated on every call.
     */
    private int getStatusBarHeight(Context context) {
        if (statusBarHeight == 0) {
            Resources res = context.getResources();
            int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = res.getDimensionPixelSize(resourceId);
            }
        }
        return statusBarHeight;
    }

    public interface ImageLoadListener {
        void loadImage(String url, ImageView imageView);
    }

    /**
     * Registered on the whole application, so events from every activity arrive here and are
     * filtered by identity against parentActivity.
     */
    private Application.ActivityLifecycleCallbacks applicationCallback = new ActivityLifecycleCallbacksAdapter() {
        @Override
        public void onActivityResumed(Activity activity) {
            if (activity == parentActivity) {
                openCamera();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (activity == parentActivity) {
                if (cameraOpened) {
                    closeCamera();
                }
            }
        }
    };

    /**
     * onFinish and onCancel are called from this class; onError is never called here.
     */
    public interface FinishedListener {
        void onFinish(CapturePanel panel, File file);

        void onCancel(CapturePanel panel);

        void onError(CapturePanel panel);
    }
}
