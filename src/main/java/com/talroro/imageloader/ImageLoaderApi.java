/*
 * Declares the package-private contract that ImageLoader forwards to, implemented here by
 * GlideImageLoader. Its methods differ by the scope that owns the request (Context, Activity,
 * Fragment or FragmentActivity), by placeholder form (resource id or Drawable) and by
 * transformation.
 */
package com.talroro.imageloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;

interface ImageLoaderApi {
    void load2(Context context, String url, ImageView view);

    void loadInFragment(Fragment fragment, String url, ImageView view);

    void loadInFragmentActivity(FragmentActivity fragmentActivity, String url, ImageView view);

    void loadTransformed(Context context, String url, ImageView view);

    void loadResource(Context context, int resId, ImageView view);

    void loadWithDrawablePlaceholder(Context context, String url, Drawable placeholder, ImageView view);

    void loadWithPlaceholder(Context context, String url, int placeholder, ImageView view);

    void loadInActivity(Activity activity, String url, int placeholder, ImageView view);

    void loadInFragmentWithPlaceholder(Fragment fragment, String url, int placeholder, ImageView view);

    void loadInFragmentActivityWithPlaceholder(FragmentActivity fragmentActivity, String url, int placeholder, ImageView view);

    void loadResourceDirect(Context context, int resId, ImageView view);

    void loadWithDefaultPlaceholder(Context context, String url, ImageView view);

    void loadWithContextTransform(Context context, String url, int placeholder, ImageView view);

    void loadInFragmentActivityWithContextTransform(FragmentActivity fragmentActivity, String url, int placeholder, ImageView view);

    void loadWithCornerRadius(Context context, String url, int placeholder, ImageView view, int cornerRadiusDp);

    void resumeRequests2(Fragment fragment);

    void pauseRequests2(Fragment fragment);

    /**
     * Blocking call; returns null when either size is zero or negative, or when the load fails.
     */
    Bitmap loadBitmap(Context context, String url, int width, int height);

    /**
     * url is the path whose cached file is looked up; the result is null when there is no entry or
     * when the context or url is missing.
     */
    File getCacheFile(Context context, String url);

    /**
     * The implementation here acts only when called on the main thread.
     */
    void clearMemory2(Context context);

    /**
     * level is handed to Glide unchanged, under the same main-thread rule.
     */
    void trimMemory2(Context context, int level);
}
