/*
 * State of one message category's paged list: the last timestamp, a hasMore flag, a total size,
 * messages split into on and off lists, the last status and a cache flag. The public string
 * constants spell the same names as these fields. The nested Status enum turns "on"/"off" strings
 * into values. The nested Category enum folds the finer Message.Category values into coarser
 * groups.
 */
package com.ixravel.logic.model;

import com.ixravel.commons.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MessageCategory implements Serializable {

    public static final String LAST_TIMESTAMP = "lastTimestamp";
    public static final String HAS_MORE = "hasMore";
    public static final String TOTAL_SIZE = "totalSize";
    public static final String LAST_STATUS = "lastStatus";

    public static final String MESSAGES_ON = "messagesOn";
    public static final String MESSAGES_OFF = "messagesOff";

    private long lastTimestamp;
    private boolean hasMore;
    private int totalSize;
    /**
     * Both lists start as empty, non-null ArrayLists, but the setters accept any replacement,
     * including null.
     */
    private List<Message> messagesOn = new ArrayList<>();
    private List<Message> messagesOff = new ArrayList<>();
    /**
     * Defaults to ON, matching the fallback in Status.from.
     */
    private Status lastStatus = Status.ON;
    private boolean hasCache = false;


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


    public Status getLastStatus() {
        return lastStatus;
    }

    public void setLastStatus(Status lastStatus) {
        this.lastStatus = lastStatus;
    }

    public List<Message> getMessagesOn() {
        return messagesOn;
    }

    public void setMessagesOn(List<Message> messagesOn) {
        this.messagesOn = messagesOn;
    }

    public List<Message> getMessagesOff() {
        return messagesOff;
    }

    public void setMessagesOff(List<Message> messagesOff) {
        this.messagesOff = messagesOff;
    }

    public boolean isHasCache() {
        return hasCache;
    }

    public void setHasCache(boolean hasCache) {
        this.hasCache = hasCache;
    }

    public enum Status implements Serializable {
        ON("on"),
        OFF("off");
        private String name;
        Status(String name) {
            this.name = name;
        }
        public String getName() {
            return name;
        }

        /**
         * Compares through StringUtils.equalsNullSafe against "on" and "off". Any other key falls
         * back to ON, so an unrecognized value never yields OFF.
         */
        public static Status from(String key) {
            for (Status type: values()) {
                if(StringUtils.equalsNullSafe(key, type.name)){
                    return  type;
                }
            }
            return ON;
        }
    }

    /**
     * 消息category
     */
    public enum Category implements Serializable{
        NOTICE,//通知，小程序
        PUNCHCARD,//打卡
        TOPIC,//话题
        ACTIVITY,//活动
        SURVEY,//问卷
        SCORE,//成绩
        NEWS_WEEKLY,   //周报
        HOMEWORK,//作业
        LIVE;//直播消息

        /**
         * Several detailed kinds collapse into one group, e.g. SELECT_PUNCHCARD and
         * BLANK_PUNCHCARD both map to PUNCHCARD. Any value without a case returns null, so callers
         * must handle null. No case here produces HOMEWORK. A null argument makes the switch throw
         * NullPointerException.
         */
        public static Category getMessageCategory(Message.Category category) {
            switch (category) {
                case NOTICE_MESSAGE:
                case APPLETS_MESSAGE:
                    return NOTICE;

                case PUNCHCARD:
                case SELECT_PUNCHCARD:
                case BLANK_PUNCHCARD:
                    return PUNCHCARD;

                case TOPIC_MESSAGE:
                    return TOPIC;

                case ACTIVITY:
                    return ACTIVITY;

                case SURVEY:
                    return SURVEY;

                case SCORE_NOTICE:
                    return SCORE;

                case NEWS_WEEKLY:
                    return NEWS_WEEKLY;

                case LIVE_MESSAGE:
                    return LIVE;

                default:
                    return null;
            }
        }
    }
}
