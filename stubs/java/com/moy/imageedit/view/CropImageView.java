// Stand-in for the image-edit widgets (com.moy.imageedit) CropImageView: shows a bitmap (fit centre) under a crop
// window that a finger moves or resizes by its corners; loads an image from a Uri and crops in the background, then
// tells its listeners. This stand-in does not zoom (multi-touch, auto zoom and max zoom are not used).
package com.moy.imageedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.InputStream;

public class CropImageView extends FrameLayout {
    public enum ScaleType {
        FIT_CENTER
    }

    public enum CropShape {
        RECTANGLE
    }

    public enum Guidelines {
        ON
    }

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {
        private final Bitmap bitmap;
        private final Exception error;

        CropResult(Bitmap bitmap, Exception error) {
            this.bitmap = bitmap;
            this.error = error;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Exception getError() {
            return error;
        }
    }

    private final ImageView imageView;
    private final ProgressBar progressBar;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler main = new Handler(Looper.getMainLooper());
    private final RectF window = new RectF();
    private Bitmap bitmap;
    private Guidelines guidelines = Guidelines.ON;
    private boolean fixedAspectRatio;
    private boolean showCropOverlay = true;
    private boolean showProgressBar = true;
    private OnSetImageUriCompleteListener uriListener;
    private OnCropImageCompleteListener cropListener;
    private int dragCorner = -1;
    private float lastX;
    private float lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setScaleType(ScaleType scaleType) {
        // The argument is ignored and the image is always fitted to the centre, while the
        // library's view applies the scale type it is given.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    public void setCropShape(CropShape cropShape) {
        invalidate();
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
    }

    /**
     * Empty in this stub, so multi-touch cropping never turns on, whereas the library's view
     * enables it on request.
     */
    public void setMultiTouchEnabled(boolean enabled) {
    }

    public void setShowCropOverlay(boolean show) {
        showCropOverlay = show;
        invalidate();
    }

    public void setShowProgressBar(boolean show) {
        showProgressBar = show;
    }

    /**
     * Empty in this stub, so the view never zooms while cropping, unlike the library's view with
     * auto zoom on.
     */
    public void setAutoZoomEnabled(boolean enabled) {
    }

    /**
     * Ignored in this stub, which has no zoom to limit; the library uses it as the largest
     * auto-zoom factor.
     */
    public void setMaxZoom(int maxZoom) {
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        uriListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        cropListener = listener;
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
        post(this::resetWindow);
    }

    public void setImageUriAsync(final Uri uri) {
        if (showProgressBar) {
            progressBar.setVisibility(VISIBLE);
        }
        new Thread(() -> {
            Bitmap loaded = null;
            Exception error = null;
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                loaded = BitmapFactory.decodeStream(in);
                if (loaded == null) {
                    error = new IllegalArgumentException("cannot decode " + uri);
                }
            } catch (Exception e) {
                error = e;
            }
            final Bitmap result = loaded;
            final Exception failure = error;
            main.post(() -> {
                progressBar.setVisibility(GONE);
                if (result != null) {
                    setImageBitmap(result);
                }
                if (uriListener != null) {
                    uriListener.onSetImageUriComplete(this, uri, failure);
                }
            });
        }).start();
    }

    public void rotateImage(int degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix m = new Matrix();
        m.postRotate(degrees);
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true));
    }

    /** Where the bitmap is shown in this view. */
    private RectF imageBounds() {
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        imageView.getImageMatrix().mapRect(bounds);
        bounds.offset(imageView.getLeft(), imageView.getTop());
        return bounds;
    }

    private void resetWindow() {
        if (bitmap != null) {
            window.set(imageBounds());
            invalidate();
        }
    }

    /** The part of the bitmap under the crop window. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        RectF bounds = imageBounds();
        float scale = bitmap.getWidth() / bounds.width();
        Rect area = new Rect((int) ((window.left - bounds.left) * scale), (int) ((window.top - bounds.top) * scale),
                (int) ((window.right - bounds.left) * scale), (int) ((window.bottom - bounds.top) * scale));
        if (area.isEmpty() || !area.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, area.left, area.top, area.width(), area.height());
    }

    public void getCroppedImageAsync() {
        if (bitmap == null) {
            return;
        }
        if (showProgressBar) {
            progressBar.setVisibility(VISIBLE);
        }
        new Thread(() -> {
            Bitmap cropped = null;
            Exception error = null;
            try {
                cropped = getCroppedImage();
            } catch (Exception e) {
                error = e;
            }
            final CropResult result = new CropResult(cropped, error);
            main.post(() -> {
                progressBar.setVisibility(GONE);
                if (cropListener != null) {
                    cropListener.onCropImageComplete(this, result);
                }
            });
        }).start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!showCropOverlay || bitmap == null || window.isEmpty()) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x88000000);
        canvas.drawRect(0, 0, getWidth(), window.top, paint);
        canvas.drawRect(0, window.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, window.top, window.left, window.bottom, paint);
        canvas.drawRect(window.right, window.top, getWidth(), window.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        canvas.drawRect(window, paint);
        if (guidelines == Guidelines.ON) {
            paint.setStrokeWidth(getResources().getDisplayMetrics().density);
            for (int k = 1; k < 3; k++) {
                float x = window.left + window.width() * k / 3;
                float y = window.top + window.height() * k / 3;
                canvas.drawLine(x, window.top, x, window.bottom, paint);
                canvas.drawLine(window.left, y, window.right, y, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || !showCropOverlay) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragCorner = cornerAt(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                move(x - lastX, y - lastY);
                break;
            default:
                dragCorner = -1;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /** 0..3 = the corner (left-top, right-top, right-bottom, left-bottom) near the point, 4 = inside, -1 = none. */
    private int cornerAt(float x, float y) {
        float touch = 24 * getResources().getDisplayMetrics().density;
        float[][] corners = {{window.left, window.top}, {window.right, window.top}, {window.right, window.bottom},
                {window.left, window.bottom}};
        for (int k = 0; k < 4; k++) {
            if (Math.abs(x - corners[k][0]) < touch && Math.abs(y - corners[k][1]) < touch) {
                return k;
            }
        }
        return window.contains(x, y) ? 4 : -1;
    }

    private void move(float dx, float dy) {
        RectF bounds = imageBounds();
        float min = 48 * getResources().getDisplayMetrics().density;
        float aspect = window.width() / Math.max(1f, window.height());
        switch (dragCorner) {
            case 4:
                dx = Math.max(bounds.left - window.left, Math.min(bounds.right - window.right, dx));
                dy = Math.max(bounds.top - window.top, Math.min(bounds.bottom - window.bottom, dy));
                window.offset(dx, dy);
                break;
            case 0:
                window.left = Math.max(bounds.left, Math.min(window.right - min, window.left + dx));
                window.top = Math.max(bounds.top, Math.min(window.bottom - min, window.top + dy));
                break;
            case 1:
                window.right = Math.min(bounds.right, Math.max(window.left + min, window.right + dx));
                window.top = Math.max(bounds.top, Math.min(window.bottom - min, window.top + dy));
                break;
            case 2:
                window.right = Math.min(bounds.right, Math.max(window.left + min, window.right + dx));
                window.bottom = Math.min(bounds.bottom, Math.max(window.top + min, window.bottom + dy));
                break;
            case 3:
                window.left = Math.max(bounds.left, Math.min(window.right - min, window.left + dx));
                window.bottom = Math.min(bounds.bottom, Math.max(window.top + min, window.bottom + dy));
                break;
            default:
                return;
        }
        if (fixedAspectRatio && dragCorner != 4) {
            if (dragCorner == 0 || dragCorner == 1) {
                window.top = window.bottom - window.width() / aspect;
            } else {
                window.bottom = window.top + window.width() / aspect;
            }
        }
        invalidate();
    }
}
