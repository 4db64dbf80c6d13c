/*
 * Registers handlers on the StandInServer for mobile change, a parent's children, push and notice
 * settings, feedback, system notices, invite codes, lecture applications and the exam check,
 * reading and writing the in-memory Store and its PersonalState. Each children handler goes
 * through students(), which first turns any class membership naming an unknown child into a
 * student record, then drops those marked removed. A mobile change and a lecture application each
 * append a system notice through notice(), and the notice endpoints page that list newest first.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Stand-in for the app's backend (see StandInServer): change of mobile
 * (with a code from "activation"), a parent's children (from the children the class memberships
 * name: list, classes, edit, merge, unbind, relation, detail), settings (push sound, notice
 * authorisation guide), feedback, system notices, the teacher's invite code, lecture
 * applications, and whether the teacher has exams. Account changes leave a system notice.
 */
class ProfileApi {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int NOTICE_PAGE = 10;

    static void register(StandInServer server) {
        Store store = server.store;
        PersonalState state = store.personal;
        children(server);

        server.on("POST", "v2/user/change/mobile/{}", call -> {
            Store.User user = call.user(call.session(call.segment(4)));
            String mobile = call.required("mobile");
            Store.Code code = store.codes.get(mobile);
            if (code == null || !code.value.equals(call.field("code")) || call.now - code.issued > Store.CODE_LIFETIME_MS) {
                throw new ApiError(400, 20005, "验证码错误");
            }
            if (store.usersByMobile.containsKey(mobile)) {
                throw new ApiError(400, 400, "该手机号已被其他账号使用");
            }
            store.codes.remove(mobile);
            store.usersByMobile.remove(user.mobile);
            user.mobile = mobile;
            store.usersByMobile.put(mobile, user);
            notice(state, user.id, "ACCOUNT", "手机号已修改", "您的登录手机号已修改为" + mobile, "", call.now);
            return SessionApi.successful(true);
        });

        // Nothing sets the push sound here, so it is on.
        server.on("GET", "push/setting/{}", call -> {
            call.session(call.segment(2));
            JsonObject reply = new JsonObject();
            reply.addProperty("mute", false);
            return reply;
        });

        server.on("PUT", "version/auth/{}/{}", call -> {
            call.session(call.segment(2));
            JsonObject reply = new JsonObject();
            reply.addProperty("url", server.baseUrl() + "/web/h5/#/notice-guide/" + call.segment(3));
            return reply;
        });

        // The page that explains the app to the user.
        server.on("GET", "user/explain/{}", call -> {
            call.session(call.segment(2));
            JsonObject data = new JsonObject();
            data.addProperty("url", server.baseUrl() + "/web/h5/#/explain");
            return SessionApi.data(data);
        });

        // Answered in the {code, data} form its parser reads, data being the message shown.
        server.on("POST", "feedback/{}", call -> {
            Store.Session session = call.session(call.segment(1));
            JsonObject advice = call.body.deepCopy();
            call.required("content");
            advice.addProperty("createTime", call.now);
            advice.add("reply", new JsonArray());
            List<JsonObject> list = PersonalState.list(state.feedback, session.userId);
            synchronized (list) {
                list.add(advice);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("data", "感谢您的反馈");
            return reply;
        });

        // Newest first, 10 a page, pages from 1.
        server.on("POST", "feedback/list/{}", call -> {
            Store.Session session = call.session(call.segment(2));
            List<JsonObject> list = new ArrayList<>(PersonalState.list(state.feedback, session.userId));
            java.util.Collections.reverse(list);
            int page = (int) Math.max(1, SessionApi.parseLong(call.field("page"), 1));
            int from = Math.min(list.size(), (page - 1) * NOTICE_PAGE);
            int to = Math.min(list.size(), from + NOTICE_PAGE);
            JsonArray items = new JsonArray();
            list.subList(from, to).forEach(items::add);
            JsonObject data = new JsonObject();
            data.add("dataList", items);
            data.addProperty("page", page);
            data.addProperty("hasMore", to < list.size());
            return SessionApi.data(data);
        });

        // Newest first; timestamp (when given) pages on from the last one sent.
        server.on("GET", "system/notice/{}", call -> {
            Store.Session session = call.session(call.segment(2));
            long before = SessionApi.parseLong(call.query.get("timestamp"), 0);
            int size = (int) SessionApi.parseLong(call.query.get("size"), NOTICE_PAGE);
            List<JsonObject> all = new ArrayList<>(PersonalState.list(state.notices, session.userId));
            java.util.Collections.reverse(all);
            List<JsonObject> older = new ArrayList<>();
            for (JsonObject notice : all) {
                if (before <= 0 || notice.get("createTime").getAsLong() < before) {
                    older.add(notice);
                }
            }
            JsonArray page = new JsonArray();
            older.subList(0, Math.min(size, older.size())).forEach(page::add);
            JsonObject reply = new JsonObject();
            reply.add("systemNotices", page);
            reply.addProperty("hasMore", older.size() > size);
            reply.addProperty("lastTimestamp", page.size() == 0 ? before
                    : page.get(page.size() - 1).getAsJsonObject().get("createTime").getAsLong());
            reply.addProperty("totalSize", all.size());
            return reply;
        });
        server.on("GET", "system/notice/remove/{}/{}", call -> {
            Store.Session session = call.session(call.segment(3));
            List<JsonObject> list = PersonalState.list(state.notices, session.userId);
            synchronized (list) {
                return SessionApi.successful(list.removeIf(notice -> notice.get("id").getAsString().equals(call.segment(4))));
            }
        });
        server.on("GET", "system/notice/clear/{}", call -> {
            Store.Session session = call.session(call.segment(3));
            state.notices.remove(session.userId);
            return SessionApi.successful(true);
        });

        // One code per teacher, made on first request; the description counts who used it.
        server.on("GET", "role/invited/number/{}", call -> {
            Store.User user = call.user(call.session(call.segment(3)));
            if (!user.role.equals("TEACHER")) {
                throw new ApiError(400, 400, "只有老师可以邀请");
            }
            String number = state.inviteCodes.computeIfAbsent(user.id,
                    k -> String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000)));
            JsonObject reply = new JsonObject();
            reply.addProperty("number", number);
            reply.addProperty("mobile", user.mobile);
            reply.addProperty("available", true);
            reply.addProperty("description", "邀请老师注册时填写邀请码" + number);
            reply.addProperty("expireTime", -1);
            return reply;
        });

        server.on("POST", "invitecode/appoint", call -> {
            Store.Session session = call.session(call.required("token"));
            JsonObject application = call.body.deepCopy();
            application.addProperty("createTime", call.now);
            state.lectures.put(call.required("mobile"), application);
            notice(state, session.userId, "LECTURE", "讲座申请已提交", call.field("school") + " " + call.field("name"), "", call.now);
            return lecture(server, application);
        });
        server.on("GET", "invitecode/appliedLecture/{}", call -> {
            call.session();
            return lecture(server, state.lectures.get(call.segment(2)));
        });

        // Exams are kept by the score pages, which are not here: a teacher has none.
        server.on("GET", "scorev2/teacher/exam/exist", call -> {
            call.session();
            JsonObject data = new JsonObject();
            data.addProperty("exist", false);
            return SessionApi.data(data);
        });
    }

    /** Children: the students a parent's class memberships name (Classes.Member.childName). */
    private static void children(StandInServer server) {
        Store store = server.store;
        PersonalState state = store.personal;

        server.on("GET", "classroom/user/childrens", call -> {
            String userId = call.session().userId;
            JsonArray list = new JsonArray();
            for (JsonObject student : students(store, userId)) {
                list.add(student(student));
            }
            return SessionApi.data(list);
        });

        server.on("GET", "classroom/student/class", call -> {
            String userId = call.session().userId;
            JsonArray list = new JsonArray();
            for (JsonElement id : child(store, userId, call.query.getOrDefault("sid", "")).getAsJsonArray("classroomIds")) {
                Classes.Room room = store.classes.rooms.get(id.getAsString());
                if (room != null) {
                    list.add(Classes.roomJson(store, room, userId));
                }
            }
            return SessionApi.data(list);
        });

        // The new name is also the child's name in its classes.
        server.on("POST", "classroom/user/children/update", call -> {
            String userId = call.session().userId;
            JsonObject student = child(store, userId, call.required("sid"));
            String[][] fields = {{"name", "name"}, {"avatar", "avatar"}, {"school_number", "schoolNumber"},
                {"identity_number", "identityNumber"}, {"gender", "gender"}, {"address", "address"}};
            for (String[] field : fields) {
                if (call.body.has(field[0]) && !call.body.get(field[0]).isJsonNull()) {
                    student.add(field[1], call.body.get(field[0]));
                }
            }
            for (Classes.Member member : memberships(store, userId, student)) {
                member.childName = student.get("name").getAsString();
            }
            return new JsonObject();
        });

        server.on("POST", "classroom/user/children/merge", call -> {
            String userId = call.session().userId;
            JsonObject source = child(store, userId, call.required("source_sid"));
            JsonObject target = child(store, userId, call.required("target_sid"));
            if (source == target) {
                throw ApiError.badRequest("不能合并同一个孩子");
            }
            for (JsonElement id : source.getAsJsonArray("classroomIds")) {
                if (!target.getAsJsonArray("classroomIds").contains(id)) {
                    target.getAsJsonArray("classroomIds").add(id);
                }
            }
            for (Classes.Member member : memberships(store, userId, target)) {
                member.childName = target.get("name").getAsString();
            }
            state.students.remove(source.get("id").getAsString());
            return new JsonObject();
        });

        // Unbinds the child from the parent; its classes no longer bring it back.
        server.on("POST", "classroom/user/relation/delete", call -> {
            child(store, call.session().userId, call.required("sid")).addProperty("removed", true);
            return new JsonObject();
        });

        server.on("POST", "user/student-relation/update", call -> {
            String userId = call.session().userId;
            JsonObject student = child(store, userId, call.required("studentId"));
            student.addProperty("relation", call.required("newRelation"));
            for (Classes.Member member : memberships(store, userId, student)) {
                member.relation = call.field("newRelation");
            }
            return new JsonObject();
        });

        server.on("POST", "user/student/detail", call -> {
            String userId = call.session().userId;
            JsonObject student = child(store, userId, call.required("studentId"));
            JsonArray family = new JsonArray();
            family.add(AccountApi.user(store.usersById.get(userId)));
            JsonObject data = new JsonObject();
            data.add("student", student(student));
            data.addProperty("relation", student.get("relation").getAsString());
            data.add("familyMembers", family);
            return SessionApi.data(data);
        });

        // A student account's own name.
        server.on("GET", "classroom/user/student/info", call -> {
            JsonObject data = new JsonObject();
            data.addProperty("name", call.user(call.session()).realname);
            return SessionApi.data(data);
        });
    }

    /**
     * The parent's children, first taking in each class membership that names a child not yet
     * known (a child of the same name gains the class).
     */
    private static synchronized List<JsonObject> students(Store store, String userId) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject student : store.personal.students.values()) {
            if (student.get("parentId").getAsString().equals(userId)) {
                mine.add(student);
            }
        }
        for (Classes.Room room : store.classes.roomsOf(userId)) {
            Classes.Member member = room.member(userId);
            if (member.childName.isEmpty() || mine.stream().anyMatch(s -> s.getAsJsonArray("classroomIds").contains(new JsonPrimitive(room.id)))) {
                continue;
            }
            JsonObject student = mine.stream().filter(s -> s.get("name").getAsString().equals(member.childName)).findFirst().orElse(null);
            if (student == null) {
                student = new JsonObject();
                student.addProperty("id", UUID.randomUUID().toString().replace("-", ""));
                student.addProperty("parentId", userId);
                student.addProperty("name", member.childName);
                student.addProperty("relation", member.relation);
                student.addProperty("avatar", "");
                student.addProperty("schoolNumber", member.classNumber);
                student.addProperty("identityNumber", "");
                student.add("classroomIds", new JsonArray());
                store.personal.students.put(student.get("id").getAsString(), student);
                mine.add(student);
            }
            student.getAsJsonArray("classroomIds").add(room.id);
        }
        mine.removeIf(student -> student.has("removed"));
        return mine;
    }

    private static JsonObject child(Store store, String userId, String sid) {
        for (JsonObject student : students(store, userId)) {
            if (student.get("id").getAsString().equals(sid)) {
                return student;
            }
        }
        throw new ApiError(404, 404, "孩子不存在");
    }

    private static List<Classes.Member> memberships(Store store, String userId, JsonObject student) {
        List<Classes.Member> members = new ArrayList<>();
        for (JsonElement id : student.getAsJsonArray("classroomIds")) {
            Classes.Room room = store.classes.rooms.get(id.getAsString());
            if (room != null && room.member(userId) != null) {
                members.add(room.member(userId));
            }
        }
        return members;
    }

    /** A student as the app's Student reads it. */
    private static JsonObject student(JsonObject student) {
        JsonObject json = student.deepCopy();
        json.addProperty("classCount", student.getAsJsonArray("classroomIds").size());
        json.remove("classroomIds");
        json.remove("parentId");
        return json;
    }

    /** The application in InviteModel's form: applied, with its share page and the date to call by (thirty days on). */
    private static JsonObject lecture(StandInServer server, JsonObject application) {
        JsonObject data = new JsonObject();
        data.addProperty("applied", application != null);
        if (application != null) {
            data.addProperty("expirTime", application.get("createTime").getAsLong() / 1000 + 30L * 24 * 3600);  // in seconds: the app takes it times 1000
            data.addProperty("shareurl", server.baseUrl() + "/web/h5/#/lecture/" + FileApi.string(application, "mobile"));
            data.addProperty("discription", FileApi.string(application, "school") + " " + FileApi.string(application, "name"));
        }
        return SessionApi.data(data);
    }

    /** Adds a system notice for a user, in SystemNotificationParser's form. */
    static void notice(PersonalState state, String userId, String type, String title, String content, String url, long now) {
        JsonObject notice = new JsonObject();
        notice.addProperty("id", UUID.randomUUID().toString().replace("-", ""));
        notice.addProperty("userId", userId);
        notice.addProperty("url", url);
        notice.addProperty("type", type);
        notice.addProperty("title", title);
        notice.addProperty("content", content);
        notice.addProperty("createTime", now);
        List<JsonObject> list = PersonalState.list(state.notices, userId);
        synchronized (list) {
            list.add(notice);
        }
    }
}
