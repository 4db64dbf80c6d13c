/*
 * First step of the add-class badge upload. It writes the cropped bitmap to a JPEG at quality 90
 * in the app cache, off the main thread. If that succeeds, it starts UploadBadgeFileTask with the
 * file.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Saves the cropped badge as a JPEG and uploads it (see UploadBadgeFileTask). */
class UploadBadgeBitmapTask extends AsyncTask<Void, Void, File> {
    private final ClassAddActivity activity;
    private final Bitmap bitmap;

    UploadBadgeBitmapTask(ClassAddActivity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    protected File doInBackground(Void... params) {
        // The current time in milliseconds keeps the file names of separate uploads apart.
        File file = new File(activity.getCacheDir(), "badge_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                // Closed in finally, so the stream is released even if compress throws.
                out.close();
            }
            return file;
        } catch (IOException e) {
            // A write failure returns null, and onPostExecute then starts no upload and shows
            // nothing to the user.
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (file != null) {
            new UploadBadgeFileTask(activity, file).execute();
        }
    }
}
