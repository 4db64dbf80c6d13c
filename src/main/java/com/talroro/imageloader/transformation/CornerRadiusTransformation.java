/*
 * A Glide transformation that rounds a bitmap's corners with a fixed pixel radius worked out once
 * from dp and density. equals, hashCode and the disk cache key all depend on that radius alone.
 */
package com.talroro.imageloader.transformation;

import android.content.res.Resources;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Rounds the image's corners by a radius given in px.
 */
public class CornerRadiusTransformation extends BitmapTransformation {

    private static final String ID = "com.talroro.imageloader.transformation.CornerRadiusTransformation";

    private final int radiusPx;

    /**
     * @param radiusDp the radius in dp, at the screen's density
     */
    public CornerRadiusTransformation(int radiusDp) {
        this(radiusDp, Resources.getSystem().getDisplayMetrics().density);
    }

    CornerRadiusTransformation(int radiusDp, float density) {
        // Rounded to whole pixels with a floor of 1: 10 dp at density 2.75 gives 28 px, and 0 dp
        // gives 1.
        radiusPx = Math.max(1, Math.round(radiusDp * density));
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.roundedCorners(pool, toTransform, radiusPx);
    }

    @Override
    public boolean equals(Object o) {
        // Because of instanceof, a subclass with the same radius counts as equal and shares cache
        // entries.
        return o instanceof CornerRadiusTransformation && ((CornerRadiusTransformation) o).radiusPx == radiusPx;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + radiusPx;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key text is ID followed by the radius digits, so each radius gets its own disk
        // entry.
        messageDigest.update((ID + radiusPx).getBytes(StandardCharsets.UTF_8));
    }
}
