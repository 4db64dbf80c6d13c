// Stand-in for the part of the Tencent cloud download SDK missing from the tree: ActiveTaskCounter, counts the download tasks being run
// (only the count is stood in for; the task base the tree's FastDownloadTask extends is not).
package com.tencent.download.core.impl;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class ActiveTaskCounter {
    private static final AtomicInteger ACTIVE = new AtomicInteger();

    public static int getActiveCount() {
        return ACTIVE.get();
    }
}
