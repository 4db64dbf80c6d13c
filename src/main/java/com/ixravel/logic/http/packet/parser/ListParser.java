package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.core.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns JSON arrays into lists. A null array gives an empty list; object elements that are not
 * JSON objects are passed to the item parser as empty objects (SafeJson.optJsonObject).
 */
public class ListParser {

    public static <T> List<T> parseList(JSONArray array, Function<JSONObject, T> itemParser) {
        List<T> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            list.add(itemParser.apply(SafeJson.optJsonObject(array, i)));
        }
        return list;
    }

    public static <T> List<T> parse(JSONArray array, Function<JSONObject, T> itemParser) {
        return parseList(array, itemParser);
    }

    /** The elements' string forms. */
    public static List<String> parseStringList(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            list.add(SafeJson.optStringAt(array, i));
        }
        return list;
    }

    public static List<String> parseList(JSONArray array) {
        return parseStringList(array);
    }

    public static List<String> parse(JSONArray array) {
        return parseStringList(array);
    }

    public static List<String> toList(JSONArray array) {
        return parseStringList(array);
    }

    public static List<String> toStringList(JSONArray array) {
        return parseStringList(array);
    }

    /** The elements as the array holds them (strings or numbers), untyped. */
    @SuppressWarnings("rawtypes")
    public static List parseStrings(JSONArray array) {
        List<Object> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            list.add(array.opt(i));
        }
        return list;
    }

    /** Integer elements; elements that are no number read as 0. */
    public static List<Integer> parseIntegerList(JSONArray array) {
        List<Integer> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optInt(i));
        }
        return list;
    }

    public static List<Integer> parseIntList(JSONArray array) {
        return parseIntegerList(array);
    }

    public static List<Integer> parseIdList(JSONArray array) {
        return parseIntegerList(array);
    }
}
