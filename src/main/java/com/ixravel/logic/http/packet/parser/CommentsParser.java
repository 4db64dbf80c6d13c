/*
 * Builds a Comments page from JSON: the "total" count (default 0) plus an item list in which each
 * element of "items" is handed to CommentParser.parseComment in array order.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.model.Comment;
import com.ixravel.logic.model.Comments;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentsParser {

    public static Comments parseComments(JSONObject json) {
        Comments comments = new Comments();

        // The total is stored as sent and is not checked against the number of parsed items.
        comments.setTotal(SafeJson.optInt2(json, "total", 0));
        List<Comment> items = new ArrayList<>();
        JSONArray jsonArray = SafeJson.optJsonArray(json, "items");
        for (int i = 0; i < jsonArray.length(); i++) {
            items.add(CommentParser.parseComment(SafeJson.optJsonObject(jsonArray, i)));
        }
        comments.setItems(items);

        return comments;
    }
}
