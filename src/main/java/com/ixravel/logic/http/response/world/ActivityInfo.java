/*
 * Holds the details of one activity, read from a JSON object by a package-private constructor that
 * ActivityResponse calls. Scalar fields come straight from SafeJson lookups, and the nested user
 * object is turned into a User by UserParser. Instances are read-only after construction and
 * implement Serializable.
 */
package com.ixravel.logic.http.response.world;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.packet.parser.UserParser;
import com.ixravel.logic.model.User;

import java.io.Serializable;

import org.json.JSONObject;

public class ActivityInfo implements Serializable {
    private long activityId;
    private String tag;
    /**
     * Java serialization of an ActivityInfo also writes this User, so it fails with
     * NotSerializableException unless the User object is serializable.
     */
    private User user;
    private long createTime;
    private long endTime;
    private String content;
    private String shareTitle;
    private String shareContent;
    private boolean needApply;
    private boolean applyStatus;

    /**
     * Package-private, so only code in this package, such as ActivityResponse, can build one.
     */
    ActivityInfo(JSONObject jsonObject) {
        activityId = SafeJson.optLongOrMinusOne(jsonObject, "activityId");
        JSONObject userObj = SafeJson.optJsonObject(jsonObject, "user");
        // The nested user object is passed to UserParser as looked up, and whatever it returns is
        // stored.
        user = UserParser.parse(userObj);
        tag = SafeJson.optStringOrEmpty(jsonObject, "tag");
        createTime = SafeJson.optLongOrMinusOne(jsonObject, "createTime");
        endTime = SafeJson.optLongOrMinusOne(jsonObject, "endTime");
        content = SafeJson.optStringOrEmpty(jsonObject, "content");
        shareTitle = SafeJson.optStringOrEmpty(jsonObject, "shareTitle");
        // shareContent is filled from the key shareInfo, not from a key named shareContent.
        shareContent = SafeJson.optStringOrEmpty(jsonObject, "shareInfo");
        // Both flags pass false as the explicit fallback to SafeJson.optBoolean.
        needApply = SafeJson.optBoolean(jsonObject, "needApply", false);
        applyStatus = SafeJson.optBoolean(jsonObject, "applyStatus", false);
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

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareContent() {
        return shareContent;
    }

    public boolean isNeedApply() {
        return needApply;
    }

    public boolean isApplyStatus() {
        return applyStatus;
    }
}
