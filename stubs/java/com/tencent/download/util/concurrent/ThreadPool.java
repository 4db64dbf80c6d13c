// Stand-in for the part of the Tencent cloud download SDK missing from the tree: ThreadPool's JobContext, the running job's state.
package com.tencent.download.util.concurrent;

public class ThreadPool {
    public interface JobContext {
        boolean isCancelled();

        boolean isReportDisabled();
    }
}
