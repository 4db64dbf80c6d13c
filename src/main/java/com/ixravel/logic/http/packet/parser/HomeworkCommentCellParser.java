/*
 * Builds one HomeworkCommentCell from JSON. It reads the id, result id, content and timestamp,
 * adds audio only when that key is present, and always sets an images list through ImageParser.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.model.HomeworkCommentCell;

import org.json.JSONObject;

public class HomeworkCommentCellParser {

    public static HomeworkCommentCell parseHomeworkCommentCell(JSONObject json) {
        HomeworkCommentCell homeworkCommentCell = new HomeworkCommentCell();
        homeworkCommentCell.setId(SafeJson.optStringOrEmpty(json, "id"));
        homeworkCommentCell.setResultId(SafeJson.optStringOrEmpty(json, "resultId"));
        homeworkCommentCell.setContent(SafeJson.optStringOrEmpty(json, "content"));
        // The timestamp uses optLongOrMinusOne rather than the explicit 0 defaults that the growth
        // parsers pass.
        homeworkCommentCell.setTimestamp(SafeJson.optLongOrMinusOne(json, "timestamp"));
        if (SafeJson.hasKey(json, "audio")) {
            homeworkCommentCell.setAudio(AudioParser.parseAudio(SafeJson.optJsonObject(json, "audio")));
        }
        homeworkCommentCell.setImages(ImageParser.parseImages(SafeJson.optJsonArray(json, "images")));
        return homeworkCommentCell;
    }

}
