package com.xs.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * Device checks of the speech engine.
 */
public final class AiUtil {

    private AiUtil() {
    }

    /**
     * Free space on the external storage, in megabytes (1024 * 1024 bytes).
     */
    public static float megabytesAvailable() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes() / (1024f * 1024f);
    }
}
