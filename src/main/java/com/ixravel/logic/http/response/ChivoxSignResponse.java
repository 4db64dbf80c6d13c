package com.ixravel.logic.http.response;

import com.ixravel.commons.SafeJson;

import org.json.JSONObject;

/**
 * The keys the speech evaluation engine is started with, as handed out by the server.
 */
public class ChivoxSignResponse {

    private String appKey;
    private String secretKey;

    public static ChivoxSignResponse parse(JSONObject json) {
        ChivoxSignResponse response = new ChivoxSignResponse();
        response.appKey = SafeJson.optStringOrEmpty(json, "appKey");
        response.secretKey = SafeJson.optStringOrEmpty(json, "secretKey");
        return response;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getSecretKey() {
        return secretKey;
    }
}
