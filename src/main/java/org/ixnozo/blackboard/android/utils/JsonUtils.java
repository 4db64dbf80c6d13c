/*
 * Converts objects to and from JSON using a fresh default Gson instance on each call. fromJson2
 * returns null for null or empty input.
 */
package org.ixnozo.blackboard.android.utils;

import com.google.gson.Gson;

public class JsonUtils {

    public static <T> T fromJson2(Class<T> tClass, String str) {
        Gson gson = new Gson();
        T t = gson.fromJson(str, tClass);
        return t;
    }

    public static String toJson2(Object obj) {
        Gson gson = new Gson();
        String str = gson.toJson(obj);
        return str;
    }
}
