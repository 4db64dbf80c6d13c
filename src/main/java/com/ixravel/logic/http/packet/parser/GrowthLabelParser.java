/*
 * Builds a GrowthTagsResponse.GrowthLabel tree by recursion. Each label reads its own fields and,
 * when present, its tag through LabelTagParser. It then parses every entry of its children array
 * with this same method.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.response.growth.GrowthTagsResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GrowthLabelParser {

    public static GrowthTagsResponse.GrowthLabel parseGrowthLabel(JSONObject json) {
        GrowthTagsResponse.GrowthLabel growthLabel = new GrowthTagsResponse.GrowthLabel();
        growthLabel.setCreateTime(SafeJson.optLong2(json, "createTime", 0l));
        growthLabel.setTreeId(SafeJson.optStringOrEmpty(json, "treeId"));
        growthLabel.setLeaf(SafeJson.optBoolean(json, "leaf", false));
        growthLabel.setLevel(SafeJson.optInt2(json, "level", 0));
        // The tag is set only when the key exists, so a label without one keeps the model's
        // default.
        if (SafeJson.hasKey(json, "tag")) {
            growthLabel.setTag(LabelTagParser.parseLabelTag(SafeJson.optJsonObject(json, "tag")));
        }
        growthLabel.setType(SafeJson.optStringOrEmpty(json, "type"));
        growthLabel.setUserId(SafeJson.optStringOrEmpty(json, "userId"));
        List<GrowthTagsResponse.GrowthLabel> children = new ArrayList<>();
        JSONArray array = SafeJson.optJsonArray(json, "children");
        // Recursion depth follows the JSON nesting: a root with two children, each with one child
        // of its own, takes five calls in all.
        for (int i = 0; i < array.length(); ++i) {
            children.add(parseGrowthLabel(SafeJson.optJsonObject(array, i)));
        }
        growthLabel.setChildren(children);
        growthLabel.setUsages(SafeJson.optInt2(json, "usages", 0));
        return growthLabel;
    }

}
