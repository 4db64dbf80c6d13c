/*
 * Crops one album picture and hands the result back to the calling activity. start() passes an
 * AlbumImage under KEY_BITMAP, and configureCropView loads its path into a free-form rectangular
 * crop view. Tapping the use button starts one asynchronous crop. onCropImageComplete writes the
 * bitmap to a new file in storageDir, then posts a message to resultHandler. That handler returns
 * the saved path and the source's original flag with result code 1004, then finishes. The back
 * button finishes without setting a result.
 */
package org.ixnozo.blackboard.android.support.album;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.common.module.facade.base.ui.BaseActivity;
import com.common.module.view.ToastHelper;
import com.moy.imageedit.view.CropImageView;
import com.ixravel.commons.Logger2;
import com.ixravel.coremedia.core.AndroidUtilities;
import com.ixravel.hunter.library.event.EventDispatcher;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.support.album.model.AlbumImage;
import org.ixnozo.blackboard.android.utils.BlackboardFileUtils;

/**
 * 裁剪图片的Activity
 */
public class ClipPictureActivity extends BaseActivity implements View.OnClickListener,
        CropImageView.OnSetImageUriCompleteListener,
        CropImageView.OnCropImageCompleteListener {

    /**
     * Read from the intent in configureCropView. Its path is the crop source, and its isOriginal
     * flag is copied into the returned AlbumImage.
     */
    private AlbumImage image = null;
    private String outputPath = null;

    private static final String KEY_BITMAP = "KEY_BITMAP";

    private Button confirmButton;

    private CropImageView cropImageView;

    private ArrayList<AlbumImage> imageList = new ArrayList<>();

    /**
     * Blocks a second crop while one is still running. It is cleared on tap and set back by
     * resultHandler or by the IOException path.
     */
    private boolean canConfirm = true;

    /**
     * Uses the current time in milliseconds, for example 12345 gives "xhb_12345.jpg". Two saves
     * within the same millisecond would get the same name.
     */
    private static String createFileName() {
        String fileName = "xhb_" + System.currentTimeMillis() + ".jpg";
        return fileName;
    }

    /**
     * Launched with request code 0. A successful crop answers with result code 1004 and a
     * "dataList" extra.
     */
    public static void start(Activity activity, AlbumImage image) {
        Intent intent = new Intent(activity, ClipPictureActivity.class);
        intent.putExtra(KEY_BITMAP, image);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    protected void onPrepareData(Bundle savedInstanceState) {
        super.onPrepareData(savedInstanceState);
        setContentView(R.layout.activity_clip_picture);
        ImageView iv_back = (ImageView) findViewById(R.id.image_top_back);
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        confirmButton = (Button) findViewById(R.id.bt_use);
        confirmButton.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        configureCropView();
    }

    /**
     * 通知系统扫描图片文件
     */
    private void scanFile(File file) {
        Intent scanner = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // A file URI of the saved image asks the media scanner to index it, so it shows up in the
        // device gallery.
        scanner.setData(Uri.fromFile(file));
        sendBroadcast(scanner);
    }

    /**
     * Static, so the directory is resolved once when the class is initialized and shared by all
     * instances.
     */
    private static String storageDir =
            BlackboardFileUtils.getInstance().getDownloadImageDir().getAbsolutePath();

    /**
     * 保存图片文件
     */
    private void saveBitmap(Bitmap bitmap) throws IOException {
        // A null crop shows a toast and finishes here, yet onCropImageComplete still posts the
        // result message.
        if (bitmap == null) {
            ToastHelper.ToastUtils.show(R.string.clip_failed);
            finish();
            return;
        }
        File innerDir = new File(storageDir);
        if (!innerDir.exists()) {
            innerDir.mkdirs();
        }
        // outputPath is set before writing; it is returned only if the write succeeds.
        File file = new File(storageDir, createFileName());
        outputPath = file.getPath();
        if (!file.exists()) {
            if (file.createNewFile()) {
                Logger2.logInfo(file.getPath() + " successfully created !");
            } else {
                Logger2.logInfo(file.getPath() + " creation failed or already exists !");
            }
        } else {
            Logger2.logInfo(file.getPath() + " file or directory pathname exists");
        }

        // FileOutputStream creates or truncates the file whatever createNewFile reported above, so
        // those branches only affect logging.
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
        try {
            // Writes PNG-encoded data into the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
        } finally {
            // Closing in finally releases the file even when compress or flush throws; the
            // IOException still reaches onCropImageComplete.
            bos.close();
        }
        // 通知系统扫描
        scanFile(file);
    }

    /**
     * 设置裁切界面
     */
    private void configureCropView() {
        cropImageView.setScaleType(CropImageView.ScaleType.FIT_CENTER);
        cropImageView.setCropShape(CropImageView.CropShape.RECTANGLE); // 裁切形状为矩形
        cropImageView.setGuidelines(CropImageView.Guidelines.ON);
        cropImageView.setFixedAspectRatio(false);
        cropImageView.setMultiTouchEnabled(false);
        cropImageView.setShowCropOverlay(true);
        cropImageView.setShowProgressBar(true);
        cropImageView.setAutoZoomEnabled(true);
        // Auto zoom can enlarge the picture up to four times while cropping.
        cropImageView.setMaxZoom(4);
        cropImageView.setOnSetImageUriCompleteListener(this);
        cropImageView.setOnCropImageCompleteListener(this);
        // 设置具体要裁切的图片
        image = (AlbumImage) getIntent().getExtras().get(KEY_BITMAP);
        // Needs the KEY_BITMAP extra that start() sets. The image loads asynchronously, and
        // completion goes to onSetImageUriComplete.
        Uri uri = AndroidUtilities.path2Uri(this, image.getPath());
        cropImageView.setImageUriAsync(uri);
    }

    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        switch (view.getId()) {
            case R.id.image_top_back:
                finish();
                break;
            case R.id.bt_use:
                // 执行裁切，裁切完成之后回调onCropImageComplete方法
                if (canConfirm) {
                    // Cleared before the asynchronous call, so taps that arrive before
                    // onCropImageComplete runs start no second crop.
                    canConfirm = false;
                    cropImageView.getCroppedImageAsync();
                }
                break;
        }
    }

    /**
     * 图片裁切完成之后的回调函数
     */
    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        // When the activity is already destroyed, nothing is written and no result is posted.
        if (isActivityDestroyed()) {
            return;
        }
        try {
            //获取剪切完毕的图片
            Bitmap bp = result.getBitmap();
            saveBitmap(bp);
            // Posted only after saving completed without IOException.
            Message msg = new Message();
            msg.what = 1;
            // The result is built and the activity finished on a later pass of the handler's
            // looper, not inside this callback.
            resultHandler.sendMessage(msg);
        } catch (IOException e) {
            Logger2.logStackTrace(e);
            ToastHelper.ToastUtils.show(R.string.clip_failed);
            canConfirm = true;
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                canConfirm = true;
                Intent intent = new Intent();
                // imageList gets exactly one entry before finish, holding the path saved by
                // saveBitmap.
                imageList.add(new AlbumImage(outputPath, image.isOriginal()));
                Bundle bundle = new Bundle();
                bundle.putSerializable("dataList", imageList);
                intent.putExtras(bundle);
                // The caller reads "dataList" as a serialized ArrayList of AlbumImage under result
                // code 1004.
                setResult(1004, intent);
                finish();
            }
            super.handleMessage(msg);
        }
    };

}
