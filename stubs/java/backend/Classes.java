package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's backend (see StandInServer): the classes, their members with their
 * class roles (Classroom.Role: MANAGER, ADMIN, SPEAKABLE, COMMON) and the join and quit requests
 * waiting for a teacher, and the messages published to them. Shared by the class, message and homework handlers (Store.classes).
 */
class Classes {

    static final String MANAGER = "MANAGER";
    static final String ADMIN = "ADMIN";
    static final String COMMON = "COMMON";

    /** A member of a class: a user, the name shown in the class, the class role. */
    static class Member {
        final String userId;
        String displayName;
        String role;
        String subject = "";
        String relation = "";
        String childName = "";
        /** The child's name in the class, which a teacher or the child's parent may set (blank: the child's name). */
        String alias = "";
        String classNumber = "";
        long joinTime = System.currentTimeMillis();

        Member(String userId, String displayName, String role) {
            this.userId = userId;
            this.displayName = displayName;
            this.role = role;
        }

        boolean isTeacher() {
            return MANAGER.equals(role) || ADMIN.equals(role);
        }

        /** The child this member joined for, as an id shared by the child's parents in the class. */
        String studentId() {
            return childName.isEmpty() ? "" : "s" + Integer.toHexString(childName.hashCode());
        }
    }

    /** A request to join (or, with quit, to leave) a class, waiting for a teacher's decision. */
    static class Request {
        final Member member;
        final boolean quit;
        String message = "";
        final long timestamp = System.currentTimeMillis();

        Request(Member member, boolean quit) {
            this.member = member;
            this.quit = quit;
        }
    }

    static class Room {
        final String id = UUID.randomUUID().toString().replace("-", "");
        final String code;
        String name = "";
        String school = "";
        String stage = "";
        String grade = "";
        String classNo = "";
        String subject = "";
        String badgeId = "";
        String badgeType = "CUSTOM";
        String managerId;
        boolean hide;
        boolean locking;
        final long createTime = System.currentTimeMillis();
        long touchTime = createTime;
        /** userId -> member, in joining order. */
        final Map<String, Member> members = new LinkedHashMap<>();
        /** userId -> waiting request. */
        final Map<String, Request> requests = new LinkedHashMap<>();
        /** userIds whose join request was refused. */
        final List<String> refused = new ArrayList<>();
        /** userId -> when the user left or was removed (for the class list's DELETE events). */
        final Map<String, Long> departed = new LinkedHashMap<>();
        /** Invited or imported mobiles not registered yet -> name. */
        final Map<String, String> unregistered = new LinkedHashMap<>();
        String inviteToken = "";
        /** The uploaded timetable (ClassScheduleParser's fields), null when none. */
        JsonObject schedule;
        /** A teacher asked the parents to upload the timetable. */
        boolean tableReminded;

        Room(String code) {
            this.code = code;
        }

        Member member(String userId) {
            return members.get(userId);
        }

        boolean isTeacher(String userId) {
            Member member = members.get(userId);
            return member != null && member.isTeacher();
        }
    }

    final Map<String, Room> rooms = new ConcurrentHashMap<>();
    /** The messages published to the classes. */
    final Messages messages = new Messages();
    /** Quick-comment templates per user id, as CommentTemplateParser reads them. */
    final Map<String, List<JsonObject>> commentTemplates = new ConcurrentHashMap<>();
    /** Home-visit notes per "userId/category/itemId", as VisitNoteItem reads them. */
    final Map<String, List<JsonObject>> visitNotes = new ConcurrentHashMap<>();
    /** Whether each user follows the weekly broadcast (absent: yes). */
    final Map<String, Boolean> weeklyFollow = new ConcurrentHashMap<>();
    /** Numeric ids of templates and notes. */
    final java.util.concurrent.atomic.AtomicLong nextId = new java.util.concurrent.atomic.AtomicLong(1);
    private int nextCode = 10000001;

    synchronized Room create(String managerId, String managerName) {
        Room room = new Room(String.valueOf(nextCode++));
        room.managerId = managerId;
        room.members.put(managerId, new Member(managerId, managerName, MANAGER));
        rooms.put(room.id, room);
        return room;
    }

    /** The class of an id, or a 404 error answer. */
    Room get(String id) {
        Room room = id == null ? null : rooms.get(id);
        if (room == null) {
            throw new ApiError(404, 404, "班级不存在");
        }
        return room;
    }

    /** The class of a class number or invite token. */
    Room byCode(String code) {
        for (Room room : rooms.values()) {
            if (room.code.equals(code) || room.inviteToken.equals(code) && !code.isEmpty()) {
                return room;
            }
        }
        throw new ApiError(404, 404, "班级不存在");
    }

    /** The class, when the user is one of its members; else a 403 error answer. */
    Room joined(String id, String userId) {
        Room room = get(id);
        if (room.member(userId) == null) {
            throw new ApiError(403, 403, "不是班级成员");
        }
        return room;
    }

    /** The class, when the user is one of its teachers; else a 403 error answer. */
    Room taught(String id, String userId) {
        Room room = get(id);
        if (!room.isTeacher(userId)) {
            throw new ApiError(403, 403, "只有老师可以操作");
        }
        return room;
    }

    /** The classes the user is a member of, last touched first. */
    List<Room> roomsOf(String userId) {
        List<Room> list = new ArrayList<>();
        for (Room room : rooms.values()) {
            if (room.members.containsKey(userId)) {
                list.add(room);
            }
        }
        list.sort((a, b) -> Long.compare(b.touchTime, a.touchTime));
        return list;
    }

    /** Pushes a notification to every member of the class except one (null: all). */
    static void pushToMembers(Store store, Room room, String exceptUserId, String type, String value) {
        for (String userId : new ArrayList<>(room.members.keySet())) {
            if (!userId.equals(exceptUserId)) {
                store.push(userId, PushServer.notification(type, value));
            }
        }
    }

    static void pushToTeachers(Store store, Room room, String type, String value) {
        for (Member member : new ArrayList<>(room.members.values())) {
            if (member.isTeacher()) {
                store.push(member.userId, PushServer.notification(type, value));
            }
        }
    }

    /** A member as the app's UserParser reads it. */
    static JsonObject memberJson(Store store, Member member, long timestamp) {
        Store.User user = store.usersById.get(member.userId);
        JsonObject json = new JsonObject();
        json.addProperty("id", member.userId);
        json.addProperty("userId", member.userId);
        json.addProperty("displayName", member.displayName);
        json.addProperty("classroomRole", member.role);
        json.addProperty("subject", member.subject);
        json.addProperty("relation", member.relation);
        json.addProperty("classNumber", member.classNumber);
        json.addProperty("studentId", member.studentId());
        json.addProperty("timestamp", timestamp);
        json.addProperty("createTime", member.joinTime);
        if (user != null) {
            json.addProperty("realname", user.realname);
            json.addProperty("mobile", user.mobile);
            json.addProperty("role", user.role);
            json.addProperty("avatar", user.avatar);
            json.addProperty("school", user.school);
        }
        return json;
    }

    /** A class as the app's ClassroomParser reads it, seen by one user. */
    static JsonObject roomJson(Store store, Room room, String viewerId) {
        JsonObject json = new JsonObject();
        json.addProperty("id", room.id);
        json.addProperty("code", room.code);
        json.addProperty("name", room.name);
        json.addProperty("school", room.school);
        json.addProperty("stage", room.stage);
        json.addProperty("grade", room.grade);
        json.addProperty("classNo", room.classNo);
        json.addProperty("subject", room.subject);
        json.addProperty("badgeId", room.badgeId);
        json.addProperty("badgeType", room.badgeType);
        json.addProperty("managerId", room.managerId);
        json.addProperty("hide", room.hide);
        json.addProperty("locking", room.locking);
        json.addProperty("createTime", room.createTime);
        json.addProperty("touchTime", room.touchTime);
        json.addProperty("lastUpdateTime", room.touchTime);
        json.addProperty("notifierTopicId", room.id);
        Member manager = room.members.get(room.managerId);
        json.addProperty("teacherName", manager == null ? "" : manager.displayName);
        Member viewer = room.members.get(viewerId);
        Request pending = room.requests.get(viewerId);
        json.addProperty("role", viewer == null ? COMMON : viewer.role);
        // A class the viewer has nothing to do with (found by a search) is IGNORE: the app offers to join it.
        // A join request waiting for a teacher is INVITED (the app shows it as applied), a refused one DENY.
        json.addProperty("joinState", pending != null ? (pending.quit ? "QUITING" : "INVITED")
                : room.refused.contains(viewerId) ? "DENY" : viewer == null ? "IGNORE" : "JOINED");
        json.addProperty("membersCount", room.members.size());
        JsonArray members = new JsonArray();
        if (viewer != null) {
            for (Member member : room.members.values()) {
                members.add(memberJson(store, member, member.joinTime));
            }
        }
        json.add("members", members);
        JsonArray applyMembers = new JsonArray();
        if (viewer != null && viewer.isTeacher()) {
            for (Request request : room.requests.values()) {
                JsonObject apply = new JsonObject();
                apply.addProperty("name", request.member.displayName);
                apply.addProperty("timestamp", request.timestamp);
                applyMembers.add(apply);
            }
        }
        json.add("applyMembers", applyMembers);
        return json;
    }
}
