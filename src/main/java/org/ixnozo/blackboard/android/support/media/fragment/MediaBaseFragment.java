/*
 * Base for fragments that take a photo (request 1) or pick one (request 2) and may crop it
 * (request 3). onActivityResult sends a taken or picked image to the crop screen when
 * shouldUseContentUri is true, and the cropped bitmap then reaches onBitmapResult. Otherwise the
 * image goes straight to onFileResult as a file. captureFile must be set by the subclass before it
 * starts the camera. It is written into the saved state and read back through restoreState, so a
 * recreated fragment still knows where the camera wrote.
 */
package org.ixnozo.blackboard.android.support.media.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.ixravel.commons.Logger2;
import com.ixravel.commons.StringUtils;

import java.io.File;

import org.ixnozo.blackboard.android.mvp.MvpFragment;
import org.ixnozo.blackboard.android.utils.BlackboardFileUtils;
import org.ixnozo.blackboard.android.utils.FileShareUtils2;

/**
 * Fragment form of MediaBaseActivity: a taken photo (request 1), a picked one (request 2) and a
 * cropped bitmap (request 3) come back through onFileResult or onBitmapResult.
 */
public abstract class MediaBaseFragment extends MvpFragment {

    /**
     * Where the camera is told to write. Request 1 reads it back, ignoring the result intent.
     */
    protected File captureFile;
    protected Context context;
    protected Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The activity is cached at attach time, alongside the context.
        this.activity = getActivity();
    }

    /** Whether the fragment is still added to a live activity, so its views may be touched. */
    public boolean isAlive() {
        return isFragmentAdded();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped without calling the subclass.
        if (resultCode == Activity.RESULT_OK) {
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
                        // The picker's URI is turned into a file path here. Unlike request 3, this
                        // branch reads data without a null check.
                        File file = new File(BlackboardFileUtils.getInstance().getPathFromUri(getActivity(), data.getData()));
                        onFileResult(requestCode, file);
                    }
                    break;
                case 3: // cropped image
                    // A crop result with no extras leaves photo null, and onBitmapResult receives
                    // null.
                    Bitmap photo = null;
                    if (data != null && data.getExtras() != null) {
                        photo = data.getExtras().getParcelable("data");
                    }
                    onBitmapResult(requestCode, photo);
                    break;
            }
        }
    }

    private void startCropForUri(Uri uri) {
        // Document-provider URIs are mapped to a file URI through MediaStore. For example,
        // document id "image:42" splits into type "image" and id "42", which is looked up by _id
        // in the images table.
        if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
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
            // An unknown type or a missing row leaves the URI unchanged for the crop intent.
            String path = mediaUri == null ? null : queryDataPath(mediaUri, "_id=?", new String[]{docId[1]});
            if (path != null) {
                uri = Uri.fromFile(new File(path));
            }
        }
        try {
            // If the crop screen cannot start, the failure is only logged and the subclass gets no
            // callback.
            startActivityForResult(FileShareUtils2.createIntentForUri(uri), 3);
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }
    }

    protected abstract boolean shouldUseContentUri();

    protected abstract void onFileResult(int requestCode, File file);

    protected abstract void onBitmapResult(int requestCode, Bitmap bitmap);

    /**
     * Returns the DATA column of the first matching row, or null when there are no rows. The
     * cursor is closed on every path.
     */
    public String queryDataPath(Uri baseUri, String selection, String[] selectionArgs) {
        String[] columns = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;
        try {
            cursor = getActivity().getContentResolver().query(baseUri, columns, selection, selectionArgs, null);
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
    public void onSaveInstanceState(Bundle outState) {
        if (captureFile != null) {
            outState.putString("SAVED_CAPTURE_IMAGE_FILE_PATH", captureFile.getAbsolutePath());
        }
        super.onSaveInstanceState(outState);
    }

    /** Called by the host activity from its onRestoreInstanceState. */
    public void restoreState(Bundle savedInstanceState) {
        String path = savedInstanceState.getString("SAVED_CAPTURE_IMAGE_FILE_PATH");
        // A missing or empty saved path leaves captureFile as it was.
        if (StringUtils.isNotEmpty(path)) {
            captureFile = new File(path);
        }
    }
}
