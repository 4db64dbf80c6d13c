/*
 * Parses a favourites page into a FavoriteDataResponse: the message list, the paging fields and
 * the weekly messages. Each message JSON goes through MessageCacheMapper.fromJson into a cache
 * row, then through Message.from into a model. The whole list is passed to MessageFacade to fetch
 * missing senders and classrooms before it is stored on the response.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.facade.MessageFacade;
import com.ixravel.logic.http.FavoriteDataResponse;
import com.ixravel.logic.http.packet.parser.classroom.MessageCacheMapper;
import com.ixravel.logic.model.Message;
import com.ixravel.logic.model.WeeklyMsg;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteDataResponseParser {
    public static FavoriteDataResponse parseFavoriteData(JSONObject jsonRoot) {
        FavoriteDataResponse response = new FavoriteDataResponse();

        // 解析messages
        List<Message> messages = new ArrayList<>();
        JSONArray jsonArray = SafeJson.optJsonArray(jsonRoot, "messages");
        for (int i = 0; i < jsonArray.length(); i++) {
            // Going through the cache-table mapper reuses its fallbacks, such as taking the
            // classroom and sender ids from nested objects when the flat ids are empty.
            messages.add(Message.from(MessageCacheMapper.fromJson(SafeJson.optJsonObject(jsonArray, i))));
        }
        // Both fetches get the full list once, after all messages are parsed, and run before
        // setMessages.
        MessageFacade.getInstance().fetchMissingSenders(messages);
        MessageFacade.getInstance().fetchMissingClassrooms(messages);
        response.setMessages(messages);

        // 解析基本字段
        response.setHasMore(SafeJson.optBoolean(jsonRoot,"hasMore", false));
        // totalSize and lastTimestamp default to 0 when missing, just as hasMore above defaults to
        // false.
        response.setTotalSize(SafeJson.optLong2(jsonRoot, "totalSize", 0));
        response.setLastTimestamp(SafeJson.optLong2(jsonRoot, "lastTimestamp", 0));

        // 解析weeklyMsg
        List<WeeklyMsg> weeklyMsgList = new ArrayList<>();
        JSONArray weeklyArray = SafeJson.optJsonArray(jsonRoot,"weeklyMsg");
        // Each weeklyMsg element is parsed by WeeklyMsgParser.parseWeeklyMsg, in array order.
        for (int i = 0; i < weeklyArray.length(); i++) {
            weeklyMsgList.add(WeeklyMsgParser.parseWeeklyMsg(SafeJson.optJsonObject(weeklyArray, i)));
        }
        response.setWeeklyMsgList(weeklyMsgList);

        return response;
    }
}
