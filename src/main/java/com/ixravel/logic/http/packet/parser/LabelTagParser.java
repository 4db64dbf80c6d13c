/*
 * Builds a GrowthTagsResponse.LabelTag from a JSON object: tagId and name as strings, and usages
 * and weight as ints with 0 passed as the default for each.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.response.growth.GrowthTagsResponse;

import org.json.JSONObject;

public class LabelTagParser {
    public static GrowthTagsResponse.LabelTag parseLabelTag(JSONObject obj) {
        GrowthTagsResponse.LabelTag x = new GrowthTagsResponse.LabelTag();
        x.setTagId(SafeJson.optStringOrEmpty(obj,"tagId"));
        x.setName(SafeJson.optStringOrEmpty(obj,"name"));
        x.setUsages(SafeJson.optInt2(obj,"usages",0));
        x.setWeight(SafeJson.optInt2(obj,"weight",0));
        return x;
    }
}
