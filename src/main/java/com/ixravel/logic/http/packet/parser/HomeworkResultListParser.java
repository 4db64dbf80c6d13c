/*
 * Builds one page of homework results. It reads the paging fields totalSize, hasMore and
 * lastTimestamp, parses each resultViews entry with HomeworkResultParser in array order, and
 * finally reads totalResultSize.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.response.HomeworkResultListResponse;
import com.ixravel.logic.model.HomeworkResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeworkResultListParser {

    public static HomeworkResultListResponse parseHomeworkResultList(JSONObject json) {
        HomeworkResultListResponse homeworkResultListResponse = new HomeworkResultListResponse();
        homeworkResultListResponse.setTotalSize(SafeJson.optIntOrZero(json, "totalSize"));
        // hasMore uses the two-argument optBoolean overload, so its fallback is decided inside
        // SafeJson rather than passed here.
        homeworkResultListResponse.setHasMore(SafeJson.optBoolean(json, "hasMore"));
        homeworkResultListResponse.setLastTimestamp(SafeJson.optLongOrMinusOne(json, "lastTimestamp"));
        // The result list is set even when resultViews is missing or empty, so a page with no
        // results carries an empty list.
        List<HomeworkResult> resultViews = new ArrayList<>();
        JSONArray resultViewsArray = SafeJson.optJsonArray(json, "resultViews");
        for (int i = 0; i < resultViewsArray.length(); ++i) {
            resultViews.add(HomeworkResultParser.parseHomeworkResult(SafeJson.optJsonObject(resultViewsArray, i)));
        }
        homeworkResultListResponse.setResultViews(resultViews);
        homeworkResultListResponse.setTotalResultSize(SafeJson.optIntOrZero(json, "totalResultSize"));
        return homeworkResultListResponse;
    }

}
