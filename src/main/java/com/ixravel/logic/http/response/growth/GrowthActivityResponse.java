/*
 * Parses a growth-activity response into an ActivityInfo, a list of GrowthActivity entries and
 * three status flags. The constructor does all the work once. It passes the JsonString to the
 * superclass and takes the "data" object. It then builds ActivityInfo from its "activityInfo"
 * object and one GrowthActivity per element of "activities", in array order. The getters only hand
 * back stored values, and getActivities returns the live list, so callers that change it change
 * this response. ActivityInfo is an inner class, so each instance is tied to the response that
 * built it.
 */
package com.ixravel.logic.http.response.growth;

import com.ixravel.commons.JsonString;
import com.ixravel.commons.SafeJson;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.http.packet.parser.UserParser;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.growth.GrowthActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 成长册活动
 */
public class GrowthActivityResponse extends HttpResponseData{

    private ActivityInfo activityInfo;
    private List<GrowthActivity> activities = new ArrayList<GrowthActivity>();
    private boolean isParticipated;
    /**
     * Set only when "applyStatus" equals 1; likewise isParticipated follows "participationStatus"
     * and hasMore follows "hasMore", so 0, 2 or any other integer gives false.
     */
    private boolean isApplied;
    private boolean hasMore;


    public GrowthActivityResponse(JsonString jsonString) {
        super(jsonString);

        JSONObject jsonObject = jsonString.toJsonObject();
        JSONObject dataObject = SafeJson.optJsonObject(jsonObject, "data");

        // 活动详情
        JSONObject activiyInfoObj = SafeJson.optJsonObject(dataObject, "activityInfo");
        // Constructed unconditionally, so getActivityInfo never returns null once the constructor
        // has finished.
        activityInfo = new ActivityInfo(activiyInfoObj);

        // 活动
        JSONArray activityArray = SafeJson.optJsonArray(dataObject, "activities");
        for(int i = 0; i < activityArray.length(); i++){
            JSONObject activitiyObject = SafeJson.optJsonObject(activityArray, i);
            GrowthActivity activity = new GrowthActivity(activitiyObject);

            activities.add(activity);
        }

        // 是否报名
        isApplied = (SafeJson.optIntOrZero(dataObject,"applyStatus") == 1);
        // 是否参赛
        isParticipated = (SafeJson.optIntOrZero(dataObject,"participationStatus")==1);
        // 是否有更多
        hasMore = (SafeJson.optIntOrZero(dataObject,"hasMore") == 1);
    }

    public ActivityInfo getActivityInfo() {
        return activityInfo;
    }

    public List<GrowthActivity> getActivities() {
        return activities;
    }

    public boolean isParticipated() {
        return isParticipated;
    }

    public boolean isApplied() {
        return isApplied;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public class ActivityInfo implements Serializable {
        private long activityId;
        private User user;
        private String tag;
        private long createTime;
        private long endTime;
        private String content;
        private String shareTitle;
        private String shareContent;

        /**
         * Package-private, so only code in this package builds one; ids and times go through
         * optLongOrMinusOne and text through optStringOrEmpty.
         */
        ActivityInfo(JSONObject jsonObject){
            this.activityId = SafeJson.optLongOrMinusOne(jsonObject, "activityId");
            this.user = UserParser.parse(SafeJson.optJsonObject(jsonObject, "user"));
            this.tag = SafeJson.optStringOrEmpty(jsonObject, "tag");
            this.createTime = SafeJson.optLongOrMinusOne(jsonObject, "createTime");
            this.endTime = SafeJson.optLongOrMinusOne(jsonObject, "endTime");
            this.content = SafeJson.optStringOrEmpty(jsonObject, "content");
            this.shareTitle = SafeJson.optStringOrEmpty(jsonObject,"shareTitle");
            // The share text is read from the "shareInfo" key, not "shareContent", so the getter
            // name and the JSON key differ.
            this.shareContent = SafeJson.optStringOrEmpty(jsonObject,"shareInfo");
        }

        public long getActivityId() {
            return activityId;
        }

        public User getUser() {
            return user;
        }

        public String getTag() {
            return tag;
        }

        public long getCreateTime() {
            return createTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public String getContent() {
            return content;
        }

        public String getShareTitle(){
            return shareTitle;
        }

        public String getShareContent(){
            return shareContent;
        }
    }

}
