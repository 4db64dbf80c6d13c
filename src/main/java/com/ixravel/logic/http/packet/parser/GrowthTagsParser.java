/*
 * Parses the tag tree reply into three lists, personal, school and quality. Each list is built the
 * same way, by running GrowthLabelParser over its array, so every label brings its whole child
 * tree. code and message are copied last with zero and empty defaults.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.response.growth.GrowthTagsResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GrowthTagsParser {

    public static GrowthTagsResponse parseGrowthTags(JSONObject json) {
        GrowthTagsResponse response = new GrowthTagsResponse();
        List<GrowthTagsResponse.GrowthLabel> personal = new ArrayList<>();
        JSONArray personalArray = SafeJson.optJsonArray(json, "personal");
        // Each list keeps array order and is set even when its array is empty, so the response
        // gets a list object for all three groups.
        for (int i = 0; i < personalArray.length(); ++i) {
            personal.add(GrowthLabelParser.parseGrowthLabel(SafeJson.optJsonObject(personalArray, i)));
        }
        response.setPersonal(personal);
        List<GrowthTagsResponse.GrowthLabel> school = new ArrayList<>();
        JSONArray schoolArray = SafeJson.optJsonArray(json, "school");
        for (int i = 0; i < schoolArray.length(); ++i) {
            school.add(GrowthLabelParser.parseGrowthLabel(SafeJson.optJsonObject(schoolArray, i)));
        }
        response.setSchool(school);
        List<GrowthTagsResponse.GrowthLabel> quality = new ArrayList<>();
        JSONArray qualityArray = SafeJson.optJsonArray(json, "quality");
        for (int i = 0; i < qualityArray.length(); ++i) {
            quality.add(GrowthLabelParser.parseGrowthLabel(SafeJson.optJsonObject(qualityArray, i)));
        }
        response.setQuality(quality);
        response.setCode(SafeJson.optInt2(json, "code", 0));
        response.setMessage(SafeJson.optStringOrEmpty(json, "message"));
        return response;
    }

}
