/*
 * Converts between plain Java Maps, Lists and beans and org.json objects in both directions,
 * recursing through nested values. toJsonObject and toJsonArray call each other for nested Maps
 * and Lists and pass Strings, Booleans, Enums and Numbers through. Other objects go through Gson
 * and SafeJson.parseObject. toMap and toList rebuild the structure the other way.
 */
package com.ixravel.commons;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json 转换类
 */

public class JsonConverter {
    /**
     * 将一个 Map 转换成 JsonObject
     */
    public static JSONObject toJsonObject(Map<String, Object> obj) {
        JSONObject jsonObject = new JSONObject();
        for (String key : obj.keySet()) {
            try {
                Object value = obj.get(key);
                // The order of checks matters: Maps and Lists are matched before the simple-value
                // test, and a null value fails every test and reaches the bean branch.
                if (value instanceof Map) {
                    jsonObject.put(key, toJsonObject((Map) value));
                } else if (value instanceof List) {
                    jsonObject.put(key, toJsonArray((List<? extends Object>) value));
                } else if (isSimpleValue(value)) {
                    jsonObject.put(key, value);
                } else {
                    jsonObject.put(key, toJsonFromBean(obj.get(key)));
                }
            } catch (JSONException e) {
                // A failure on one key is logged and that key is left out; the remaining keys are
                // still converted.
                Logger2.logStackTrace(e);
            }
        }
        return jsonObject;
    }

    /**
     * 将一个 List 转换成 JsonArray
     */
    public static JSONArray toJsonArray(List<? extends Object> collections) {
        JSONArray jsonArray = new JSONArray();
        for (final Object object : collections) {
            if (object instanceof Map) {
                jsonArray.put(toJsonObject((Map<String, Object>) object));
            } else if (object instanceof List) {
                jsonArray.put(toJsonArray((List<? extends Object>) object));
            } else if (isSimpleValue(object)) {
                jsonArray.put(object);
            } else if (object != null) {
                jsonArray.put(toJsonFromBean(object));
            }
        }
        return jsonArray;
    }

    public static boolean isSimpleValue(Object value) {
        return value instanceof String
                || value instanceof Boolean
                || value instanceof Enum
                || value instanceof Number;
    }

    /**
     * 将一个 实体类 转换成 JsonObject
     *
     * @param bean 实体对象
     * @return JsonObject
     */
    public static JSONObject toJsonFromBean(Object bean) {
        // Gson serialises the bean and the text is parsed again; if that text is not a JSON
        // object, SafeJson returns its shared empty object.
        return SafeJson.parseObject(new Gson().toJson(bean));
    }

    /**
     * 将一个 JsonObject 转换成 Map
     *
     * @param obj Json对象
     * @return Map 对象
     */
    public static Map<String, Object> toMap(JSONObject obj) {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keysItr = obj.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            try {
                Object value = obj.get(key);
                // Nested objects and arrays become HashMap and ArrayList; other values, including
                // JSONObject.NULL, are stored as they are. HashMap keeps no key order.
                if (value instanceof JSONObject) {
                    value = toMap((JSONObject) value);
                    map.put(key, value);
                } else if (value instanceof JSONArray) {
                    value = toList((JSONArray) value);
                    map.put(key, value);
                } else {
                    map.put(key, value);
                }
            } catch (JSONException e) {
                Logger2.logStackTrace(e);
            }
        }
        return map;
    }

    /**
     * 将一个 JsonArray 转换成 一个 List
     */
    public static List<Object> toList(JSONArray array) {
        List<Object> list = new ArrayList<Object>();
        // Elements keep their order; an element whose read fails is logged and skipped, which
        // moves later elements down one index.
        for (int i = 0; i < array.length(); i++) {
            try {
                Object value = array.get(i);
                if (value instanceof JSONObject) {
                    value = toMap((JSONObject) value);
                    list.add(value);
                } else if (value instanceof JSONArray) {
                    value = toList((JSONArray) value);
                    list.add(value);
                } else {
                    list.add(value);
                }
            } catch (JSONException e) {
                Logger2.logStackTrace(e);
            }
        }
        return list;
    }
}
