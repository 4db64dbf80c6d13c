/*
 * Registers HTTP handlers on a StandInServer that keep classes in memory in Store.classes and
 * answer with Gson JSON. The handlers cover creating and looking up classes, join and quit
 * requests that a teacher agrees to or refuses, roles and class settings, and adding members by
 * user, by mobile or from other classes. They also serve the address book, the timetable, and a
 * teacher's home-visit notes with a CSV export. Most handlers resolve the caller's session from a
 * path segment, query value or body field, then find the room with Classes.get, joined or taught.
 * The helpers requestJoin, decide, admit and leave change a room's members, requests, refused and
 * departed entries together and set touchTime. The change feeds compare touchTime, joinTime and
 * departed times with the client's timestamp to build UPDATE, ADD and DELETE events, and push
 * notifications go to teachers or members after changes.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's backend (see StandInServer): creating, finding and joining
 * classes, join and quit requests that wait for a teacher, class settings and roles, invites,
 * members and roster, the timetable. State: Store.classes.
 */
class ClassApi {

    static void register(StandInServer server) {
        Store store = server.store;
        Classes classes = store.classes;
        registerSchoolsAndNotes(server);

        // A teacher creates a class and becomes its manager.
        server.on("POST", "classroom/create/{}", call -> {
            Store.Session session = call.session(call.segment(2));
            Store.User user = call.user(session);
            if (!"TEACHER".equals(user.role)) {
                throw new ApiError(403, 403, "只有老师可以创建班级");
            }
            Classes.Room room = classes.create(user.id, call.field("managerName").isEmpty() ? user.realname : call.field("managerName"));
            room.name = call.required("name");
            room.school = call.field("school");
            room.stage = call.field("stage");
            room.grade = call.field("grade");
            room.classNo = call.field("classNo");
            room.subject = call.field("subject");
            room.badgeId = call.field("badgeId");
            room.badgeType = call.field("badgeType").isEmpty() ? room.badgeType : call.field("badgeType");
            room.member(user.id).subject = room.subject;
            return Classes.roomJson(store, room, user.id);
        });

        // Find a class by number (or invite token), join it or ask to.
        server.on("GET", "classroom/lookup/{}", call ->
                Classes.roomJson(store, classes.byCode(call.segment(2)), call.session().userId));
        server.on("GET", "classroom/search/by/{}/{}", call -> {
            String userId = call.session(call.segment(3)).userId;
            String keyword = call.segment(4);
            JsonArray found = new JsonArray();
            for (Classes.Room room : classes.rooms.values()) {
                if (room.code.equals(keyword) || !keyword.isEmpty() && room.name.contains(keyword)) {
                    found.add(Classes.roomJson(store, room, userId));
                }
            }
            return StandInServer.bare(found);
        });
        server.on("GET", "classroom/isLocked/{}", call -> {
            call.session();
            JsonObject reply = new JsonObject();
            reply.addProperty("locking", classes.get(call.segment(2)).locking);
            return reply;
        });
        server.on("POST", "classroom/join/with/child/{}", call -> {
            Store.User user = call.user(call.session(call.segment(4)));
            Classes.Member member = new Classes.Member(user.id, call.field("displayName"), Classes.COMMON);
            member.childName = call.field("childName");
            member.relation = call.field("relationship");
            requestJoin(store, classes.get(call.required("classroomId")), member, call.field("message"));
            return SessionApi.successful(true);
        });
        server.on("POST", "classroom/apply/join", call -> {
            Store.User user = call.user(call.session(call.required("uid")));
            Classes.Room room = classes.get(call.required("cid"));
            boolean repeat = room.requests.containsKey(user.id) || room.member(user.id) != null;
            if (!repeat) {
                Classes.Member member = new Classes.Member(user.id, call.required("name"), Classes.COMMON);
                member.relation = call.field("relation");
                member.childName = call.field("name");
                member.classNumber = call.field("class_number");
                requestJoin(store, room, member, "");
            }
            JsonObject data = new JsonObject();
            data.addProperty("isRepeat", repeat);
            data.addProperty("name", call.field("name"));
            data.addProperty("relation", call.field("relation"));
            data.addProperty("mobile", user.mobile);
            return SessionApi.data(data);
        });
        server.on("DELETE", "classroom/applied/{}/{}", call -> {
            String userId = call.session(call.segment(2)).userId;
            Classes.Room room = classes.get(call.segment(3));
            boolean removed = room.requests.remove(userId) != null;
            if (removed) {
                room.touchTime = call.now;
                room.departed.put(userId, call.now);
                Classes.pushToTeachers(store, room, "cancel-apply", room.id);
            }
            return SessionApi.successful(removed);
        });
        server.on("DELETE", "classroom/quit-apply/{}", call -> {
            String userId = call.session(call.segment(2)).userId;
            Classes.Room room = classes.get(call.required("classroomId"));
            Classes.Request request = room.requests.get(userId);
            return SessionApi.successful(request != null && request.quit && room.requests.remove(userId) != null);
        });
        server.on("GET", "classroom/refused/remove/{}/{}", call -> {
            String userId = call.session(call.segment(3)).userId;
            Classes.Room room = classes.get(call.segment(4));
            boolean removed = room.refused.remove(userId);
            if (removed) {
                room.departed.put(userId, call.now);
            }
            return SessionApi.successful(removed);
        });
        server.on("GET", "remind/teacher/for/apply/{}/{}", call -> {
            String userId = call.session(call.segment(4)).userId;
            Classes.Room room = classes.get(call.segment(5));
            if (!room.requests.containsKey(userId)) {
                return SessionApi.successful(false);
            }
            Classes.pushToTeachers(store, room, "apply-join", room.id);
            return SessionApi.successful(true);
        });
        server.on("POST", "exist/displayname/in/classroom/{}/{}", call -> {
            call.session(call.segment(4));
            Classes.Room room = classes.get(call.segment(5));
            String name = call.required("realname");
            boolean exist = false;
            for (Classes.Member member : room.members.values()) {
                exist |= member.displayName.equals(name) && !member.userId.equals(call.field("userId"));
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("exist", exist);
            return reply;
        });

        // The class list, its changes, class info and settings.
        server.on("GET", "user/classrooms/{}", call -> {
            String userId = call.session(call.segment(2)).userId;
            JsonArray list = new JsonArray();
            for (Classes.Room room : classes.rooms.values()) {
                if (room.member(userId) != null || room.requests.containsKey(userId) || room.refused.contains(userId)) {
                    list.add(Classes.roomJson(store, room, userId));
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("classrooms", list);
            reply.addProperty("lastTimestamp", call.now);
            return reply;
        });
        StandInServer.Handler changes = call -> {
            String userId = call.session(call.segment(3)).userId;
            long since = "check".equals(call.segment(2)) ? 0 : SessionApi.parseLong(call.query.get("timestamp"), 0);
            JsonArray events = new JsonArray();
            for (Classes.Room room : classes.rooms.values()) {
                JsonObject event = new JsonObject();
                Long departed = room.departed.get(userId);
                if (room.member(userId) != null || room.requests.containsKey(userId) || room.refused.contains(userId)) {
                    if (room.touchTime < since) {
                        continue;
                    }
                    event.addProperty("type", "UPDATE");
                    event.add("classroomView", Classes.roomJson(store, room, userId));
                } else if (departed != null && departed >= since) {
                    event.addProperty("type", "DELETE");
                    event.addProperty("classroomId", room.id);
                } else {
                    continue;
                }
                events.add(event);
            }
            JsonObject reply = new JsonObject();
            reply.add("events", events);
            reply.addProperty("lastTimestamp", call.now);
            reply.addProperty("hasMore", false);
            return reply;
        };
        // The members of all the caller's classes (FetchAllUsersPacket), then their changes since a time (UpdateUsersPacket).
        server.on("GET", "user/users/{}", call -> {
            String userId = call.session(call.segment(2)).userId;
            JsonArray list = new JsonArray();
            for (Classes.Room room : classes.roomsOf(userId)) {
                JsonArray members = new JsonArray();
                for (Classes.Member member : new ArrayList<>(room.members.values())) {
                    members.add(Classes.memberJson(store, member, member.joinTime));
                }
                JsonObject json = new JsonObject();
                json.addProperty("classroomId", room.id);
                json.add("members", members);
                list.add(json);
            }
            JsonObject data = new JsonObject();
            data.add("classroomMembers", list);
            data.addProperty("lastTimestamp", call.now);
            return SessionApi.data(data);
        });
        server.on("GET", "user/users/change/{}", call -> {
            String userId = call.session(call.segment(3)).userId;
            long since = SessionApi.parseLong(call.query.get("timestamp"), 0);
            JsonArray events = new JsonArray();
            for (Classes.Room room : classes.roomsOf(userId)) {
                for (Classes.Member member : new ArrayList<>(room.members.values())) {
                    if (member.joinTime >= since) {
                        JsonObject event = new JsonObject();
                        event.addProperty("type", "ADD");
                        event.addProperty("classroomId", room.id);
                        event.add("userView", Classes.memberJson(store, member, member.joinTime));
                        events.add(event);
                    }
                }
                for (Map.Entry<String, Long> departed : new ArrayList<>(room.departed.entrySet())) {
                    if (departed.getValue() >= since) {
                        JsonObject event = new JsonObject();
                        JsonObject user = new JsonObject();
                        user.addProperty("id", departed.getKey());
                        user.addProperty("userId", departed.getKey());
                        event.addProperty("type", "DELETE");
                        event.addProperty("classroomId", room.id);
                        event.add("userView", user);
                        events.add(event);
                    }
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("events", events);
            reply.addProperty("lastTimestamp", call.now);
            reply.addProperty("hasMore", false);
            return reply;
        });
        server.on("POST", "user/classrooms/check/{}", changes);
        server.on("POST", "user/classrooms/change/{}", changes);
        server.on("GET", "user/classrooms/change/{}", changes);
        server.on("GET", "classroom/info/{}", call ->
                SessionApi.data(Classes.roomJson(store, classes.get(call.segment(2)), call.session().userId)));
        server.on("GET", "classroom/base-info", call -> {
            String userId = call.session().userId;
            JsonArray list = new JsonArray();
            for (String id : String.valueOf(call.query.get("classroomIds")).replaceAll("[\\[\\]\"]", "").split(",")) {
                if (classes.rooms.containsKey(id)) {
                    list.add(Classes.roomJson(store, classes.rooms.get(id), userId));
                }
            }
            JsonObject data = new JsonObject();
            data.add("classrooms", list);
            return SessionApi.data(data);
        });
        server.on("POST", "classroom/info/update/{}", call -> {
            Classes.Room room = classes.taught(call.required("classroomId"), call.session(call.segment(3)).userId);
            room.name = orKeep(call, "name", room.name);
            room.school = orKeep(call, "school", room.school);
            room.badgeId = orKeep(call, "badgeId", room.badgeId);
            room.stage = orKeep(call, "stage", room.stage);
            room.grade = orKeep(call, "grade", room.grade);
            room.classNo = orKeep(call, "classNo", room.classNo);
            room.hide = call.body.has("hide") ? call.body.get("hide").getAsBoolean() : room.hide;
            room.locking = call.body.has("locking") ? call.body.get("locking").getAsBoolean() : room.locking;
            room.touchTime = call.now;
            return SessionApi.successful(true);
        });
        // A teacher other than the manager leaves.
        server.on("PUT", "teacher/quit/classroom/{}/{}", call -> {
            String userId = call.session(call.segment(3)).userId;
            Classes.Room room = classes.taught(call.segment(4), userId);
            if (userId.equals(room.managerId)) {
                throw new ApiError(400, 400, "请先转让班级");
            }
            leave(store, room, userId, call.now);
            return SessionApi.successful(true);
        });
        // A member asks to leave; the request waits for a teacher (classroom/batch/quit).
        server.on("POST", "classroom/out", call -> {
            // uid is the user's id (ClassroomFacade.quitClassroom), not the token.
            String userId = call.session().userId;
            if (!userId.equals(call.required("uid"))) {
                throw new ApiError(403, 403, "用户不符");
            }
            Classes.Room room = classes.joined(call.required("cid"), userId);
            Classes.Request request = new Classes.Request(room.member(userId), true);
            request.message = call.field("reason");
            room.requests.put(userId, request);
            room.touchTime = call.now;
            Classes.pushToTeachers(store, room, "apply-join", room.id);
            return SessionApi.successful(true);
        });
        // The manager disbands the class, confirmed by an SMS code sent to their mobile.
        server.on("DELETE", "classroom/remove/{}/{}", call -> {
            Store.User user = call.user(call.session(call.segment(2)));
            Classes.Room room = classes.get(call.segment(3));
            if (!user.id.equals(room.managerId)) {
                throw new ApiError(403, 403, "只有班主任可以解散班级");
            }
            AccountApi.checkCode(call, user.mobile, call.required("code"));
            store.codes.remove(user.mobile);
            for (String userId : new ArrayList<>(room.members.keySet())) {
                room.departed.put(userId, call.now);
            }
            Classes.pushToMembers(store, room, null, "classroom-removed", room.id);  // the manager too: the app updates its classes on it
            room.members.clear();
            room.requests.clear();
            return SessionApi.successful(true);
        });
        // An SMS code to the manager's mobile confirms handing over or disbanding the class.
        server.on("POST", "classroom/activation/{}", call -> {
            Store.User user = call.user(call.session(call.segment(2)));
            if (!user.id.equals(classes.get(call.required("classroomId")).managerId)) {
                throw new ApiError(403, 403, "只有班主任可以操作");
            }
            return AccountApi.issueCode(call, user.mobile, "短信");
        });
        // The manager gives a member a role (and subject); MANAGER hands the class over (with the code).
        server.on("POST", "classroom/teacher/setting/{}", call -> {
            Store.User user = call.user(call.session(call.segment(3)));
            String userId = user.id;
            Classes.Room room = classes.get(call.required("classroomId"));
            Classes.Member member = room.member(call.required("userId"));
            if (!userId.equals(room.managerId) || member == null) {
                throw new ApiError(403, 403, "只有班主任可以设置");
            }
            if (Classes.MANAGER.equals(call.field("role"))) {
                AccountApi.checkCode(call, user.mobile, call.required("code"));
                store.codes.remove(user.mobile);
            }
            member.role = call.required("role");
            member.subject = orKeep(call, "subject", member.subject);
            if (Classes.MANAGER.equals(member.role) && !member.userId.equals(userId)) {
                room.member(userId).role = Classes.ADMIN;
                room.managerId = member.userId;
            }
            room.touchTime = call.now;
            store.push(member.userId, PushServer.notification(member.isTeacher() ? "admin-teacher" : "ChangeClassroomRole", room.id));
            return SessionApi.successful(true);
        });

        // Invites.
        server.on("POST", "users/{}/classrooms/{}/invite_token", call -> {
            Classes.Room room = classes.joined(call.segment(3), call.session(call.segment(1)).userId);
            if (room.inviteToken.isEmpty()) {
                room.inviteToken = UUID.randomUUID().toString().replace("-", "");
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("token", room.inviteToken);
            return reply;
        });
        // A teacher adds chosen users and the members of whole other classes of theirs.
        server.on("POST", "classroom/add/members/{}/{}", call -> {
            String userId = call.session(call.segment(3)).userId;
            Classes.Room room = classes.taught(call.segment(4), userId);
            Map<String, Classes.Member> chosen = new java.util.LinkedHashMap<>();
            List<String> userIds = Messages.strings(call.body, "users");
            for (Classes.Room other : classes.roomsOf(userId)) {
                boolean whole = Messages.strings(call.body, "classroomIds").contains(other.id) && other.isTeacher(userId);
                for (Classes.Member member : other.members.values()) {
                    if (whole && !member.isTeacher() || userIds.contains(member.userId)) {
                        chosen.putIfAbsent(member.userId, member);
                    }
                }
            }
            for (Classes.Member member : chosen.values()) {
                if (room.member(member.userId) == null) {
                    Classes.Member copy = new Classes.Member(member.userId, member.displayName, Classes.COMMON);
                    copy.relation = member.relation;
                    copy.childName = member.childName;
                    admit(store, room, copy, call.now);
                    store.push(member.userId, PushServer.notification("audit-join", room.id));
                }
            }
            return SessionApi.successful(!chosen.isEmpty());
        });
        server.on("POST", "classroom/import/contacts/{}", call -> {
            Classes.Room room = classes.taught(call.required("classroomId"), call.session(call.segment(3)).userId);
            JsonElement contacts = call.body.get("contacts");
            if (contacts != null && contacts.isJsonArray()) {
                for (JsonElement contact : contacts.getAsJsonArray()) {
                    JsonObject json = contact.getAsJsonObject();
                    addByMobile(store, room, Messages.string(json, "mobile"), Messages.string(json, "name"), call.now);
                }
            }
            return SessionApi.successful(true);
        });
        // Copies members (from fromClassroom, else from any of the teacher's classes) into classroom.
        server.on("POST", "classroom/transfer/{}", call -> {
            String userId = call.session(call.segment(2)).userId;
            Classes.Room to = classes.taught(call.required("classroom"), userId);
            List<Classes.Room> from = call.field("fromClassroom").isEmpty() ? classes.roomsOf(userId)
                    : java.util.Collections.singletonList(classes.taught(call.field("fromClassroom"), userId));
            boolean any = false;
            for (String memberId : Messages.strings(call.body, "members")) {
                for (Classes.Room room : from) {
                    Classes.Member member = room.member(memberId);
                    if (member != null && to.member(memberId) == null) {
                        Classes.Member copy = new Classes.Member(memberId, member.displayName, Classes.COMMON);
                        copy.relation = member.relation;
                        copy.childName = member.childName;
                        admit(store, to, copy, call.now);
                        any = true;
                    }
                }
            }
            return SessionApi.successful(any);
        });

        // Join and quit requests, members, roster.
        server.on("GET", "classroom/audit/members/{}/{}", call -> {
            Classes.Room room = classes.taught(call.segment(4), call.session(call.segment(3)).userId);
            JsonArray join = new JsonArray();
            JsonArray quit = new JsonArray();
            for (Classes.Request request : room.requests.values()) {
                JsonObject json = Classes.memberJson(store, request.member, request.timestamp);
                json.addProperty("verifyMessage", request.message);
                (request.quit ? quit : join).add(json);
            }
            JsonObject reply = new JsonObject();
            reply.add("applyJoin", join);
            reply.add("applyQuit", quit);
            return reply;
        });
        server.on("POST", "classroom/batch/audit/{}", call -> decide(store, call, false));
        server.on("POST", "classroom/batch/quit/{}", call -> decide(store, call, true));
        server.on("POST", "classroom/member/remove/{}", call -> {
            String userId = call.session(call.segment(3)).userId;
            Classes.Room room = classes.taught(call.required("classroomId"), userId);
            String memberId = call.required("memberId");
            if (memberId.equals(room.managerId) || room.member(memberId) == null) {
                return SessionApi.successful(false);
            }
            leave(store, room, memberId, call.now);
            store.push(memberId, PushServer.notification("remove-member", room.id));
            return SessionApi.successful(true);
        });
        // A teacher moves a member out (PARENT: the member mid; STUDENT: every parent of child mid).
        server.on("POST", "classroom/leave", call -> {
            String userId = call.session(call.required("uid")).userId;
            Classes.Room room = classes.taught(call.required("cid"), userId);
            String mid = call.required("mid");
            boolean student = "STUDENT".equals(call.field("role"));
            boolean any = false;
            for (Classes.Member member : new ArrayList<>(room.members.values())) {
                if ((student ? mid.equals(member.studentId()) : mid.equals(member.userId)) && !member.userId.equals(room.managerId)) {
                    leave(store, room, member.userId, call.now);
                    store.push(member.userId, PushServer.notification("remove-member", room.id));
                    any = true;
                }
            }
            return SessionApi.successful(any);
        });
        // The address book: teachers, and students (children) with their parents.
        server.on("GET", "classroom/communication/books", call -> {
            Classes.Room room = classes.joined(call.required("cid"), call.session(call.required("uid")).userId);
            JsonArray teachers = new JsonArray();
            room.members.values().stream().filter(Classes.Member::isTeacher)
                    .forEach(m -> teachers.add(Classes.memberJson(store, m, m.joinTime)));
            JsonArray students = students(store, room, "");
            JsonObject data = new JsonObject();
            data.add("teachers", book(teachers));
            data.add("students", book(students));
            return SessionApi.data(data);
        });
        // A parent applying to join looks for their child among the class's children.
        server.on("GET", "classroom/student/search", call -> {
            call.session(call.required("uid"));
            return SessionApi.data(students(store, classes.get(call.required("cid")), call.field("name")));
        });
        // A teacher, or a parent of the child, sets the child's student number or alias.
        server.on("POST", "classroom/student/update", call -> {
            String userId = call.session(call.required("uid")).userId;
            Classes.Room room = classes.joined(call.required("cid"), userId);
            if (!room.isTeacher(userId) && !call.required("sid").equals(room.member(userId).studentId())) {
                throw new ApiError(403, 403, "只有老师和孩子的家长可以修改");
            }
            boolean any = false;
            for (Classes.Member member : room.members.values()) {
                if (call.required("sid").equals(member.studentId())) {
                    member.classNumber = call.body.has("classNumber") ? call.field("classNumber") : member.classNumber;
                    member.alias = call.body.has("alias") ? call.field("alias") : member.alias;
                    any = true;
                }
            }
            room.touchTime = call.now;
            return SessionApi.successful(any);
        });
        // A member names themself; a teacher may name any member.
        server.on("POST", "classroom/member/displayname/{}", call -> {
            String userId = call.session(call.segment(3)).userId;
            Classes.Room room = classes.joined(call.required("classroomId"), userId);
            String targetId = call.field("userId").isEmpty() ? userId : call.field("userId");
            Classes.Member member = room.member(targetId);
            if (member == null || !targetId.equals(userId) && !room.isTeacher(userId)) {
                return SessionApi.successful(false);
            }
            member.displayName = call.required("displayName");
            member.childName = orKeep(call, "childName", member.childName);
            member.relation = orKeep(call, "relationship", member.relation);
            room.touchTime = call.now;
            return SessionApi.successful(true);
        });
        server.on("POST", "user/subject/update/{}", call -> {
            Classes.Room room = classes.taught(call.required("classroomId"), call.session(call.segment(3)).userId);
            Classes.Member member = room.member(call.required("userId"));
            if (member == null) {
                return SessionApi.successful(false);
            }
            member.subject = call.field("subject");
            return SessionApi.successful(true);
        });
        server.on("GET", "classroom/members/and/teacher/{}/{}", call -> {
            Classes.Room room = classes.joined(call.segment(5), call.session(call.segment(4)).userId);
            JsonArray members = new JsonArray();
            JsonArray teachers = new JsonArray();
            for (Classes.Member member : room.members.values()) {
                (member.isTeacher() ? teachers : members).add(Classes.memberJson(store, member, member.joinTime));
            }
            JsonObject reply = new JsonObject();
            reply.add("members", members);
            reply.add("teachers", teachers);
            return reply;
        });
        // Users by id: within one class, or across the caller's classes.
        server.on("POST", "classroom/users/info", call -> {
            String userId = call.session().userId;
            List<String> ids = Messages.strings(call.body, "userIds");
            JsonArray users = new JsonArray();
            List<Classes.Room> rooms = call.field("classroomId").isEmpty() ? classes.roomsOf(userId)
                    : java.util.Collections.singletonList(classes.joined(call.field("classroomId"), userId));
            List<String> seen = new ArrayList<>();
            for (Classes.Room room : rooms) {
                for (Classes.Member member : room.members.values()) {
                    if (ids.contains(member.userId) && !seen.contains(member.userId)) {
                        seen.add(member.userId);
                        users.add(Classes.memberJson(store, member, member.joinTime));
                    }
                }
            }
            for (String id : ids) {
                if (ChatApi.SERVICE_IDS.contains(id) && !seen.contains(id)) {
                    seen.add(id);
                    users.add(AccountApi.user(store.usersById.get(id)));
                }
            }
            JsonObject data = new JsonObject();
            data.add("users", users);
            return SessionApi.data(data);
        });
        server.on("POST", "classroom/joined/members", call -> {
            String userId = call.session(call.required("token")).userId;
            JsonArray list = new JsonArray();
            for (String roomId : Messages.strings(call.body, "classroomIds")) {
                Classes.Room room = classes.rooms.get(roomId);
                if (room == null || room.member(userId) == null) {
                    continue;
                }
                JsonArray members = new JsonArray();
                room.members.values().forEach(m -> members.add(Classes.memberJson(store, m, m.joinTime)));
                JsonObject entry = new JsonObject();
                entry.addProperty("classroomId", room.id);
                entry.add("members", members);
                list.add(entry);
            }
            JsonObject data = new JsonObject();
            data.add("classroomMembers", list);
            return SessionApi.data(data);
        });
        server.on("GET", "classroom/unregister/user/{}/{}", call -> {
            Classes.Room room = classes.joined(call.segment(4), call.session(call.segment(3)).userId);
            JsonArray result = new JsonArray();
            for (Map.Entry<String, String> entry : room.unregistered.entrySet()) {
                JsonObject json = new JsonObject();
                json.addProperty("mobile", entry.getKey());
                json.addProperty("name", entry.getValue());
                json.addProperty("id", Long.parseLong(entry.getKey().replaceAll("\\D", "0")));
                result.add(json);
            }
            JsonObject data = new JsonObject();
            data.add("result", result);
            return SessionApi.data(data);
        });
        server.on("DELETE", "classroom/remove/unregister/user/{}", call -> {
            Classes.Room room = classes.taught(call.required("classroomId"), call.session(call.segment(4)).userId);
            return SessionApi.successful(room.unregistered.remove(call.required("mobile")) != null);
        });

        // Invited mobiles that may join without a teacher's approval.
        server.on("GET", "classroom/free/audit/members/{}", call -> {
            Classes.Room room = classes.joined(call.segment(4), call.session().userId);
            JsonArray names = new JsonArray();
            room.unregistered.forEach((mobile, name) -> names.add(name.isEmpty() ? mobile : name));
            JsonObject data = new JsonObject();
            data.add("freeAuditMembers", names);
            return SessionApi.data(data);
        });
        // Reminds invited mobiles that have not registered (the SMS is logged).
        server.on("POST", "classroom/unregister/ding/{}", call -> {
            Classes.Room room = classes.taught(call.required("classroomId"), call.session(call.segment(3)).userId);
            int sent = 0;
            for (String mobile : Messages.strings(call.body, "mobiles")) {
                if (room.unregistered.containsKey(mobile)) {
                    StandInServer.log("短信提醒 " + mobile + " 加入班级 " + room.code);
                    sent++;
                }
            }
            return sent > 0 ? new JsonObject() : StandInServer.json(400, "没有可提醒的号码");
        });

        // A member uploads the timetable, a teacher reviews it.
        server.on("POST", "classroom/upload/table/{}", call -> {
            String userId = call.session(call.segment(3)).userId;
            Classes.Room room = classes.joined(call.required("classroomId"), userId);
            JsonObject schedule = new JsonObject();
            schedule.addProperty("id", UUID.randomUUID().toString().replace("-", ""));
            schedule.addProperty("classroomId", room.id);
            schedule.addProperty("userId", userId);
            schedule.addProperty("name", room.member(userId).displayName);
            schedule.addProperty("createTime", String.valueOf(call.now));
            // The states ClassScheduleResponse reads: EXIST (shown to the class), WAITING (for a teacher's review).
            schedule.addProperty("state", room.isTeacher(userId) ? "EXIST" : "WAITING");
            schedule.add("tableImages", call.body.has("tableImages") ? call.body.get("tableImages") : new JsonArray());
            room.schedule = schedule;
            if (!room.isTeacher(userId)) {
                Classes.pushToTeachers(store, room, "upload-class-table", room.id);
            }
            return SessionApi.data(schedule);
        });
        server.on("POST", "classroom/review/table/{}", call -> {
            Classes.Room room = classes.taught(call.required("classroomId"), call.session(call.segment(3)).userId);
            if (room.schedule == null) {
                throw new ApiError(404, 404, "没有课程表");
            }
            boolean pass = call.body.has("reviewState") && call.body.get("reviewState").getAsBoolean();
            room.schedule.addProperty("state", pass ? "EXIST" : "REFUSE");
            JsonObject schedule = room.schedule;
            if (!pass) {
                room.schedule = null;
            }
            return SessionApi.data(schedule);
        });
        server.on("GET", "classroom/table/state/{}/{}", call -> {
            Classes.Room room = classes.joined(call.segment(4), call.session(call.segment(3)).userId);
            return SessionApi.data(room.schedule == null ? new JsonObject() : room.schedule);
        });
        server.on("POST", "classroom/remind/table/{}", call -> {
            Classes.Room room = classes.taught(call.required("classroomId"), call.session(call.segment(3)).userId);
            room.tableReminded = true;
            return new JsonObject();
        });
        server.on("GET", "classroom/have/remind/table/{}/{}", call -> {
            Classes.Room room = classes.joined(call.segment(5), call.session(call.segment(4)).userId);
            JsonObject data = new JsonObject();
            data.addProperty("haveRemind", room.tableReminded && room.schedule == null);
            return SessionApi.data(data);
        });
        server.on("DELETE", "classroom/delete/table/{}", call -> {
            Classes.Room room = classes.taught(call.segment(3), call.session().userId);
            boolean had = room.schedule != null;
            room.schedule = null;
            return SessionApi.successful(had);
        });
    }

    /** Schools known from classes and profiles; a teacher's home-visit notes and the class's sheet of them. */
    private static void registerSchoolsAndNotes(StandInServer server) {
        Store store = server.store;
        StandInServer.Handler schools = call -> {
            call.session();
            String name = call.field("name");
            java.util.Set<String> names = new java.util.TreeSet<>();
            store.classes.rooms.values().forEach(room -> names.add(room.school));
            store.usersById.values().forEach(user -> names.add(user.school));
            JsonArray infos = new JsonArray();
            for (String school : names) {
                if (!school.isEmpty() && school.contains(name)) {
                    JsonObject info = new JsonObject();
                    info.addProperty("schoolId", Integer.toHexString(school.hashCode()));
                    info.addProperty("schoolName", school);
                    info.addProperty("schoolAddress", "");
                    infos.add(info);
                }
            }
            JsonObject data = new JsonObject();
            data.add("schoolInfos", infos);
            return SessionApi.data(data);
        };
        server.on("GET", "classroom/search/school", schools);
        server.on("POST", "classroom/search/school/by/name", schools);

        server.on("POST", "visit/note/add/{}/{}/{}", call -> {
            String userId = call.session(call.segment(3)).userId;
            JsonObject note = new JsonObject();
            note.addProperty("noteId", store.classes.nextId.getAndIncrement());
            note.addProperty("date", SessionApi.parseLong(call.field("date"), call.now));
            note.addProperty("content", call.field("content"));
            if (call.body.has("audio")) {
                note.add("audio", call.body.get("audio"));
            }
            notes(store, userId, call.segment(4), call.segment(5)).add(0, note);
            return SessionApi.data(note);
        });
        server.on("GET", "visit/note/list/{}/{}/{}", call -> {
            String userId = call.session(call.segment(3)).userId;
            JsonArray notes = new JsonArray();
            notes(store, userId, call.segment(4), call.segment(5)).forEach(notes::add);
            JsonObject data = new JsonObject();
            data.add("notes", notes);
            return SessionApi.data(data);
        });
        // The class's sheet of home visits (the web host's export): a CSV file of its families (a row for each of the
        // teacher's notes on a member, or one without) kept in the storage, with its address, title and size.
        server.on("GET", "visit/parent/visit/export", call -> {
            String userId = call.session(call.query.get("teacherToken")).userId;
            Classes.Room room = store.classes.taught(call.query.get("roomId"), userId);
            StringBuilder sheet = new StringBuilder("家长,孩子,日期,家访记录\n");
            for (Classes.Member member : room.members.values()) {
                if (member.isTeacher()) {
                    continue;
                }
                List<JsonObject> notes = notes(store, userId, room.id, member.userId);
                for (int i = 0; i < Math.max(1, notes.size()); i++) {
                    JsonObject note = i < notes.size() ? notes.get(i) : null;
                    String date = note == null ? "" : java.time.Instant.ofEpochMilli(note.get("date").getAsLong())
                            .atZone(java.time.ZoneId.systemDefault()).toLocalDate().toString();
                    for (String cell : new String[] {member.displayName, member.childName, date, note == null ? "" : note.get("content").getAsString()}) {
                        sheet.append('"').append(cell.replace("\"", "\"\"")).append("\",");
                    }
                    sheet.setCharAt(sheet.length() - 1, '\n');
                }
            }
            byte[] file = sheet.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
            String name = "visit/" + room.id + "/" + UUID.randomUUID().toString().replace("-", "") + ".csv";
            store.objects.put(name, file);
            JsonObject data = new JsonObject();
            data.addProperty("url", server.baseUrl() + "/" + name);
            data.addProperty("title", room.name + "家访记录.csv");
            data.addProperty("size", file.length);
            return SessionApi.data(data);
        });
        server.on("DELETE", "visit/note/remove/{}/{}", call -> {
            String prefix = call.session(call.segment(3)).userId + "/";
            for (Map.Entry<String, List<JsonObject>> entry : store.classes.visitNotes.entrySet()) {
                if (entry.getKey().startsWith(prefix)
                        && entry.getValue().removeIf(note -> note.get("noteId").getAsString().equals(call.segment(4)))) {
                    return new JsonObject();
                }
            }
            throw new ApiError(404, 404, "记录不存在");
        });
    }

    private static List<JsonObject> notes(Store store, String userId, String category, String itemId) {
        return store.classes.visitNotes.computeIfAbsent(userId + "/" + category + "/" + itemId,
                k -> new java.util.concurrent.CopyOnWriteArrayList<>());
    }

    /** The class's children (by child name), with their parents; name filters by a part of it. */
    private static JsonArray students(Store store, Classes.Room room, String name) {
        Map<String, JsonObject> students = new java.util.LinkedHashMap<>();
        for (Classes.Member member : room.members.values()) {
            if (member.studentId().isEmpty() || !member.childName.contains(name)) {
                continue;
            }
            JsonObject student = students.computeIfAbsent(member.studentId(), id -> {
                JsonObject json = new JsonObject();
                json.addProperty("id", id);
                json.addProperty("name", member.childName);
                json.addProperty("alias", member.alias);
                json.addProperty("studentNumber", member.classNumber);
                json.addProperty("relation", member.relation);
                json.add("parents", new JsonArray());
                return json;
            });
            student.getAsJsonArray("parents").add(Classes.memberJson(store, member, member.joinTime));
        }
        JsonArray list = new JsonArray();
        students.values().forEach(list::add);
        return list;
    }

    private static JsonObject book(JsonArray members) {
        JsonObject book = new JsonObject();
        book.addProperty("count", members.size());
        book.add("members", members);
        return book;
    }

    /** Files a join request; a class that is locked takes none. Teachers are told by push. */
    private static void requestJoin(Store store, Classes.Room room, Classes.Member member, String message) {
        if (room.locking) {
            throw new ApiError(400, 400, "班级已锁定，不能加入");
        }
        if (room.member(member.userId) != null) {
            throw new ApiError(400, 400, "已经是班级成员");
        }
        Store.User user = store.usersById.get(member.userId);
        if (user != null && room.unregistered.remove(user.mobile) != null) {
            // Invited by a teacher: joins without waiting.
            admit(store, room, member, System.currentTimeMillis());
            Classes.pushToTeachers(store, room, "refresh-contact", room.id);
            return;
        }
        Classes.Request request = new Classes.Request(member, false);
        request.message = message;
        room.requests.put(member.userId, request);
        room.touchTime = request.timestamp;
        room.refused.remove(member.userId);
        Classes.pushToTeachers(store, room, "apply-join", room.id);
    }

    /** A teacher's decision on join (or quit) requests: {classroomId, members, agree}. */
    private static JsonObject decide(Store store, Call call, boolean quit) {
        String userId = call.session(call.segment(3)).userId;
        Classes.Room room = store.classes.taught(call.required("classroomId"), userId);
        boolean agree = call.body.has("agree") && call.body.get("agree").getAsBoolean();
        boolean any = false;
        for (String memberId : Messages.strings(call.body, "members")) {
            Classes.Request request = room.requests.get(memberId);
            if (request == null || request.quit != quit) {
                continue;
            }
            room.requests.remove(memberId);
            any = true;
            if (quit && agree) {
                leave(store, room, memberId, call.now);
                store.push(memberId, PushServer.notification("remove-member", room.id));
            } else if (!quit) {
                if (agree) {
                    admit(store, room, request.member, call.now);
                } else {
                    room.refused.add(memberId);
                }
                store.push(memberId, PushServer.notification("audit-join", room.id));
            }
        }
        room.touchTime = call.now;
        return SessionApi.successful(any);
    }

    private static void admit(Store store, Classes.Room room, Classes.Member member, long now) {
        member.joinTime = now;
        room.members.put(member.userId, member);
        room.departed.remove(member.userId);
        room.touchTime = now;
        Classes.pushToMembers(store, room, member.userId, "refresh-contact", room.id);
    }

    private static void leave(Store store, Classes.Room room, String userId, long now) {
        room.members.remove(userId);
        room.requests.remove(userId);
        room.departed.put(userId, now);
        room.touchTime = now;
    }

    private static void addByMobile(Store store, Classes.Room room, String mobile, String name, long now) {
        Store.User user = store.usersByMobile.get(mobile);
        if (user == null) {
            room.unregistered.put(mobile, name);
        } else if (room.member(user.id) == null) {
            admit(store, room, new Classes.Member(user.id, name.isEmpty() ? user.realname : name, Classes.COMMON), now);
            store.push(user.id, PushServer.notification("audit-join", room.id));
        }
    }

    private static String orKeep(Call call, String name, String current) {
        return call.body.has(name) && !call.body.get(name).isJsonNull() ? call.field(name) : current;
    }
}
