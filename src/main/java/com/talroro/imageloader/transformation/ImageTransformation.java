/*
 * A Glide transformation that blurs by shrinking the bitmap to an eighth in each direction and
 * scaling it back up with filtering. It has no settings, so all instances are equal and share one
 * cache key.
 */
package com.talroro.imageloader.transformation;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Blurs the image: it is shrunk to an eighth of its size and stretched back with filtering.
 */
public class ImageTransformation extends BitmapTransformation {

    private static final String ID = "com.talroro.imageloader.transformation.ImageTransformation";
    private static final int SCALE = 8;

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The size is at least 1 px: a 100 x 60 image shrinks to 12 x 7, and an image 5 px wide
        // shrinks to 1 px wide.
        int width = Math.max(1, toTransform.getWidth() / SCALE);
        int height = Math.max(1, toTransform.getHeight() / SCALE);
        Bitmap small = Bitmap.createScaledBitmap(toTransform, width, height, true);
        Bitmap blurred = Bitmap.createScaledBitmap(small, toTransform.getWidth(), toTransform.getHeight(), true);
        // The intermediate bitmap is freed only when it is neither the input nor the result.
        if (small != toTransform && small != blurred) {
            small.recycle();
        }
        return blurred;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(StandardCharsets.UTF_8));
    }
}
