/*
 * Runs an image editor with three modes over one working bitmap, currentBitmap: crop and rotate,
 * freehand paint, and text sticker. The image from the "inputUri" extra loads into the crop view.
 * Each mode switch in showState commits the mode being left. Crop mode commits through an async
 * crop, and the other two through a merge task that draws the paint layer or the text sticker into
 * the bitmap. Each completion callback replaces currentBitmap and refreshes the display views.
 * Saving sets saveRequested and commits the current mode the same way, and finishRefresh then
 * writes a JPEG and returns its path as the activity result.
 */
package org.ixnozo.blackboard.android.support.album;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.common.module.facade.base.ui.BaseActivity;
import com.common.module.facade.service.impl.CommonDialogService;
import com.common.module.region.DensityUtils;
import com.common.module.view.ToastUtils;
import com.moy.imageedit.task.ImageMergeTask;
import com.moy.imageedit.view.ColorSeekBar;
import com.moy.imageedit.view.CropImageView;
import com.moy.imageedit.view.CustomPaintView;
import com.moy.imageedit.view.ImageViewTouch;
import com.moy.imageedit.view.ImageViewTouchBase;
import com.moy.imageedit.view.TextStickerView;
import com.ixravel.hunter.library.event.EventDispatcher;

import java.io.File;
import java.util.UUID;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.support.album.model.AlbumImage;
import org.ixnozo.blackboard.android.ui.dialog.helper.DialogHelper;
import org.ixnozo.blackboard.android.ui.widget.TitleView;
import org.ixnozo.blackboard.android.utils.BitmapUtils;
import org.ixnozo.blackboard.android.utils.BlackboardFileUtils;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.FileOpenUtils;

/**
 * 类描述：图片编辑类
 */

public class ImageEditActivity extends BaseActivity implements View.OnClickListener, CropImageView.OnSetImageUriCompleteListener,CropImageView.OnCropImageCompleteListener {
    /**
     * Resolved once, when the activity object is constructed; every saved JPEG goes into this
     * directory.
     */
    private final String outputDirPath = BlackboardFileUtils.getInstance().getImageCacheDir().getAbsolutePath();

    /**
     * Each state constant is the id of its toolbar wrapper view, so onClick can use the same
     * values as case labels and pass v.getId() straight to showState.
     */
    private static final int STATE_ASPECT_RATIO = R.id.state_aspect_ratio;
    private static final int STATE_PAINT = R.id.state_paint;
    private static final int STATE_ADD_TEXT = R.id.state_add_text;
    /**
     * -1 means no mode has been shown yet, so the first showState call has no earlier mode to
     * commit.
     */
    private int currentState = -1;

    @BindView(R.id.cropImageView)CropImageView mCropImageView;
    @BindView(R.id.state_aspect_ratio) ViewGroup mWrapperStateAspectRatio;
    @BindView(R.id.state_paint)ViewGroup mWrapperStatePaint;
    @BindView(R.id.state_add_text)ViewGroup mWrapperStateAddText;
    @BindView(R.id.main_image) ImageViewTouch mainImage;
    @BindView(R.id.custom_paint_view) CustomPaintView mPaintView;
    @BindView(R.id.text_sticker_view) TextStickerView mTextStickerView;

    /**
     * The image every mode edits. It is replaced after each crop or merge and is written out on
     * save; it stays null until the first load succeeds.
     */
    private Bitmap currentBitmap;
    /**
     * Set only by finishLoadMore and cleared when a save fails; while it is false, finishRefresh
     * does nothing, so mode switches commit edits without saving.
     */
    private boolean saveRequested = false;
    /**
     * Read from the launch intent and passed back unchanged inside the AlbumImage result.
     */
    private boolean isOriginal;
    private DialogHelper loadingDialog;

    @BindView(R.id.text_input)EditText editText;
    @BindView(R.id.titleView) TitleView titleView;

    // 裁切布局&按钮布局
    private ViewGroup rotateWheelLayout;
    private ViewGroup paintLayout;
    private ViewGroup addTextLayout;
    private ViewGroup textColorLayout;


    /**
     * A random UUID gives each save its own file name, so an earlier output is not overwritten.
     */
    private static String generateOutputFileName() {
        return "xhb_"+ UUID.randomUUID() + ".jpg";
    }

    /**
     * 发起页面
     */
    public static void start(Activity activity, Uri inputFileUri, int fromType, boolean isOriginal, int reqCode) {
        // These extra keys are the ones read back in onPrepareData and finishRefresh; reqCode is
        // returned to the caller with the result.
        Intent intent = new Intent(activity, ImageEditActivity.class);
        intent.putExtra("inputUri", inputFileUri);
        intent.putExtra("isOriginal", isOriginal);
        intent.putExtra("KEY_EDIT_TYPE", fromType);
        activity.startActivityForResult(intent, reqCode);
    }

    @Override
    protected void onPrepareData(Bundle savedInstanceState) {
        super.onPrepareData(savedInstanceState);
        // The layout must be set before binding, and before initViews looks up its child views.
        setContentView(R.layout.activity_image_edit);
        loadingDialog = new DialogHelper(this);
        bindViews();

        isOriginal = getIntent().getBooleanExtra("isOriginal", false);

        // Must follow bindViews, and must run before showState, which uses the layouts found here.
        initViews();

        // 加载图片
        mCropImageView.setImageUriAsync((Uri) getIntent().getParcelableExtra("inputUri"));

        // 默认为裁切状态
        showState(STATE_ASPECT_RATIO);
    }

    /**
     * 初始化View
     */
    /** The annotated views, through ImageEditActivity_ViewBinding. */
    private void bindViews() {
        ButterKnife.bind(this);
    }

    private void initViews() {
        // 默认返回事件
        titleView.setTitleText(R.string.edit);
        titleView.showBackBtn().setBackBtnOnClick(v -> onBackPressed());
        findViewById(R.id.tv_save).setOnClickListener(this);

        // 裁剪image
        mCropImageView.setScaleType(CropImageView.ScaleType.FIT_CENTER);
        mCropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);
        mCropImageView.setGuidelines(CropImageView.Guidelines.ON);

        mCropImageView.setFixedAspectRatio(false);
        mCropImageView.setMultiTouchEnabled(false);
        mCropImageView.setShowCropOverlay(true);
        mCropImageView.setShowProgressBar(true);
        mCropImageView.setAutoZoomEnabled(true);// 设置自动缩放
        mCropImageView.setMaxZoom(4);//设置最大缩放倍数
        // Both callbacks come back to this activity: the load finishes in onSetImageUriComplete,
        // and getCroppedImageAsync results arrive in onCropImageComplete.
        mCropImageView.setOnSetImageUriCompleteListener(this);
        mCropImageView.setOnCropImageCompleteListener(this);

        mWrapperStateAspectRatio.setOnClickListener(this);
        mWrapperStatePaint.setOnClickListener(this);
        mWrapperStateAddText.setOnClickListener(this);

        rotateWheelLayout = (ViewGroup) findViewById(R.id.layout_rotate_wheel);
        paintLayout = (ViewGroup) findViewById(R.id.layout_paint);
        addTextLayout = (ViewGroup) findViewById(R.id.layout_add_text);
        textColorLayout = (ViewGroup) findViewById(R.id.layout_text_color);
        // Despite their names, these two calls only wire listeners: onForeground wires the rotate
        // control and onBackground wires the paint controls.
        onForeground();
        onBackground();
        initTextControls();
    }

    /**
     * 初始化旋转转盘
     */
    private void onForeground() {
        // 转盘控制
        rotateWheelLayout.setOnClickListener(new ImageEditClickListener(this));
    }

    /**
     * 转盘旋转操作
     * @param v
     * 被点击的View
     */
    final void onRotateClick(View v) {
        // Each tap turns the crop view's image a further 90 degrees; the turn reaches
        // currentBitmap only when the crop is committed.
        mCropImageView.rotateImage(90);
    }

    /**
     * 初始化画笔
     */
    private void onBackground() {
        // Paint starts as opaque red (ARGB 0xffff0000) with a stroke width of 10.
        mPaintView.setColor(0xffff0000);
        mPaintView.setWidth(10f);
        ColorSeekBar colorSeekBar = (ColorSeekBar) findViewById(R.id.color_seek_bar);
        // Of the three listener arguments, only the third is used, as the new stroke color.
        colorSeekBar.setOnColorChangeListener((i, i1, i2) -> mPaintView.setColor(i2));
        findViewById(R.id.paint_revoke).setOnClickListener(this);
    }

    /**
     * 初始化文本控件
     */
    private void initTextControls() {
        // Links the sticker to the input field; the typed text reaches the sticker only on
        // add_text_complete.
        mTextStickerView.setEditText(editText);

        // 文字颜色二级菜单
        ColorSeekBar textColorSeekBar = (ColorSeekBar) findViewById(R.id.text_color_seek_bar);
        textColorSeekBar.setOnColorChangeListener((i, i1, i2) -> {
            // Colors both the input field and the sticker, so the preview matches what will be
            // merged.
            editText.setTextColor(i2);
            mTextStickerView.setTextColor(i2);
        });

        // 返回
        findViewById(R.id.add_text_cancel).setOnClickListener(this);
        // 保存
        findViewById(R.id.add_text_complete).setOnClickListener(this);
    }

    @Override
    public void onSetImageUriComplete(CropImageView v, Uri uri, Exception error) {
        // The load is async and can finish after the screen is gone; in that case the views are
        // left untouched.
        if (isActivityDestroyed()) {
            return;
        }

        if (error != null) {
            ToastUtils.show(R.string.image_load_failure);
            finish();
        } else {
            try {
                // Takes the crop view's current cropped bitmap as the starting working image and
                // shows it in mainImage for the paint and text modes.
                currentBitmap = v.getCroppedImage();
                mainImage.setImageBitmap(currentBitmap);
                mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

                // 初始化图片乱画效果
                mPaintView.setValue(currentBitmap, mainImage);
            } catch (RuntimeException e) {
                // A runtime failure while building the working bitmap is handled like a load
                // error: a toast, then the activity closes.
                ToastUtils.show(R.string.image_load_failure);
                finish();
            }
        }
    }

    @Override
    public void onCropImageComplete(CropImageView v, CropImageView.CropResult result) {
        if (isActivityDestroyed()) {
            return;
        }

        // On a crop failure the activity closes, and any unsaved edits are dropped.
        if (result.getError()!=null) {
            loadingDialog.dismiss();
            ToastUtils.show(R.string.image_crop_failure);
            finish();
        } else {
            // Acts only once the initial load has produced a bitmap. The cropped result then
            // becomes the working image, and a display copy goes to mainImage.
            if (currentBitmap != null) {
                currentBitmap = result.getBitmap();
                mainImage.setImageBitmap(BitmapUtils.toDisplayBitmap(currentBitmap));
                mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

                // Rebinds the paint layer to the new bitmap, whose size may have changed in the
                // crop.
                mPaintView.setValue(currentBitmap, mainImage);

                // Saves only if this crop was started by the save button.
                finishRefresh();
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);

        switch (v.getId()) {

            // 撤销画笔
            case R.id.paint_revoke:
                mPaintView.undo();
                break;
            // 文字编辑取消
            case R.id.add_text_cancel:
                DensityUtils.hideSoftInput(ImageEditActivity.this, editText);
                addTextLayout.setVisibility(View.GONE);
                break;
            // 文字编辑完成
            case R.id.add_text_complete:
                DensityUtils.hideSoftInput(ImageEditActivity.this, editText);
                // The trimmed text replaces the sticker text; the panel hides, but the sticker
                // stays editable until the mode is left.
                mTextStickerView.setText(editText.getText().toString().trim());
                addTextLayout.setVisibility(View.GONE);
                break;
            // 顶部按钮
            case STATE_ASPECT_RATIO:
            case STATE_PAINT:
            case STATE_ADD_TEXT:
                // Tapping the tab that is already selected does nothing, except on the text tab,
                // where it reopens the input panel and the keyboard.
                if (!v.isSelected()) {
                    showState(v.getId());
                }else if (v.getId() == STATE_ADD_TEXT) {//二级菜单
                    addTextLayout.setVisibility(View.VISIBLE);
                    DensityUtils.showSoftInput(ImageEditActivity.this, editText);
                }
                break;
            case R.id.tv_save:// 保存
                // Starts the save path: commit the current mode, then write the file.
                finishLoadMore();
                break;
            default:
                break;
        }
    }

    /**
     *  返回键点击
     */
    @Override
    public void onBackPressed() {
        // Asks before leaving; quitting finishes without setting a result, so the edits are
        // dropped.
        CommonDialogService.getInstance().createBuilder(ImageEditActivity.this)
                .setTitle(R.string.exit_image_edit_title)
                .setMessage(R.string.exit_image_edit_tips)
                .addButton(R.string.not_quit, dialog -> dialog.dismiss(), null)
                .addButton(R.string.yes_quit, dialog -> finish(), null)
                .show(getSupportFragmentManager(), "ImageEditActivityBackDialog");
    }

    /**
     * @param stateAspectRatio
     * 显示状态
     */
    private void showState(int stateAspectRatio) {
        // The parameter holds any state id, despite its name. The selected flag drives the
        // highlighted tab and the repeat-tap check in onClick.
        mWrapperStateAspectRatio.setSelected(stateAspectRatio == STATE_ASPECT_RATIO);
        mWrapperStatePaint.setSelected(stateAspectRatio == STATE_PAINT);
        mWrapperStateAddText.setSelected(stateAspectRatio == STATE_ADD_TEXT);

        rotateWheelLayout.setVisibility(stateAspectRatio == STATE_ASPECT_RATIO ? View.VISIBLE : View.GONE);
        // The crop view is shown only in crop mode; the other two modes show mainImage with the
        // paint and sticker overlays on top.
        mCropImageView.setVisibility(stateAspectRatio == STATE_ASPECT_RATIO ? View.VISIBLE : View.GONE);
        mainImage.setVisibility(stateAspectRatio != STATE_ASPECT_RATIO ? View.VISIBLE : View.GONE);

        paintLayout.setVisibility(stateAspectRatio == STATE_PAINT ? View.VISIBLE : View.GONE);
        mPaintView.setVisibility(stateAspectRatio != STATE_ASPECT_RATIO ? View.VISIBLE : View.GONE);
        // Only the active mode's overlay accepts touches; the other overlay stays visible, so its
        // pending edits remain on screen.
        mPaintView.setIsOperation(stateAspectRatio == STATE_PAINT ? true : false);

        addTextLayout.setVisibility(stateAspectRatio == STATE_ADD_TEXT ? View.VISIBLE : View.GONE);
        textColorLayout.setVisibility(stateAspectRatio == STATE_ADD_TEXT ? View.VISIBLE : View.GONE);
        mTextStickerView.setVisibility(stateAspectRatio != STATE_ASPECT_RATIO ? View.VISIBLE : View.GONE);
        mTextStickerView.setIsOperation(stateAspectRatio == STATE_ADD_TEXT ? true : false);
        if (stateAspectRatio == STATE_ADD_TEXT) {
            DensityUtils.showSoftInput(ImageEditActivity.this, editText);
        }

        // Commits the mode being left, not the one being entered. For example, going from crop to
        // paint starts an async crop, and onCropImageComplete later swaps currentBitmap. Leaving
        // paint with no strokes, or text with no sticker, skips the merge.
        if (currentState != -1 && currentState != stateAspectRatio) {
            if (currentState == STATE_ASPECT_RATIO) {
                // 裁切
                startCropAsync();
            } else if (currentState == STATE_PAINT) {
                if (mPaintView.hasPaint()) {
                    new PaintMergeTask(this, mainImage).execute(currentBitmap);
                }
            } else if (currentState == STATE_ADD_TEXT) {
                if(mTextStickerView.hasText()){
                    new TextStickerTask(this, mainImage).execute(currentBitmap);
                }
            }
        }
        // Updated at once, even while the commit above is still running in the background.
        currentState = stateAspectRatio;
    }

    /**
     * Merge task that draws the freehand paint layer into the working bitmap and installs the
     * result.
     */
    private final class PaintMergeTask extends ImageMergeTask {

        public PaintMergeTask(Activity activity, ImageViewTouch imageViewTouch) {
            super(activity, imageViewTouch);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog stays up until onMergeComplete dismisses it.
            loadingDialog.show();
        }

        @Override
        public void drawOnCanvas(Canvas c, Matrix imageViewMatrix) {
            // 绘制画笔路径
            if (mPaintView.getPaintBit() != null) {
                // The whole paint layer (null source rect) is stretched over the bitmap's full
                // bounds. For example, a 1080x1920 bitmap gets the layer scaled to 1080x1920,
                // whatever the layer's own size.
                RectF rect = new RectF(0, 0, currentBitmap.getWidth(), currentBitmap.getHeight());
                c.drawBitmap(mPaintView.getPaintBit(), null, rect, null);
            }
        }

        @Override
        public void onMergeComplete(Bitmap mergedBitmap) {
            // Skips the update if the screen is gone or the merged bitmap has been recycled.
            if (isActivityDestroyed() || mainImage == null || mergedBitmap.isRecycled()) {
                return;
            }

            // Clears the strokes so they are not merged twice, and pushes the result into the crop
            // view so a later crop starts from it.
            mPaintView.reset();
            currentBitmap = mergedBitmap;
            mainImage.setImageBitmap(currentBitmap);
            mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

            mCropImageView.setImageBitmap(currentBitmap);

            finishRefresh();
            loadingDialog.dismiss();
        }
    }

    /**
     * 文字贴纸合成
     */
    private final class TextStickerTask extends ImageMergeTask {

        public TextStickerTask(Activity activity, ImageViewTouch mainImage) {
            super(activity, mainImage);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

        @Override
        public void drawOnCanvas(Canvas canvas, Matrix imageViewMatrix) {
            // Reads the nine matrix entries: indices 2 and 5 hold the x and y translation, and 0
            // and 4 the x and y scale; skew entries are ignored.
            float[] f = new float[9];
            imageViewMatrix.getValues(f);

            // 图片平移量
            final int x1 = (int) f[2];
            final int y1 = (int) f[5];

            // 图片缩放比例
            final float scale_x = f[0];
            final float scale_y = f[4];
            canvas.save();

            // A layout point p is drawn at translation plus scale times p. For example,
            // translation (-40,-60) with scale 2 puts a sticker point at (100,100) at (160,140).
            // The int casts above truncate the translation to whole pixels.
            canvas.translate(x1, y1);
            canvas.scale(scale_x, scale_y);
            // 将文字合成到画布上
            mTextStickerView.drawText(canvas,
                    mTextStickerView.layoutX,
                    mTextStickerView.layoutY,
                    mTextStickerView.scale,
                    mTextStickerView.rotateAngle);
            // Restores the canvas so this transform does not carry over into later drawing.
            canvas.restore();

        }

        @Override
        public void onMergeComplete(Bitmap bitmap) {
            // Skips the update when the screen is gone, leaving the sticker text in place.
            if (isActivityDestroyed() || mainImage == null) {
                return;
            }
            // Clears the text and the sticker's position so it is not drawn again, then installs
            // the result the same way PaintMergeTask does.
            mTextStickerView.clearText();
            mTextStickerView.resetView();

            currentBitmap = bitmap;
            mainImage.setImageBitmap(currentBitmap);
            mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

            mCropImageView.setImageBitmap(currentBitmap);

            finishRefresh();
            loadingDialog.dismiss();
        }
    }

    /**
     * 裁剪异步执行
     */
    protected void startCropAsync() {
        // The dialog is dismissed in onCropImageComplete.
        loadingDialog.show();
        mCropImageView.getCroppedImageAsync();
    }

    private void finishLoadMore() {
        // Must be set before committing, because each completion callback reaches finishRefresh,
        // which checks this flag.
        saveRequested = true;
        if (currentState == STATE_ASPECT_RATIO) {
            startCropAsync();
        } else if (currentState == STATE_PAINT) {
            if (mPaintView.hasPaint()) {
                new PaintMergeTask(ImageEditActivity.this, mainImage).execute(currentBitmap);
            } else {
                // There is nothing to merge, so the current bitmap is saved directly.
                finishRefresh();
            }
        } else if (currentState == STATE_ADD_TEXT) {
            if (mTextStickerView.hasText()) {
                new TextStickerTask(ImageEditActivity.this, mainImage).execute(currentBitmap);
            } else {
                finishRefresh();
            }
        }
    }

    /**
     * 保存图片
     */
    private void finishRefresh() {
        // Called after every commit, but does nothing unless a save was requested.
        if (saveRequested) {
            // 保存图片到本地
            addDisposable(ContentUtils.saveBitmapAsync(currentBitmap, new File(outputDirPath,generateOutputFileName()))
                    .subscribe((imgFile) -> {
                        // 文件的路径
                        FileOpenUtils.scanFile(this, imgFile.getAbsolutePath());
                        // The result carries the saved file path and the isOriginal flag from the
                        // launch intent.
                        AlbumImage albumImages = new AlbumImage(
                                imgFile.getAbsolutePath(),
                                isOriginal);
                        Intent intent = new Intent();
                        intent.putExtra("OUTPUT_IMAGE_PATH", albumImages);
                        // 回传进入页面时的类型
                        intent.putExtra("KEY_EDIT_TYPE", getIntent().getIntExtra("KEY_EDIT_TYPE", 0));
                        // The caller gets result code 4386, with the output under
                        // "OUTPUT_IMAGE_PATH" and the edit type echoed back (0 if it was missing).
                        setResult(4386, intent);

                        loadingDialog.dismiss();
                        finish();
                    }, save -> {
                        // A failure clears the flag so that later mode switches don't try to save
                        // again; the user stays in the editor.
                        saveRequested = false;
                        loadingDialog.dismiss();
                        ToastUtils.show(R.string.save_failed);
                    }));
        }
    }

}
