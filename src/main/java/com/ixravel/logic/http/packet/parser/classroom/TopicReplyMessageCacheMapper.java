/*
 * Turns one topic reply JSON object into a TopicReplyMessageCacheTable row. The row holds the raw
 * JSON, id, content, time, message type, the caller's topic id and a fixed SERVER_RECEIVED status
 * ordinal.
 */
package com.ixravel.logic.http.packet.parser.classroom;

import com.ixravel.commons.SafeJson;
import com.ixravel.db.entity.TopicReplyMessageCacheTable;
import com.ixravel.logic.model.topic.TopicMessage;

import org.json.JSONObject;

public class TopicReplyMessageCacheMapper {
    public static TopicReplyMessageCacheTable fromJson(JSONObject json, String topicId) {

        TopicReplyMessageCacheTable topicReplyMessageCacheTable = new TopicReplyMessageCacheTable();

        topicReplyMessageCacheTable.setRaw(json.toString());

        topicReplyMessageCacheTable.setId(SafeJson.optStringOrEmpty(json, "id"));
        topicReplyMessageCacheTable.setContent(SafeJson.optStringOrEmpty(json, "content"));

        // 没有timestamp时使用createTime
        long timestamp = SafeJson.optLongOrMinusOne(json, "timestamp");
        // A timestamp of zero or below is replaced by createTime, so 0 with createTime 1234 gives
        // 1234.
        if (timestamp <= 0) {
            timestamp = SafeJson.optLongOrMinusOne(json, "createTime");
        }
        topicReplyMessageCacheTable.setTimestamp(timestamp);

        // No revoked flag is checked here, so every row built by this mapper starts as
        // SERVER_RECEIVED.
        topicReplyMessageCacheTable.setStatus(TopicMessage.Status.SERVER_RECEIVED.ordinal());
        topicReplyMessageCacheTable.setTopicId(topicId);

        topicReplyMessageCacheTable.setMessageType(SafeJson.optStringOrEmpty(json, "messageType"));
        return topicReplyMessageCacheTable;
    }
}
