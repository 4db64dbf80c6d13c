/*
 * Runs the camera or gallery for a photo on behalf of a subclass and reports it under the caller's
 * own request code. takePhoto or pickPhoto stores that code and starts the system screen under an
 * internal code. onActivityResult resolves the photo to a file, then either reports it or, when
 * cropping is on, starts a square crop whose bitmap comes back through a third internal code. Only
 * one request can be under way, since a new call overwrites the stored code and file.
 */
package org.ixnozo.blackboard.android.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Base of the older screens that take or pick a photo. Without crop the photo comes back as a file
 * (onFileResult); with crop (isCropEnabled) as the cropped square bitmap (onBitmapResult). Either
 * carries the request code given to takePhoto or pickPhoto.
 */
public abstract class BaseActivity2 extends BaseActivity {
    /**
     * Internal codes for the system screens; subclasses see only the code they passed in.
     */
    static final int REQUEST_TAKE_PHOTO = 3001;
    static final int REQUEST_PICK_PHOTO = 3002;
    static final int REQUEST_CROP = 3003;

    private int photoRequestCode;
    private File photoFile;

    protected boolean isCropEnabled() {
        return false;
    }

    protected void onBitmapResult(int requestCode, Bitmap bitmap) {
    }

    protected void onFileResult(int requestCode, File file) {
    }

    public void takePhoto(int requestCode) {
        photoRequestCode = requestCode;
        // Timestamped name in the app's external cache, kept in photoFile until the camera
        // returns.
        photoFile = new File(getExternalCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes to this file, so the result is read from photoFile, not from the
        // returned intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    public void pickPhoto(int requestCode) {
        photoRequestCode = requestCode;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_PICK_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel at any step, crop included, ends the flow with no callback.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CROP) {
            onBitmapResult(photoRequestCode, data == null ? null : (Bitmap) data.getParcelableExtra("data"));
            return;
        }
        File file;
        if (requestCode == REQUEST_TAKE_PHOTO) {
            file = photoFile;
        } else if (requestCode == REQUEST_PICK_PHOTO && data != null && data.getData() != null) {
            file = queryFile(data.getData());
        } else {
            return;
        }
        if (file == null) {
            return;
        }
        // Crop to a 1:1 square of 200 by 200 pixels, returned as data in the result intent.
        if (isCropEnabled()) {
            Intent crop = new Intent("com.android.camera.action.CROP");
            crop.setDataAndType(Uri.fromFile(file), "image/*");
            crop.putExtra("crop", "true");
            crop.putExtra("aspectX", 1);
            crop.putExtra("aspectY", 1);
            crop.putExtra("outputX", 200);
            crop.putExtra("outputY", 200);
            crop.putExtra("return-data", true);
            startActivityForResult(crop, REQUEST_CROP);
        } else {
            onFileResult(photoRequestCode, file);
        }
    }

    private File queryFile(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        // A content URI is resolved through its DATA column; no cursor or no row gives null and no
        // callback.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? new File(cursor.getString(0)) : null;
        } finally {
            cursor.close();
        }
    }
}
