/*
 * Builds a GrowthRecordComment from JSON. Text and id fields are copied with empty defaults, the
 * creation-time string is parsed as a date, and status defaults to zero. Nested user, audio and
 * image data are handed to UserParser, AudioParser and ImageParser.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.CommonUtils;
import com.ixravel.commons.SafeJson;
import com.ixravel.logic.model.growth.GrowthRecordComment;

import org.json.JSONObject;

public class GrowthRecordCommentParser {

    /**
     * Receiver, sender and audio are set only when their keys exist; images always get a list from the
     * possibly missing array.
     */
    public static GrowthRecordComment parseGrowthRecordComment(JSONObject json) {
        GrowthRecordComment growthRecordComment = new GrowthRecordComment();
        growthRecordComment.setCommentId(SafeJson.optStringOrEmpty(json, "commentId"));
        growthRecordComment.setContent(SafeJson.optStringOrEmpty(json, "content"));
        // The pattern has no zone and no fractional-second part. What comes back for an empty or
        // differently shaped string depends on CommonUtils.parseDate.
        growthRecordComment.setCreateTime(CommonUtils.parseDate(SafeJson.optStringOrEmpty(json, "createTime"), "yyyy-MM-dd'T'HH:mm:ss"));
        growthRecordComment.setRecordCreateBy(SafeJson.optStringOrEmpty(json, "recordCreateBy"));
        growthRecordComment.setCreateBy(SafeJson.optStringOrEmpty(json, "createBy"));
        growthRecordComment.setRecordId(SafeJson.optStringOrEmpty(json, "recordId"));
        growthRecordComment.setStatus(SafeJson.optInt2(json, "status", 0));
        if (SafeJson.hasKey(json, "receiver")) {
            growthRecordComment.setReceiver(UserParser.parse(SafeJson.optJsonObject(json, "receiver")));
        }
        if (SafeJson.hasKey(json, "sender")) {
            growthRecordComment.setSender(UserParser.parse(SafeJson.optJsonObject(json, "sender")));
        }
        if (SafeJson.hasKey(json, "audio")) {
            growthRecordComment.setAudio(AudioParser.parseAudio(SafeJson.optJsonObject(json, "audio")));
        }
        growthRecordComment.setImages(ImageParser.parseImages(SafeJson.optJsonArray(json, "images")));
        return growthRecordComment;
    }

}
