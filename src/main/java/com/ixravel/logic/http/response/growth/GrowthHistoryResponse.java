/*
 * Parses a page of growth-record history: banners, records, paging state and several counters. The
 * JsonString constructor reads the "data" object once and derives the counters. It fills banners
 * through GrowthBannerParser and records through the GrowthRecord constructor. The no-argument
 * constructor and the setters let callers assemble or adjust a response by hand. GrowthBanner is a
 * mutable bean filled by the parser, and RecordType maps a record type name to an enum with COMMON
 * as the fallback.
 */
package com.ixravel.logic.http.response.growth;

import com.ixravel.commons.JsonString;
import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.entity.Device;
import com.ixravel.logic.http.packet.parser.GrowthBannerParser;
import com.ixravel.logic.model.growth.GrowthRecord;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 成长册历史记录
 */
public class GrowthHistoryResponse extends HttpResponseData {
    private int unreadCount;
    /**
     * True when "hasMore" is either the boolean true or the integer 1, so both encodings are
     * accepted.
     */
    private boolean hasMore;
    private int msgNum;
    /**
     * Defaults to 0 through optLong2 when "lastTimestamp" is missing; activityMsgNum and
     * activityResultNum likewise default to 0 through optInt2.
     */
    private long lastTimestamp;
    private int activityMsgNum;
    private int activityResultNum;
    private List<GrowthBanner> banners = new ArrayList<GrowthHistoryResponse.GrowthBanner>();
    private List<GrowthRecord> records = new ArrayList<GrowthRecord>();

    /**
     * Leaves every counter at 0, hasMore false and both lists empty, for callers that fill the
     * object through setters.
     */
    public GrowthHistoryResponse(){}
    /**
     * Calls the superclass's no-argument constructor implicitly instead of passing jsonString on;
     * every field here comes from the parsing below.
     */
    public GrowthHistoryResponse(JsonString jsonString){
        JSONObject jsonObject = jsonString.toJsonObject();

        // Without a "data" key the object keeps its defaults: counters 0, hasMore false, and empty
        // banners and records.
        if(!jsonObject.has("data")){
            //No data
            return;
        }

        JSONObject dataObject = SafeJson.optJsonObject(jsonObject, "data");

        // Banners are read only when the key exists, while "records" below is read without such a
        // check.
        if(dataObject.has("banners")){
            // 成长册banners
            JSONArray bannerArray = SafeJson.optJsonArray(dataObject, "banners");
            for(int i = 0; i < bannerArray.length(); i++){
                JSONObject bannerJsonObject = SafeJson.optJsonObject(bannerArray, i);
                this.banners.add(GrowthBannerParser.parseGrowthBanner(bannerJsonObject));
            }
        }

        // 是否有更多
        this.hasMore = SafeJson.optBoolean(dataObject, "hasMore")
                || SafeJson.optIntOrZero(dataObject,"hasMore") == 1;

        // 总记录数
        this.msgNum = SafeJson.optIntOrZero(dataObject, "msgNum");

        // 未读记录数
        this.unreadCount = SafeJson.optIntOrZero(dataObject, "unreadCount");

        // 时间戳
        this.lastTimestamp = SafeJson.optLong2(dataObject, "lastTimestamp", 0l);

        // 活动消息数
        this.activityMsgNum = SafeJson.optInt2(dataObject, "activityMsgNum", 0);
        // 结果公示
        this.activityResultNum = SafeJson.optInt2(dataObject, "activityResultNum", 0);

        // 成长记录
        JSONArray array = SafeJson.optJsonArray(dataObject, "records");
        for (int i = 0; i < array.length(); i++) {
            // Records keep the order of the JSON array, one GrowthRecord per element.
            records.add(new GrowthRecord(SafeJson.optJsonObject(array, i)));
        }
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public List<GrowthBanner> getBanners() {
        return banners;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public int getMsgNum() {
        return msgNum;
    }

    public void setMsgNum(int msgNum) {
        this.msgNum = msgNum;
    }

    public long getLastTimestamp() {
        return lastTimestamp;
    }

    public void setLastTimestamp(long lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }

    public int getActivityMsgNum() {
        return activityMsgNum;
    }

    public void setActivityMsgNum(int activityMsgNum) {
        this.activityMsgNum = activityMsgNum;
    }

    public int getActivityResultNum() {
        return activityResultNum;
    }

    public void setActivityResultNum(int activityResultNum) {
        this.activityResultNum = activityResultNum;
    }

    public List<GrowthRecord> getRecords() {
        return records;
    }

    /**
     * Replaces the list object, so a list obtained earlier from getRecords no longer reflects this
     * response.
     */
    public void setRecords(List<GrowthRecord> records) {
        this.records = records;
    }

    /**
     * String fields start as empty strings, so their getters return "" rather than null until set;
     * deviceType stays null and the numbers stay 0 until the parser or a caller sets them.
     */
    public static class GrowthBanner{
        private String id = "";
        private String activityId = "";
        private String image = "";
        private String link = "";
        private String type = "";
        private int height;
        private int width;
        private long createTime;
        private Device.Type deviceType;

        public GrowthBanner() {
            super();
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public Device.Type getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(Device.Type deviceType) {
            this.deviceType = deviceType;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
             this.width = width;
        }

        public String getActivityId() {
            return activityId;
        }

        public void setActivityId(String activityId) {
            this.activityId = activityId;
        }

    }

    public enum RecordType {

        /** 成长记录 */
        COMMON,

        /** 官方记录 */
        OFFICIAL;

        /**
         * Compares each constant's name ignoring case, so "official" and "OFFICIAL" both give
         * OFFICIAL; any unmatched value, such as "video", gives COMMON.
         */
        public static RecordType from(final String value) {
            for (RecordType type : RecordType.values()) {
                if (StringUtils.equalsIgnoreCaseNullSafe(type.name(), value)) {
                    return type;
                }
            }

            return RecordType.COMMON;
        }
    };
}
