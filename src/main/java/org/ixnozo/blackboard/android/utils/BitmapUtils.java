package org.ixnozo.blackboard.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Bitmap helpers, and the compression of images before upload. */
public class BitmapUtils {

    /** The longest side a bitmap is drawn or uploaded with (the usual GPU texture limit). */
    private static final int MAX_SIDE = 4096;
    /** The longest side of an image compressed for upload. */
    private static final int UPLOAD_SIDE = 1280;

    private final Context context;

    public BitmapUtils(Context context) {
        this.context = context;
    }

    /** Each path to its compressed file (paths that fail are left out). */
    public Map<String, File> compressImages(List<String> paths) {
        Map<String, File> files = new HashMap<>();
        for (String path : paths) {
            String out = ImageCompressor.getInstance().compressImage(path, UPLOAD_SIDE);
            if (out != null) {
                files.put(path, new File(out));
            }
        }
        return files;
    }

    /** Each path to a file no side of which exceeds MAX_SIDE (the image itself when it fits). */
    public Map<String, File> shrinkOversizedImages(List<String> paths) {
        Map<String, File> files = new HashMap<>();
        for (String path : paths) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (Math.max(options.outWidth, options.outHeight) <= MAX_SIDE) {
                files.put(path, new File(path));
            } else {
                String out = ImageCompressor.getInstance().compressImage(path, MAX_SIDE);
                if (out != null) {
                    files.put(path, new File(out));
                }
            }
        }
        return files;
    }

    /** Decodes the file at the smallest power-of-two reduction that still covers maxWidth x maxHeight. */
    public static Bitmap decodeScaledBitmap(File file, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** PNG bytes. */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A decoded bitmap that is there and has pixels. */
    public static boolean isValidBitmap(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }

    /** The bitmap scaled down so that no side exceeds MAX_SIDE; null stays null. */
    public static Bitmap toDisplayBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side <= MAX_SIDE) {
            return bitmap;
        }
        float scale = MAX_SIDE / (float) side;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    /** The bitmap ready to be saved: within MAX_SIDE; null stays null. */
    public static Bitmap prepareBitmap(Bitmap bitmap) {
        return toDisplayBitmap(bitmap);
    }

    /** What the view shows now, drawn into a bitmap of its size. */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The view measured and laid out at its own size (for views not on screen), then drawn. */
    public static Bitmap createBitmapFromView(View view) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(spec, spec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        return getBitmapFromView(view);
    }
}
