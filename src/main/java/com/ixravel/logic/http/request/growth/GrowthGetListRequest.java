/*
 * Builds the query for a page of growth records: who is asking, which classroom, tag, activity,
 * author or members to filter by, the page size and the time cursors. The static factories fill
 * common combinations. They all leave model at GROWTH_QUERY and limit at 10, so callers change
 * those with the setters afterwards. Both timestamps are stored as a nullable Long, where zero or
 * below means unset.
 */
package com.ixravel.logic.http.request.growth;

import com.ixravel.commons.AppConfig;
import com.ixravel.commons.StringUtils;
import com.ixravel.logic.entity.Device;
import com.ixravel.logic.http.request.AbstractRequest;

import java.io.Serializable;
import java.util.List;

public class GrowthGetListRequest extends AbstractRequest implements Serializable {

    private String userId;
    private String classroomId;
    private RequestMode model = RequestMode.GROWTH_QUERY;
    private int limit = 10;
    private String tag;
    private String activityId;
    private String createBy;
    private boolean isNeedMergeApi;
    private Long createTime;
    private Long lastTimestamp;

    /**
     * Read from AppConfig.instance each time a request object is created, so it reflects the
     * device type at construction.
     */
    private Device.Type deviceType = AppConfig.instance.deviceType();

    private List<String> members;

    /**
     * 成长记录列表查询模式。
     */
    public enum RequestMode {
        GROWTH_QUERY("growth_query"),
        GROWTH_ONLY_SELF("growth_only_self"),
        GROWTH_TAG_QUERY("tag_query"),
        ACTIVITY_QUERY("activity_query"),
        ACTIVITY_TEMPLATE("activity_template"),
        ACTIVITY_TEMPLATE_TAG("template_tag_query"),
        ACTIVITY_JOINER("activity_joiner");

        private String value;

        RequestMode(String value) {
            this.value = value;
        }

        /**
         * Returns the wire value rather than the constant name. For example, GROWTH_TAG_QUERY
         * gives "tag_query" and ACTIVITY_TEMPLATE_TAG gives "template_tag_query", while name()
         * still returns the constant name.
         */
        @Override
        public String toString() {
            return value;
        }
    }

    public static GrowthGetListRequest createRequestByAll(String userId){
        GrowthGetListRequest request = new GrowthGetListRequest();
        request.setUserId(userId);
        return request;
    }

    public static GrowthGetListRequest createRequestByClass(Object circleId, String userId){
        GrowthGetListRequest request = new GrowthGetListRequest();
        request.setUserId(userId);
        // Concatenating with an empty string turns any object into its string form, so 42 becomes
        // "42" and null becomes "null".
        request.setClassroomId(circleId+"");
        return request;
    }

    /**
     * The caller's own id (myId) goes into userId, and the other user's id, converted with +"",
     * goes into createBy.
     */
    public static GrowthGetListRequest createRequestByOtherUser(Object userId, String myId){
        GrowthGetListRequest request = new GrowthGetListRequest();
        request.setUserId(myId);
        request.setCreateBy(userId+"");
        return request;
    }

    public static GrowthGetListRequest createRequestByLabel(String myUserId, String tag, String activityId){
        GrowthGetListRequest request = new GrowthGetListRequest();
        request.setUserId(myUserId);
        request.setTag(tag);
        if (activityId != null) {
            request.setActivityId(activityId);
        }
        return request;
    }

    public static GrowthGetListRequest createRequestByActivityUser(String circleId, String activityId, String userId){
        GrowthGetListRequest request = new GrowthGetListRequest();
        // Stores circleId in userId, not in classroomId. createBy is set only when userId is
        // non-empty according to StringUtils.isEmpty, so null or "" leaves it null.
        request.setUserId(circleId);
        request.setActivityId(activityId);
        if (!StringUtils.isEmpty((CharSequence) userId))
            request.setCreateBy(userId);
        return request;
    }

    /**
     * Overload that sets no userId; it sets only the activity id and the member list, which is
     * stored as passed.
     */
    public static GrowthGetListRequest createRequestByActivityUser(String activityId , List<String> members){
        GrowthGetListRequest request = new GrowthGetListRequest();
        request.setActivityId(activityId);
        request.setMembers(members);
        return request;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getClassroomId() {
        return classroomId;
    }

    public void setClassroomId(String classroomId) {
        this.classroomId = classroomId;
    }

    public RequestMode getModel() {
        return model;
    }

    public void setModel(RequestMode model) {
        this.model = model;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getCreateBy() {
        return createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public boolean isNeedMergeApi() {
        return isNeedMergeApi;
    }

    public void setNeedMergeApi(boolean needMergeApi) { this.isNeedMergeApi = needMergeApi; }

    /**
     * Maps the unset (null) state to 0, so callers always get a primitive long.
     */
    public long getCreateTime() {
        if (createTime == null) {
            return 0;
        } else {
            return createTime;
        }
    }

    /**
     * A value of zero or below clears the field. For example, after setCreateTime(-5),
     * getCreateTime() returns 0, the same as if it had never been set.
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
        if (createTime <= 0) {
            this.createTime = null;
        }
    }

    public void removeCreateTime() {
        this.createTime = null;
    }

    public long getLastTimestamp() {
        if (lastTimestamp == null) {
            return 0;
        } else {
            return lastTimestamp;
        }
    }

    /**
     * Same rule as createTime. setLastTimestamp(0) clears the cursor, and it is the only way to do
     * so because there is no remove method for this field.
     */
    public void setLastTimestamp(long lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
        if(lastTimestamp <= 0) {
            this.lastTimestamp = null;
        }
    }

    public List<String> getMembers() {
        return members;
    }

    public void setMembers(List<String> members) {
        this.members = members;
    }
}
