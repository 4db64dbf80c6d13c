/*
 * Decodes a picked image off the main thread in two passes, scaled toward the strip's picture
 * width, and sets it on the given view.
 */
package org.ixnozo.blackboard.android.ui.activity.slip;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;

/** Decodes a small thumbnail of a picked image for the pick strip. */
class PicThumbTask extends AsyncTask<Void, Void, Bitmap> {
    private final SlipActivity activity;
    private final File file;
    private final ImageView imageView;

    PicThumbTask(SlipActivity activity, File file, ImageView imageView) {
        this.activity = activity;
        this.file = file;
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        // Clamps the width to at least 1, so the division below never divides by zero.
        int size = Math.max(1, activity.picWidth);
        // The sample size is the shorter side divided by the width, and at least 1. For example,
        // 3000x2000 with width 200 gives 10, and the decoder may round that down to a power of
        // two.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / size);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A file that cannot be decoded gives null and leaves the view unchanged.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
