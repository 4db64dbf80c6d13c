package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Stand-in for the app's backend (see StandInServer): homework publish, submit and
 * review. A homework is a class message (Messages, key homeworkView; its id is the homework id);
 * a receiver submits one result (again to update it, refused after the end time), which the
 * teacher who set the homework sees in the result list and receipt; the teacher marks, comments,
 * praises, picks good results, sends results back for revision or passes them, adds extra work, each pushed to the submitter as the HOMEWORK_* event the app
 * handles. Results are kept in PersonalState.homeworkResults (HomeworkResultParser's fields).
 */
class HomeworkApi {

    static void register(StandInServer server) {
        Store store = server.store;
        PersonalState state = store.personal;

        server.on("GET", "homework/auth", call -> {
            JsonObject data = new JsonObject();
            data.addProperty("auth", call.user(call.session()).role.equals("TEACHER"));
            return SessionApi.data(data);
        });

        views(server, "homework", false);

        // Homework templates are a catalogue the server owns: none is kept here (TemplateApi serves the other kinds from stubs/data).
        server.on("POST", "homework/template/all", call -> {
            call.session();
            return SessionApi.data(new JsonObject());
        });
        server.on("GET", "homework/choice/template/{}/{}", call -> {
            call.session(call.segment(3));
            throw new ApiError(404, 404, "模板不存在");
        });

        // Test papers are made on the paper editor's pages: the user's unpublished ones are kept in
        // PersonalState.testPapers (TestPaper's fields), the subjects and grades in sectionConfig.
        server.on("GET", "homework/jyy/not-published", call -> {
            JsonObject data = new JsonObject();
            data.add("testPaper", Messages.array(PersonalState.list(state.testPapers, call.session().userId)));
            return SessionApi.data(data);
        });
        server.on("DELETE", "homework/jyy/delete-not-published/{}", call -> {
            if (!PersonalState.list(state.testPapers, call.session().userId).removeIf(paper -> call.segment(3).equals(FileApi.string(paper, "id")))) {
                throw new ApiError(404, 404, "试卷不存在");
            }
            return new JsonObject();
        });
        server.on("GET", "homework/jyy/subject-grade-config", call -> {
            call.session();
            JsonObject config = state.sectionConfig.deepCopy();
            for (String list : new String[] {"subject", "section"}) {
                if (!config.has(list)) {
                    config.add(list, new JsonArray());
                }
            }
            return SessionApi.data(config);
        });
        // The editor's page of a scene (routeCode), with the request's paper, homework, class and sender.
        server.on("POST", "homework/jyy/url", call -> {
            call.session();
            StringBuilder url = new StringBuilder(server.baseUrl() + "/web/h5/#/jyy/" + call.required("routeCode"));
            String separator = "?";
            for (String field : new String[] {"testPaperId", "homeworkId", "classId", "senderId", "subject", "section"}) {
                url.append(separator).append(field).append('=').append(URLEncoder.encode(call.field(field), "UTF-8"));
                separator = "&";
            }
            JsonObject data = new JsonObject();
            data.addProperty("url", url.toString());
            return SessionApi.data(data);
        });

        server.on("POST", "homework/publish", call -> {
            String userId = call.session().userId;
            JsonObject body = call.body.deepCopy();
            JsonElement homework = body.get("homework");
            if (homework == null || !homework.isJsonObject()) {
                throw ApiError.badRequest("缺少参数 homework");
            }
            JsonObject view = homework.getAsJsonObject();
            view.addProperty("homeworkType", body.has("homeworkType") ? body.get("homeworkType").getAsString() : "COMMON");
            view.addProperty("senderId", userId);
            view.addProperty("createTime", call.now);
            view.addProperty("updateTime", call.now);
            view.addProperty("status", "UnJoin");
            if (body.has("testPaper") && body.get("testPaper").isJsonObject()) {  // a 试卷's paper, sent beside the homework
                view.add("testPaper", body.get("testPaper"));
            }
            body.add("homeworkView", view);
            JsonArray views = new JsonArray();
            for (Messages.Message message : store.classes.messages.publish(store, userId, body, "homeworkView", "HOMEWORK_MESSAGE")) {
                views.add(Messages.json(store, message, userId));
            }
            JsonObject data = new JsonObject();
            data.add("messageViews", views);
            return SessionApi.data(data);
        });

        // The Messages tab's homework list by status: a teacher's of the last 3 days (3day_in) or before them
        // (3day_before), a receiver's not submitted yet (processing) or submitted (finish); newest first, in pages.
        server.on("POST", "homework/message/list", call -> {
            String userId = call.session().userId;
            String status = call.required("status");
            long threeDaysAgo = call.now - 3 * 24 * 60 * 60 * 1000L;
            List<Messages.Message> list = new ArrayList<>();
            for (Messages.Message message : store.classes.messages.feed(userId, call.now)) {
                if (!message.category.equals("HOMEWORK_MESSAGE")) {
                    continue;
                }
                boolean submitted = resultOf(state, message.id, userId) != null;
                if (status.equals("3day_in") ? message.createTime >= threeDaysAgo
                        : status.equals("3day_before") ? message.createTime < threeDaysAgo
                        : status.equals("processing") ? !submitted
                        : status.equals("finish") ? submitted
                        : false) {
                    list.add(message);
                }
            }
            return SessionApi.data(MessageApi.page(store, list, userId, call));
        });

        // With the viewer's own state: whether the viewer submitted, and how it was reviewed; a receiver's view is recorded.
        server.on("GET", "homework/publish/detail/{}", call -> {
            String userId = call.session().userId;
            Messages.Message message = homework(store, call.segment(3), userId);
            Messages.viewed(store, message, userId, call.now);  // a receiver opening the homework's page: a view
            JsonObject view = message.content.deepCopy();
            own(state, view, message.id, userId);
            view.addProperty("extraHomeworkUnreadCount", PersonalState.list(state.extraHomework, message.id).stream()
                    .filter(extra -> !extra.getAsJsonArray("readBy").contains(new com.google.gson.JsonPrimitive(userId))).count());
            return SessionApi.data(view);
        });

        // Ends the homework, opens its results to the class, or asks for submissions.
        server.on("POST", "homework/setting/{}", call -> {
            Messages.Message message = set(store, call.segment(2), call.session().userId);
            JsonObject view = message.content;
            if (call.body.has("endTime")) {
                view.addProperty("endTime", call.body.get("endTime").getAsLong());
            }
            if (call.body.has("isOpen")) {
                view.addProperty("open", call.body.get("isOpen").getAsBoolean());
            }
            if (call.body.has("isNeedUpload")) {
                view.addProperty("needJoin", call.body.get("isNeedUpload").getAsBoolean());
            }
            view.addProperty("updateTime", call.now);
            message.timestamp = call.now;
            return new JsonObject();
        });

        // A test paper is answered on the paper's own page; joining with it keeps its testPaperId.
        StandInServer.Handler join = call -> {
            Store.Session session = call.session();
            Messages.Message message = homework(store, call.segment(call.segments.length - 1), session.userId);
            if (!message.receivers.contains(session.userId)) {
                throw new ApiError(403, 403, "您不是这份作业的接收人");
            }
            long endTime = message.content.has("endTime") ? message.content.get("endTime").getAsLong() : 0;
            if (endTime > 0 && call.now > endTime) {
                throw new ApiError(400, 400, "作业已截止");
            }
            JsonObject result = resultOf(state, message.id, session.userId);
            if (result == null) {
                result = new JsonObject();
                result.addProperty("id", UUID.randomUUID().toString().replace("-", ""));
                result.addProperty("homeworkId", message.id);
                result.addProperty("sender", session.userId);
                result.addProperty("classroomId", message.classroomId);
                result.addProperty("messageCreatorId", message.senderId);
                result.addProperty("createTime", call.now);
                result.addProperty("isHighQuality", false);
                result.add("praiseList", new JsonArray());
                result.add("commentList", new JsonArray());
                state.homeworkResults.put(result.get("id").getAsString(), result);
            }
            for (String field : new String[] {"content", "images", "audio", "video", "attachements", "extras", "signature", "takeTime", "testPaperId"}) {
                if (call.body.has(field)) {
                    result.add(field, call.body.get(field));
                }
            }
            result.addProperty("homeworkType", message.content.get("homeworkType").getAsString());
            result.addProperty("status", "Joined");
            result.addProperty("updateTime", call.now);
            message.readers.add(session.userId);
            message.timestamp = call.now;
            store.push(message.senderId, PushServer.notification("message", message.id));
            JsonObject data = new JsonObject();
            data.addProperty("id", result.get("id").getAsString());
            data.addProperty("resultId", result.get("id").getAsString());
            data.addProperty("homeworkId", message.id);
            data.addProperty("classroomId", message.classroomId);
            data.addProperty("senderId", session.userId);
            data.addProperty("status", "Joined");
            data.addProperty("homeworkType", result.get("homeworkType").getAsString());
            return SessionApi.data(data);
        };
        server.on("POST", "homework/result/join/{}", join);
        server.on("POST", "homework/result/join/paper/{}", join);

        // The teacher sees every result; a receiver sees the own one, and the others once the homework is open.
        server.on("GET", "homework/results/detail/{}", call -> {
            String userId = call.session().userId;
            Messages.Message message = homework(store, call.segment(3), userId);
            boolean open = message.senderId.equals(userId) || message.content.has("open") && message.content.get("open").getAsBoolean();
            long before = SessionApi.parseLong(call.query.get("timeStamp"), 0);
            // the app sends no page size of its own (0): the server's page
            int size = (int) SessionApi.parseLong(call.query.get("pageSize"), 0);
            size = size > 0 ? size : 20;
            String mode = call.query.getOrDefault("mode", "Normal");
            List<JsonObject> all = results(state, message.id);
            List<JsonObject> shown = all.stream()
                    .filter(result -> open || result.get("sender").getAsString().equals(userId))
                    .filter(result -> inMode(FileApi.string(result, "subStatus"), mode))
                    .filter(result -> before <= 0 || result.get("updateTime").getAsLong() < before)
                    .collect(Collectors.toList());
            JsonArray views = new JsonArray();
            shown.subList(0, Math.min(size, shown.size())).forEach(result -> views.add(view(result, userId)));
            JsonObject data = new JsonObject();
            data.add("resultViews", views);
            data.addProperty("hasMore", shown.size() > size);
            data.addProperty("lastTimestamp", views.size() == 0 ? before
                    : views.get(views.size() - 1).getAsJsonObject().get("updateTime").getAsLong());
            data.addProperty("totalSize", message.receivers.size());
            data.addProperty("totalResultSize", all.size());
            return SessionApi.data(data);
        });

        server.on("GET", "homework/result/user/detail/{}", call -> {
            String userId = call.session().userId;
            Messages.Message message = homework(store, call.segment(4), userId);
            String of = call.query.getOrDefault("userId", userId);
            if (!of.equals(userId) && !message.senderId.equals(userId)) {
                throw new ApiError(403, 403, "无权查看");
            }
            JsonObject result = resultOf(state, message.id, of);
            return SessionApi.data(result == null ? new JsonObject() : view(result, userId));
        });

        server.on("POST", "homework/result/mark", call -> {
            String userId = call.session().userId;
            JsonObject result = result(state, call.required("resultId"));
            Messages.Message message = set(store, result.get("homeworkId").getAsString(), userId);
            JsonObject mark = new JsonObject();
            mark.addProperty("resultMarkType", call.required("type"));
            mark.addProperty("score", SessionApi.parseLong(call.field("score"), 0));
            mark.addProperty("timestamp", call.now);
            boolean deleted = call.field("type").equals("Delete");
            if (deleted) {
                result.remove("resultMark");
            } else {
                result.add("resultMark", mark);
            }
            result.addProperty("showMark", !deleted);
            event(store, message, result, userId, deleted ? "HOMEWORK_DELETE_RESULT_MARK" : "HOMEWORK_RESULT_MARK", null, "");
            return new JsonObject();
        });

        server.on("POST", "homework/comment/{}", call -> {
            String userId = call.session().userId;
            JsonObject result = result(state, call.segment(2));
            Messages.Message message = homework(store, result.get("homeworkId").getAsString(), userId);
            String replied = repliedTo(result, call.field("commentedId"));
            JsonObject comment = comment(result, userId, replied, call);
            result.getAsJsonArray("commentList").add(comment);
            event(store, message, result, userId, "HOMEWORK_COMMENT", call.field("content"), replied);
            return SessionApi.data(SessionApi.data(comment));  // the app reads the comment at data.data
        });

        server.on("POST", "homework/praise/{}", call -> {
            String userId = call.session().userId;
            JsonObject result = result(state, call.segment(2));
            Messages.Message message = homework(store, result.get("homeworkId").getAsString(), userId);
            JsonArray praisers = result.getAsJsonArray("praiseList");
            boolean praise = !"false".equals(call.field("praise"));
            praisers.remove(new com.google.gson.JsonPrimitive(userId));
            if (praise) {
                praisers.add(userId);
            }
            event(store, message, result, userId, praise ? "HOMEWORK_PRAISE" : "HOMEWORK_UNPRAISE", null, "");
            return new JsonObject();
        });

        // Review (with the teacher's words) asks for a revision, Pass accepts; the submitter is told.
        server.on("POST", "homework/result/set-status/{}/{}", call -> {
            String userId = call.session().userId;
            JsonObject result = result(state, call.segment(4));
            Messages.Message message = set(store, result.get("homeworkId").getAsString(), userId);
            String status = call.required("status");
            result.addProperty("subStatus", status);
            result.remove("revisionNotified");  // a revision asked anew waits for its own reminder
            if (!call.field("content").isEmpty() || call.body.has("audio")) {
                result.getAsJsonArray("commentList").add(comment(result, userId, "", call));
            }
            event(store, message, result, userId, status.equals("Pass") ? "HOMEWORK_PASSVIEW" : "HOMEWORK_REVIEW", call.field("content"), "");
            return new JsonObject();
        });

        // The submitter's revised result, once the teacher asked for it.
        server.on("POST", "homework/result/revision/{}/{}", call -> {
            String userId = call.session().userId;
            JsonObject result = result(state, call.segment(4));
            Messages.Message message = homework(store, result.get("homeworkId").getAsString(), userId);
            if (!result.get("sender").getAsString().equals(userId) || !"Review".equals(FileApi.string(result, "subStatus"))) {
                throw new ApiError(400, 400, "老师没有要求修改这份作业");
            }
            for (String field : new String[] {"content", "images", "audio", "video", "attachements", "extras"}) {
                if (call.body.has(field)) {
                    result.add(field, call.body.get(field));
                }
            }
            result.addProperty("subStatus", "Revised");
            event(store, message, result, userId, "HOMEWORK_REVISION", null, "");
            JsonObject data = new JsonObject();
            data.addProperty("resultId", result.get("id").getAsString());
            data.addProperty("homeworkId", message.id);
            data.addProperty("status", "Joined");
            data.addProperty("subStatus", "Revised");
            return SessionApi.data(data);
        });

        // Reminds the submitters whose results wait for their revision.
        server.on("POST", "homework/revision/notify/{}", call -> {
            String userId = call.session().userId;
            Messages.Message message = set(store, call.segment(3), userId);
            for (JsonObject result : results(state, message.id)) {
                if ("Review".equals(FileApi.string(result, "subStatus"))) {
                    result.addProperty("revisionNotified", true);
                    remember(store, result.get("sender").getAsString(), "REVISION_NOTIFY", userId, message, result.get("id").getAsString(), null, "");
                    store.push(result.get("sender").getAsString(), PushServer.notification("message", message.id));
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("code", 0);
            return SessionApi.data(data);
        });

        // The writer removes the own comment.
        server.on("DELETE", "homework/comment/{}/{}", call -> {
            String userId = call.session().userId;
            JsonArray comments = result(state, call.segment(2)).getAsJsonArray("commentList");
            JsonArray removed = new JsonArray();
            for (int i = comments.size() - 1; i >= 0; i--) {
                JsonObject comment = comments.get(i).getAsJsonObject();
                if (comment.getAsJsonObject("comment").get("id").getAsString().equals(call.segment(3))
                        && comment.get("sender").getAsString().equals(userId)) {
                    comments.remove(i);
                    removed.add(call.segment(3));
                }
            }
            JsonObject data = new JsonObject();
            data.add("commentIds", removed);
            return SessionApi.data(data);
        });

        // Extra work the teacher adds to a homework (or takes back); receivers are told (HOMEWORK_EXTRA).
        server.on("POST", "homework/extra-homework/upset", call -> {
            String userId = call.session().userId;
            Messages.Message message = set(store, call.required("homeworkId"), userId);
            List<JsonObject> extras = PersonalState.list(state.extraHomework, message.id);
            JsonObject extra;
            int delta;
            synchronized (extras) {
                if ("DELETE".equals(call.field("operateType"))) {
                    extra = extras.stream().filter(e -> e.get("id").getAsString().equals(call.field("id"))).findFirst()
                            .orElseThrow(() -> new ApiError(404, 404, "追加作业不存在"));
                    extras.remove(extra);
                    delta = -1;
                } else {
                    extra = new JsonObject();
                    extra.addProperty("id", UUID.randomUUID().toString().replace("-", ""));
                    extra.addProperty("type", "EXTRA");
                    extra.addProperty("senderId", userId);
                    extra.addProperty("classroomId", message.classroomId);
                    extra.addProperty("createTime", call.now);
                    for (String field : new String[] {"content", "images", "audio", "video", "attachements", "extras"}) {
                        if (call.body.has(field)) {
                            extra.add(field, call.body.get(field));
                        }
                    }
                    extra.add("readBy", new JsonArray());
                    extras.add(extra);
                    delta = 1;
                }
            }
            message.timestamp = call.now;
            for (String receiver : message.receivers) {
                JsonObject payload = new JsonObject();
                payload.addProperty("id", message.id);
                payload.addProperty("senderId", userId);
                payload.addProperty("classroomId", message.classroomId);
                payload.addProperty("delta", delta);
                store.push(receiver, ChatApi.event("HOMEWORK_EXTRA", payload));
            }
            JsonObject view = extra.deepCopy();
            view.remove("readBy");
            JsonObject data = new JsonObject();
            data.add("message", view);
            return SessionApi.data(data);
        });
        server.on("GET", "homework/extra-homework/list/{}", call -> {
            Messages.Message message = homework(store, call.segment(3), call.session().userId);
            JsonArray list = new JsonArray();
            for (JsonObject extra : new ArrayList<>(PersonalState.list(state.extraHomework, message.id))) {
                JsonObject view = extra.deepCopy();
                view.remove("readBy");
                list.add(view);
            }
            JsonObject data = new JsonObject();
            data.add("messages", list);
            return SessionApi.data(data);
        });
        server.on("POST", "homework/extra-homework/read/{}", call -> {
            String userId = call.session().userId;
            Messages.Message message = homework(store, call.segment(3), userId);
            for (JsonObject extra : new ArrayList<>(PersonalState.list(state.extraHomework, message.id))) {
                if (!extra.getAsJsonArray("readBy").contains(new com.google.gson.JsonPrimitive(userId))) {
                    extra.getAsJsonArray("readBy").add(userId);
                }
            }
            return new JsonObject();
        });

        StandInServer.Handler highQuality = call -> {
            String userId = call.session().userId;
            JsonObject result = result(state, call.segment(call.segments.length - 1));
            Messages.Message message = set(store, result.get("homeworkId").getAsString(), userId);
            boolean on = !call.path.contains("recall");
            result.addProperty("isHighQuality", on);
            event(store, message, result, userId, on ? "HOMEWORK_HIGHQUALITY" : "HOMEWORK_UNHIGHQUALITY", null, "");
            return new JsonObject();
        };
        server.on("POST", "homework/result/highquality/{}", highQuality);
        server.on("POST", "homework/result/recall/highquality/{}", highQuality);

        // The submitter takes the own result back; the teacher deletes any.
        StandInServer.Handler remove = call -> {
            String userId = call.session().userId;
            JsonObject result = result(state, call.segment(3));
            Messages.Message message = homework(store, result.get("homeworkId").getAsString(), userId);
            boolean own = result.get("sender").getAsString().equals(userId);
            if (!own && !message.senderId.equals(userId) || call.path.contains("recall") && !own) {
                throw new ApiError(403, 403, "无权操作");
            }
            state.homeworkResults.remove(result.get("id").getAsString());
            message.timestamp = call.now;
            return new JsonObject();
        };
        server.on("POST", "homework/result/recall/{}", remove);
        server.on("POST", "homework/result/delete/{}", remove);

        // Who of the receivers submitted, with the marks.
        server.on("GET", "homework/result/stat/{}", call -> {
            Messages.Message message = set(store, call.segment(3), call.session().userId);
            JsonArray personal = new JsonArray();
            int marked = 0;
            long scores = 0;
            long time = 0;
            List<JsonObject> all = results(state, message.id);
            for (String receiver : message.receivers) {
                JsonObject result = resultOf(state, message.id, receiver);
                Store.User user = store.usersById.get(receiver);
                JsonObject member = new JsonObject();
                member.addProperty("userId", receiver);
                member.addProperty("isReceipted", message.readers.contains(receiver));
                member.addProperty("isJoined", result != null);
                JsonArray members = new JsonArray();
                members.add(member);
                JsonObject stat = new JsonObject();
                stat.addProperty("childName", user == null ? "" : user.realname);
                stat.add("members", members);
                boolean isMarked = result != null && result.has("resultMark");
                long score = isMarked ? result.getAsJsonObject("resultMark").get("score").getAsLong() : 0;
                long took = result != null && result.has("takeTime") ? result.get("takeTime").getAsLong() : 0;
                stat.addProperty("marked", isMarked);
                stat.addProperty("score", score);
                stat.addProperty("useTime", took);
                personal.add(stat);
                marked += isMarked ? 1 : 0;
                scores += score;
                time += took;
            }
            JsonObject data = new JsonObject();
            data.addProperty("resultNum", all.size());
            data.addProperty("markNum", marked);
            data.addProperty("markType", message.content.has("resultMarkType") ? message.content.get("resultMarkType").getAsString() : "Score");
            data.addProperty("scoreAvgStr", marked == 0 ? "0" : String.format(Locale.ROOT, "%.1f", scores / (double) marked));
            data.addProperty("useTimeAvg", all.isEmpty() ? 0 : time / (float) all.size());
            data.add("personalResultStats", personal);
            data.add("starStats", new JsonArray());
            return SessionApi.data(data);
        });

        // How many results are in each mode the app asks for (HomeworkResultListRequest.Type):
        // NoOperate waits for the teacher (new or revised), Review for the submitter's revision, Pass passed.
        server.on("POST", "homework/results/count/{}", call -> {
            Messages.Message message = set(store, call.segment(3), call.session().userId);
            List<JsonObject> all = results(state, message.id);
            JsonArray counts = new JsonArray();
            for (String mode : Messages.strings(call.body, "modes")) {
                JsonObject count = new JsonObject();
                count.addProperty("mode", mode);
                count.addProperty("count", all.stream().map(result -> FileApi.string(result, "subStatus")).filter(status -> inMode(status, mode)).count());
                counts.add(count);
            }
            // the results waiting for their revision: how many no reminder reached yet, and whom the last one reached
            JsonArray notified = new JsonArray();
            all.stream().filter(result -> "Review".equals(FileApi.string(result, "subStatus")) && result.has("revisionNotified"))
                    .forEach(result -> notified.add(result.get("sender").getAsString()));
            JsonObject data = new JsonObject();
            data.add("counts", counts);
            data.addProperty("unNotifyNum", all.stream().filter(result -> "Review".equals(FileApi.string(result, "subStatus"))).count() - notified.size());
            data.add("lastNotifyList", notified);
            return SessionApi.data(data);
        });
    }

    /** Whether a result of that sub-status is in the mode the app asks for (HomeworkResultListRequest.Type). */
    private static boolean inMode(String status, String mode) {
        return "Normal".equals(mode) || ("NoOperate".equals(mode) ? !status.equals("Review") && !status.equals("Pass")
                : "Operated".equals(mode) ? status.equals("Review") || status.equals("Pass") : status.equals(mode));
    }

    /** The homework message the user sent or receives. */
    private static Messages.Message homework(Store store, String id, String userId) {
        Messages.Message message = store.classes.messages.visible(id, userId);
        if (!message.category.equals("HOMEWORK_MESSAGE")) {
            throw new ApiError(404, 404, "作业不存在");
        }
        return message;
    }

    /** The homework, when the user set it. */
    private static Messages.Message set(Store store, String id, String userId) {
        Messages.Message message = homework(store, id, userId);
        if (!message.senderId.equals(userId)) {
            throw new ApiError(403, 403, "只有布置作业的老师可以操作");
        }
        return message;
    }

    private static JsonObject result(PersonalState state, String id) {
        JsonObject result = state.homeworkResults.get(id);
        if (result == null) {
            throw new ApiError(404, 404, "作业结果不存在");
        }
        return result;
    }

    /** The viewer's own state in a homework's view: whether the viewer submitted, and how it was reviewed. */
    static void own(PersonalState state, JsonObject view, String homeworkId, String userId) {
        JsonObject result = resultOf(state, homeworkId, userId);
        view.addProperty("isJoind", result != null);
        if (result != null) {
            view.addProperty("status", "Joined");
            view.addProperty("subStatus", FileApi.string(result, "subStatus"));
            view.addProperty("joinUserId", userId);
        }
    }

    static JsonObject resultOf(PersonalState state, String homeworkId, String userId) {
        return results(state, homeworkId).stream()
                .filter(result -> result.get("sender").getAsString().equals(userId)).findFirst().orElse(null);
    }

    /** The results of a homework, last updated first. */
    private static List<JsonObject> results(PersonalState state, String homeworkId) {
        return new ArrayList<>(state.homeworkResults.values()).stream()
                .filter(result -> result.get("homeworkId").getAsString().equals(homeworkId))
                .sorted(Comparator.comparingLong((JsonObject result) -> result.get("updateTime").getAsLong()).reversed())
                .collect(Collectors.toList());
    }

    /** A comment on a result (HomeworkCommentParser's form) from what the app sent. */
    private static JsonObject comment(JsonObject result, String userId, String replyTo, Call call) {
        JsonObject cell = new JsonObject();
        cell.addProperty("id", UUID.randomUUID().toString().replace("-", ""));
        cell.addProperty("resultId", result.get("id").getAsString());
        cell.addProperty("content", call.field("content"));
        cell.addProperty("timestamp", call.now);
        for (String field : new String[] {"images", "audio", "video"}) {
            if (call.body.has(field)) {
                cell.add(field, call.body.get(field));
            }
        }
        JsonObject comment = new JsonObject();
        comment.add("comment", cell);
        comment.addProperty("sender", userId);
        comment.addProperty("beReplyUser", replyTo);
        return comment;
    }

    /** The sender of the result's comment with this id (the one a reply answers), else "". */
    static String repliedTo(JsonObject result, String commentId) {
        for (JsonElement element : result.getAsJsonArray("commentList")) {
            JsonObject comment = element.getAsJsonObject();
            if (comment.getAsJsonObject("comment").get("id").getAsString().equals(commentId)) {
                JsonElement sender = comment.get("sender");
                return sender.isJsonObject() ? sender.getAsJsonObject().get("id").getAsString() : sender.getAsString();
            }
        }
        return "";
    }

    /** A result as one user sees it: whether the user praised it. */
    private static JsonObject view(JsonObject result, String viewerId) {
        JsonObject view = result.deepCopy();
        view.addProperty("isPraise", result.getAsJsonArray("praiseList").contains(new com.google.gson.JsonPrimitive(viewerId)));
        return view;
    }

    /**
     * Pushes a HOMEWORK_* event (HomeworkSocketEvent's fields) to the other side: the submitter, or
     * the teacher when the submitter acts.
     */
    private static void event(Store store, Messages.Message message, JsonObject result, String actorId, String type, String comment,
            String repliedId) {
        String submitter = result.get("sender").getAsString();
        String to = actorId.equals(submitter) ? message.senderId : submitter;
        JsonObject payload = new JsonObject();
        payload.addProperty("id", message.id);
        payload.addProperty("senderId", actorId);
        payload.addProperty("classroomId", message.classroomId);
        payload.addProperty("resultId", result.get("id").getAsString());
        payload.addProperty("type", type);
        payload.addProperty("delta", 1);
        if (comment != null) {
            payload.addProperty("comment", comment);
        }
        result.addProperty("updateTime", System.currentTimeMillis());
        if (!to.equals(actorId)) {
            String kind = type.replace("HOMEWORK_PASSVIEW", "HOMEWORK_PASS_VIEW").replace("HOMEWORK_REVISION", "HOMEWORK_RE_VISION")
                    .replace("HOMEWORK_COMMENT", "COMMENT").replace("HOMEWORK_PRAISE", "PRAISE").replace("HOMEWORK_HIGHQUALITY", "HIGH_QUALITY");
            remember(store, to, kind, actorId, message, result.get("id").getAsString(), comment, repliedId);
            store.push(to, ChatApi.event(type, payload));
        }
    }

    /**
     * Keeps what a user was told of about a message (CommentReplyMessage's fields), for the views
     * lists; undoing events (UNPRAISE, UNHIGHQUALITY) are not kept. repliedId: the user whose comment a comment
     * answered (the app reads a receiver as a reply to that user), else empty.
     */
    static void remember(Store store, String to, String type, String senderId, Messages.Message message, String resultId, String content,
            String repliedId) {
        remember(store, to, type, senderId, message.classroomId, message.id, message.id, resultId, content, content, repliedId);
    }

    /**
     * The same, its content the words commented on or praised (a punch card's check-in), its commentContent the comment, as
     * a topic's notices name the opinion and the comment.
     */
    static void remember(Store store, String to, String type, String senderId, Messages.Message message, String resultId, String commented,
            String content, String repliedId) {
        remember(store, to, type, senderId, message.classroomId, message.id, message.id, resultId, commented, content, repliedId);
    }

    /** The same, kept under a key of the caller's (growth views are kept per class). */
    static void remember(Store store, String to, String type, String senderId, String classroomId, String messageId, String key,
            String resultId, String commented, String content, String repliedId) {
        if (type.contains("UN")) {
            return;
        }
        JsonObject view = new JsonObject();
        view.addProperty("type", type);
        view.addProperty("senderId", senderId);
        view.addProperty("receiverId", repliedId);
        view.addProperty("classroomId", classroomId);
        view.addProperty("messageId", messageId);
        view.addProperty("resultId", resultId);
        view.addProperty("content", commented == null ? "" : commented);
        view.addProperty("commentContent", content == null ? "" : content);
        view.addProperty("timestamp", System.currentTimeMillis());
        view.addProperty("unread", true);
        List<JsonObject> views = PersonalState.list(store.personal.views, to + "/" + key);
        synchronized (views) {
            views.add(0, view);
        }
    }

    /**
     * The views lists of a kind of message (homework, punchcard): unread ones (then read), read
     * ones before a timestamp, 10 a page, and clearing; the token comes first in punch paths.
     */
    static void views(StandInServer server, String kind, boolean token) {
        PersonalState state = server.store.personal;
        StandInServer.Handler list = call -> {
            String userId = token ? call.session(call.segment(4)).userId : call.session().userId;
            boolean unread = call.segment(2).equals("unread");
            long before = SessionApi.parseLong(call.query.get("timestamp"), 0);
            List<JsonObject> views = PersonalState.list(state.views, userId + "/" + call.segment(call.segments.length - 1));
            JsonArray page = new JsonArray();
            int total = 0;
            synchronized (views) {
                for (JsonObject view : views) {
                    boolean shown = unread ? view.get("unread").getAsBoolean()
                            : !view.get("unread").getAsBoolean() && (before <= 0 || view.get("timestamp").getAsLong() < before);
                    if (shown && total++ < (unread ? Integer.MAX_VALUE : 10)) {
                        page.add(view.deepCopy());
                    }
                }
                if (unread) {
                    views.forEach(view -> view.addProperty("unread", false));
                }
            }
            JsonObject data = new JsonObject();
            data.add("list", page);
            data.addProperty("totalSize", total);
            data.addProperty("hasMore", total > page.size());
            data.addProperty("lastTimestamp", page.size() == 0 ? before
                    : page.get(page.size() - 1).getAsJsonObject().get("timestamp").getAsLong());
            return SessionApi.data(data);
        };
        String tail = token ? "/{}/{}" : "/{}";
        server.on("GET", kind + "/views/unread/message" + tail, list);
        server.on("GET", kind + "/views/read/message" + tail, list);
        server.on("DELETE", kind + "/empty/messages" + tail, call -> {
            String userId = token ? call.session(call.segment(3)).userId : call.session().userId;
            state.views.remove(userId + "/" + call.segment(call.segments.length - 1));
            return new JsonObject();
        });
    }
}
