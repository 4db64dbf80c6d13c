package com.ixravel.logic.http.response;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.packet.parser.ListParser;
import com.ixravel.logic.model.FeedbackAdvice;

import org.json.JSONObject;

import java.util.List;

/**
 * One page of the user's feedback entries: the entries ("dataList"), the page number and whether
 * more pages follow.
 */
public class FeedbackAdviceResponse {

    private final List<FeedbackAdvice> dataList;
    private final int page;
    private final boolean hasMore;

    public FeedbackAdviceResponse(JSONObject data) {
        dataList = ListParser.parseList(SafeJson.optJsonArray(data, "dataList"), FeedbackAdvice::parse);
        page = SafeJson.optIntOrZero(data, "page");
        hasMore = SafeJson.optBoolean(data, "hasMore");
    }

    public List<FeedbackAdvice> getDataList() {
        return dataList;
    }

    public int getPage() {
        return page;
    }

    public boolean hasMore() {
        return hasMore;
    }
}
