/*
 * A plain holder for a page of weekly practice sheets, filled through its setters on top of
 * HttpResponseData. templates holds the sheets, and hasMore with lastTimestamp carry the paging
 * state.
 */
package com.ixravel.logic.http.response;

import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.model.oralcalculation.OralCalculationTemplate;

import java.util.List;

/**
 * The weekly practice sheets offered for the chosen textbook.
 */
public class OralWeekPracticeResponse extends HttpResponseData {

    /**
     * The list is null until set, while hasMore starts false and lastTimestamp starts at 0.
     */
    private List<OralCalculationTemplate> templates;
    private boolean hasMore;
    private long lastTimestamp;

    public List<OralCalculationTemplate> getTemplates() {
        return templates;
    }

    public void setTemplates(List<OralCalculationTemplate> templates) {
        this.templates = templates;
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
}
