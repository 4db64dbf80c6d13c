/*
 * Exposes a process-wide singleton that forwards every call to a GlideImageLoader built on first
 * access. The static error callback is read only once, when that instance is constructed, so
 * setErrorCallback must run before the first getInstance call; later changes never reach the
 * loader. Placeholder loads that take a Context divert Activity contexts to the activity paths,
 * which skip activities that are already destroyed. Most other methods pass their arguments
 * straight through, a few under different method names.
 */
package com.talroro.imageloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;

public final class ImageLoader {
  /**
   * Created once in the constructor and never replaced.
   */
  private ImageLoaderApi imageLoader;
  /**
   * Static so it can be set before the singleton exists.
   */
  private static ErrorCallback errorCallback;

  public static void setErrorCallback(ErrorCallback callback) {
    ImageLoader.errorCallback = callback;
  }

  private static volatile ImageLoader instance;

  /**
   * Double-checked locking on a volatile field: instance is assigned inside the lock, and the fast
   * path reads it unlocked.
   */
  public static ImageLoader getInstance() {
    if (instance == null) {
      synchronized (ImageLoader.class) {
        if (instance == null) {
          // Assigns and returns in one step, so the creating caller gets the new instance without
          // a second read.
          return instance = new ImageLoader();
        }
      }
    }
    return instance;
  }

  /**
   * Reads errorCallback at this moment; a null value here disables failure reports for the whole
   * life of the instance.
   */
  private ImageLoader() {
    this.imageLoader = new GlideImageLoader(errorCallback);
  }

  public void load(Context context, String url, ImageView imageView) {
    // Maps to load2, which uses the default placeholder as both the loading and the error image.
    imageLoader.load2(context, url, imageView);
  }

  public void loadInFragment(Fragment fragment, String url, ImageView imageView) {
    imageLoader.loadInFragment(fragment, url, imageView);
  }

  public void loadInFragmentActivity(FragmentActivity fragmentActivity, String url, ImageView imageView) {
    imageLoader.loadInFragmentActivity(fragmentActivity, url, imageView);
  }

  public void loadTransformed(Context context, String url, ImageView imageView) {
    imageLoader.loadTransformed(context, url, imageView);
  }

  public void loadResource(Context context, int resId, ImageView imageView) {
    imageLoader.loadResource(context, resId, imageView);
  }

  public void loadWithDrawablePlaceholder(Context context, String url, Drawable placeholderDrawable, ImageView imageView) {
    // An Activity context goes through the destroyed-activity check; any other context loads
    // directly.
    if (context instanceof Activity) {
      loadInActivityWithDrawable((Activity) context, url, placeholderDrawable, imageView);
    } else {
      imageLoader.loadWithDrawablePlaceholder(context, url, placeholderDrawable, imageView);
    }
  }

  public void loadWithPlaceholder(Context context, String url, int placeholderResId, ImageView imageView) {
    if (context instanceof Activity) {
      loadInActivity((Activity) context, url, placeholderResId, imageView);
    } else {
      imageLoader.loadWithPlaceholder(context, url, placeholderResId, imageView);
    }
  }

  // Skips loading into an activity that is already destroyed.
  public void loadInActivityWithDrawable(Activity activity, String url, Drawable placeholderDrawable, ImageView imageView) {
    // isDestroyed exists only from API 17, so older devices load without the check.
    if (Build.VERSION.SDK_INT >= 17) {
      // A destroyed activity turns the call into a silent no-op: nothing loads and no error is
      // reported.
      if (!activity.isDestroyed()) {
        imageLoader.loadWithDrawablePlaceholder(activity, url, placeholderDrawable, imageView);
      }
    } else {
      imageLoader.loadWithDrawablePlaceholder(activity, url, placeholderDrawable, imageView);
    }
  }

  public void loadInActivity(Activity activity, String url, int placeholderResId, ImageView imageView) {
    // Same API 17 split as loadInActivityWithDrawable, but calls the implementation's
    // loadInActivity.
    if (Build.VERSION.SDK_INT >= 17) {
      if (!activity.isDestroyed()) {
        imageLoader.loadInActivity(activity, url, placeholderResId, imageView);
      }
    } else {
      imageLoader.loadInActivity(activity, url, placeholderResId, imageView);
    }
  }

  public void loadInFragmentWithPlaceholder(Fragment fragment, String url, int placeholderResId, ImageView imageView) {
    imageLoader.loadInFragmentWithPlaceholder(fragment, url, placeholderResId, imageView);
  }

  public void loadInFragmentActivityWithPlaceholder(FragmentActivity fragmentActivity, String url, int placeholderResId, ImageView imageView) {
    imageLoader.loadInFragmentActivityWithPlaceholder(fragmentActivity, url, placeholderResId, imageView);
  }

  public void loadResourceDirect(Context context, int resId, ImageView imageView) {
    imageLoader.loadResourceDirect(context, resId, imageView);
  }

  public void loadWithDefaultPlaceholder(Context context, String url, ImageView imageView) {
    // Also applies ContextTransformation, through the implementation's loadWithDefaultPlaceholder.
    imageLoader.loadWithDefaultPlaceholder(context, url, imageView);
  }

  public void loadWithContextTransform(Context context, String url, int placeholderResId, ImageView imageView) {
    imageLoader.loadWithContextTransform(context, url, placeholderResId, imageView);
  }

  public void loadInFragmentActivityWithContextTransform(FragmentActivity fragmentActivity, String url, int placeholderResId, ImageView imageView) {
    imageLoader.loadInFragmentActivityWithContextTransform(fragmentActivity, url, placeholderResId, imageView);
  }

  public void loadWithCornerRadius(Context context, String url, int placeholderResId, ImageView imageView, int cornerRadiusDp) {
    imageLoader.loadWithCornerRadius(context, url, placeholderResId, imageView, cornerRadiusDp);
  }

  public void resumeRequests(Fragment fragment) {
    imageLoader.resumeRequests2(fragment);
  }

  public void pauseRequests(Fragment fragment) {
    imageLoader.pauseRequests2(fragment);
  }

  public Bitmap loadBitmap(Context context, String url, int width, int height) {
    // Blocks the calling thread until the load finishes; returns null for non-positive sizes or on
    // failure.
    return imageLoader.loadBitmap(context, url, width, height);
  }

  public File getCacheFile(Context context, String path) {
    return imageLoader.getCacheFile(context, path);
  }

  public void clearMemory(Context context) {
    // Has an effect only when called on the main thread.
    imageLoader.clearMemory2(context);
  }

  public void trimMemory(Context context, int level) {
    imageLoader.trimMemory2(context, level);
  }
}
