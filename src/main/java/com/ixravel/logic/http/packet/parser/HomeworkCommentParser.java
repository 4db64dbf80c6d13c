/*
 * Wraps a comment cell together with its sender and the replied-to user. The comment key is parsed
 * without a hasKey check, so setComment is called even when that key is absent.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.response.HomeworkComment;

import org.json.JSONObject;

public class HomeworkCommentParser {

    public static HomeworkComment parseHomeworkComment(JSONObject json) {
        HomeworkComment homeworkComment = new HomeworkComment();
        homeworkComment.setComment(HomeworkCommentCellParser.parseHomeworkCommentCell(SafeJson.optJsonObject(json, "comment")));
        homeworkComment.setSender(SafeJson.optStringOrEmpty(json, "sender"));
        homeworkComment.setBeReplyUser(SafeJson.optStringOrEmpty(json, "beReplyUser"));
        return homeworkComment;
    }

}
