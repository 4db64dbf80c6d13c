/*
 * Reads homework result counts. Each entry of the counts array becomes a HomeworkResultModeCount.
 * The un-notified number and the lastNotifyList strings are copied alongside.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.response.HomeworkResultCountResponse;
import com.ixravel.logic.model.HomeworkResultModeCount;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeworkResultCountParser {

    public static HomeworkResultCountResponse parseHomeworkResultCount(JSONObject json) {
        HomeworkResultCountResponse homeworkResultCountResponse = new HomeworkResultCountResponse();
        List<HomeworkResultModeCount> counts = new ArrayList<>();
        JSONArray unNotifyCountArray = SafeJson.optJsonArray(json, "counts");
        for (int i = 0; i < unNotifyCountArray.length(); ++i) {
            counts.add(HomeworkResultModeCount.parse(SafeJson.optJsonObject(unNotifyCountArray, i)));
        }
        homeworkResultCountResponse.setCounts(counts);
        // Read with optIntOrMinusOne, not with a zero default like the other counters in these
        // parsers.
        homeworkResultCountResponse.setUnNotifyNum(SafeJson.optIntOrMinusOne(json, "unNotifyNum"));
        // lastNotifyList goes through ListParser.parseStringList, the same helper
        // HomeworkResultParser uses for praiseList.
        homeworkResultCountResponse.setLastNotifyList(ListParser.parseStringList(SafeJson.optJsonArray(json, "lastNotifyList")));
        return homeworkResultCountResponse;
    }

}
