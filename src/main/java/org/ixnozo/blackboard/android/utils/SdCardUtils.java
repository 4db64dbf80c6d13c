/*
 * True only when external storage is mounted read-write. A read-only mount gives false.
 */
package org.ixnozo.blackboard.android.utils;

import android.os.Environment;

/** The external storage. */
public class SdCardUtils {

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
