/*
 * Reads the hot-labels reply. The data array becomes a list of LabelTag objects through
 * LabelTagParser, and the envelope fields msg, status, code and message are copied with empty or
 * zero defaults.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.response.growth.GrowthHotLabelsResponse;
import com.ixravel.logic.http.response.growth.GrowthTagsResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GrowthHotLabelsParser {

    public static GrowthHotLabelsResponse parseGrowthHotLabels(JSONObject json) {
        GrowthHotLabelsResponse response = new GrowthHotLabelsResponse();
        response.setMsg(SafeJson.optStringOrEmpty(json, "msg"));
        List<GrowthTagsResponse.LabelTag> tags = new ArrayList<>();
        JSONArray array = SafeJson.optJsonArray(json, "data");
        // The loop calls length() directly, so it relies on optJsonArray returning an array even
        // when data is missing. Each tag keeps its array position.
        for (int i = 0; i < array.length(); ++i) {
            tags.add(LabelTagParser.parseLabelTag(SafeJson.optJsonObject(array, i)));
        }
        response.setData(tags);
        response.setStatus(SafeJson.optStringOrEmpty(json, "status"));
        response.setCode(SafeJson.optInt2(json, "code", 0));
        response.setMessage(SafeJson.optStringOrEmpty(json, "message"));
        return response;
    }

}
