/*
 * Builds a Classroom model from one classroom JSON object in a single pass. Scalar fields use
 * typed SafeJson readers, and some ids go through UrlAdapter. Five nested arrays become lists:
 * room members via UserParser, join applicants and class-table uploaders via ApplyMemberParser,
 * free-audit names as plain strings, and leave applicants via ClassLeaveMember.parse. Applicant
 * and leave lists are sorted newest first with newRecentFirstComparator.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.ListSorter;
import com.ixravel.commons.SafeJson;
import com.ixravel.commons.UrlAdapter;
import com.ixravel.logic.http.response.ApplyMember;
import com.ixravel.logic.model.ClassLeaveMember;
import com.ixravel.logic.model.Classroom;
import com.ixravel.logic.model.RoomMember;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassroomParser {
    public static Classroom parseClassroom(JSONObject jsonObject) {

        Classroom classroom = new Classroom();

        // This must stay the first field read. The members loop and the leave-applicant loop below
        // both call classroom.getId(), and reading the id later would give them the value a new
        // Classroom starts with.
        classroom.setId(SafeJson.optStringOrEmpty(jsonObject, "id"));

        JSONArray jsonArrayMembers = SafeJson.optJsonArray(jsonObject, "members");
        List<RoomMember> newRoomMembers = new ArrayList<>();
        for (int i = 0; i < jsonArrayMembers.length(); i++) {
            // Each member is stamped with this classroom's id after parsing, so every RoomMember
            // in the list carries the room id.
            RoomMember roomMember = UserParser.parseRoomMember(SafeJson.optJsonObject(jsonArrayMembers, i));
            roomMember.setRoomId(classroom.getId());
            newRoomMembers.add(roomMember);
        }
        // The list is passed through setMembersWithDefaultSort, so any member ordering is applied
        // inside Classroom, not here.
        classroom.setMembersWithDefaultSort(newRoomMembers);
        classroom.setBgImage(UrlAdapter.convertTencentUrl(SafeJson.optStringOrEmpty(jsonObject, "bgImage")));
        classroom.setMutualDisclosure(SafeJson.optBoolean(jsonObject, "mutualDisclosure", false));
        classroom.setClassShareToken(SafeJson.optStringOrEmpty(jsonObject, "classShareToken"));
        // Role, badge type and join state are converted from strings by each enum's from method,
        // which decides what an unknown string becomes.
        classroom.setRole(Classroom.Role.from(SafeJson.optStringOrEmpty(jsonObject, "role")));
        classroom.setName(SafeJson.optStringOrEmpty(jsonObject, "name"));
        classroom.setCode(SafeJson.optStringOrEmpty(jsonObject, "code"));
        classroom.setBadgeId(UrlAdapter.convertTencentUrl(SafeJson.optStringOrEmpty(jsonObject, "badgeId")));
        classroom.setBadgeType(Classroom.BadgeType.from(SafeJson.optStringOrEmpty(jsonObject, "badgeType")));
        classroom.setNotifierTopicId(SafeJson.optStringOrEmpty(jsonObject, "notifierTopicId"));

        List<ApplyMember> applyMembers = new ArrayList<>();
        JSONArray jsonArrayApplyMembers = SafeJson.optJsonArray(jsonObject, "applyMembers");
        for (int i = 0; i < jsonArrayApplyMembers.length(); i++) {
            ApplyMember applyMember = ApplyMemberParser.parse(SafeJson.optJsonObject(jsonArrayApplyMembers, i));
            applyMembers.add(applyMember);
        }
        // Applicants are sorted before wantJoinMembers is derived from them, so the name list
        // below follows the same newest-first order.
        ListSorter.sort(applyMembers, newRecentFirstComparator());
        classroom.setApplyMembers(applyMembers);

        List<String> wantJoinMembers = new ArrayList<>();
        for (ApplyMember applyMember : applyMembers) {
            wantJoinMembers.add(applyMember.getName());
        }
        classroom.setWantJoinMembers(wantJoinMembers);

        List<String> freeAuditMembers = new ArrayList<>();
        JSONArray jsonArrayFreeAuditMembers = SafeJson.optJsonArray(jsonObject, "freeAuditMembers");
        for (int i = 0; i < jsonArrayFreeAuditMembers.length(); i++) {
            // Free-audit members arrive as plain strings and are copied with JSONArray.optString,
            // which yields an empty string for a missing element.
            freeAuditMembers.add(jsonArrayFreeAuditMembers.optString(i));
        }
        classroom.setFreeAuditMembers(freeAuditMembers);

        JSONArray jsonArrayUploader = SafeJson.optJsonArray(jsonObject, "uploadClassTableMembers");
        List<String> uploadClassTableMembers = new ArrayList<>();
        for (int i = 0; i < jsonArrayUploader.length(); i++) {
            // Uploaders are parsed as full ApplyMember objects, but only each one's name is kept,
            // in JSON order and unsorted.
            ApplyMember applyMember = ApplyMemberParser.parse(SafeJson.optJsonObject(jsonArrayUploader, i));
            uploadClassTableMembers.add(applyMember.getName());
        }
        classroom.setUploadClassTableMembers(uploadClassTableMembers);

        classroom.setMembersCount(SafeJson.optInt2(jsonObject, "membersCount", 0));
        classroom.setTeacherName(SafeJson.optStringOrEmpty(jsonObject, "teacherName"));
        classroom.setJoinState(Classroom.JoinState.from(SafeJson.optStringOrEmpty(jsonObject, "joinState")));
        classroom.setSpeakableInClassroom(SafeJson.optBoolean(jsonObject, "speakableInClassroom", false));
        classroom.setTouchTime(SafeJson.optStringOrEmpty(jsonObject, "touchTime"));
        classroom.setLastUpdateTime(SafeJson.optLong2(jsonObject, "lastUpdateTime", 0));
        classroom.setStage(SafeJson.optStringOrEmpty(jsonObject, "stage"));
        classroom.setGrade(SafeJson.optStringOrEmpty(jsonObject, "grade"));
        classroom.setClassNo(SafeJson.optStringOrEmpty(jsonObject, "classNo"));
        classroom.setSchool(SafeJson.optStringOrEmpty(jsonObject, "school"));
        classroom.setSubject(SafeJson.optStringOrEmpty(jsonObject, "subject"));
        classroom.setManagerId(SafeJson.optStringOrEmpty(jsonObject, "managerId"));
        classroom.setBindCloud(SafeJson.optBoolean(jsonObject, "bindCloud", false));
        classroom.setRemindTime(SafeJson.optLong2(jsonObject, "remindTime", 0L));
        classroom.setHide(SafeJson.optBoolean(jsonObject, "hide", false));
        classroom.setLocking(SafeJson.optBoolean(jsonObject, "locking", false));
        // The JSON key is "isFull" while the setter is setFull.
        classroom.setFull(SafeJson.optBoolean(jsonObject, "isFull", false));
        classroom.setCreateTime(SafeJson.optLong(jsonObject, "createTime", 0L));

        List<ClassLeaveMember> applyLeaveMembers = new ArrayList<>();
        JSONArray jsonArrayApplyLeaveMembers = SafeJson.optJsonArray(jsonObject, "applyLeaveMembers");
        for (int i = 0; i < jsonArrayApplyLeaveMembers.length(); i++) {
            // Each leave applicant receives the classroom id as a second argument; this is the
            // other place that depends on the id being read first.
            ClassLeaveMember applyLeaveMember = ClassLeaveMember.parse(SafeJson.optJsonObject(jsonArrayApplyLeaveMembers, i), classroom.getId());
            applyLeaveMembers.add(applyLeaveMember);
        }
        ListSorter.sort(applyLeaveMembers, newRecentFirstComparator());
        classroom.setApplyLeaveMembers(applyLeaveMembers);

        return classroom;
    }

    /**
     * Newest-first ordering: for timestamps 10 and 7 the difference 3 is positive, giving -1, so
     * the entry with 10 sorts ahead. Equal timestamps compare as 0.
     */
    private static Comparator<ApplyMember> newRecentFirstComparator() {
        return (o1, o2) -> {
            if (o1.getTimestamp() - o2.getTimestamp() > 0) {
                return -1;
            } else if (o1.getTimestamp() - o2.getTimestamp() < 0) {
                return 1;
            }
            return 0;
        };
    }
}
