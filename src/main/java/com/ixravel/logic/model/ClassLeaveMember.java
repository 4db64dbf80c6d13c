/*
 * A member who left a class, extending the apply-member response with a user id. Two instances are
 * equal when both the user id and the timestamp match. parse reads both values from JSON and looks
 * up the display name through ClassroomUserFacade.
 */
package com.ixravel.logic.model;

import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;
import com.ixravel.logic.facade.ClassroomUserFacade;
import com.ixravel.logic.http.response.ApplyMember;

import org.json.JSONObject;

public class ClassLeaveMember extends ApplyMember {
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The user id comparison is null-safe, and the timestamps must be equal as well. Objects of
     * any other type are left to the superclass equals.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ClassLeaveMember) {
            ClassLeaveMember classLeaveMember = (ClassLeaveMember) o;
            return StringUtils.equalsNullSafe(this.userId, classLeaveMember.userId) && (this.getTimestamp() == classLeaveMember.getTimestamp());
        }
        return super.equals(o);
    }

    /**
     * A missing timestamp becomes 0.
     */
    public static ClassLeaveMember parse(JSONObject jsonObject, String classId) {
        ClassLeaveMember member = new ClassLeaveMember();
        member.setUserId(SafeJson.optStringOrEmpty(jsonObject, "userId"));
        member.setTimestamp(SafeJson.optLong2(jsonObject, "timestamp", 0));

        // This lookup runs after setUserId so that the id just parsed is used. When no user is
        // found, the name is set to an empty string instead of null.
        User user = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(member.getUserId(), classId);

        member.setName(user != null ? user.getDisplayName() : "");
        return member;
    }
}
