/*
 * Turns a publish-message reply into a PublishMessageResponse: optional history and single message
 * views, a message list from the data block, and the code and message fields. Every message object
 * passes through MessageCacheMapper.fromJson and then Message.from, so the single view and the
 * list share one mapping path.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.packet.parser.classroom.MessageCacheMapper;
import com.ixravel.logic.http.response.PublishMessageResponse;
import com.ixravel.logic.model.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublishMessageResponseParser {
    public static PublishMessageResponse parse(JSONObject json) {
        PublishMessageResponse response = new PublishMessageResponse();

        // historyView and messageView are set only when their keys exist; otherwise those response
        // fields keep their initial values.
        if (SafeJson.hasKey(json, "historyView")) {
            response.setHistoryView(HistoryMessageParser.parseHistoryMessage(SafeJson.optJsonObject(json, "historyView")));
        }

        if (SafeJson.hasKey(json, "messageView")) {
            response.setMessageView(Message.from(MessageCacheMapper.fromJson(SafeJson.optJsonObject(json, "messageView"))));
        }

        if (SafeJson.hasKey(json, "data")) {
            JSONObject dataJson = SafeJson.optJsonObject(json, "data");
            List<Message> list = new ArrayList<Message>();

            // messageViews takes priority over messages. For data with an empty messageViews and a
            // two-entry messages array, the else branch produces a two-item list. Both loops call
            // length() directly, so they rely on optJsonArray returning an array rather than null.
            JSONArray messageViewArray = SafeJson.optJsonArray(dataJson, "messageViews");
            if (messageViewArray.length() > 0) {
                for (int i = 0; i < messageViewArray.length(); i++) {
                    Message msg = Message.from(MessageCacheMapper.fromJson(SafeJson.optJsonObject(messageViewArray, i)));
                    list.add(msg);
                }
            } else {
                // No "messageViews" entries: fall back to the "messages" array
                JSONArray messageArray = SafeJson.optJsonArray(dataJson, "messages");
                for (int i = 0; i < messageArray.length(); i++) {
                    Message msg = Message.from(MessageCacheMapper.fromJson(SafeJson.optJsonObject(messageArray, i)));
                    list.add(msg);
                }
            }

            // The list is set whenever data exists, even when both arrays had no entries.
            response.setMessageViews(list);
        }

        response.setCode(SafeJson.optInt2(json, "code", 0));

        response.setMessage(SafeJson.optStringOrEmpty(json, "message"));

        return response;
    }
}
