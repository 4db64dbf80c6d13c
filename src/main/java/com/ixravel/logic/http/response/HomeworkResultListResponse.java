/*
 * A plain holder for one page of homework results, filled field by field through its setters.
 * hasMore and lastTimestamp are the paging state, resultViews holds the page's entries, and the
 * two size fields keep separate counts.
 */
package com.ixravel.logic.http.response;

import com.ixravel.logic.model.HomeworkResult;
import java.util.List;
import java.io.Serializable;

/**
 * One page of homework results: the results, the paging cursor and the counts.
 */
public class HomeworkResultListResponse implements Serializable {

    private int totalSize;
    private boolean hasMore;
    /**
     * The cursor value for this page; it stays 0 when setLastTimestamp is never called.
     */
    private long lastTimestamp;
    /**
     * This stays null until setResultViews is called, so a reader must allow for an unset list as
     * well as an empty one.
     */
    private List<HomeworkResult> resultViews;
    private int totalResultSize;

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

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

    public List<HomeworkResult> getResultViews() {
        return resultViews;
    }

    public void setResultViews(List<HomeworkResult> resultViews) {
        this.resultViews = resultViews;
    }

    public void setTotalResultSize(int totalResultSize) {
        this.totalResultSize = totalResultSize;
    }
}
