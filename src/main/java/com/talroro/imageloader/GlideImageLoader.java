/*
 * Implements the loader API on Glide. Each load method builds RequestOptions (placeholder,
 * optional error image, disk cache strategy, transformation), starts a request scoped to the given
 * context, fragment or activity, and targets an ImageView. Every view load except
 * loadResourceDirect attaches one shared drawable listener. That listener turns failures into a
 * text report for the error callback fixed at construction, and otherwise lets Glide continue as
 * usual. loadBitmap is the blocking path and has its own bitmap listener. The remaining methods
 * look up Glide's internal disk cache by path, pause or resume a fragment's requests, and clear or
 * trim Glide's memory caches on the main thread.
 */
package com.talroro.imageloader;

import static com.bumptech.glide.request.RequestOptions.bitmapTransform;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.signature.EmptySignature;
import com.talroro.imageloader.transformation.ImageTransformation;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class GlideImageLoader implements ImageLoaderApi {
    /**
     * The same callback handed to both listeners; it is set once, in the constructor.
     */
    private ErrorCallback errorCallback;
    /**
     * Built lazily by getCacheFile and read and written only under this object's lock.
     */
    private DiskCache cacheDiskCache;

    // Reports load failures to the error callback, then hands on to an optional delegate.
    private static class LoggingRequestListener<R> implements RequestListener<R> {

        /**
         * Null in both instances this class creates, so both callbacks fall through to returning
         * false.
         */
        private RequestListener<R> delegate;
        private ErrorCallback errorCallback;

        LoggingRequestListener(RequestListener<R> delegate, ErrorCallback errorCallback) {
            this.delegate = delegate;
            this.errorCallback = errorCallback;
        }


        /**
         * Returning false lets Glide carry on with its normal failure handling, such as showing
         * the error image. An empty report, from a null exception or a formatting failure, is not
         * sent.
         */
        @Override
        public boolean onLoadFailed( GlideException e, Object model, Target<R> target, boolean isFirstResource) {
            if (errorCallback != null) {
                String errorMsg = buildErrorMessage(e, model, target, isFirstResource);
                if (!errorMsg.isEmpty()) {
                    errorCallback.onError(errorMsg);
                }
            }
            return delegate != null ? delegate.onLoadFailed(e, model, target, isFirstResource) : false;
        }

        /**
         * Success is not reported; with no delegate this returns false, so Glide sets the resource
         * on the target itself.
         */
        @Override
        public boolean onResourceReady( R resource, Object model, Target<R> target, DataSource dataSource, boolean isFirstResource) {
            return delegate != null ? delegate.onResourceReady(resource, model, target, dataSource, isFirstResource) : false;
        }

        /**
         * Prints the target's string, then the hosting activity's class name when the target is a
         * view attached to an activity, then each root cause under a header with its full stack
         * trace. For example, two causes give "Root cause (1 of 2)" with its trace, then "Root
         * cause (2 of 2)" with its trace. Returns an empty string if e is null or any step throws.
         */
        private String buildErrorMessage(GlideException e, Object model, Target<R> target, boolean isFirstResource) {
            if (e == null) {
                return "";
            }
            List<Throwable> rootCauses = e.getRootCauses();
            try {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                // A null target skips the header line, so only the causes are printed.
                if (target != null) {
                    pw.print(target.toString());
                    if (target instanceof ViewTarget) {
                        View view = ((ViewTarget) target).getView();
                        Context context = view.getContext();
                        if (context instanceof Activity) {
                            pw.print("，Attach to：" + ((Activity) context).getClass().getName());
                        }
                    }
                    pw.print('\n');
                }
                int size = rootCauses.size();
                for (int i = 0; i < size; i++) {
                    pw.println("Root cause (" + (i + 1) + " of " + size + ")");
                    Throwable error = rootCauses.get(i);
                    error.printStackTrace(pw);
                }
                pw.close();
                return sw.toString();
            } catch (Exception e2) {
                return "";
            }
        }
    }

    /**
     * Shared by every Drawable request below; one instance can serve many requests because it
     * keeps no per-request state.
     */
    private LoggingRequestListener<Drawable> drawableListener;
    private LoggingRequestListener<Bitmap> bitmapListener;

    /**
     * The listeners copy the callback now, so a null callback means failures are never formatted
     * or reported.
     */
    public GlideImageLoader(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
        drawableListener = new LoggingRequestListener<>(null, errorCallback);
        bitmapListener = new LoggingRequestListener<>(null, errorCallback);
    }

    /**
     * Goes through loadWithPlaceholder, so it gets that method's GIF check and listener, with the
     * default placeholder serving as both the loading and the error image.
     */
    @Override
    public void load2(Context context, String url, ImageView imageView) {
        loadWithPlaceholder(context, url, DefaultPlaceholder.getPlaceholderColor(), imageView);
    }

    /**
     * The fragment and FragmentActivity variants set no error image, unlike the Context variant.
     */
    @Override
    public void loadInFragment(Fragment fragment, String url, ImageView imageView) {
        loadInFragmentWithPlaceholder(fragment, url, DefaultPlaceholder.getPlaceholderColor(), imageView);
    }

    @Override
    public void loadInFragmentActivity(FragmentActivity fragmentActivity, String url, ImageView imageView) {
        loadInFragmentActivityWithPlaceholder(fragmentActivity, url, DefaultPlaceholder.getPlaceholderColor(), imageView);
    }

    /**
     * Applies ImageTransformation as the request's bitmap transform, with Glide's default caching
     * and no placeholder.
     */
    @Override
    public void loadTransformed(Context context, String url, ImageView imageView) {
        final RequestBuilder<Drawable> transform = Glide.with(context)
                .load(url)
                .apply(bitmapTransform(new ImageTransformation()));
        transform.listener(drawableListener).into(imageView);
    }


    /**
     * Same transform and listener as loadTransformed, but loads a resource id instead of a URL.
     */
    @Override
    public void loadResource(Context context, int resId, ImageView imageView) {
        Glide.with(context)
                .load(resId)
                .apply(bitmapTransform(new ImageTransformation()))
                .listener(drawableListener)
                .into(imageView);
    }

    /**
     * One drawable serves as both placeholder and error image; the RESOURCE strategy stores only
     * the decoded, transformed result on disk, not the original download.
     */
    @Override
    public void loadWithDrawablePlaceholder(Context context, String url, Drawable placeholderDrawable, ImageView imageView) {
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderDrawable)
                .error(placeholderDrawable)
                .diskCacheStrategy((DiskCacheStrategy.RESOURCE));
        Glide.with(context)
                .load(url)
                .apply(options)
                .listener(drawableListener)
                .into(imageView);
    }

    @Override
    public void loadWithPlaceholder(Context context, String url, int placeholderResId, ImageView imageView) {
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderResId)
                .error(placeholderResId)
                .diskCacheStrategy((DiskCacheStrategy.RESOURCE));

        RequestManager manager = Glide.with(context);
        // Only a URL whose text ends exactly in .gif, matched case-sensitively, reaches asGif:
        // a.gif does, but a.GIF and a.gif?x=1 do not. A null URL skips the check.
        if (url != null && url.endsWith(".gif")) {
            manager.asGif();
        }
        manager.load(url).apply(options).listener(drawableListener).into(imageView);
    }

    @Override
    public void loadInActivity(Activity activity, String url, int placeholderResId, ImageView imageView) {
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderResId)
                .error(placeholderResId)
                .diskCacheStrategy((DiskCacheStrategy.RESOURCE));
        // Scoping the request to the activity ties it to that activity's lifecycle.
        RequestManager manager = Glide.with(activity);
        if (url != null && url.endsWith(".gif")) {
            manager.asGif();
        }
        manager.load(url).apply(options).listener(drawableListener).into(imageView);
    }

    @Override
    public void loadInFragmentWithPlaceholder(Fragment fragment, String url, int placeholderResId, ImageView imageView) {
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderResId)
                .diskCacheStrategy((DiskCacheStrategy.RESOURCE));
        Glide.with(fragment)
                .load(url)
                .apply(options)
                .listener(drawableListener)
                .into(imageView);
    }

    @Override
    public void loadInFragmentActivityWithPlaceholder(FragmentActivity activity, String url, int placeholderResId, ImageView imageView) {
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderResId)
                .diskCacheStrategy((DiskCacheStrategy.RESOURCE));
        Glide.with(activity)
                .load(url)
                .apply(options)
                .listener(drawableListener)
                .into(imageView);
    }

    /**
     * A bare request with no options, no transform and no listener, so its failures never reach
     * the error callback.
     */
    @Override
    public void loadResourceDirect(Context context, int resId, ImageView imageView) {
        Glide.with(context)
                .load(resId)
                .into(imageView);
    }

    /**
     * Delegates to loadWithContextTransform, so it also applies ContextTransformation, using the
     * default placeholder.
     */
    @Override
    public void loadWithDefaultPlaceholder(Context context, String url, ImageView imageView) {
        loadWithContextTransform(context, url, DefaultPlaceholder.getPlaceholderColor(), imageView);
    }

    @Override
    public void loadWithContextTransform(Context context, String url, int placeholderResId, ImageView imageView) {
        // optionalTransform applies ContextTransformation to the resource types Glide can
        // transform and skips others instead of failing the load.
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderResId)
                .error(placeholderResId)
                .diskCacheStrategy((DiskCacheStrategy.RESOURCE))
                .optionalTransform(new com.talroro.imageloader.transformation.ContextTransformation(context));
        Glide.with(context)
                .load(url)
                .apply(options)
                .listener(drawableListener)
                .into(imageView);
    }

    /**
     * The transformation gets the ImageView's context, while the request is scoped to
     * fragmentActivity.
     */
    @Override
    public void loadInFragmentActivityWithContextTransform(FragmentActivity fragmentActivity, String url, int placeholderRegId, ImageView imageView) {
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderRegId)
                .diskCacheStrategy((DiskCacheStrategy.RESOURCE))
                .optionalTransform(new com.talroro.imageloader.transformation.ContextTransformation(imageView.getContext()));
        Glide.with(fragmentActivity)
                .load(url)
                .apply(options)
                .listener(drawableListener)
                .into(imageView);
    }

    /**
     * cornerRadiusDp is passed unchanged to CornerRadiusTransformation; no error image is set.
     */
    @Override
    public void loadWithCornerRadius(Context context, String url, int placeholderResId, ImageView imageView, int cornerRadiusDp) {
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderResId)
                .diskCacheStrategy((DiskCacheStrategy.RESOURCE))
                .optionalTransform(new com.talroro.imageloader.transformation.CornerRadiusTransformation(cornerRadiusDp));
        Glide.with(context)
                .load(url)
                .apply(options)
                .listener(drawableListener)
                .into(imageView);
    }

    /**
     * Restarts requests that pauseRequests2 paused for the same fragment.
     */
    @Override
    public void resumeRequests2(Fragment fragment) {
        Glide.with(fragment).resumeRequests();
    }

    @Override
    public void pauseRequests2(Fragment fragment) {
        // Paused requests stay pending until resumeRequests2 is called for this fragment.
        Glide.with(fragment).pauseRequests();
    }

    // Blocks until the bitmap is loaded; returns null on invalid size or failure.
    @Override
    public Bitmap loadBitmap(Context context, String url, int width, int height) {
        // A zero or negative size returns null before any request starts.
        if (width <= 0 || height <= 0) {
            return null;
        }
        // submit requests a bitmap sized for width by height and returns a FutureTarget, which
        // get() below waits on; failures also pass through bitmapListener.
        final FutureTarget<Bitmap> futureTarget = Glide.with(context)
                .asBitmap()
                .load(url)
                .listener(bitmapListener)
                .submit(width, height);
        Bitmap myBitmap = null;
        try {
            // Failure or interruption leaves myBitmap null; an interruption restores the interrupt flag.
            Bitmap loaded = futureTarget.get();
            // The copy keeps the loaded bitmap's config and is immutable (false).
            myBitmap = loaded.copy(loaded.getConfig(), false);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        // Clearing releases the target even on failure; the returned bitmap is a copy, so the pool
        // reusing the loaded one afterwards does not affect it.
        Glide.with(context).clear(futureTarget);
        return myBitmap;
    }

    // Looks up the file stored for the given path in Glide's internal disk cache.
    @Override
    public File getCacheFile(Context context, String path){
        // A null context or a null or empty path returns null without building the cache.
        if(context == null || TextUtils.isEmpty(path)){
            return null;
        }
        // Builds one cache over the default internal cache directory on first use and reuses it; it
        // finds entries only if the app's Glide uses that same location.
        DiskCache diskCache;
        synchronized (this) {
            if (cacheDiskCache == null) {
                cacheDiskCache = new InternalCacheDiskCacheFactory(context).build();
            }
            diskCache = cacheDiskCache;
        }
        // A null cache from the factory makes the lookup return null.
        if(diskCache == null){
            return null;
        }
        // The key's digest is the path's UTF-8 bytes followed by whatever EmptySignature adds; a
        // missing entry yields null.
        File file = diskCache.get(new com.talroro.imageloader.CacheKey(path, EmptySignature.obtain()));
        return file;
    }

    @Override
    public void clearMemory2(Context context) {
        try {
            // Memory is cleared only on the main thread; calls from any other thread do nothing,
            // and any exception is printed and dropped.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Glide.get(context.getApplicationContext()).clearMemory();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trimMemory2(Context context, int level) {
        try {
            // Same main-thread rule; level is passed unchanged to Glide.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Glide.get(context).trimMemory(level);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
