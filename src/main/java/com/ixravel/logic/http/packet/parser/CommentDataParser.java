/*
 * Parses comment entries into CommentData objects, each made of an optional comment, sender and
 * replied-to user. parseCommentDataList applies parseCommentData to every array element through
 * ListParser.parseList.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.model.punch.CommentData;
import com.ixravel.logic.model.punch.PunchResultComment;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentDataParser {

    public static CommentData parseCommentData(JSONObject obj) {
        CommentData commentData = new CommentData();
        // Each nested object is parsed only when its key is present, so an absent key leaves that
        // part of CommentData unset instead of filled with an empty model.
        if (SafeJson.hasKey(obj, "comment")) {
            commentData.setComment(PunchResultComment.parse(SafeJson.optJsonObject(obj, "comment")));
        }

        if (SafeJson.hasKey(obj, "sender")) {
            commentData.setSender(UserParser.parse(SafeJson.optJsonObject(obj, "sender")));
        }

        if (SafeJson.hasKey(obj, "beReplyUser")) {
            commentData.setBeReplyUser(UserParser.parse(SafeJson.optJsonObject(obj, "beReplyUser")));
        }
        return commentData;
    }

    public static List<CommentData> parseCommentDataList(JSONArray array) {
        return ListParser.parseList(array, obj -> parseCommentData(obj));
    }

}
