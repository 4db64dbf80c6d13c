/*
 * Parses a page of homework messages into paging fields plus a list of Message objects.
 * parseMessageList turns each array element into a Message, marks its receipt as expired, and
 * drops ids that MessageFacade reports as removed. It then asks the facade to fetch missing
 * senders and classrooms for the messages it kept.
 */
package com.ixravel.logic.http.response;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.facade.MessageFacade;
import com.ixravel.logic.http.packet.parser.MessageParser;
import com.ixravel.logic.model.Message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeworkMessageResponse implements Serializable {

    private long          lastTimestamp;
    private boolean       hasMore;
    private int           totalSize;
    /**
     * Starts as an empty list, so getMessages is non-null on a fresh instance; parse replaces it
     * with the parsed list.
     */
    private List<Message> messages = new ArrayList<>();

    private final static String LAST_TIMESTAMP = "lastTimestamp";
    private final static String HAS_MORE       = "hasMore";
    private final static String TOTAL_SIZE     = "totalSize";
    private final static String MESSAGES       = "messages";

    public long getLastTimestamp() {
        return lastTimestamp;
    }

    public void setLastTimestamp(long lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }

    /**
     * totalSize is copied from the server and not recomputed, so it can differ from
     * messages.size() once removed messages are dropped.
     */
    public static HomeworkMessageResponse parse(JSONObject json) {
        HomeworkMessageResponse response = new HomeworkMessageResponse();

        response.setLastTimestamp(SafeJson.optLong2(json, LAST_TIMESTAMP, 0L));
        response.setHasMore(SafeJson.optBoolean(json, HAS_MORE));
        response.setTotalSize(SafeJson.optIntOrZero(json, TOTAL_SIZE));

        response.setMessages(parseMessageList(json));

        return response;
    }

    private static List<Message> parseMessageList(JSONObject json) {
        JSONArray arr = SafeJson.optJsonArray(json, MESSAGES);
        List<Message> messageList = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject jsonMsg = SafeJson.optJsonObject(arr, i);

            Message msg = MessageParser.parseMessage(jsonMsg);
            // Every parsed message is flagged receipt-expired, whatever the JSON says.
            msg.setReceiptExpired(true);
            // Filtering happens before the fetches below, so sender and classroom lookups run only
            // for messages that will be returned.
            if (!MessageFacade.getInstance().isRemoved(msg.getId()))
                messageList.add(msg);
        }

        // 获取消息的发送者和所在的班级信息
        MessageFacade.getInstance().fetchMissingSenders(messageList);
        // Runs after fetchMissingSenders on the same filtered list, which is then returned.
        MessageFacade.getInstance().fetchMissingClassrooms(messageList);
        return messageList;
    }

}
