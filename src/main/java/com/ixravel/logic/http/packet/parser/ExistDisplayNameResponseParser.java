/*
 * Converts a display-name existence reply into an ExistDisplayNameResponse, defaulting exist to
 * false and desc to an empty string when the keys are missing. The class extends HttpResponseData,
 * but parse is static and builds a separate response object.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.http.response.ExistDisplayNameResponse;

import org.json.JSONObject;

public class ExistDisplayNameResponseParser extends HttpResponseData {

    public static ExistDisplayNameResponse parse(JSONObject json) {
        ExistDisplayNameResponse response = new ExistDisplayNameResponse();
        response.setExist(SafeJson.optBoolean(json, "exist", false));
        response.setDesc(SafeJson.optString(json, "desc", ""));
        return response;
    }
}
