/*
 * Maps a comment JSON object to a Comment. Scalar fields are copied directly, and nested data is
 * delegated: author and target users to UserParser, audio to AudioParser and images to
 * ImageParser.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.model.Comment;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentParser {


    public static Comment parseComment(JSONObject jsonObj) {
        Comment comment = new Comment();
        comment.setId(SafeJson.optStringOrEmpty(jsonObj, "id"));
        // author, target and audio are guarded by hasKey and left unset when missing, whereas
        // images are parsed and set on every call.
        if (SafeJson.hasKey(jsonObj, "author")) {
            comment.setAuthor(UserParser.parse(SafeJson.optJsonObject(jsonObj, "author")));
        }

        comment.setContent(SafeJson.optStringOrEmpty(jsonObj, "content"));

        if (SafeJson.hasKey(jsonObj, "target")) {
            comment.setTarget(UserParser.parse(SafeJson.optJsonObject(jsonObj, "target")));
        }

        comment.setMessageId(SafeJson.optStringOrEmpty(jsonObj, "messageId"));
        comment.setMessageCreateBy(SafeJson.optStringOrEmpty(jsonObj, "messageCreateBy"));
        // createTime is read with 0L passed as its fallback, and isHeader with false.
        comment.setCreateTime(SafeJson.optLong2(jsonObj, "createTime", 0L));
        comment.setIsHeader(SafeJson.optBoolean(jsonObj, "isHeader", false));

        if (SafeJson.hasKey(jsonObj, "audio")) {
            comment.setAudio(AudioParser.parseAudio(SafeJson.optJsonObject(jsonObj, "audio")));
        }

        JSONArray imagesJsonArray = SafeJson.optJsonArray(jsonObj, "images");
        comment.setImages(ImageParser.parseImages(imagesJsonArray));

        // targetComment is kept as a plain string, not parsed into a nested Comment.
        comment.setTargetComment(SafeJson.optStringOrEmpty(jsonObj, "targetComment"));

        comment.setType(SafeJson.optStringOrEmpty(jsonObj, "type"));
        return comment;
    }
}
