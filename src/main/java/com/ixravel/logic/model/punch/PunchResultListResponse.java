/*
 * Holds one page of punch results with paging data, built by parse from a JSON object whose
 * "resultViews" array PunchResultParser turns into PunchResult objects.
 */
package com.ixravel.logic.model.punch;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.packet.parser.PunchResultParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PunchResultListResponse{
    private boolean hasMore;
    private int totalSize;
    private List<PunchResult> resultViews;
    private long lastTimestamp;

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public long getLastTimestamp() {
        return lastTimestamp;
    }

    public void setLastTimestamp(long lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }

    public List<PunchResult> getResultViews() {
        return resultViews;
    }

    public void setResultViews(List<PunchResult> resultViews) {
        this.resultViews = resultViews;
    }

    /**
     * Reads hasMore, totalSize and lastTimestamp first, with 0 and 0L as the fallbacks for the two
     * numbers. It then parses each array element in order, so resultViews[i] matches the i-th JSON
     * element. The list it sets is always the new ArrayList built here.
     */
    public static PunchResultListResponse parse(JSONObject json) {
        PunchResultListResponse item = new PunchResultListResponse();
        item.setHasMore(SafeJson.optBoolean(json, "hasMore"));
        item.setTotalSize(SafeJson.optInt(json, "totalSize", 0));
        item.setLastTimestamp(SafeJson.optLong(json, "lastTimestamp", 0L));
        JSONArray arrays = SafeJson.optJsonArray(json, "resultViews");
        List<PunchResult> resultList = new ArrayList<PunchResult>();
        for (int i = 0; i < arrays.length(); i++) {
            JSONObject jsonObject = SafeJson.optJsonObject(arrays, i);
            resultList.add(PunchResultParser.parse(jsonObject));
        }
        item.setResultViews(resultList);
        return item;
    }
}
