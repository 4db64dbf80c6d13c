/*
 * Builds one GrowthHistoryResponse.GrowthBanner from JSON, giving numbers a zero default and
 * strings an empty one.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.commons.UrlAdapter;
import com.ixravel.logic.entity.Device;
import com.ixravel.logic.http.response.growth.GrowthHistoryResponse;

import org.json.JSONObject;

public class GrowthBannerParser {

    public static GrowthHistoryResponse.GrowthBanner parseGrowthBanner(JSONObject json) {
        GrowthHistoryResponse.GrowthBanner growthBanner = new GrowthHistoryResponse.GrowthBanner();
        growthBanner.setCreateTime(SafeJson.optLong2(json, "createTime", 0l));
        // The raw deviceType string is mapped through Device.Type.from, so when the key is missing
        // the empty string reaches that mapping.
        growthBanner.setDeviceType(Device.Type.from(SafeJson.optStringOrEmpty(json, "deviceType")));
        growthBanner.setHeight(SafeJson.optInt2(json, "height", 0));
        growthBanner.setId(SafeJson.optStringOrEmpty(json, "id"));
        growthBanner.setActivityId(SafeJson.optStringOrEmpty(json, "activityId"));
        // Both the image and the link URLs pass through UrlAdapter.convertTencentUrl before they
        // are stored, so the model holds the adapted form and not the raw server string.
        growthBanner.setImage(UrlAdapter.convertTencentUrl(SafeJson.optStringOrEmpty(json, "image")));
        growthBanner.setLink(UrlAdapter.convertTencentUrl(SafeJson.optStringOrEmpty(json, "link")));
        growthBanner.setType(SafeJson.optStringOrEmpty(json, "type"));
        growthBanner.setWidth(SafeJson.optInt2(json, "width", 0));
        return growthBanner;
    }

}
