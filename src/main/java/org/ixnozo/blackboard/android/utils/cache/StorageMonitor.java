/*
 * A singleton lifecycle listener that checks free storage each time an activity starts. When free
 * space is 150 MB or less, it computes the cache size and shows the clear-cache dialog if clearing
 * would raise the total above 150 MB; otherwise, or when the size computation fails, it shows the
 * exit dialog.
 */
package org.ixnozo.blackboard.android.utils.cache;

import android.app.Activity;
import android.app.Application;

/**
 * 存储监听器
 */
public final class StorageMonitor extends ActivityLifecycleAdapter {
    private static StorageMonitor instance;

    private final float threshold = 150;  // 存储空间容量不足：150MB

    private CacheManager cacheManager = new CacheManager();

    /**
     * Only the first call creates the instance and registers it with the application; later calls
     * ignore their argument.
     */
    public static synchronized ActivityLifecycleAdapter getInstance(Application application) {
        if (instance == null) {
            instance = new StorageMonitor(application);
        }
        return instance;
    }

    private StorageMonitor(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        super.onActivityStarted(activity);
        long storageSize = cacheManager.getAvailableStorage();
        // Skips the check when the storage query failed and returned -1.
        if (storageSize != -1L && storageSize >= -1L) {
            if (threshold >= cacheManager.bytesToMegabytes(storageSize)) {
                // Runs on every activity start while space stays low, so the dialogs can appear
                // again.
                cacheManager.computeCacheSizeAsync(activity, size -> {
                    if (size == -1.0F) {
                        cacheManager.showExitDialog(activity);
                    } else {
                        // With 100 MB free, a 60 MB cache gives 160 > 150 and the clear-cache
                        // dialog; a 30 MB cache gives 130 and the exit dialog.
                        if (threshold >= size + cacheManager.bytesToMegabytes(storageSize)) {
                            cacheManager.showExitDialog(activity);
                        } else {
                            cacheManager.showClearCacheDialog(activity);
                        }
                    }
                });
            }
        }
    }
}
