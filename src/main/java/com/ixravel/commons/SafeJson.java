/*
 * Helpers over org.json that do not throw. Each accessor checks for the key first and returns a
 * caller-given or default fallback when the key is missing or the value has the wrong type. Parse
 * and lookup failures return the shared EMPTY_OBJECT and EMPTY_ARRAY, and numbered variants such
 * as optInt2 and optLong2 just delegate.
 */
package com.ixravel.commons;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安全的Json类代理
 */

public class SafeJson {

    /**
     * Every failure path returns these same mutable instances. A caller that adds to a returned
     * empty value changes what all later failures return, so treat them as read-only.
     */
    public final static JSONObject EMPTY_OBJECT = new JSONObject();
    public final static JSONArray EMPTY_ARRAY = new JSONArray();

    protected SafeJson() {
    }

    /**
     * Checks only the first and last characters, so "{x}" passes and nothing is parsed.
     */
    public static boolean isJsonObject(String json) {
        return StringUtils.isNotEmpty(json) && json.startsWith("{") && json.endsWith("}");
    }

    public static JSONObject parseObject(String json) {
        try {
            // Empty input is parsed as "{}", which gives a new object, while malformed text gives
            // the shared EMPTY_OBJECT.
            if (StringUtils.isEmpty(json)) {
                json = "{}";
            }
            return new JSONObject(json);
        } catch (JSONException e) {
            return EMPTY_OBJECT;
        }
    }

    public static JSONArray parseArray(String json) {
        try {
            if (StringUtils.isEmpty(json)) {
                json = "[]";
            }
            return new JSONArray(json);
        } catch (JSONException e) {
            return EMPTY_ARRAY;
        }
    }


    public static boolean optBoolean(JSONObject obj, String key, boolean fallback) {
        // For a present key, org.json's optBoolean also accepts the strings "true" and "false" and
        // returns the fallback for other values.
        if (obj.has(key)) {
            return obj.optBoolean(key, fallback);
        }
        return fallback;
    }

    public static boolean optBoolean(JSONObject obj, String key) {
        return optBoolean(obj, key, false);
    }

    /**
     * Same lookup, but a missing or non-boolean value gives true.
     */
    public static boolean optBooleanTrue(JSONObject obj, String key) {
        return optBoolean(obj, key, true);
    }

    public static double optDouble(JSONObject obj, String key, double fallback) {
        if (obj.has(key)) {
            return obj.optDouble(key, fallback);
        }
        return fallback;
    }

    public static double optDouble(JSONObject obj, String key) {
        return optDouble(obj, key, 0.0);
    }


    /**
     * Reads the value as a double and narrows it to float, so large or very precise values lose
     * precision.
     */
    public static float optFloat(JSONObject obj, String key, float fallback) {
        return (float) optDouble(obj, key, fallback);
    }

    public static int optInt(JSONObject obj, String key, int fallback) {
        // org.json's optInt converts numbers and numeric strings and truncates fractions, e.g. 3.7
        // becomes 3; other values give the fallback.
        if (obj.has(key)) {
            return obj.optInt(key, fallback);
        }
        return fallback;
    }

    public static int optInt2(JSONObject obj, String key, int fallback) {
        return optInt(obj, key, fallback);
    }

    public static int optIntOrMinusOne(JSONObject obj, String key) {
        return optInt2(obj, key, -1);
    }

    public static int optIntOrZero(JSONObject obj, String key) {
        return optInt(obj, key, 0);
    }

    /**
     * If the key's value is not an array, getJSONArray throws, which also gives EMPTY_ARRAY.
     */
    public static JSONArray optJsonArray(JSONObject obj, String key) {
        if (obj.has(key)) {
            try {
                return obj.getJSONArray(key);
            } catch (JSONException e) {
                return EMPTY_ARRAY;
            }
        }
        return EMPTY_ARRAY;
    }

    public static JSONArray optJsonArray(JSONArray obj, int index) {
        JSONArray nextArray = EMPTY_ARRAY;
        try {
            // An out-of-range index throws and a non-array element is not taken; both give
            // EMPTY_ARRAY.
            Object next = obj.get(index);
            if (next instanceof JSONArray) {
                nextArray = ((JSONArray) next);
            }
        } catch (JSONException e) {
            return EMPTY_ARRAY;
        }
        return nextArray;
    }

    public static JSONObject optJsonObject(JSONArray obj, int index) {
        JSONObject nextObject = EMPTY_OBJECT;
        try {
            JSONObject next = obj.getJSONObject(index);
            if (next != null) {
                nextObject = next;
            }
        } catch (JSONException e) {
            return EMPTY_OBJECT;
        }
        return nextObject;
    }

    /**
     * A missing key or a non-object value leaves the shared EMPTY_OBJECT, and the exception is
     * swallowed.
     */
    public static JSONObject optJsonObject(JSONObject obj, String key) {
        JSONObject nextObject = EMPTY_OBJECT;
        if (SafeJson.hasKey(obj, key)) {
            try {
                JSONObject next = obj.getJSONObject(key);
                if (next != null) {
                    nextObject = next;
                }
            } catch (JSONException e) {
            }
        }
        return nextObject;
    }

    public static long optLong(JSONObject obj, String key, long fallback) {
        if (SafeJson.hasKey(obj, key)) {
            return obj.optLong(key, fallback);
        }
        return fallback;
    }

    public static long optLong2(JSONObject obj, String key, long fallback) {
        return optLong(obj, key, fallback);
    }

    public static long optLongOrMinusOne(JSONObject obj, String key) {
        return optLong2(obj, key, -1L);
    }

    public static String optString(JSONObject obj, String key, String fallback) {
        if (SafeJson.hasKey(obj, key)) {
            // optString turns a non-string value into text, e.g. 5 becomes "5".
            return obj.optString(key, fallback);
        }
        return fallback;
    }

    public static String optStringAt(JSONArray obj, int index) {
        // An index past the end gives "". A negative index, or an element that getString rejects,
        // also gives "" through the exception.
        if (index >= obj.length()) {
            return "";
        }
        try {
            String value = obj.getString(index);
            return value;
        } catch (JSONException e) {
            return "";
        }
    }

    public static String optString2(JSONObject obj, String key, String fallback) {
        return optString(obj, key, fallback);
    }

    public static String optStringOrEmpty(JSONObject obj, String key) {
        return optString(obj, key, "");
    }

    /**
     * Returns null when the key is absent, unlike optStringOrEmpty.
     */
    public static String optStringOrNull(JSONObject obj, String key) {
        return optString(obj, key, null);
    }

    public static boolean hasKey(JSONObject obj, String key) {
        return obj.has(key);
    }
}
