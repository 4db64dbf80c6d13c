package com.ixravel.coremedia.core;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers of the media library: dp, the main thread, cache and capture files, file URIs and
 * fonts from the assets.
 */
public final class AndroidUtilities {

    private static final String NUMBER_FONT = "fonts/rmedium.ttf";
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static final Map<String, Typeface> TYPEFACES = new HashMap<>();

    private AndroidUtilities() {
    }

    public static int dp(float value) {
        if (value == 0) {
            return 0;
        }
        return (int) Math.ceil(Starter.getContext().getResources().getDisplayMetrics().density * value);
    }

    public static void runOnUIThread(Runnable runnable) {
        runOnUIThread(runnable, 0);
    }

    public static void runOnUIThread(Runnable runnable, long delay) {
        if (delay == 0) {
            MAIN_HANDLER.post(runnable);
        } else {
            MAIN_HANDLER.postDelayed(runnable, delay);
        }
    }

    public static void cancelRunOnUIThread(Runnable runnable) {
        MAIN_HANDLER.removeCallbacks(runnable);
    }

    /**
     * A font from the app's assets, loaded once; the default font when the asset is missing.
     */
    public static Typeface getTypeface(String assetPath) {
        synchronized (TYPEFACES) {
            Typeface typeface = TYPEFACES.get(assetPath);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(Starter.getContext().getAssets(), assetPath);
                } catch (RuntimeException e) {
                    FileLog.e(e);
                    typeface = Typeface.DEFAULT;
                }
                TYPEFACES.put(assetPath, typeface);
            }
            return typeface;
        }
    }

    /**
     * The font that numbers (counts, scores) are shown in.
     */
    public static Typeface getNumberTypeFace() {
        return getTypeface(NUMBER_FONT);
    }

    public static File getCacheDir() {
        File dir = Starter.getContext().getExternalCacheDir();
        if (dir == null) {
            dir = Starter.getContext().getCacheDir();
        }
        dir.mkdirs();
        return dir;
    }

    public static File getAudioCacheDir() {
        File dir = new File(getCacheDir(), "audio");
        dir.mkdirs();
        return dir;
    }

    /**
     * A new file for a photo in the app's pictures folder, named by the time, e.g.
     * IMG_20240102_030405_678.jpg.
     */
    public static File generatePicturePath() {
        return new File(mediaDir(Environment.DIRECTORY_PICTURES), "IMG_" + timestamp() + ".jpg");
    }

    public static File generateVideoPath() {
        return new File(mediaDir(Environment.DIRECTORY_MOVIES), "VID_" + timestamp() + ".mp4");
    }

    private static File mediaDir(String type) {
        File dir = Starter.getContext().getExternalFilesDir(type);
        if (dir == null) {
            dir = new File(Starter.getContext().getFilesDir(), type);
        }
        dir.mkdirs();
        return dir;
    }

    private static String timestamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    /** A file: URI of a local path, for use inside the app (e.g. the crop view). */
    public static Uri path2Uri(Context context, String path) {
        return Uri.fromFile(new File(path));
    }

    /**
     * A URI other apps may read: through the app's file provider from Android 7 on.
     */
    public static Uri getCompatUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        }
        return Uri.fromFile(file);
    }

    /**
     * Opens the file in an app that views its type; the type is taken from the file's extension
     * when not given. False when no app can show it.
     */
    public static boolean openForView(String path, Activity activity, String mimeType) {
        File file = new File(path);
        if (mimeType == null) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getCompatUri(activity, file), mimeType == null ? "*/*" : mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static void launchCamera(Activity activity, File photoFile, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getCompatUri(activity, photoFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 1023 gives "1023 B", 1536 "1.5 KB", 5 * 1024 * 1024 "5.0 MB".
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return String.format(Locale.US, "%d B", size);
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", size / 1024.0f);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.1f MB", size / 1024.0f / 1024.0f);
        }
        return String.format(Locale.US, "%.1f GB", size / 1024.0f / 1024.0f / 1024.0f);
    }

    /**
     * Stops the view's item animations, so list updates do not flicker.
     */
    public static void clearDrawableAnimation(View view) {
        if (view instanceof androidx.recyclerview.widget.RecyclerView) {
            ((androidx.recyclerview.widget.RecyclerView) view).setItemAnimator(null);
        }
        Drawable background = view.getBackground();
        if (background != null) {
            background.jumpToCurrentState();
        }
    }

    public static void addToClipboard(CharSequence text) {
        ClipboardManager clipboard = (ClipboardManager) Starter.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("label", text));
        }
    }
}
