/*
 * Reads a like summary from JSON into a new Like: the count, default 0, and the ilike flag,
 * default false.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.model.Like;

import org.json.JSONObject;

public class LikeParser {
    public static Like parseLike(JSONObject obj) {

        Like like = new Like();
        like.setCount(SafeJson.optInt2(obj, "count", 0));
        like.setIlike(SafeJson.optBoolean(obj, "ilike", false));

        return like;
    }
}
