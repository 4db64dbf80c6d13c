package com.ixravel.logic.model;

import com.ixravel.core.response.HttpResponseData;

/**
 * Paging facts of a page of results: whether more follow, how many there are in all, and the
 * cursor (time of the last item) for the next page.
 */
public class PagingData extends HttpResponseData {

    private boolean hasMore;
    private long totalSize;
    private long lastTimestamp;

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getLastTimestamp() {
        return lastTimestamp;
    }

    public void setLastTimestamp(long lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }
}
