/*
 * Parses one page of growth-record reply notifications from a JSON object supplied directly by the
 * caller, not from an HttpResponseData payload. The constructor copies the paging fields. It then
 * takes the message array from "rows" or, failing that, "list", and wraps each element in a
 * RecordReplyMessages. Each RecordReplyMessages builds a GrowthRecordReplyMessage from its nested
 * "growthRecordReplyMessage" object and parses the sender and receiver with UserParser. Setters at
 * both levels let callers change fields after parsing.
 */
package com.ixravel.logic.http.response.growth;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.packet.parser.UserParser;
import com.ixravel.logic.model.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 成长册，消息通知列表
 */
public class GrowthReplyNotificationListResponse {
    private int currentPage;
    private int pageCount;
    private int total;
    /**
     * Read with optBoolean only, without the extra integer check that GrowthHistoryResponse
     * applies to the same key.
     */
    private boolean hasMore;
    /**
     * Starts empty and stays empty when neither "rows" nor "list" is present, so getRows never
     * returns null unless setRows is given null.
     */
    private List<RecordReplyMessages> rows = new ArrayList<GrowthReplyNotificationListResponse.RecordReplyMessages>();

    public GrowthReplyNotificationListResponse(JSONObject jsonObject){
        currentPage = SafeJson.optIntOrZero(jsonObject, "currentPage");
        pageCount = SafeJson.optIntOrZero(jsonObject, "pageCount");
        total = SafeJson.optIntOrZero(jsonObject, "total");
        hasMore = SafeJson.optBoolean(jsonObject, "hasMore");

        // Stays null when neither key exists, and the null check below then turns that into an
        // empty result instead of a failure.
        JSONArray dataArray = null;
        // "rows" takes priority: if the object carries both "rows" and "list", the "list" array is
        // ignored.
        if(SafeJson.hasKey(jsonObject, "rows")){
            dataArray = SafeJson.optJsonArray(jsonObject, "rows");
        }else if(SafeJson.hasKey(jsonObject,"list")){
            dataArray = SafeJson.optJsonArray(jsonObject, "list");
        }

        if(dataArray != null){
            for(int i = 0; i < dataArray.length(); i++){
                JSONObject recordReplyMessagesObj = SafeJson.optJsonObject(dataArray, i);
                // Elements are wrapped in the array's order; with "rows" holding 3 objects,
                // getRows returns 3 entries in the same order.
                rows.add(new RecordReplyMessages(recordReplyMessagesObj));
            }
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public List<RecordReplyMessages> getRows() {
        return rows;
    }

    /**
     * Replaces the list object itself, so lists fetched earlier through getRows are no longer
     * attached to this response.
     */
    public void setRows(List<RecordReplyMessages> rows) {
        this.rows = rows;
    }

    /**
     * Bundles one reply message with two parsed users; "user" and "receiver" come from separate
     * keys, so the two can differ.
     */
    public static class RecordReplyMessages implements Serializable{
        private GrowthRecordReplyMessage growthRecordReplyMessage;
        private User user;
        private User receiver;

        /**
         * All three parts are parsed eagerly from sub-objects of jsonObject; whatever
         * optJsonObject returns for a missing key is handed on to the message constructor and
         * UserParser.
         */
        public RecordReplyMessages(JSONObject jsonObject) {
            growthRecordReplyMessage = new GrowthRecordReplyMessage(SafeJson.optJsonObject(jsonObject, "growthRecordReplyMessage"));
            user = UserParser.parse(SafeJson.optJsonObject(jsonObject, "user"));
            receiver = UserParser.parse(SafeJson.optJsonObject(jsonObject, "receiver"));
        }

        public User getReceiver() {
            return receiver;
        }

        public void setReceiver(User receiver) {
            this.receiver = receiver;
        }

        public GrowthRecordReplyMessage getGrowthRecordReplyMessage() {
            return growthRecordReplyMessage;
        }

        public void setGrowthRecordReplyMessage(GrowthRecordReplyMessage growthRecordReplyMessage) {
            this.growthRecordReplyMessage = growthRecordReplyMessage;
        }

        public void setUser(User user) {
            this.user = user;
        }

        public User getUser() {
            return user;
        }
    }

    /**
     * Static nested class; instances hold no reference to the enclosing list response.
     */
    public static class GrowthRecordReplyMessage implements Serializable{
        private String recordId;
        private String content;
        private long createTime;
        /**
         * Not read by the JSON constructor, so it is 0 after parsing unless setIsRead changes it.
         */
        private int isRead;
        private String messageId;
        private String operationId;
        private String operationType;
        private String operatorId;
        /**
         * The field, its accessors and the JSON key read for it all use the spelling
         * "relpyContent"; changing the key literal changes which field is read.
         */
        private String relpyContent;
        private String userId;
        private String activityId;

        /**
         * Text fields go through optStringOrEmpty and createTime through optLongOrMinusOne; each
         * key is looked up on its own, so one missing key does not stop the others being read.
         */
        public GrowthRecordReplyMessage(JSONObject growthRecordObj){
            recordId = SafeJson.optStringOrEmpty(growthRecordObj, "recordId");
            content = SafeJson.optStringOrEmpty(growthRecordObj, "content");
            messageId = SafeJson.optStringOrEmpty(growthRecordObj, "messageId");
            operationId = SafeJson.optStringOrEmpty(growthRecordObj, "operationId");
            operationType = SafeJson.optStringOrEmpty(growthRecordObj, "operationType");
            operatorId = SafeJson.optStringOrEmpty(growthRecordObj, "operatorId");
            relpyContent = SafeJson.optStringOrEmpty(growthRecordObj, "relpyContent");
            userId = SafeJson.optStringOrEmpty(growthRecordObj, "userId");
            activityId = SafeJson.optStringOrEmpty(growthRecordObj, "activityId");
            createTime = SafeJson.optLongOrMinusOne(growthRecordObj, "createTime");
        }

        public String getRecordId() {
            return recordId;
        }

        public void setRecordId(String recordId) {
            this.recordId = recordId;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setIsRead(int isRead) {
            this.isRead = isRead;
        }

        public int getIsRead() {
            return isRead;
        }

        public void setMessageId(String messageId) {
            this.messageId = messageId;
        }

        public String getMessageId() {
            return messageId;
        }

        public void setOperationId(String operationId) {
            this.operationId = operationId;
        }

        public String getOperationId() {
            return operationId;
        }

        public void setOperationType(String operationType) {
            this.operationType = operationType;
        }

        public String getOperationType() {
            return operationType;
        }

        public void setOperatorId(String operatorId) {
            this.operatorId = operatorId;
        }

        public String getOperatorId() {
            return operatorId;
        }

        public void setRelpyContent(String relpyContent) {
            this.relpyContent = relpyContent;
        }

        public String getRelpyContent() {
            return relpyContent;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }

        public String getActivityId() {
            return activityId;
        }

        public void setActivityId(String activityId) {
            this.activityId = activityId;
        }
    }

}
