/*
 * Builds a PublishMessageResponseV2 whose only filled field is the list under data.messages. Each
 * entry is mapped through MessageCacheMapper.fromJson and Message.from, in array order.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.packet.parser.classroom.MessageCacheMapper;
import com.ixravel.logic.http.response.PublishMessageResponseV2;
import com.ixravel.logic.model.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublishMessageResponseV2Parser {

    public static PublishMessageResponseV2 parse(JSONObject json) {
        PublishMessageResponseV2 response = new PublishMessageResponseV2();

        // Without a data key, setMessages is never called. With data but an empty messages array,
        // an empty list is set.
        if (SafeJson.hasKey(json, "data")) {
            JSONObject data = SafeJson.optJsonObject(json, "data");
            List<Message> messages = new ArrayList<Message>();
            JSONArray messagesJsonArray = SafeJson.optJsonArray(data, "messages");
            for (int i = 0; i < messagesJsonArray.length(); i++) {
                Message msg = Message.from(MessageCacheMapper.fromJson(SafeJson.optJsonObject(messagesJsonArray, i)));
                messages.add(msg);
            }
            response.setMessages(messages);
        }

        return response;
    }
}
