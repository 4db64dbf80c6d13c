/*
 * Base for screens that capture, pick or crop an image and hand the outcome to subclass callbacks.
 * onActivityResult routes request 1 (camera into captureFile), request 2 (picked image) and
 * request 3 (crop). When shouldUseContentUri is true, capture and pick go through startCropForUri
 * and later arrive as a Bitmap in onBitmapResult. Otherwise they arrive as a File in onFileResult.
 * captureFile is saved and restored with instance state, so a camera result can still be found
 * after the activity is recreated.
 */
package org.ixnozo.blackboard.android.support.media.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.ixravel.commons.Logger2;

import java.io.File;

import org.ixnozo.blackboard.android.mvp.BasePresenter;
import org.ixnozo.blackboard.android.mvp.MvpActivity;
import org.ixnozo.blackboard.android.utils.BlackboardFileUtils;
import org.ixnozo.blackboard.android.utils.FileShareUtils2;
import org.ixnozo.blackboard.android.utils.StringHelper;

public abstract class MediaBaseActivity<T extends BasePresenter> extends MvpActivity<T> {

    /**
     * Target file for the camera capture, read when request 1 returns.
     */
    protected File captureFile;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results reach no callback.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: // captured image
                    if (shouldUseContentUri()) {
                        startCropForUri(Uri.fromFile(captureFile));
                    } else {
                        onFileResult(requestCode, captureFile);
                    }
                    break;
                case 2: // picked image
                    if (shouldUseContentUri()) {
                        startCropForUri(data.getData());
                    } else {
                        // Turns the picked content URI into a file path through
                        // BlackboardFileUtils before reporting it.
                        File file = new File(BlackboardFileUtils.getInstance().getPathFromUri(this, data.getData()));
                        onFileResult(requestCode, file);
                    }
                    break;
                case 3: // cropped image
                    // The cropper returns its image in the "data" extra. Without extras the
                    // subclass receives null.
                    Bitmap photo = null;
                    if (data != null && data.getExtras() != null) {
                        Bundle extras = data.getExtras();
                        photo = extras.getParcelable("data");
                    }
                    onBitmapResult(requestCode, photo);
                    break;
            }
        }
    }

    private boolean isMediaDocument(Uri uri) {
        // Checks the authority of the system media documents provider, whose document IDs have the
        // form "type:id".
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    private void startCropForUri(Uri uri) {

        if (isMediaDocument(uri)) {
            // Example: the document ID "image:42" gives type "image" and row ID "42". That row is
            // then looked up in the external images table.
            String[] docId = DocumentsContract.getDocumentId(uri).split(":");
            String type = docId[0];
            Uri mediaUri = null;
            if ("image".equals(type)) {
                mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(type)) {
                mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(type)) {
                mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }
            // With an unknown type or no matching row, the document URI is passed on unchanged.
            String filePath = mediaUri == null ? null : queryDataPath(mediaUri, "_id=?", new String[]{docId[1]});
            if (filePath != null) {
                uri = Uri.fromFile(new File(filePath));
            }
        }

        // If building or starting the crop intent fails, the subclass still gets a null bitmap for
        // request 3 rather than no callback.
        try {
            Intent intent = FileShareUtils2.createIntentForUri(uri);
            startActivityForResult(intent, 3);
        } catch (Exception e) {
            Logger2.logStackTrace(e);
            onBitmapResult(3, null);
        }
    }

    protected abstract boolean shouldUseContentUri();

    protected abstract void onFileResult(int requestCode, File file);

    protected abstract void onBitmapResult(int requestCode, Bitmap bitmap);

    /**
     * Returns the DATA column of the first matching row, or null when the query yields no cursor
     * or no rows. The finally block closes the cursor even on the early return.
     */
    public String queryDataPath(Uri baseUri, String selection, String[] selectionArgs) {
        String[] columns = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(baseUri, columns, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (captureFile != null) {
            // The path is stored only when a capture file exists, so no key is written otherwise.
            outState.putString("SAVED_CAPTURE_IMAGE_FILE_PATH", captureFile.getAbsolutePath());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String path = savedInstanceState.getString("SAVED_CAPTURE_IMAGE_FILE_PATH");

        // A missing or blank saved path leaves captureFile unchanged.
        if (StringHelper.isNotBlank(path)) {
            captureFile = new File(path);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected T createPresenter() {
        // Media screens run without a presenter.
        return null;
    }
}
