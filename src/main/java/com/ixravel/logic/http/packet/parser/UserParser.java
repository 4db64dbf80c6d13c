package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.commons.UrlAdapter;
import com.ixravel.logic.model.Classroom;
import com.ixravel.logic.model.Relationship;
import com.ixravel.logic.model.RoomMember;
import com.ixravel.logic.model.User;

import org.json.JSONObject;

public class UserParser {

    public static User parse(JSONObject packet) {
        User user = fillUser(packet, new User());
        return user;
    }

    /**
     * T extends User lets one mapping serve subclasses. Given new RoomMember(), it returns a
     * RoomMember without a cast.
     */
    private static <T extends User> T fillUser(JSONObject packet, T user) {
        user.setId(SafeJson.optStringOrEmpty(packet, "id"));
        user.setUsername(SafeJson.optStringOrEmpty(packet, "username"));
        user.setSpeakableInClassroom(SafeJson.optBoolean(packet, "speakableInClassroom", false));
        user.setRealname(SafeJson.optStringOrEmpty(packet, "realname"));
        user.setEmail(SafeJson.optStringOrEmpty(packet, "email"));
        user.setMobile(SafeJson.optStringOrEmpty(packet, "mobile"));
        // The role string is mapped through User.Role.from; userType, classroomRole and relation
        // follow the same pattern below.
        user.setRole(User.Role.from(SafeJson.optStringOrEmpty(packet, "role")));

        // The avatar string goes through UrlAdapter.convertTencentUrl before setAvatar, so the
        // stored value is the converted one.
        String avatarUrl = SafeJson.optStringOrEmpty(packet, "avatar");
        //domain转换
        avatarUrl = UrlAdapter.convertTencentUrl(avatarUrl);
        user.setAvatar(avatarUrl);
        user.setPinyin(SafeJson.optStringOrEmpty(packet, "pinyin"));
        user.setSchool(SafeJson.optStringOrEmpty(packet, "school"));
        user.setNotifierUserId(SafeJson.optStringOrEmpty(packet, "notifierUserId"));
        user.setVerifyMessage(SafeJson.optStringOrEmpty(packet, "verifyMessage"));
        user.setDisplayName(SafeJson.optStringOrEmpty(packet, "displayName"));

        // Paper-slip settings are parsed only when the key exists; otherwise the user's default
        // stays.
        if (SafeJson.hasKey(packet,"paperSlipSetting")) {
            JSONObject paperSlipPkt = SafeJson.optJsonObject(packet, "paperSlipSetting");
            user.setPaperSlipSetting(PaperSlipParser.parsePrivateChatSetting(paperSlipPkt));
        }
        user.setTopicSpeakCount(SafeJson.optInt2(packet, "topicSpeakCount", 0));
        user.setUserType(User.UserType.from(SafeJson.optStringOrEmpty(packet, "userType")));
        user.setClassroomRole(Classroom.Role.from(SafeJson.optStringOrEmpty(packet, "classroomRole")));
        user.setSubject(SafeJson.optStringOrEmpty(packet, "subject"));
        // userId is read separately from id, and both are kept.
        user.setUserId(SafeJson.optStringOrEmpty(packet, "userId"));
        user.setAddress(SafeJson.optStringOrEmpty(packet, "address"));
        user.setTimestamp(SafeJson.optLong2(packet, "timestamp", 0));
        user.setCreateTime(SafeJson.optLong2(packet, "createTime", 0));
        user.setRelation(Relationship.from(SafeJson.optStringOrEmpty(packet, "relation")));
        user.setStudentId(SafeJson.optStringOrEmpty(packet,"studentId"));
        // The packet key classNumber feeds setStudentNumber.
        user.setStudentNumber(SafeJson.optStringOrEmpty(packet,"classNumber"));
        return user;
    }

    /**
     * 因为名字不能重复命名，故这里使用方法单独对RoomMember进行解析
     */
    public static RoomMember parseRoomMember(JSONObject packet) {
        // Reuses fillUser, so a RoomMember gets exactly the fields a User gets.
        RoomMember roomMember = fillUser(packet, new RoomMember());
        return roomMember;
    }
}
