package com.ixravel.coremedia.core;

import com.ixravel.commons.Logger2;

/**
 * Error log of the media library.
 */
public final class FileLog {

    private FileLog() {
    }

    public static void e(Throwable throwable) {
        Logger2.logException(throwable);
    }
}
