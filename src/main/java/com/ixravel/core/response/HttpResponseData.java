package com.ixravel.core.response;

import com.ixravel.commons.JsonString;
import com.ixravel.commons.SafeJson;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of every parsed response: keeps the raw body, its "data" envelope, the response headers
 * and whether it was served from the local cache.
 */
public class HttpResponseData {

    private JsonString json;
    private Map<String, List<String>> headers;
    private boolean fromCache;
    private String message;
    private int code;
    private int httpCode;

    public HttpResponseData() {
    }

    public HttpResponseData(JsonString json) {
        this.json = json;
    }

    public JsonString getJson() {
        return json;
    }

    /**
     * The whole body; a missing or invalid body gives an empty object.
     */
    public JSONObject getJsonObject() {
        return json == null ? new JSONObject() : json.toJsonObject();
    }

    public JSONArray getJsonArray() {
        return json == null ? new JSONArray() : json.toJsonArray();
    }

    /**
     * The "data" object of the envelope, empty when absent.
     */
    public JSONObject getDataJsonObject() {
        return SafeJson.optJsonObject(getJsonObject(), "data");
    }

    /**
     * The "data" array of the envelope, empty when absent.
     */
    public JSONArray getDataJsonArray() {
        return SafeJson.optJsonArray(getJsonObject(), "data");
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, List<String>> headers) {
        this.headers = headers;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    @Override
    public String toString() {
        return String.valueOf(json);
    }
}
