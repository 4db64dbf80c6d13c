/*
 * Shows a live camera preview, takes a photo from it or from the album, and sends the image to
 * presenter5 for recognition; when onRecognitionResponse arrives it opens
 * RecognitionResultActivity and closes itself. The preview is built only after the CAMERA
 * permission is granted, from a call posted to the layout's queue. It is stopped in onPause and
 * resumed in onResume through the needsCameraRestart flag. The recognizing flag is shared by
 * capture, album, back and result callbacks: it stops resumeCamera from restarting the preview
 * mid-recognition and decides whether back asks for confirmation. In the guide's sample mode, a
 * captured photo is replaced by a bundled sample bitmap after one second.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.module.facade.service.impl.CommonDialogService;
import com.common.module.skin.SkinManager;
import com.common.module.view.ToastHelper;
import com.common.module.view.dialog.CommonDialog;
import com.ding.statusbarlib.StatusBarUtils;
import com.ixravel.commons.AppConfig;
import com.ixravel.commons.StringUtils;
import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.http.response.OralCalculationRecognitionResponse;
import com.quadanix.permission.PermissionCallback;
import com.quadanix.permission.PermissionsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.MainApplication;
import org.ixnozo.blackboard.android.features.message.oralcalculate.support.CorrectionView;
import org.ixnozo.blackboard.android.features.message.oralcalculate.camera.CameraOverlay;
import org.ixnozo.blackboard.android.features.message.oralcalculate.camera.CameraPreviewManager;
import org.ixnozo.blackboard.android.features.message.oralcalculate.camera.CameraStateListener;
import org.ixnozo.blackboard.android.features.message.oralcalculate.camera.CorrectionScanView;
import org.ixnozo.blackboard.android.features.message.oralcalculate.camera.FocusManager;
import org.ixnozo.blackboard.android.features.message.oralcalculate.camera.FocusView;
import org.ixnozo.blackboard.android.features.message.oralcalculate.data.model;
import org.ixnozo.blackboard.android.features.message.oralcalculate.presenter.OralCalculationRecognizePresenter;
import org.ixnozo.blackboard.android.features.message.oralcalculate.ui.callback.RecognitionListener;
import org.ixnozo.blackboard.android.features.message.oralcalculate.support.ImageUtils;
import org.ixnozo.blackboard.android.mvp.BasePresenter;
import org.ixnozo.blackboard.android.mvp.MvpActivity;
import org.ixnozo.blackboard.android.support.album.AlbumActivity;
import org.ixnozo.blackboard.android.support.album.model.AlbumImage;
import org.ixnozo.blackboard.android.ui.dialog.OralCalculateErrorDialog;
import org.ixnozo.blackboard.android.utils.AppPreferences;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.NetworkUtils;

/**
 * 拍照
 */
public class TakePhotoActivity extends MvpActivity implements View.OnClickListener, CorrectionView.CorrectionListener
        , CameraStateListener, FocusManager.FocusStateListener, RecognitionListener {
    /**
     * Null until the CAMERA permission is granted; each initCameraPreview call replaces it with a
     * new instance.
     */
    private CameraPreviewManager cameraPreview;

    //预览界面布局
    private RelativeLayout takePhotoLayout;
    /**
     * Handed to every new preview in initCameraPreview.
     */
    private FocusView focusView;

    protected Context context;
    protected TextView titleView;
    protected ImageView titleBack;
    protected RelativeLayout titleLayout;
    /**
     * 上次点击时间,用于防抖
     */
    private long lastClickTime = 0;
    /**
     * Scan animation shown over the still image while recognition runs; setLoading hides it.
     */
    private CorrectionScanView scanView;
    /**
     * Drives the guide, loading, light and popup UI; its isPhotoTaken state switches capture and
     * back handling into sample mode.
     */
    private CorrectionView guideHelper;
    /**
     * Set in onPause once a running preview has been stopped, so onResume knows to resume it;
     * cleared only after a successful resume.
     */
    private boolean needsCameraRestart = false;

    /**
     * 是否在识别中
     */
    private boolean recognizing = false;

    /**
     * Receives every recognizeBitmap and recognizeImagePath call made by this activity.
     */
    protected OralCalculationRecognizePresenter presenter5;
    /**
     * Reset with setState(-1, 0) whenever a still image replaces the preview; getOrientation reads
     * its state back.
     */
    private CameraOverlay cameraOverlay;
    /**
     * Path of the first album image, set in onActivityResult and read in onRestart.
     */
    private String imagePath;
    /**
     * May be null or empty, which hasExerciseId records; it is passed unchanged to every recognize
     * call and to the result screen.
     */
    private String exerciseId;

    @Override
    public BasePresenter createPresenter() {
        return createPresenter5();
    }

    /**
     * Always turns the guide off; only startWithGuide can allow the first-entry guide.
     */
    public static void start(Context context, String id) {
        Intent intent = new Intent(context, TakePhotoActivity.class);
        intent.putExtra("KEY_EXERCISE_ID", id);
        //不显示示例引导
        intent.putExtra("KEY_IS_SHOW_GUIDE", false);
        context.startActivity(intent);
    }

    /**
     * isShowGuide is one of three conditions in initViews: the guide also needs no exercise id and
     * a first entry.
     */
    public static void startWithGuide(Context context, String id, boolean isShowGuide) {
        Intent intent = new Intent(context, TakePhotoActivity.class);
        intent.putExtra("KEY_EXERCISE_ID", id);
        intent.putExtra("KEY_IS_SHOW_GUIDE", isShowGuide);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_take_photo);
        presenter5 = createPresenter5();
        exerciseId = getIntent().getStringExtra("KEY_EXERCISE_ID");
        // Must be set before initViews, which uses it to hide the sample icon and to skip the
        // guide.
        hasExerciseId = !StringUtils.isEmpty(exerciseId);
        // The title views are looked up before initViews because initViews attaches the click
        // listener to titleBack.
        titleLayout = findViewById(R.id.rl_title_layout);
        titleView = findViewById(R.id.tvTitleTitle);
        titleBack = findViewById(R.id.ivTitleBack);
        initViews();
    }

    @Override
    protected void applyStatusBar() {
        StatusBarUtils.setStatusBar(this, false, SkinManager.getInstance().getStatusBarColor());
    }

    public void initViews() {
        cameraOverlay = new CameraOverlay(this);
        guideHelper = new CorrectionView(this, this);
        focusView = findViewById(R.id.view_focus);
        takePhotoLayout = findViewById(R.id.take_photo_layout);
        titleBack.setOnClickListener(this);
        galleryImage = findViewById(R.id.ivGalleryImage);
        findViewById(R.id.iv_shutter).setOnClickListener(this);
        findViewById(R.id.iv_album).setOnClickListener(this);
        scanView = findViewById(R.id.scan_view);
        // Posted so the permission request and preview creation run after the layout is attached;
        // openCamera checks again that the activity is still alive.
        takePhotoLayout.post(
                () -> openCamera()
        );
        findViewById(R.id.ivSample).setVisibility(hasExerciseId ? View.GONE : View.VISIBLE);
        
        // The extra defaults to true, so intents without it allow the guide. The first-entry
        // preference is cleared as soon as the guide is posted, so the guide shows on one entry
        // only.
        if (!hasExerciseId && AppPreferences.getInstance().isOralCalculationFirstEnter() && getIntent().getBooleanExtra("KEY_IS_SHOW_GUIDE", true)) {
            takePhotoLayout.post(() -> guideHelper.showCapturedPhoto());
            AppPreferences.getInstance().setOralCalculationFirstEnter(false);
        }
    }

    private void openCamera() {
        // Guards the posted call, which can run after the activity has started finishing.
        if (!this.isFinishing() && !this.isDestroyed()) {
            PermissionsUtil.requestPermissions(this, new PermissionCallback() {
                @Override
                public void onGranted(String[] permissions) {
                    // Granted: the preview is built first, then given this listener and a focus
                    // check; the order matters because cameraPreview is null until
                    // initCameraPreview returns.
                    TakePhotoActivity.this.initCameraPreview();
                    TakePhotoActivity.this.cameraPreview.setCameraListener(TakePhotoActivity.this);
                    TakePhotoActivity.this.cameraPreview.scheduleFocusCheck();
                }

                @Override
                public void onDenied(String[] permissions) {
                    // Denied: the dialog closes the activity from either of its buttons, and it
                    // cannot be cancelled.
                    TakePhotoActivity.this.showCameraPermissionDialog();
                }
            }, "android.permission.CAMERA");
        }
    }


    /**
     * 相机权限被拒绝时的引导弹窗
     */
    private void showCameraPermissionDialog() {
        //noinspection ResultOfMethodCallIgnored
        ((CommonDialog.Builder) ((CommonDialog.Builder) CommonDialogService.getInstance().createDialog(this)
                        .setTitle(R.string.tips_title))
                        .setMessage(R.string.toast_camera_permission)
                        .addButton(R.string.common_cancel,
                                (dialog) -> {
                                    dialog.dismiss();
                                    this.finish();
                                },
                                null)
                        .addButton(R.string.to_set, (dialog) -> {
                            // Opens this app's system settings page, then closes this screen just
                            // as the cancel button does.
                            PermissionsUtil.openAppSettings(context);
                            dialog.dismiss();
                            this.finish();
                        }, null)
                        .setCancelable(false))
                .show(this.getSupportFragmentManager(), "PermissionGuideDialog");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2001 is the request code openAlbum passes; only result code 1001 with data is handled,
        // and only the first selected image is used.
        if (requestCode == 2001 && resultCode == 1001 && data != null) {
            List<AlbumImage> albumImages = (ArrayList) data.getSerializableExtra("albumlist");
            if (albumImages != null && !albumImages.isEmpty()) {
                // Setting recognizing here makes resumeCamera skip resuming the preview while the
                // album image is handled.
                recognizing = true;
                hasAlbumImage = true;
                imagePath = albumImages.get(0).getPath();
            }
        }
    }

    private boolean hasAlbumImage = false;
    private boolean hasExerciseId = false;
    private ImageView galleryImage;

    @Override
    protected void onRestart() {
        super.onRestart();
        if (hasAlbumImage) {
            // Cleared at once, so the album image is processed on a single restart only.
            hasAlbumImage = false;
            // 获取相册图并解析
            cameraOverlay.setState(-1, 0);
            galleryImage.setVisibility(View.VISIBLE);
            Uri fileUri = Uri.fromFile(new File(imagePath));
            galleryImage.setImageURI(fileUri);
            // After 100 ms the image is compressed and sent; an empty compressed path shows a
            // toast and sends no request.
            scanView.postDelayed(() -> {
                //激光扫描动画和loading
                guideHelper.showLoading();
                scanView.showScan();
                String pathCompress = ImageUtils.compressImage(imagePath);
                if (pathCompress.isEmpty())
                    ToastHelper.ToastUtils.show(R.string.compressing_bitmap_fail);
                else presenter5.recognizeImagePath(pathCompress, exerciseId);
            }, 100);
        }
    }

    private void resumeCamera() {
        // Returns early on the first onResume after onCreate, since needsCameraRestart is still
        // false and the posted openCamera builds the preview. It also returns early while
        // recognizing.
        if (cameraPreview == null || !needsCameraRestart || recognizing)
            return;

        try {
            cameraPreview.setCameraListener(this);
            cameraPreview.scheduleFocusCheck();
            guideHelper.turnLightOff(cameraPreview);
            cameraPreview.resumePreview();
            needsCameraRestart = false;
        } catch (Exception e) {
            // Any failure while resuming falls back to building a brand-new preview.
            restartCamera();
        }
    }

    private void restartCamera() {
        // Hides the still image so the new preview shows. It is used by resumeCamera's fallback,
        // by back during sample recognition, and by the error dialog's retake.
        galleryImage.setVisibility(View.GONE);
        initCameraPreview();
        cameraPreview.setCameraListener(TakePhotoActivity.this);
        cameraPreview.scheduleFocusCheck();
    }

    /**
     * 拍照完成后展示图片并开始识别
     */
    @Override
    public void onPictureTaken(Bitmap bitmap) {
        // Set first, so a pause and resume during recognition leave the preview stopped.
        recognizing = true;
        cameraOverlay.setState(-1, 0);
        galleryImage.setVisibility(View.VISIBLE);
        galleryImage.setImageBitmap(bitmap);
        guideHelper.showLoading();
        scanView.showScan();
        // In sample mode the captured bitmap is never sent: after 1000 ms, restartRunnable shows
        // and recognizes the bundled sample instead.
        if (guideHelper.isPhotoTaken()) {
            //延迟一秒展示结果
            MainApplication.mainHandler.postDelayed(restartRunnable, 1000L);
        } else {
            presenter5.recognizeBitmap(bitmap, exerciseId);
        }
    }


    /**
     * Turns loading off, which also clears recognizing, then shows the sample bitmap as if it had
     * been captured and sends it for recognition.
     */
    private Runnable restartRunnable = () -> {
        setLoading(false);
        Bitmap sample = BitmapFactory.decodeResource(getResources(), model.imageResId());
        // Must come after setLoading(false), or the cleared flag would let back and resumeCamera
        // treat the sample as idle.
        recognizing = true;
        galleryImage.setImageBitmap(sample);
        guideHelper.showLoading();
        scanView.showScan();
        presenter5.recognizeBitmap(sample, exerciseId);
    };


    public OralCalculationRecognizePresenter createPresenter5() {
        return new OralCalculationRecognizePresenter(this);
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        long curTime = System.currentTimeMillis();
        // Clicks closer than 800 ms to the last accepted one are ignored and do not move
        // lastClickTime. With an accepted click at t=1000, a click at 1500 is dropped (500) and
        // one at 1801 passes (801).
        if ((curTime - lastClickTime) > 800) {
            lastClickTime = curTime;
            // Exceptions from the three actions are caught and printed, so a failed tap does not
            // crash the screen.
            try {
                switch (v.getId()) {
                    case R.id.ivTitleBack:
                        onBackPressed();
                        break;
                    case R.id.iv_shutter:
                        takePicture();
                        break;
                    case R.id.iv_album:
                        openAlbum();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLightClick() {
        guideHelper.toggleLight(cameraPreview);
    }

    /**
     * 识别中返回时弹窗确认是否退出
     */
    @Override
    public void onBackPressed() {
        // In sample mode, back never leaves the screen. If recognizing, it restores the controls,
        // builds a new preview and drops the pending sample task, then resets to the sample.
        if (guideHelper.isPhotoTaken()) {
            if (recognizing) {
                recognizing = false;
                setLoading(true);
                restartCamera();
                //取消尚未执行的延迟任务
                MainApplication.mainHandler.removeCallbacks(restartRunnable);
            }
            guideHelper.resetToSample();
        } else {
            // In normal mode it asks first while recognizing; confirming sets quitting, so a
            // response that arrives later will not open the result screen.
            if (recognizing) {
                //noinspection ResultOfMethodCallIgnored
                ((CommonDialog.Builder) ((CommonDialog.Builder) CommonDialogService.getInstance().createDialog(this)
                        .setTitle(R.string.oral_calculate_recognizing_title))
                        .setMessage(R.string.oral_calculate_recognizing_content)
                        .addButton(R.string.common_cancel, CommonDialog::dismiss, null)
                        .addButton(R.string.yes_quit, (dialog) -> {
                            quitting = true;
                            dialog.dismiss();
                            finish();
                        }, null)
                        .setCancelable(false))
                        .show(this.getSupportFragmentManager(), "ExitTipDialog");
            } else finish();
        }
    }


    private void takePicture() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastHelper.ToastUtils.show(R.string.network_error);
        }
        guideHelper.turnLightOff(cameraPreview);
        guideHelper.removePopup();
        // cameraPreview stays null until the CAMERA permission is granted, so the shutter reruns
        // openCamera instead of capturing.
        if (cameraPreview == null) {
            openCamera();
        } else {
            // Storage permissions are requested on every capture, before requestCapture.
            PermissionsUtil.requestPermissions(this, new PermissionCallback() {
                @Override
                public void onGranted(String[] permissions) {
                    TakePhotoActivity.this.cameraPreview.requestCapture();
                }

                @Override
                public void onDenied(String[] permissions) {
                    ToastHelper.ToastUtils.show(R.string.memtion_no_sd_camera);
                }
            }, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        }
    }

    private void openAlbum() {
        // When external storage is not ready, the album tap does nothing.
        if (ImageUtils.isExternalStorageReady()) {
            PermissionsUtil.requestPermissions(this, new PermissionCallback() {
                @Override
                public void onGranted(String[] permissions) {
                    // 2001 is the request code that onActivityResult checks for.
                    AlbumActivity.startAlbum(TakePhotoActivity.this, 8, 2001, false);
                }

                @Override
                public void onDenied(String[] permissions) {
                    ToastHelper.ToastUtils.show(R.string.oral_calculate_permission_album);
                }
            }, new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE"});
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        resumeCamera();
    }

    @Override
    public void onForeground() {
        // Resets the overlay the same way as when a still image replaces the preview.
        cameraOverlay.setState(-1, 0);
    }


    private void initCameraPreview() {
        // The old preview is removed first, so repeated calls never stack previews; the new one
        // goes at index 0 and is drawn beneath the layout's other children.
        takePhotoLayout.removeView(cameraPreview);
        cameraPreview = new CameraPreviewManager(this);
        cameraPreview.setFocusView(focusView);
        takePhotoLayout.addView(cameraPreview, 0);
        FocusManager.getInstance().setFocusStateListener(this);
    }


    @Override
    public void onDarknessChecked(boolean enabled) {
        guideHelper.updateDarkTips(enabled);
    }

    @Override
    public int getOrientation() {
        // Returns 0 before initViews has created the overlay.
        return cameraOverlay != null ? cameraOverlay.getState() : 0;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a created preview is stopped and flagged, so resumeCamera acts only after a running
        // preview was paused.
        if (cameraPreview != null) {
            cameraPreview.setCameraListener(null);
            guideHelper.turnLightOff(cameraPreview);
            cameraPreview.finishCapture();
            needsCameraRestart = true;
        }
    }

    @Override
    public void setProgress(int progress, int f, int totalDuration) {
        cameraOverlay.setState(progress, f);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The runnable sits on the application-wide handler, so it must be removed or it could run
        // against this destroyed screen.
        MainApplication.mainHandler.removeCallbacks(restartRunnable);
        // Release failures are caught and printed, so onDestroy itself does not throw.
        try {
            if (cameraPreview != null) {
                cameraPreview.release();
            }
            if (cameraOverlay != null) {
                cameraOverlay.release();
            }
            if (scanView != null) {
                scanView.pauseScan();
            }
            guideHelper.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set only by the exit confirmation; it makes onRecognitionResponse drop a result that arrives
     * late.
     */
    private boolean quitting = false;

    @Override
    public void setLoading(boolean isLoadingData) {
        // Posted to the UI thread and clears recognizing whatever the argument. true also restores
        // the camera controls and sample icon; both cases hide loading and the scan.
        runOnUiThread(() -> {
            recognizing = false;
            if (isLoadingData) {
                guideHelper.showCameraControls();
                findViewById(R.id.ivSample).setVisibility(hasExerciseId ? View.GONE : View.VISIBLE);
            }
            guideHelper.hideLoading();
            scanView.hideScan();
        });
    }

    @Override
    public void onRecognitionFailed() {
        // Cleared before the finishing check, so the flag is reset even when no dialog is shown.
        recognizing = false;
        if (this.isFinishing() || this.isDestroyed()) return;
        OralCalculateErrorDialog.newInstance(new OralCalculateErrorDialog.OralCalculateErrorListener() {
            @Override
            public void onHelp() {
                // Help hides the still image, then opens the help address from the server config.
                galleryImage.setVisibility(View.GONE);
                String oralCalculateHelpUrl = AppConfig.instance.serverConfig().getOralCalculateHelpUrl();
                ContentUtils.openUrl(TakePhotoActivity.this.context, oralCalculateHelpUrl, false);
            }

            @Override
            public void onRetake() {
                // Retake builds a fresh preview, which also hides the still image.
                restartCamera();
            }
        }).show(getSupportFragmentManager(), "OralCalculateErrorDialog");
    }

    @Override
    public void onRecognitionResponse(OralCalculationRecognitionResponse data) {
        recognizing = false;
        if (!quitting) {
            // The exercise id takes precedence over sample mode.
            int inputMode = 0; // 2: exercise id given, 1: guideHelper.isPhotoTaken(), else 0
            if (hasExerciseId) {
                inputMode = 2;
            } else if (guideHelper.isPhotoTaken()) {
                inputMode = 1;
            }
            RecognitionResultActivity.start(this, data, inputMode, exerciseId);
            // Finishing right after starting the result screen keeps this camera screen off the
            // back stack.
            finish();
        }
    }

    @Override
    public void finishLoadMore() {
        // Handled exactly like a back press, including the confirmation and the sample-mode reset.
        onBackPressed();
    }
}
