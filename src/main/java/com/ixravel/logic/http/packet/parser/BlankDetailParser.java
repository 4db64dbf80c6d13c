/*
 * Builds a BlankDetail from JSON, copying senderId and content as strings and reading createTime
 * as a long through optLongOrMinusOne instead of the zero-fallback readers used elsewhere.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.model.survey.BlankDetail;

import org.json.JSONObject;

public class BlankDetailParser {
    public static BlankDetail parseBlankDetail(JSONObject obj) {
        BlankDetail blankDetail = new BlankDetail();
        blankDetail.setSenderId(SafeJson.optStringOrEmpty(obj, "senderId"));
        blankDetail.setContent(SafeJson.optStringOrEmpty(obj, "content"));
        blankDetail.setCreateTime(SafeJson.optLongOrMinusOne(obj, "createTime"));
        return blankDetail;
    }
}
