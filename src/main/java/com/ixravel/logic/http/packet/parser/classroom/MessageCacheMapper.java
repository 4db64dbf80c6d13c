/*
 * Maps messages to MessageCacheTable rows: fromJson builds a row from server JSON, and fromMessage
 * builds one from an in-memory Message. Both fill the id, classroom, sender, topic, unread,
 * do-not-disturb, receipt and raw columns. They differ in which source wins and in how unread is
 * computed, so the two can store different values for the same message.
 */
package com.ixravel.logic.http.packet.parser.classroom;

import com.ixravel.commons.JsonConverter;
import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;
import com.ixravel.db.entity.MessageCacheTable;
import com.ixravel.logic.model.Message;

import org.json.JSONObject;

public class MessageCacheMapper {

    public static MessageCacheTable fromJson(JSONObject json) {
        MessageCacheTable messageCache = new MessageCacheTable();
        messageCache.setId(SafeJson.optStringOrEmpty(json, "id"));
        // The timestamp is read with optLongOrMinusOne and has no fallback to another field.
        messageCache.setTimestamp(SafeJson.optLongOrMinusOne(json, "timestamp"));

        // 班级id
        messageCache.setClassroomId(SafeJson.optStringOrEmpty(json, "classroomId"));
        // The flat classroomId wins, and the nested classroom object's id is used only when the
        // flat value is empty. The sender id below follows the same rule.
        if (StringUtils.isEmpty(messageCache.getClassroomId())) {
            messageCache.setClassroomId(SafeJson.optStringOrEmpty(SafeJson.optJsonObject(json, "classroom"), "id"));
        }

        // 发送者id
        messageCache.setSenderId(SafeJson.optStringOrEmpty(json, "senderId"));
        if (StringUtils.isEmpty(messageCache.getSenderId())) {
            messageCache.setSenderId(SafeJson.optStringOrEmpty(SafeJson.optJsonObject(json, "sender"), "id"));
        }

        messageCache.setCategory(SafeJson.optStringOrEmpty(json, "category"));

        JSONObject topicObject = SafeJson.optJsonObject(json, "topic");
        // The topic object supplies its id, its do-not-disturb flag and an unread count that is
        // added to the message's own count below.
        int topicUnreadCount = SafeJson.optIntOrZero(topicObject, "unread");
        messageCache.setTopicId(SafeJson.optStringOrEmpty(topicObject, "id"));
        messageCache.setDoNotDisturbing(SafeJson.optBoolean(topicObject, "doNotDisturb"));

        JSONObject receiptObject = SafeJson.optJsonObject(json, "receipt");
        // The receipt object is stored as its JSON text.
        messageCache.setReceipt(receiptObject.toString());

        // The stored unread count is the sum of both counters. For example, unreadCount 2 and
        // topic.unread 3 give 5.
        int unreadCount = SafeJson.optIntOrZero(json, "unreadCount") + topicUnreadCount;
        messageCache.setUnreadCount(unreadCount);

        messageCache.setRaw(json.toString());
        messageCache.setIsParticipate(SafeJson.optBoolean(json, "isParticipate"));
        return messageCache;
    }

    public static MessageCacheTable fromMessage(Message message) {
        MessageCacheTable messageCache = new MessageCacheTable();

        messageCache.setId(message.getId());
        messageCache.setTimestamp(message.getTimestamp());

        // 班级id
        messageCache.setClassroomId(message.getClassroomId());
        // Here a present nested classroom overrides the flat id, which is the reverse of
        // fromJson's order. The same holds for the sender.
        if (message.getClassroom() != null) {
            messageCache.setClassroomId(message.getClassroom().getId());
        }

        // 发送者id
        messageCache.setSenderId(message.getSenderId());
        if (message.getSender() != null) {
            messageCache.setSenderId(message.getSender().getId());
        }

        // Stores the category enum's name(), so renaming a constant changes the stored text.
        messageCache.setCategory(message.getCategory().name());

        if (message.getTopic() != null) {
            messageCache.setTopicId(message.getTopic().getId());
        }

        // The unread count is stored as the Message holds it, with no topic count added.
        messageCache.setUnreadCount(message.getUnreadCount());
        messageCache.setDoNotDisturbing(message.isDoNotDisturb());
        // A topic's do-not-disturb flag overrides the message's own flag.
        if (message.getTopic() != null) {
            messageCache.setDoNotDisturbing(message.getTopic().isDoNotDisturb());
        }

        // Without a receipt, the receipt column is left unset.
        if (message.getReceipt() != null) {
            messageCache.setReceipt(JsonConverter.toJsonFromBean(message.getReceipt()).toString());
        }

        // raw is rebuilt by JsonConverter from the Message bean, not taken from server JSON.
        messageCache.setRaw(JsonConverter.toJsonFromBean(message).toString());
        messageCache.setIsParticipate(message.isParticipate());

        return messageCache;
    }

}
