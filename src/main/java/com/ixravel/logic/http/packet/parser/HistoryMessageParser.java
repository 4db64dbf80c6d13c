/*
 * Builds a HistoryMessage page. Each entry in messages is first mapped by
 * MessageCacheMapper.fromJson, and that result is wrapped by Message.from. The paging fields
 * hasMore, totalSize and lastTimestamp are read afterwards.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.packet.parser.classroom.MessageCacheMapper;
import com.ixravel.logic.model.HistoryMessage;
import com.ixravel.logic.model.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryMessageParser {

    public static HistoryMessage parseHistoryMessage(JSONObject json) {
        HistoryMessage historyMessage = new HistoryMessage();
        List<Message> messages = new ArrayList<>();
        JSONArray messagesArray = SafeJson.optJsonArray(json, "messages");
        for (int i = 0; i < messagesArray.length(); ++i) {
            // Messages keep the server's array order. When missing, hasMore defaults to false and
            // totalSize and lastTimestamp default to 0.
            messages.add(Message.from(MessageCacheMapper.fromJson(SafeJson.optJsonObject(messagesArray, i))));
        }
        historyMessage.setMessages(messages);
        historyMessage.setHasMore(SafeJson.optBoolean(json, "hasMore", false));
        historyMessage.setTotalSize(SafeJson.optLong2(json, "totalSize", 0l));
        historyMessage.setLastTimestamp(SafeJson.optLong2(json, "lastTimestamp", 0l));
        return historyMessage;
    }

}
