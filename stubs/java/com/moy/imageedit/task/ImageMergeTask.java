// Stand-in for the image-edit widgets (com.moy.imageedit) ImageMergeTask: in the background, draws drawOnCanvas over a copy of
// the bitmap, with the matrix that maps the image view's coordinates onto the bitmap; then onMergeComplete.
package com.moy.imageedit.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.moy.imageedit.view.ImageViewTouch;

public abstract class ImageMergeTask extends AsyncTask<Bitmap, Void, Bitmap> {
    private final Matrix viewToBitmap = new Matrix();

    public ImageMergeTask(Activity activity, ImageViewTouch imageViewTouch) {
        imageViewTouch.getImageViewMatrix().invert(viewToBitmap);
    }

    public abstract void drawOnCanvas(Canvas canvas, Matrix imageViewMatrix);

    public abstract void onMergeComplete(Bitmap bitmap);

    @Override
    protected Bitmap doInBackground(Bitmap... params) {
        Bitmap result = params[0].copy(Bitmap.Config.ARGB_8888, true);
        drawOnCanvas(new Canvas(result), viewToBitmap);
        return result;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        onMergeComplete(result);
    }
}
