/*
 * Loads a page of replies for one topic and caches them. The query is built from a starting
 * timestamp, a page size and a teacher-filter flag. parseResponse builds a ResponseData that maps
 * every entry of "messages" into a cache row, and afterParse then stores those rows through
 * cacheReplies. getMessages turns the rows into TopicMessage models on demand, and the paging
 * values are exposed for the caller.
 */
package com.ixravel.logic.http.packet.messsagepanel.topic;

import com.ixravel.commons.JsonString;
import com.ixravel.commons.SafeJson;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.db.entity.TopicReplyMessageCacheTable;
import com.ixravel.logic.cache.CacheManager;
import com.ixravel.logic.http.packet.parser.TopicMessageParser;
import com.ixravel.logic.http.packet.parser.classroom.TopicReplyMessageCacheMapper;
import com.ixravel.logic.model.topic.TopicMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestTopicReplyPacket extends ServerHttpPacket {
    private String topicId;
    private long timestamp;
    private int size;
    private boolean filterTeacher;

    @Override
    public HttpResponseData parseResponse(JsonString response) {
        return createResponseData(response);
    }

    @Override
    public void afterParse(HttpResponseData responseData) {
        // The cast relies on parseResponse having produced this packet's own ResponseData.
        cacheReplies((ResponseData) responseData);
    }

    public RequestTopicReplyPacket(String topicId, long timestamp, int size, boolean filterTeacher) {
        this.topicId = topicId;
        this.timestamp = timestamp;
        this.size = size;
        this.filterTeacher = filterTeacher;
    }

    @Override
    public String getPath() {
        // All four values travel in the query string; filterTeacher is written as true or false.
        return "topic/" + getToken2() + "/" + topicId + "?timestamp=" + timestamp + "&size=" + size + "&filterTeacher=" + filterTeacher;
    }

    public void cacheReplies(ResponseData responseData) {
        // A timestamp of zero or less marks the first page, so the topic's cached replies are
        // deleted before saving. For example, timestamp 0 replaces the cached replies with this
        // page, while timestamp 500 only adds its rows.
        if (timestamp <= 0) {
            CacheManager.getInstance().deleteTopicReplies(topicId);
        }
        // The rows are saved even when the page is empty.
        CacheManager.getInstance().saveTopicReplies(responseData.messageCacheItems);
    }

    public class ResponseData extends HttpResponseData {
        boolean hasMore;
        int remind;
        long lastTimestamp;
        private List<TopicReplyMessageCacheTable> messageCacheItems = new ArrayList<>();
        private List<TopicMessage> messages = new ArrayList<>();
        private int noticeMessageUnread;

        public ResponseData(JsonString response) {
            super(response);
            JSONObject data = response.toJsonObject();
            hasMore = SafeJson.optBoolean(data, "hasMore");
            remind = SafeJson.optInt(data, "remind", 0);
            lastTimestamp = SafeJson.optLong2(data, "lastTimestamp", -1);
            JSONArray jsonArray = SafeJson.optJsonArray(data, "messages");
            // The count is read from "unreadCount" but exposed through getNoticeMessageUnread.
            noticeMessageUnread = SafeJson.optIntOrZero(data, "unreadCount");
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each row is tagged with the enclosing packet's topic id.
                messageCacheItems.add(TopicReplyMessageCacheMapper.fromJson(SafeJson.optJsonObject(jsonArray, i), topicId));
            }
        }

        /**
         * Models are built from the cached rows' raw JSON on the first call and reused afterwards;
         * with no rows the loop runs again on each call.
         */
        public List<TopicMessage> getMessages() {
            if (messages.isEmpty())
                for (TopicReplyMessageCacheTable cacheItem : messageCacheItems) {
                    TopicMessage topicMessage = TopicMessageParser.parse(SafeJson.parseObject(cacheItem.getRaw()));
                    messages.add(topicMessage);
                }
            return messages;
        }

        public int getNoticeMessageUnread() {
            return noticeMessageUnread;
        }

        public boolean isHasMore() {
            return hasMore;
        }

        public long getLastTimestamp() {
            return lastTimestamp;
        }

        public int getRemind() {
            return remind;
        }
    }

    public ResponseData createResponseData(JsonString response) {
        return new ResponseData(response);
    }
}
