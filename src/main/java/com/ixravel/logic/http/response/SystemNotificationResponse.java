/*
 * One page of system notices, set through its setters on top of HttpResponseData. systemNotices
 * holds the entries, hasMore says whether another page exists, lastTimestamp is the cursor to ask
 * for it, and totalSize is a separate overall count.
 */
package com.ixravel.logic.http.response;

import java.util.List;
import com.ixravel.logic.model.SystemNotification;
import com.ixravel.core.response.HttpResponseData;

/**
 * One page of system notifications with the paging cursor.
 */
public class SystemNotificationResponse extends HttpResponseData {

    private boolean hasMore;
    private long lastTimestamp;
    private int totalSize;
    /**
     * This is null until set, so an unset page and an empty page can be told apart.
     */
    private List<SystemNotification> systemNotices;

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public long getLastTimestamp() {
        return lastTimestamp;
    }

    public void setLastTimestamp(long lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public List<SystemNotification> getSystemNotices() {
        return systemNotices;
    }

    public void setSystemNotices(List<SystemNotification> systemNotices) {
        this.systemNotices = systemNotices;
    }
}
