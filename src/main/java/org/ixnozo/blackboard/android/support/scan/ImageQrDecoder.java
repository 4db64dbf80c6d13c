package org.ixnozo.blackboard.android.support.scan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.dalrizo.scannerlibrary.codec.Decoder;
import com.dalrizo.scannerlibrary.codec.QrDecoder;

/**
 * Reads the QR code in an image file, off the main thread; the callback is told on the main
 * thread.
 */
public class ImageQrDecoder {

    public interface DecodeCallback {
        void onDecoded(String result);

        void onFailed();
    }

    /** The longest side the image is decoded at (larger images are sampled down). */
    private static final int MAX_SIDE = 1600;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ImageQrDecoder() {
    }

    public void decode(final String path, final DecodeCallback callback) {
        new Thread(() -> {
            final String text = decodeFile(path);
            mainHandler.post(() -> {
                if (text != null) {
                    callback.onDecoded(text);
                } else {
                    callback.onFailed();
                }
            });
        }, "ImageQrDecoder").start();
    }

    /** The code's text, null when the file is no image or holds no readable code. */
    private static String decodeFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] luminance = new byte[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
            luminance[i] = (byte) ((r * 299 + g * 587 + b * 114) / 1000);
        }
        try {
            Decoder.DecodeResult result = new QrDecoder().decode(luminance, width, height, new Rect(0, 0, width, height));
            return result == null ? null : result.text;
        } catch (Exception e) {
            return null;
        }
    }
}
