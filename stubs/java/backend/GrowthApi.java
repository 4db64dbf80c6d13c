package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Stand-in for the app's backend (see StandInServer): growth records on the growth root,
 * answered in the {status, msg, data} form of its packets. A record is seen by its author, the
 * users it names and the members of the classes it names; praise and comments reach the author
 * (and the commented user) over the push channel as PRAISE and COMMENT. Deleting is for the
 * author (a teacher of a named class too); users keep their own labels and the list of replies
 * they were told of. Records are kept in
 * PersonalState.growthRecords in the form the app's GrowthRecord reads.
 */
class GrowthApi {

    private static final String GROWTH_RECORD = "GROWTH_RECORD";

    static void register(StandInServer server) {
        Store store = server.store;
        PersonalState state = store.personal;
        replies(server);
        HomeworkApi.views(server, "growth", true);

        // The growth columns are a catalogue the server owns (PersonalState.growthColumns): one
        // column for each type the app's GrowthColumn names, its icon a picture in the file store
        // (a plain placeholder: a disc of the column's colour); the record column counts the user's
        // praise and comment replies not yet cleared.
        String[][] columns = {{GROWTH_RECORD, "成长档案", "1", "4A90E2"}, {"TEACHER_COMMENT", "老师点评", "1", "F5A623"},
                {"PUNCH_CARD", "打卡", "2", "7ED321"}, {"ACTIVITY", "活动", "2", "D0021B"},
                {"KNOWING", "了解学堂", "3", "9013FE"}, {"PARENTING", "育儿学堂", "3", "50E3C2"}, {"PARENT_SCHOOL", "家长学校", "3", "8B572A"}};
        for (int i = 0; i < columns.length; i++) {
            String icon = "growthcolumns/" + columns[i][0].toLowerCase(java.util.Locale.ROOT) + ".png";
            store.objects.put(icon, disc(Integer.parseInt(columns[i][3], 16)));
            JsonObject column = new JsonObject();
            column.addProperty("type", columns[i][0]);
            column.addProperty("title", columns[i][1]);
            column.addProperty("subtitle", "");
            column.addProperty("icon", server.baseUrl() + "/" + icon);
            column.addProperty("flagIcon", "");
            column.addProperty("sort", i + 1);
            column.addProperty("groupId", Integer.parseInt(columns[i][2]));
            column.addProperty("url", GROWTH_RECORD.equals(columns[i][0]) ? ""
                    : server.baseUrl() + "/web/h5/#/growth/" + columns[i][0].toLowerCase(java.util.Locale.ROOT));
            state.growthColumns.add(column);
        }
        server.on("GET", "growing/{}", call -> {
            Store.Session session = call.session(call.segment(1));
            JsonArray reply = new JsonArray();
            for (JsonObject column : state.growthColumns) {
                JsonObject sent = column.deepCopy();
                int unread = GROWTH_RECORD.equals(column.get("type").getAsString())
                        ? PersonalState.list(state.growthReplies, session.userId).size() : 0;
                sent.addProperty("unRead", unread);
                sent.addProperty("hasNew", unread > 0);
                reply.add(sent);
            }
            return SessionApi.data(reply);
        });
        // The caller praises every record of the class not yet praised by it.
        server.on("POST", "growth/batch/praise/{}/{}", call -> {
            Store.User user = call.user(call.session(call.segment(3)));
            for (JsonObject record : state.growthRecords.values()) {
                boolean praised = false;
                for (JsonElement praise : record.getAsJsonArray("praiseList")) {
                    praised |= praise.getAsJsonObject().getAsJsonObject("user").get("userId").getAsString().equals(user.id);
                }
                if (!praised && visible(store, record, user.id)
                        && Arrays.asList(record.get("classroomIds").getAsString().split(",")).contains(call.segment(4))) {
                    JsonObject praise = new JsonObject();
                    praise.add("user", creator(user));
                    record.getAsJsonArray("praiseList").add(praise);
                    reply(store, record, user, null, "PRAISE", "", call.now);
                }
            }
            return new JsonObject();
        });

        server.on("POST", "growthRecord/v1/insertGrowthRecord", call -> {
            Store.User user = call.user(call.session());
            JsonObject sent = call.body.has("growthRecord") ? call.body.getAsJsonObject("growthRecord") : new JsonObject();
            JsonObject inner = new JsonObject();
            inner.addProperty("recordId", UUID.randomUUID().toString().replace("-", ""));
            inner.addProperty("content", FileApi.string(sent, "content"));
            inner.addProperty("createTime", call.now);
            inner.addProperty("isEnable", true);
            inner.addProperty("recordType", call.field("recordCate"));
            inner.addProperty("userids", FileApi.string(sent, "userIds"));
            inner.add("createrInfo", creator(user));
            JsonObject record = new JsonObject();
            record.add("growthRecord", inner);
            for (String field : new String[] {"growthRecordImageList", "growthRecordAudio", "growthRecordVideo", "growthRecordLink", "tag"}) {
                if (call.body.has(field)) {
                    record.add(field, call.body.get(field));
                }
            }
            String classrooms = FileApi.string(sent, "classroomIds").isEmpty() ? FileApi.string(sent, "classroomids")
                    : FileApi.string(sent, "classroomIds");
            // A class activity's entry belongs to the activity's class, and its author has joined the activity.
            String activityId = call.field("activityId");
            if (!activityId.isEmpty()) {
                Messages.Message activity = store.classes.messages.visible(activityId, user.id);
                classrooms = classrooms.isEmpty() ? activity.classroomId : classrooms;
                record.addProperty("activityId", activityId);
                activity.answers.put(user.id, inner.get("recordId"));
            }
            record.addProperty("classroomId", classrooms.split(",")[0]);
            record.addProperty("classroomIds", classrooms);
            record.add("praiseList", new JsonArray());
            record.add("commentList", new JsonArray());
            state.growthRecords.put(inner.get("recordId").getAsString(), record);
            return ok(view(store, record, user.id));
        });

        // Newest first, older than createTime; "growth_only_self" keeps the caller's own.
        server.on("POST", "growthRecord/v3/records/{}", call -> {
            String userId = call.session().userId;
            long before = SessionApi.parseLong(call.field("createTime"), 0);
            int limit = (int) SessionApi.parseLong(call.field("limit"), 10);
            boolean self = call.segment(3).equalsIgnoreCase("growth_only_self");
            // An activity's entries (activity_query): those of the activity. Of createBy when given (the app's userId is the caller).
            String activityId = call.segment(3).equalsIgnoreCase("activity_query") ? call.field("activityId") : "";
            String about = call.field("createBy");
            // A class's records (the class filter, the class home's growth records): those sent to the class.
            String classroomId = call.field("classroomId");
            // A label's records (tag_query, a record's label tapped): those that carry the label.
            String tag = call.segment(3).equalsIgnoreCase("tag_query") ? call.field("tag") : "";
            List<JsonObject> records = new ArrayList<>(state.growthRecords.values()).stream()
                    .filter(record -> visible(store, record, userId))
                    .filter(record -> !self || author(record).equals(userId))
                    .filter(record -> activityId.isEmpty() || activityId.equals(FileApi.string(record, "activityId")))
                    .filter(record -> about.isEmpty() || author(record).equals(about) || named(record, about))
                    .filter(record -> classroomId.isEmpty() || Arrays.asList(record.get("classroomIds").getAsString().split(",")).contains(classroomId))
                    .filter(record -> tag.isEmpty() || Arrays.asList(FileApi.string(record, "tag").split(",")).contains(tag))
                    .filter(record -> before <= 0 || time(record) < before)
                    .sorted(Comparator.comparingLong(GrowthApi::time).reversed())
                    .collect(Collectors.toList());
            JsonArray page = new JsonArray();
            records.subList(0, Math.min(limit, records.size())).forEach(record -> page.add(view(store, record, userId)));
            JsonObject data = new JsonObject();
            data.add("records", page);
            data.addProperty("hasMore", records.size() > limit);
            data.addProperty("lastTimestamp", page.size() == 0 ? before : time(page.get(page.size() - 1).getAsJsonObject()));
            if (!activityId.isEmpty()) {
                Messages.Message activity = store.classes.messages.visible(activityId, userId);
                data.addProperty("activityResultNum", activity.answers.size());
                Messages.viewed(store, activity, userId, call.now);  // the activity's page asks for its entries when opened: a receiver's view
            }
            return ok(data);
        });

        server.on("POST", "growthRecord/v1/oneRecord", call -> {
            String userId = call.session().userId;
            return ok(view(store, record(store, call.required("recordId"), userId), userId));
        });

        server.on("POST", "growthRecord/v1/praise", call -> {
            Store.User user = call.user(call.session());
            JsonObject record = record(store, call.required("recordId"), user.id);
            JsonArray praises = record.getAsJsonArray("praiseList");
            boolean praised = false;
            for (int i = praises.size() - 1; i >= 0; i--) {
                if (praises.get(i).getAsJsonObject().getAsJsonObject("user").get("userId").getAsString().equals(user.id)) {
                    praises.remove(i);
                    praised = true;
                }
            }
            if (!praised) {
                JsonObject praise = new JsonObject();
                praise.add("user", creator(user));
                praises.add(praise);
                reply(store, record, user, null, "PRAISE", "", call.now);
            }
            return ok(new JsonObject());
        });

        // A comment (the batch form, used with pictures, answers it in a list).
        StandInServer.Handler addComment = call -> {
            Store.User user = call.user(call.session());
            JsonObject record = record(store, call.required("recordId"), user.id);
            JsonObject comment = new JsonObject();
            comment.addProperty("commentId", UUID.randomUUID().toString().replace("-", ""));
            comment.addProperty("recordId", call.field("recordId"));
            // words, a voice clip (the app sends a clip alone, without words) or pictures
            boolean pictures = call.body.get("images") instanceof JsonArray && call.body.getAsJsonArray("images").size() > 0;
            if (call.field("content").isEmpty() && !(call.body.get("audio") instanceof JsonObject) && !pictures) {
                throw ApiError.badRequest("缺少参数 content");
            }
            comment.addProperty("content", call.field("content"));
            comment.addProperty("createTime", call.now);
            comment.addProperty("createBy", user.id);
            comment.addProperty("recordCreateBy", author(record));
            for (String field : new String[] {"images", "audio"}) {
                if (call.body.has(field)) {
                    comment.add(field, call.body.get(field));
                }
            }
            Store.User target = store.usersById.get(call.field("targetId"));
            JsonObject entry = new JsonObject();
            entry.add("growthRecordComment", comment);
            entry.add("sender", creator(user));
            if (target != null) {
                entry.add("receiver", creator(target));
            }
            record.getAsJsonArray("commentList").add(entry);
            reply(store, record, user, target, "COMMENT", call.field("content"), call.now);
            if (call.path.contains("batch")) {
                JsonArray comments = new JsonArray();
                comments.add(entry);
                JsonObject data = new JsonObject();
                data.add("commnts", comments);
                return ok(data);
            }
            return ok(entry);
        };
        server.on("POST", "growthRecord/v1/comment", addComment);
        server.on("POST", "growthRecord/batch/comment", addComment);
        // A record's comments (its detail page), oldest first: each comment with its sender and receiver, its time as a date text.
        server.on("POST", "growthRecord/v1/comments", call -> {
            JsonObject record = record(store, call.required("recordId"), call.session().userId);
            JsonArray comments = new JsonArray();
            for (JsonElement element : record.getAsJsonArray("commentList")) {
                JsonObject comment = element.getAsJsonObject().getAsJsonObject("growthRecordComment").deepCopy();
                comment.addProperty("createTime", new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                        .format(new java.util.Date(comment.get("createTime").getAsLong())));
                comment.add("sender", element.getAsJsonObject().get("sender"));
                if (element.getAsJsonObject().has("receiver")) {
                    comment.add("receiver", element.getAsJsonObject().get("receiver"));
                }
                comments.add(comment);
            }
            return ok(comments);
        });

        server.on("DELETE", "growthRecord/v1/deleteRecord/{}", call -> {
            String userId = call.session().userId;
            JsonObject record = record(store, call.segment(3), userId);
            if (!author(record).equals(userId)) {
                throw new ApiError(403, 403, "只能删除自己的成长记录");
            }
            state.growthRecords.remove(call.segment(3));
            return ok(new JsonObject());
        });
        // The author, a teacher of a named class, or a named parent may delete.
        server.on("GET", "growthRecord/v1/permissions/{}/{}", call -> {
            String userId = call.session().userId;
            JsonObject record = record(store, call.segment(4), userId);
            JsonObject data = new JsonObject();
            data.addProperty("delete", author(record).equals(userId) || named(record, userId) || teaches(store, record, userId));
            return ok(data);
        });

        server.on("DELETE", "growthRecord/v1/teacherDeleteRecord/{}/{}/{}/{}", call -> {
            String userId = call.session().userId;
            JsonObject record = record(store, call.segment(3), userId);
            if (!teaches(store, record, userId)) {
                throw new ApiError(403, 403, "只有班级老师可以删除");
            }
            state.growthRecords.remove(call.segment(3));
            return ok(new JsonObject());
        });

        // With a reason: one who may delete the record (see permissions) removes it, or its author a comment on it.
        server.on("POST", "growthRecord/v1/deleteParentRecord", call -> {
            String userId = call.session().userId;
            String id = call.required("recordId");
            if ("GROWTH_RECORD".equals(call.field("type"))) {
                JsonObject record = record(store, id, userId);
                if (!author(record).equals(userId) && !named(record, userId) && !teaches(store, record, userId)) {
                    throw new ApiError(403, 403, "无权删除");
                }
                state.growthRecords.remove(id);
                return ok(new JsonObject());
            }
            for (JsonObject record : state.growthRecords.values()) {
                JsonArray comments = record.getAsJsonArray("commentList");
                for (int i = comments.size() - 1; i >= 0; i--) {
                    if (comments.get(i).getAsJsonObject().getAsJsonObject("growthRecordComment").get("commentId").getAsString().equals(id)
                            && author(record).equals(userId)) {
                        comments.remove(i);
                        return ok(new JsonObject());
                    }
                }
            }
            throw new ApiError(404, 404, "评论不存在");
        });
        server.on("DELETE", "growthRecord/v1/deleteComment/{}", call -> {
            String userId = call.session().userId;
            for (JsonObject record : state.growthRecords.values()) {
                JsonArray comments = record.getAsJsonArray("commentList");
                for (int i = comments.size() - 1; i >= 0; i--) {
                    JsonObject comment = comments.get(i).getAsJsonObject().getAsJsonObject("growthRecordComment");
                    if (comment.get("commentId").getAsString().equals(call.segment(3)) && comment.get("createBy").getAsString().equals(userId)) {
                        comments.remove(i);
                        return ok(new JsonObject());
                    }
                }
            }
            throw new ApiError(404, 404, "评论不存在");
        });

        // A user's own labels, each with how many of the user's records carry it.
        server.on("POST", "growthRecord/v1/users/tags/{}", call -> {
            String userId = call.session(call.segment(4)).userId;
            JsonObject label = new JsonObject();
            label.addProperty("treeId", UUID.randomUUID().toString().replace("-", ""));
            JsonObject tag = new JsonObject();  // the label itself, as LabelTagParser reads it
            tag.addProperty("tagId", label.get("treeId").getAsString());
            tag.addProperty("name", call.required("name"));
            label.add("tag", tag);
            label.addProperty("leaf", true);
            label.addProperty("level", 1);
            label.addProperty("type", "PERSONAL");
            label.addProperty("userId", userId);
            label.addProperty("createTime", call.now);
            PersonalState.list(state.growthTags, userId).add(label);
            return ok(label);
        });
        // The labels most records carry, most used first.
        server.on("GET", "growthRecord/v1/users/tags/hot/{}", call -> {
            call.session(call.segment(5));
            java.util.Map<String, Long> usages = state.growthRecords.values().stream().map(record -> FileApi.string(record, "tag"))
                    .filter(tag -> !tag.isEmpty()).collect(Collectors.groupingBy(tag -> tag, Collectors.counting()));
            JsonArray hot = new JsonArray();
            usages.entrySet().stream().sorted((a, b) -> Long.compare(b.getValue(), a.getValue())).limit(10).forEach(entry -> {
                JsonObject tag = new JsonObject();
                tag.addProperty("tagId", entry.getKey());
                tag.addProperty("name", entry.getKey());
                tag.addProperty("usages", entry.getValue());
                tag.addProperty("weight", entry.getValue());
                hot.add(tag);
            });
            return ok(hot);
        });
        // Deleting a label (registered after tags/hot, whose path it would match) is refused while a record of the user carries it.
        server.on("GET", "growthRecord/v1/users/tags/{}/{}", call -> {
            String userId = call.session(call.segment(4)).userId;
            List<JsonObject> labels = PersonalState.list(state.growthTags, userId);
            JsonObject label = labels.stream().filter(l -> l.get("treeId").getAsString().equals(call.segment(5))).findFirst()
                    .orElseThrow(() -> new ApiError(404, 404, "标签不存在"));
            if (state.growthRecords.values().stream().anyMatch(record -> author(record).equals(userId)
                    && FileApi.string(record, "tag").equals(label.getAsJsonObject("tag").get("name").getAsString()))) {
                JsonObject reply = ok(null);
                reply.addProperty("status", 0);
                reply.addProperty("msg", "标签已被使用，不能删除");
                return reply;
            }
            labels.remove(label);
            return ok(null);
        });
        server.on("GET", "growthRecord/v2/users/{}/tags", call -> {
            String userId = call.session(call.segment(3)).userId;
            JsonArray personal = new JsonArray();
            for (JsonObject label : PersonalState.list(state.growthTags, userId)) {
                JsonObject copy = label.deepCopy();
                copy.addProperty("usages", state.growthRecords.values().stream().filter(record -> author(record).equals(userId)
                        && FileApi.string(record, "tag").equals(label.getAsJsonObject("tag").get("name").getAsString())).count());
                personal.add(copy);
            }
            JsonObject data = new JsonObject();
            data.add("personal", personal);
            data.add("school", new JsonArray());
            data.add("quality", new JsonArray());
            return ok(data);
        });
    }

    /** The praise and comments the user was told of, newest first, 20 a page; cleared on request. */
    private static void replies(StandInServer server) {
        PersonalState state = server.store.personal;
        StandInServer.Handler list = call -> {
            String userId = call.session().userId;
            List<JsonObject> replies = new ArrayList<>(PersonalState.list(state.growthReplies, userId));
            long before = SessionApi.parseLong(call.field("createTime"), 0);
            replies.removeIf(reply -> before > 0 && reply.getAsJsonObject("growthRecordReplyMessage").get("createTime").getAsLong() >= before);
            JsonArray rows = new JsonArray();
            replies.subList(0, Math.min(20, replies.size())).forEach(rows::add);
            JsonObject data = new JsonObject();
            data.add("rows", rows);
            data.addProperty("total", replies.size());
            data.addProperty("currentPage", 1);
            data.addProperty("pageCount", (replies.size() + 19) / 20);
            data.addProperty("hasMore", replies.size() > 20);
            return ok(data);
        };
        server.on("POST", "growthRecord/v2/replyMessageRecords", list);
        server.on("POST", "growthRecord/v1/moreReplyMessageRecords", list);
        server.on("POST", "growthRecord/v1/clearReplyMessageRecords", call -> {
            state.growthReplies.remove(call.session().userId);
            return ok(new JsonObject());
        });
    }

    private static boolean teaches(Store store, JsonObject record, String userId) {
        for (String id : record.get("classroomIds").getAsString().split(",")) {
            Classes.Room room = store.classes.rooms.get(id);
            if (room != null && room.isTeacher(userId)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 1);
        reply.addProperty("msg", "");
        reply.add("data", data);
        return reply;
    }

    private static JsonObject creator(Store.User user) {
        JsonObject json = AccountApi.user(user);
        json.addProperty("userId", user.id);
        return json;
    }

    private static JsonObject record(Store store, String id, String userId) {
        JsonObject record = store.personal.growthRecords.get(id);
        if (record == null || !visible(store, record, userId)) {
            throw new ApiError(404, 404, "成长记录不存在");
        }
        return record;
    }

    private static String author(JsonObject record) {
        return record.getAsJsonObject("growthRecord").getAsJsonObject("createrInfo").get("userId").getAsString();
    }

    private static long time(JsonObject record) {
        return record.getAsJsonObject("growthRecord").get("createTime").getAsLong();
    }

    private static boolean named(JsonObject record, String userId) {
        return Arrays.asList(record.getAsJsonObject("growthRecord").get("userids").getAsString().split(",")).contains(userId);
    }

    private static boolean visible(Store store, JsonObject record, String userId) {
        return author(record).equals(userId) || named(record, userId) || Arrays.stream(record.get("classroomIds").getAsString().split(","))
                .map(store.classes.rooms::get).anyMatch(room -> room != null && room.member(userId) != null);
    }

    /**
     * The record as one user sees it: praise count and whether the user praised it, the classes it
     * was sent to (id, name, manager) and the users it names.
     */
    private static JsonObject view(Store store, JsonObject record, String viewerId) {
        JsonObject view = record.deepCopy();
        JsonArray praises = record.getAsJsonArray("praiseList");
        boolean praised = false;
        for (JsonElement praise : praises) {
            praised |= praise.getAsJsonObject().getAsJsonObject("user").get("userId").getAsString().equals(viewerId);
        }
        view.addProperty("isPraise", praised ? 1 : 0);
        view.addProperty("praiseNum", praises.size());
        JsonArray classrooms = new JsonArray();
        for (String id : record.get("classroomIds").getAsString().split(",")) {
            Classes.Room room = store.classes.rooms.get(id);
            if (room != null) {
                JsonObject classroom = new JsonObject();
                classroom.addProperty("id", room.id);
                classroom.addProperty("name", room.name);
                JsonObject manager = new JsonObject();
                manager.addProperty("id", room.managerId);
                classroom.add("manager", manager);
                classrooms.add(classroom);
            }
        }
        view.add("classrooms", classrooms);
        JsonArray users = new JsonArray();
        for (String id : record.getAsJsonObject("growthRecord").get("userids").getAsString().split(",")) {
            if (store.usersById.containsKey(id)) {
                users.add(AccountApi.user(store.usersById.get(id)));
            }
        }
        view.add("users", users);
        view.remove("classroomIds");
        return view;
    }

    /** Tells the author, and the replied-to user, of a praise or comment (the reply message GrowthRecordFacade reads). */
    private static void reply(Store store, JsonObject record, Store.User from, Store.User to, String type, String content, long now) {
        JsonObject message = new JsonObject();
        JsonObject reply = new JsonObject();
        reply.addProperty("recordId", record.getAsJsonObject("growthRecord").get("recordId").getAsString());
        reply.addProperty("operatorId", from.id);
        reply.addProperty("operationType", type);
        reply.addProperty("relpyContent", content);
        reply.addProperty("createTime", now);
        reply.addProperty("messageId", UUID.randomUUID().toString().replace("-", ""));
        reply.addProperty("userId", author(record));
        reply.addProperty("content", record.getAsJsonObject("growthRecord").get("content").getAsString());
        message.add("growthRecordReplyMessage", reply);
        message.add("user", creator(from));
        message.add("receiver", to == null ? new JsonObject() : creator(to));
        JsonObject payload = new JsonObject();
        payload.add("message", message);
        for (String userId : new java.util.LinkedHashSet<>(Arrays.asList(author(record), to == null ? from.id : to.id))) {
            if (!userId.equals(from.id)) {
                List<JsonObject> replies = PersonalState.list(store.personal.growthReplies, userId);
                synchronized (replies) {
                    replies.add(0, message);
                }
                store.push(userId, ChatApi.event(type, payload));
                HomeworkApi.remember(store, userId, type, from.id, record.get("classroomId").getAsString(),
                        record.getAsJsonObject("growthRecord").get("recordId").getAsString(), record.get("classroomId").getAsString(), "", content, content,
                        to == null ? "" : to.id);
            }
        }
    }

    /** A 96 px PNG of one disc of that colour (0xRRGGBB) on a clear ground. */
    private static byte[] disc(int rgb) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(96, 96, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D graphics = image.createGraphics();
        graphics.setColor(new java.awt.Color(rgb));
        graphics.fillOval(0, 0, 96, 96);
        graphics.dispose();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", png);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }
}
