/*
 * Builds PrivateChatMessageCacheTable rows for private chat messages, either from server JSON plus
 * a caller-supplied conversation id or from a PrivateChatMessage model. Status is stored as the
 * ordinal of PrivateChatMessage.Status, so the order of that enum's constants defines the stored
 * numbers.
 */
package com.ixravel.logic.http.packet.parser.classroom;

import com.ixravel.commons.JsonConverter;
import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;
import com.ixravel.db.entity.PrivateChatMessageCacheTable;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;

import org.json.JSONObject;

public class PrivateChatMessageCacheMapper {

    public static PrivateChatMessageCacheTable fromJson(JSONObject json, String conversationId) {

        PrivateChatMessageCacheTable messageCacheTable = new PrivateChatMessageCacheTable();

        messageCacheTable.setContent(SafeJson.optStringOrEmpty(json, "content"));
        messageCacheTable.setId(SafeJson.optStringOrEmpty(json, "id"));

        messageCacheTable.setRaw(json.toString());
        messageCacheTable.setSenderId(SafeJson.optStringOrEmpty(json, "senderId"));
        // The nested sender id is consulted only when the flat senderId is empty and a "sender"
        // key exists.
        if (StringUtils.isEmpty(messageCacheTable.getSenderId()) && SafeJson.hasKey(json, "sender")){
            messageCacheTable.setSenderId(SafeJson.optStringOrEmpty(SafeJson.optJsonObject(json, "sender"), "id"));
        }

        // 没有timestamp时使用createTime
        long timestamp = SafeJson.optLongOrMinusOne(json, "timestamp");
        // A timestamp of zero or below falls back to createTime. For example, timestamp 0 with
        // createTime 1234 stores 1234, while a positive timestamp is kept.
        if(timestamp <= 0) {
            timestamp = SafeJson.optLongOrMinusOne(json, "createTime");
        }
        messageCacheTable.setTimestamp(timestamp);

        // Rows built from JSON start as SERVER_RECEIVED, and a true "revoked" flag replaces that
        // with REVOKED.
        messageCacheTable.setStatus(PrivateChatMessage.Status.SERVER_RECEIVED.ordinal());

        if (SafeJson.optBoolean(json, "revoked")){
            messageCacheTable.setStatus(PrivateChatMessage.Status.REVOKED.ordinal());
        }

        // The conversation id comes from the caller, not from the JSON.
        messageCacheTable.setConversationId(conversationId);

        return messageCacheTable;
    }

    public static PrivateChatMessageCacheTable fromMessage(PrivateChatMessage message) {
        PrivateChatMessageCacheTable messageCacheTable = new PrivateChatMessageCacheTable();
        messageCacheTable.setContent(message.getContent());
        messageCacheTable.setConversationId(message.getConversationId());
        messageCacheTable.setId(message.getId());
        messageCacheTable.setRaw(JsonConverter.toJsonFromBean(message).toString());
        messageCacheTable.setStatus(message.getStatus().ordinal());
        messageCacheTable.setTimestamp(message.getTimestamp());

        // Without a sender, senderId stays unset, since this path has no flat-id fallback.
        if (message.getSender() != null) {
            messageCacheTable.setSenderId(message.getSender().getId());
        }
        return messageCacheTable;
    }
}
