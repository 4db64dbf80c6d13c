/*
 * Reports free space on external storage in whole megabytes.
 */
package org.ixnozo.blackboard.android.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {

    public static long getAvailableSizeMb(){
        File root = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(root.getPath());
        long blockSize = sf.getBlockSize();
        long availCount = sf.getAvailableBlocks();
        // For example, 262144 free blocks × 4096 bytes = 1073741824 bytes, and dividing by 1024
        // twice gives 1024. Partial megabytes are truncated.
        long sd = availCount * blockSize / 1024 / 1024;
        return sd;
    }
}
