/*
 * Fetches the changes to one topic's messages since a given timestamp and sorts the returned
 * events into cache rows to add or update and ids to delete. parseResponse hands the raw JSON to
 * createResponseData, and the ResponseData constructor does the sorting. TopicMessage models are
 * built from the stored rows only when getMessages is called. Errors from this request are marked
 * to be skipped by error reporting.
 */
package com.ixravel.logic.http.packet.messsagepanel.topic;

import com.ixravel.commons.JsonString;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.SafeJson;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.db.entity.TopicReplyMessageCacheTable;
import com.ixravel.logic.entity.DeltaDataType;
import com.ixravel.logic.http.packet.parser.TopicMessageParser;
import com.ixravel.logic.http.packet.parser.classroom.TopicReplyMessageCacheMapper;
import com.ixravel.logic.model.topic.TopicMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchTopicTopicChangeMessages extends ServerHttpPacket {
    private String topicId;
    private long timestamp;

    @Override
    public HttpResponseData parseResponse(JsonString response) {
        return createResponseData(response);
    }

    public FetchTopicTopicChangeMessages(String topicId, long timestamp) {
        this.topicId = topicId;
        this.timestamp = timestamp;
    }

    @Override
    public String getPath() {
        // The path carries the token, while the topic id and timestamp go in the POST body built
        // by getParams.
        return "topic/message/change/" + getToken2();
    }

    @Override
    public HttpRequestClient.Method getMethod() {
        return HttpRequestClient.Method.POST;
    }

    @Override
    protected JSONObject getParams() {
        JSONObject res = new JSONObject();
        try {
            res.put("topicId", topicId);
            res.put("timestamp", timestamp);
        } catch (JSONException e) {
            Logger2.logStackTrace(e);
        }
        return res;
    }

    public class ResponseData extends HttpResponseData {
        private List<TopicMessage> messages = new ArrayList<>();
        private List<TopicReplyMessageCacheTable> messageCacheItems = new ArrayList<>();
        private List<String> deleteIds = new ArrayList<>();
        private String topicId;
        private long lastTimestamp;
        private int noticeMessageUnread;

        public ResponseData(JsonString response) {
            super(response);
            topicId = FetchTopicTopicChangeMessages.this.topicId;
            JSONObject dataJson = response.toJsonObject();
            lastTimestamp = SafeJson.optLongOrMinusOne(dataJson, "lastTimestamp");
            JSONArray jsonArray = SafeJson.optJsonArray(dataJson, "events");
            noticeMessageUnread = SafeJson.optIntOrZero(dataJson, "noticeMessageUnread");
            // Each event carries a "type" string and a "message" object; the type is turned into a
            // DeltaDataType before the switch.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = SafeJson.optJsonObject(jsonArray, i);
                JSONObject message = SafeJson.optJsonObject(jsonObject, "message");
                DeltaDataType deltaDataType = DeltaDataType.from(SafeJson.optStringOrEmpty(jsonObject, "type"));

                // Any constant other than ADD, UPDATE or DELETE falls through the switch and has
                // no effect.
                switch (deltaDataType) {
                    case ADD:
                    case UPDATE:
                        // topicId is copied from the packet at the start of the constructor, so
                        // these rows are mapped with the packet's topic id.
                        messageCacheItems.add(TopicReplyMessageCacheMapper.fromJson(message, topicId));
                        break;
                    case DELETE:
                        // A deleted message is still run through the mapper, but only its id is
                        // kept, so it never appears in getMessages.
                        TopicReplyMessageCacheTable topicReplyMessageCacheTable = TopicReplyMessageCacheMapper.fromJson(message, topicId);
                        deleteIds.add(topicReplyMessageCacheTable.getId());
                        break;
                }
            }
        }

        /**
         * Models are built from the raw JSON of the cache rows on the first call and then reused.
         * For example, three ADD or UPDATE events give three rows and three messages, while DELETE
         * events contribute nothing. With no rows the list stays empty and the loop runs again on
         * each call.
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

        public List<String> getDeleteIds() {
            return deleteIds;
        }

        public String getTopicId() {
            return topicId;
        }

        public long getLastTimestamp() {
            return lastTimestamp;
        }
    }

    public ResponseData createResponseData(JsonString response) {
        ResponseData responseData = new ResponseData(response);
        // Also set after construction, matching the value copied inside the constructor.
        responseData.topicId = topicId;
        return responseData;
    }

    @Override
    protected boolean isErrorReportSkipped() {
        return true;
    }
}
