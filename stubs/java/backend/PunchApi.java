package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Stand-in for the app's backend (see StandInServer): punch cards (common, choice and
 * blank ones). A card is a class message (Messages, key punchcard; its id is the card id). A
 * receiver checks in on a day, and may check in again that day (a make-up check-in makes up the latest missed day,
 * within the card's replenishDays); each check-in carries the streak of consecutive days up to it (keepDays), and
 * the card's receipt counts check-ins, days and persons. The teacher is told of check-ins, sees
 * the day's statistics, opens, reminds and ends the card early (PUNCHCARD_FORWARDEND), hides
 * check-ins from the class; praise and comments reach the result's sender as PUNCHCARD_PRAISE /
 * PUNCHCARD_COMMENT. Check-ins are kept in PersonalState.punchResults (PunchResultParser's
 * fields).
 */
class PunchApi {

    static void register(StandInServer server) {
        Store store = server.store;
        PersonalState state = store.personal;

        HomeworkApi.views(server, "punchcard", true);

        // Punch templates are a catalogue the server owns (as TemplateApi's): none is kept here. The
        // banner above them stays hidden once the user closed it.
        server.on("GET", "punchcard/list/templet/{}", call -> {
            String userId = call.session(call.segment(3)).userId;
            JsonObject reply = SessionApi.data(new JsonObject());
            JsonObject banner = new JsonObject();
            banner.addProperty("isHidden", state.closedPunchBanners.contains(userId));
            reply.add("banner", banner);
            return reply;
        });
        server.on("POST", "punchcard/banner/close", call -> {
            state.closedPunchBanners.add(call.session().userId);
            return new JsonObject();
        });
        server.on("GET", "punchcard/choice/templet/{}/{}", call -> {
            call.session(call.segment(3));
            throw new ApiError(404, 404, "模板不存在");
        });

        // Common cards, and cards of choice or blank questions (answered through survey-join).
        StandInServer.Handler publish = call -> {
            String userId = (call.path.startsWith("punchcard/publish") ? call.session(call.segment(3)) : call.session()).userId;
            String category = call.path.startsWith("punchcard/select") ? "SELECT_PUNCHCARD"
                    : call.path.startsWith("punchcard/blank") ? "BLANK_PUNCHCARD" : "PUNCHCARD";
            JsonObject body = call.body.deepCopy();
            if (!body.has("punchcard") || !body.get("punchcard").isJsonObject()) {
                throw ApiError.badRequest("缺少参数 punchcard");
            }
            body.getAsJsonObject("punchcard").addProperty("createTime", call.now);
            JsonArray views = new JsonArray();
            for (Messages.Message message : store.classes.messages.publish(store, userId, body, "punchcard", category)) {
                receipt(state, message);
                views.add(Messages.json(store, message, userId));
            }
            JsonObject data = new JsonObject();
            data.add("messageViews", views);
            return SessionApi.data(data);
        };
        server.on("POST", "punchcard/publish/v2/{}", publish);
        server.on("POST", "punchcard/select/publish", publish);
        server.on("POST", "punchcard/blank/publish", publish);

        StandInServer.Handler join = call -> {
            boolean replenish = call.path.contains("replenish");
            String userId = (call.path.startsWith("punchcard/join/") ? call.session(call.segment(2)) : call.session()).userId;
            Messages.Message card = card(store, call.segment(call.segments.length - 1), userId);
            if (!card.receivers.contains(userId)) {
                throw new ApiError(403, 403, "您不是这个打卡的参与人");
            }
            JsonObject sent = call.body.has("result") ? call.body.getAsJsonObject("result") : new JsonObject();
            long endTime = card.content.has("endTime") ? card.content.get("endTime").getAsLong() : 0;
            int replenishDays = card.content.has("replenishDays") ? card.content.get("replenishDays").getAsInt() : 0;
            // A make-up check-in names no day (the app's result leaves createTime 0): it makes up the
            // latest day before today that the member missed, of the card's days.
            LocalDate missed = day(call.now).minusDays(1);
            while (replenish && (days(state, card.id, userId).contains(missed) || !asks(card, missed))
                    && !missed.isBefore(day(call.now).minusDays(replenishDays))) {
                missed = missed.minusDays(1);
            }
            long at = replenish ? missed.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() : call.now;
            LocalDate day = day(at);
            if (endTime > 0 && at > endTime || day.isBefore(day(card.createTime)) || day.isAfter(day(call.now)) || !asks(card, day)
                    || replenish && (!day.isBefore(day(call.now)) || day.isBefore(day(call.now).minusDays(replenishDays)))) {
                throw new ApiError(400, 400, "不在可打卡的日期内");
            }
            // another check-in of a day checked in (the card page's 继续参与) is kept too; the day counts once
            Set<LocalDate> days = days(state, card.id, userId);
            days.add(day);
            int keep = 0;
            while (days.contains(day.minusDays(keep))) {
                keep++;
            }
            JsonObject result = sent.deepCopy();
            result.addProperty("id", UUID.randomUUID().toString().replace("-", ""));
            result.addProperty("resultId", result.get("id").getAsString());
            result.addProperty("cardId", card.id);
            result.addProperty("punchCardId", card.id);
            result.addProperty("title", FileApi.string(card.content, "title"));
            result.addProperty("senderId", userId);
            result.add("sender", AccountApi.user(store.usersById.get(userId)));
            result.addProperty("classroomId", card.classroomId);
            result.addProperty("messageCreatorId", card.senderId);
            result.addProperty("createTime", at);
            result.addProperty("isReplenish", replenish);
            result.addProperty("keepDays", keep);
            result.add("praiseList", new JsonArray());
            result.add("commentList", new JsonArray());
            state.punchResults.put(result.get("id").getAsString(), result);
            card.readers.add(userId);
            card.timestamp = call.now;
            receipt(state, card);
            store.push(card.senderId, PushServer.notification("message", card.id));
            JsonObject data = new JsonObject();
            data.add("result", result);
            return SessionApi.data(data);
        };
        server.on("POST", "punchcard/join/{}/{}", join);
        server.on("POST", "punchcard/replenish/join/{}", join);
        server.on("POST", "punchcard/survey-join/{}", join);
        server.on("POST", "punchcard/survey/replenish/join/{}", join);

        server.on("GET", "punchcard/is-today-punched/{}", call -> {
            String userId = call.session().userId;
            Messages.Message card = card(store, call.segment(2), userId);
            JsonObject today = results(state, card.id).stream()
                    .filter(result -> result.get("senderId").getAsString().equals(userId))
                    .filter(result -> day(result.get("createTime").getAsLong()).equals(day(call.now)))
                    .findFirst().orElse(null);
            JsonObject data = new JsonObject();
            data.addProperty("isPunched", today != null);
            data.addProperty("punchedUserId", today == null ? "" : userId);
            if (today != null) {
                data.add("result", today);
            }
            return SessionApi.data(data);
        });

        // The card's check-ins (or a day's: the result list of a calendar day names the day's taskId), newest first,
        // before the body's (or query's) timestamp.
        StandInServer.Handler results = call -> {
            String userId = call.session(call.segment(call.segments.length - 2)).userId;
            String id = call.segment(call.segments.length - 1);
            LocalDate taskDay = taskDay(id);
            Messages.Message card = card(store, taskCard(id), userId);
            long before = SessionApi.parseLong(call.field("timestamp"), 0);
            int size = (int) SessionApi.parseLong(call.field("size"), 20);
            List<JsonObject> all = results(state, card.id).stream()
                    .filter(result -> taskDay == null || day(result.get("createTime").getAsLong()).equals(taskDay))
                    .filter(result -> before <= 0 || result.get("createTime").getAsLong() < before)
                    .filter(result -> !result.has("shielded") || card.senderId.equals(userId) || result.get("senderId").getAsString().equals(userId))
                    .collect(Collectors.toList());
            JsonArray views = new JsonArray();
            all.subList(0, Math.min(size, all.size())).forEach(result -> views.add(view(result, userId)));
            JsonObject data = new JsonObject();
            data.add("resultViews", views);
            data.addProperty("hasMore", all.size() > size);
            data.addProperty("totalSize", all.size());
            data.addProperty("lastTimestamp", views.size() == 0 ? before
                    : views.get(views.size() - 1).getAsJsonObject().get("createTime").getAsLong());
            return SessionApi.data(data);
        };
        server.on("POST", "punchcard/results/{}/{}", results);
        server.on("GET", "punchcard/circle/result/views/{}/{}", results);

        server.on("GET", "punchcard/result/{}/{}", call -> {
            String userId = call.session(call.segment(2)).userId;
            JsonObject result = result(state, call.segment(3));
            card(store, result.get("cardId").getAsString(), userId);
            JsonObject reply = new JsonObject();
            reply.add("result", view(result, userId));
            return reply;
        });

        server.on("POST", "punchcard/praise/{}", call -> {
            String userId = call.session(call.segment(2)).userId;
            JsonObject result = result(state, call.required("resultId"));
            Messages.Message card = card(store, result.get("cardId").getAsString(), userId);
            boolean praise = !"false".equals(call.field("isPraise"));
            JsonArray praisers = result.getAsJsonArray("praiseList");
            praisers.remove(new JsonPrimitive(userId));
            if (praise) {
                praisers.add(userId);
            }
            String sender = result.get("senderId").getAsString();
            if (!sender.equals(userId)) {
                HomeworkApi.remember(store, sender, praise ? "PRAISE" : "UNPRAISE", userId, card, result.get("id").getAsString(),
                        FileApi.string(result, "content"), null, "");
                store.push(sender, ChatApi.event(praise ? "PUNCHCARD_PRAISE" : "PUNCHCARD_UNPRAISE", praisePayload(card, result, userId)));
            }
            return SessionApi.successful(true);
        });
        server.on("POST", "punchcard/comment/{}", call ->
                SessionApi.data(comment(store, state, call, call.user(call.session(call.segment(2))), call.required("resultId"))));
        // The teacher's one comment on several check-ins: the request's resultId lists them, comma-separated.
        server.on("POST", "punchcard/batch/comment/", call -> {
            Store.User user = call.user(call.session());
            JsonArray comments = new JsonArray();
            for (String resultId : call.required("resultId").split(",")) {
                if (!resultId.trim().isEmpty()) {
                    comments.add(comment(store, state, call, user, resultId.trim()));
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("data", comments);
            return reply;
        });

        // Only the comment's writer removes it; answers the removed ids.
        server.on("POST", "punchcard/remove/comment/{}", call -> {
            String userId = call.session(call.segment(3)).userId;
            JsonArray removed = new JsonArray();
            for (JsonObject result : state.punchResults.values()) {
                JsonArray comments = result.getAsJsonArray("commentList");
                for (int i = comments.size() - 1; i >= 0; i--) {
                    JsonObject comment = comments.get(i).getAsJsonObject();
                    if (comment.getAsJsonObject("comment").get("id").getAsString().equals(call.field("commentId"))
                            && comment.getAsJsonObject("sender").get("id").getAsString().equals(userId)) {
                        comments.remove(i);
                        removed.add(call.field("commentId"));
                    }
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("commentIds", removed);
            return reply;
        });

        StandInServer.Handler modify = call -> {
            Messages.Message card = set(store, call.segment(4), call.session(call.segment(3)).userId);
            String field = call.path.startsWith("punchcard/modify/open") ? "open" : "remindTime";
            card.content.add(field, call.body.get(field));
            card.timestamp = call.now;
            return new JsonObject();
        };
        server.on("POST", "punchcard/modify/open/{}/{}", modify);
        server.on("POST", "punchcard/modify/remind/{}/{}", modify);

        // Ends the card now; its receivers are told.
        // What the user was told of about the card and has not seen yet (see HomeworkApi.views).
        server.on("GET", "punchcard/unread/count/{}/{}", call -> {
            String userId = call.session(call.segment(3)).userId;
            JsonObject data = new JsonObject();
            data.addProperty("count", PersonalState.list(state.views, userId + "/" + call.segment(4)).stream()
                    .filter(view -> view.get("unread").getAsBoolean()).count());
            return SessionApi.data(data);
        });

        // Per class asked for, the user's cards that have not ended.
        server.on("POST", "punchcard/view/classroom-going/{}", call -> {
            String userId = call.session(call.segment(3)).userId;
            List<String> classroomIds = Messages.strings(call.body, "classroomIds");
            JsonArray views = new JsonArray();
            for (String classroomId : classroomIds) {
                JsonArray ids = new JsonArray();
                store.classes.messages.feed(userId, call.now).stream()
                        .filter(m -> m.category.endsWith("PUNCHCARD") && classroomId.equals(m.classroomId)
                                && !(m.content.has("endTime") && m.content.get("endTime").getAsLong() > 0
                                && m.content.get("endTime").getAsLong() < call.now))
                        .forEach(m -> ids.add(m.id));
                JsonObject view = new JsonObject();
                view.addProperty("classroomId", classroomId);
                view.addProperty("total", ids.size());
                view.add("punchCardIds", ids);
                views.add(view);
            }
            JsonObject data = new JsonObject();
            data.add("views", views);
            return SessionApi.data(data);
        });

        server.on("POST", "punchcard/forward-end/{}", call -> {
            Messages.Message card = set(store, call.segment(2), call.session().userId);
            card.content.addProperty("isForwardEnd", true);
            card.content.addProperty("forwardEndTime", call.now);
            card.content.addProperty("endTime", call.now);
            card.timestamp = call.now;
            for (String receiver : card.receivers) {
                store.push(receiver, ChatApi.event("PUNCHCARD_FORWARDEND", praisePayload(card, null, card.senderId)));
            }
            return new JsonObject();
        });

        // The member takes back the own check-ins of today.
        server.on("GET", "punchcard/parent/recall/{}/{}", call -> {
            String userId = call.session(call.segment(3)).userId;
            Messages.Message card = card(store, call.query.getOrDefault("cardPunchId", ""), userId);
            boolean removed = state.punchResults.values().removeIf(result -> result.get("cardId").getAsString().equals(card.id)
                    && result.get("senderId").getAsString().equals(userId)
                    && day(result.get("createTime").getAsLong()).equals(day(call.now)));
            receipt(state, card);
            if (!removed) {
                throw ApiError.badRequest("今天还没有打卡");
            }
            return new JsonObject();
        });

        // Today's (or a day's: its taskId) check-ins of the card's receivers, for its teacher.
        // Today's check-ins, or (the circle's statistics) who checked in at all and who on every day so far.
        StandInServer.Handler statistics = call -> {
            Messages.Message card = set(store, taskCard(call.segment(5)), call.session(call.segment(4)).userId);
            LocalDate on = taskDay(call.segment(5)) == null ? day(call.now) : taskDay(call.segment(5));
            boolean whole = call.segment(1).equals("circle");
            JsonArray punched = new JsonArray();
            JsonArray unpunched = new JsonArray();
            JsonArray full = new JsonArray();
            int count = 0;
            // the card's days (its tasks), and those of them come by now
            JsonArray tasks = tasks(state, card, null, call.now);
            long passed = 0;
            for (int i = 0; i < tasks.size(); i++) {
                passed += tasks.get(i).getAsJsonObject().get("date").getAsLong() <= call.now ? 1 : 0;
            }
            Classes.Room room = store.classes.rooms.get(card.classroomId);
            for (String receiver : card.receivers) {
                Set<LocalDate> days = days(state, card.id, receiver);
                // the family is the member's child (else their display name), as the receipts group them
                Classes.Member member = room == null ? null : room.member(receiver);
                JsonObject family = new JsonObject();
                family.addProperty("childName", member == null ? "" : member.childName.isEmpty() ? member.displayName : member.childName);
                family.addProperty("punchedDays", days.size());
                family.addProperty("isReplenish", false);
                JsonArray ids = new JsonArray();
                ids.add(receiver);
                family.add("familyUserIds", ids);
                boolean today = whole ? !days.isEmpty() : days.contains(on);
                (today ? punched : unpunched).add(family);
                count += today ? 1 : 0;
                if (whole && !days.isEmpty() && days.size() >= passed) {
                    full.add(family);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("classroomId", card.classroomId);
            data.addProperty("existPunch", count > 0);
            data.addProperty("passDays", passed);
            data.addProperty("needPunchDays", tasks.size());
            data.addProperty("remainingDays", Math.max(0, tasks.size() - passed));
            data.addProperty("punchedFamilyCount", count);
            data.addProperty("unPunchFamilyCount", card.receivers.size() - count);
            // the check-ins (results) of the receivers: of the day, or (the circle's) of all days
            data.addProperty("punchedResultCount", results(state, card.id).stream()
                    .filter(result -> card.receivers.contains(result.get("senderId").getAsString()))
                    .filter(result -> whole || day(result.get("createTime").getAsLong()).equals(on)).count());
            data.addProperty("startTime", card.createTime);
            data.addProperty("endTime", card.content.has("endTime") ? card.content.get("endTime").getAsLong() : -1);
            data.add("punchedFamilies", punched);
            data.add("unPunchFamilies", unpunched);
            data.add("fullFamilies", full);
            return SessionApi.data(data);
        };
        server.on("GET", "punchcard/day/statistics/v2/{}/{}", statistics);
        server.on("GET", "punchcard/view/current-day/statistics/{}/{}", statistics);
        server.on("GET", "punchcard/circle/statistics/v2/{}/{}", statistics);
        // One member's check-ins, newest first: the caller's own, or a member's for the card's teacher; a day's
        // (family/day/results) takes that day's task id.
        StandInServer.Handler memberResults = call -> {
            boolean own = call.path.startsWith("punchcard/personal");
            String userId = own ? call.session(call.segment(3)).userId : call.session().userId;
            String target = own ? call.segment(4) : call.segment(call.segments.length - 2);
            Messages.Message card = card(store, taskCard(target), userId);
            LocalDate date = taskDay(target);
            String member = own ? userId : call.segment(call.segments.length - 1);
            if (!member.equals(userId) && !card.senderId.equals(userId)) {
                throw new ApiError(403, 403, "无权查看");
            }
            long before = SessionApi.parseLong(own ? call.field("timestamp") : call.query.get("timestamp"), 0);
            List<JsonObject> all = results(state, card.id).stream()
                    .filter(result -> result.get("senderId").getAsString().equals(member))
                    .filter(result -> date == null || day(result.get("createTime").getAsLong()).equals(date))
                    .filter(result -> before <= 0 || result.get("createTime").getAsLong() < before)
                    .collect(Collectors.toList());
            JsonArray views = new JsonArray();
            all.subList(0, Math.min(10, all.size())).forEach(result -> views.add(view(result, userId)));
            JsonObject data = new JsonObject();
            data.add("resultViews", views);
            data.addProperty("hasMore", all.size() > 10);
            data.addProperty("totalSize", all.size());
            data.addProperty("lastTimestamp", views.size() == 0 ? before
                    : views.get(views.size() - 1).getAsJsonObject().get("createTime").getAsLong());
            return SessionApi.data(data);
        };
        server.on("POST", "punchcard/personal/results/{}/{}", memberResults);
        server.on("GET", "punchcard/family/results/{}/{}", memberResults);
        server.on("GET", "punchcard/family/day/results/{}/{}", memberResults);

        server.on("GET", "punchcard/today-punched-user/{}", call -> {
            String userId = call.session().userId;
            Messages.Message card = card(store, call.segment(2), userId);
            JsonArray ids = new JsonArray();
            results(state, card.id).stream()
                    .filter(result -> day(result.get("createTime").getAsLong()).equals(day(call.now)))
                    .map(result -> result.get("senderId").getAsString()).distinct().forEach(ids::add);
            long endTime = card.content.has("endTime") ? card.content.get("endTime").getAsLong() : 0;
            JsonObject data = new JsonObject();
            data.addProperty("isNeedToday", (endTime <= 0 || call.now <= endTime) && asks(card, day(call.now)));
            data.addProperty("totalCount", card.receivers.size());
            data.add("punchedUserIds", ids);
            return SessionApi.data(data);
        });

        // Make-up check-ins are offered while the card runs and allows them.
        server.on("GET", "punchcard/replenish/show/{}", call -> {
            Messages.Message card = card(store, call.segment(3), call.session().userId);
            long endTime = card.content.has("endTime") ? card.content.get("endTime").getAsLong() : 0;
            JsonObject data = new JsonObject();
            data.addProperty("isShow", card.content.has("replenishDays") && card.content.get("replenishDays").getAsInt() > 0
                    && (endTime <= 0 || call.now <= endTime) && card.receivers.contains(call.session().userId));
            return SessionApi.data(data);
        });
        // The teacher hides a check-in from the class; its sender may be told why.
        server.on("POST", "punchcard/shield/{}/{}", call -> {
            String userId = call.session(call.segment(2)).userId;
            JsonObject result = result(state, call.segment(3));
            Messages.Message card = set(store, result.get("cardId").getAsString(), userId);
            result.addProperty("shielded", true);
            if (Boolean.parseBoolean(call.field("isNotify"))) {
                ProfileApi.notice(state, result.get("senderId").getAsString(), "PUNCHCARD_SHIELD", "打卡已被老师屏蔽",
                        call.field("content"), "", call.now);
            }
            card.timestamp = call.now;
            return new JsonObject();
        });

        // The teacher praises every check-in of the card not yet praised; each sender is told.
        server.on("POST", "punchcard/batch/praise/{}/{}", call -> {
            String userId = call.session(call.segment(3)).userId;
            Messages.Message card = set(store, call.segment(4), userId);
            for (JsonObject result : results(state, card.id)) {
                if (!result.getAsJsonArray("praiseList").contains(new JsonPrimitive(userId))) {
                    result.getAsJsonArray("praiseList").add(userId);
                    store.push(result.get("senderId").getAsString(), ChatApi.event("PUNCHCARD_PRAISE", praisePayload(card, result, userId)));
                }
            }
            return new JsonObject();
        });

        // The teacher reminds listed receivers who have not checked in (today, or at all on the circle); the call or SMS is logged.
        StandInServer.Handler remind = call -> {
            Messages.Message card = set(store, call.segment(7), call.session(call.segment(6)).userId);
            boolean today = call.segment(1).equals("day");
            int reminded = 0;
            for (String receiverId : Messages.strings(call.body, "receiverIds")) {
                Store.User user = store.usersById.get(receiverId);
                Set<LocalDate> days = days(state, card.id, receiverId);
                if (user != null && card.receivers.contains(receiverId) && (today ? !days.contains(day(call.now)) : days.isEmpty())) {
                    StandInServer.log("提醒 " + user.mobile + " 打卡 " + card.id + " (" + call.field("type") + ")");
                    store.push(receiverId, PushServer.notification("message", card.id));
                    reminded++;
                }
            }
            if (reminded == 0) {
                throw ApiError.badRequest("没有需要提醒的人");
            }
            return new JsonObject();
        };
        server.on("POST", "punchcard/circle/notice/voice/or/sms/{}/{}", remind);
        server.on("POST", "punchcard/day/notice/voice/or/sms/{}/{}", remind);

        // The card's days (PunchTaskParser's fields): the teacher's with every day's count, a member's with the own check-ins.
        server.on("GET", "punchcard/teacher/detail/v2/{}/{}", call -> {
            String userId = call.session(call.segment(4)).userId;
            Messages.Message card = set(store, call.segment(5), userId);
            return SessionApi.data(taskDetail(state, card, null, userId, call.now));
        });
        server.on("GET", "punchcard/parent/detail/{}/{}", call -> {
            String userId = call.session(call.segment(3)).userId;
            Messages.Message card = card(store, call.segment(4), userId);
            JsonObject detail = taskDetail(state, card, userId, userId, call.now);
            // Its packet reads the tasks from the top of the reply.
            JsonObject reply = SessionApi.data(detail);
            detail.entrySet().forEach(entry -> reply.add(entry.getKey(), entry.getValue()));
            return reply;
        });
        // Share posters: the card's counts (a member's prize counts the own check-ins) and its share page.
        StandInServer.Handler share = call -> {
            boolean own = call.path.startsWith("punchcard/result/parent");
            String userId = call.session(call.segment(call.segments.length - 2)).userId;
            Messages.Message card = card(store, call.segment(call.segments.length - 1), userId);
            List<JsonObject> all = results(state, card.id);
            List<JsonObject> counted = all.stream()
                    .filter(result -> !own || result.get("senderId").getAsString().equals(userId)).collect(Collectors.toList());
            JsonObject data = new JsonObject();
            data.addProperty("title", FileApi.string(card.content, "title"));
            data.addProperty("content", FileApi.string(card.content, "content"));
            data.addProperty("punchedDays", counted.stream().map(result -> day(result.get("createTime").getAsLong())).distinct().count());
            // a member's own: the check-ins (the card page's 提交数); else who checked in
            data.addProperty("punchedCount", own ? counted.size() : counted.stream().map(result -> result.get("senderId").getAsString()).distinct().count());
            data.addProperty("punchedFamilyCount", all.stream().map(result -> result.get("senderId").getAsString()).distinct().count());
            data.addProperty("url", server.baseUrl() + "/web/h5/#/punchcard/" + card.id);
            return SessionApi.data(data);
        };
        server.on("GET", "punchcard/task/share/info/{}/{}", share);
        server.on("GET", "punchcard/result/teacher/share/prize/v2/{}/{}", share);
        server.on("GET", "punchcard/result/parent/share/prize/{}/{}", share);
        server.on("GET", "punchcard/family/detail/{}/{}", call -> {
            String userId = call.session().userId;
            Messages.Message card = card(store, call.segment(3), userId);
            String member = call.segment(4);
            if (!member.equals(userId) && !card.senderId.equals(userId)) {
                throw new ApiError(403, 403, "无权查看");
            }
            JsonArray tasks = tasks(state, card, member, call.now);
            int punched = days(state, card.id, member).size();
            long passed = 0;
            for (int i = 0; i < tasks.size(); i++) {
                passed += tasks.get(i).getAsJsonObject().get("date").getAsLong() <= call.now ? 1 : 0;
            }
            JsonObject calendar = new JsonObject();
            calendar.addProperty("totalDays", tasks.size());
            calendar.add("calendarList", tasks);
            JsonObject data = new JsonObject();
            data.addProperty("punchedDays", punched);
            data.addProperty("unPunchDays", Math.max(0, passed - punched));
            data.addProperty("totalPunchCount", results(state, card.id).stream()
                    .filter(result -> result.get("senderId").getAsString().equals(member)).count());
            data.add("punchCalendar", calendar);
            return SessionApi.data(data);
        });
    }

    /** Adds the call's comment to the result; its sender and the one answered are told. */
    private static JsonObject comment(Store store, PersonalState state, Call call, Store.User user, String resultId) {
        JsonObject result = result(state, resultId);
        Messages.Message card = card(store, result.get("cardId").getAsString(), user.id);
        JsonObject cell = new JsonObject();
        cell.addProperty("id", UUID.randomUUID().toString().replace("-", ""));
        cell.addProperty("resultId", result.get("id").getAsString());
        cell.addProperty("content", call.field("content"));
        cell.addProperty("createTime", call.now);
        cell.addProperty("timestamp", call.now);
        for (String field : new String[] {"images", "audio"}) {
            if (call.body.has(field)) {
                cell.add(field, call.body.get(field));
            }
        }
        JsonObject comment = new JsonObject();
        comment.add("comment", cell);
        comment.add("sender", AccountApi.user(user));
        Store.User replied = store.usersById.get(HomeworkApi.repliedTo(result, call.field("commentedId")));  // the app names the comment
        if (replied != null) {
            comment.add("beReplyUser", AccountApi.user(replied));
        }
        result.getAsJsonArray("commentList").add(comment);
        for (String to : new LinkedHashSet<>(Arrays.asList(result.get("senderId").getAsString(),
                replied == null ? user.id : replied.id))) {
            if (!to.equals(user.id)) {
                HomeworkApi.remember(store, to, "COMMENT", user.id, card, result.get("id").getAsString(), FileApi.string(result, "content"),
                        call.field("content"), replied == null ? "" : replied.id);
                store.push(to, ChatApi.event("PUNCHCARD_COMMENT", praisePayload(card, result, user.id)));
            }
        }
        return comment;
    }

    private static JsonObject taskDetail(PersonalState state, Messages.Message card, String member, String viewerId, long now) {
        JsonObject detail = new JsonObject();
        detail.add("tasks", tasks(state, card, member, now));
        detail.addProperty("unreadCount", PersonalState.list(state.views, viewerId + "/" + card.id).stream()
                .filter(view -> view.get("unread").getAsBoolean()).count());
        return detail;
    }

    /**
     * The card's days, from its start: the lastDays the teacher picked, the start day the first (the publish screen's
     * default endTime, lastDays × 24 h on, falls on the day after), to an earlier endTime (ended early); else to its
     * endTime, else today; of those, the days of the week its punchcardWeek names (every day with none). isPunch: the member
     * checked in that day (with no member: anyone did); isReplenish: the member may still make it up.
     */
    private static JsonArray tasks(PersonalState state, Messages.Message card, String member, long now) {
        long endTime = card.content.has("endTime") ? card.content.get("endTime").getAsLong() : 0;
        int lastDays = card.content.has("lastDays") ? card.content.get("lastDays").getAsInt() : 0;
        int replenishDays = card.content.has("replenishDays") ? card.content.get("replenishDays").getAsInt() : 0;
        LocalDate first = day(card.createTime);
        LocalDate last = lastDays > 0 ? first.plusDays(lastDays - 1) : endTime > 0 ? day(endTime) : day(now);
        if (endTime > 0 && day(endTime).isBefore(last)) {
            last = day(endTime);  // ended early (punchcard/forward-end)
        }
        List<JsonObject> all = results(state, card.id);
        JsonArray tasks = new JsonArray();
        for (LocalDate date = first; !date.isAfter(last); date = date.plusDays(1)) {
            if (!asks(card, date)) {
                continue;
            }
            LocalDate at = date;
            Set<String> punched = all.stream().filter(result -> day(result.get("createTime").getAsLong()).equals(at))
                    .map(result -> result.get("senderId").getAsString()).collect(Collectors.toSet());
            boolean punch = member == null ? !punched.isEmpty() : punched.contains(member);
            JsonObject task = new JsonObject();
            task.addProperty("taskId", card.id + "_" + date);
            task.addProperty("date", date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
            task.addProperty("isPunch", punch);
            task.addProperty("isReplenish", member != null && !punch && date.isBefore(day(now))
                    && !date.isBefore(day(now).minusDays(replenishDays)) && (endTime <= 0 || now <= endTime));
            task.addProperty("receiveFamilies", card.receivers.size());
            task.addProperty("completedFamilies", punched.size());
            tasks.add(task);
        }
        return tasks;
    }

    /** Whether the card asks for a check-in on the day: one of the days of the week its punchcardWeek names (every day with none). */
    private static boolean asks(Messages.Message card, LocalDate date) {
        JsonArray week = card.content.has("punchcardWeek") ? card.content.getAsJsonArray("punchcardWeek") : new JsonArray();
        // the app sends the days by their English names (Monday, ...)
        String name = date.getDayOfWeek().getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.ENGLISH);
        return week.size() == 0 || week.contains(new JsonPrimitive(name));
    }

    /** The card, when the user set it. */
    private static Messages.Message set(Store store, String id, String userId) {
        Messages.Message card = card(store, id, userId);
        if (!card.senderId.equals(userId)) {
            throw new ApiError(403, 403, "只有发布打卡的老师可以操作");
        }
        return card;
    }

    private static JsonObject praisePayload(Messages.Message card, JsonObject result, String senderId) {
        JsonObject payload = new JsonObject();
        payload.addProperty("id", card.id);
        payload.addProperty("resultId", result == null ? "" : result.get("id").getAsString());
        payload.addProperty("senderId", senderId);
        payload.addProperty("classroomId", card.classroomId);
        return payload;
    }

    /** The card of a day's task id (the card's days name each day <card>_<date>), or the card id itself. */
    private static String taskCard(String id) {
        return id.contains("_") ? id.substring(0, id.indexOf('_')) : id;
    }

    /** The day a task id names; none for a card id. */
    private static LocalDate taskDay(String id) {
        return id.contains("_") ? LocalDate.parse(id.substring(id.indexOf('_') + 1)) : null;
    }

    private static Messages.Message card(Store store, String id, String userId) {
        Messages.Message message = store.classes.messages.visible(id, userId);
        if (!message.category.endsWith("PUNCHCARD")) {
            throw new ApiError(404, 404, "打卡不存在");
        }
        return message;
    }

    private static JsonObject result(PersonalState state, String id) {
        JsonObject result = state.punchResults.get(id);
        if (result == null) {
            throw new ApiError(404, 404, "打卡记录不存在");
        }
        return result;
    }

    /** A card's check-ins, newest first. */
    private static List<JsonObject> results(PersonalState state, String cardId) {
        return new ArrayList<>(state.punchResults.values()).stream()
                .filter(result -> result.get("cardId").getAsString().equals(cardId))
                .sorted(Comparator.comparingLong((JsonObject result) -> result.get("createTime").getAsLong()).reversed())
                .collect(Collectors.toList());
    }

    private static Set<LocalDate> days(PersonalState state, String cardId, String userId) {
        Set<LocalDate> days = new HashSet<>();
        for (JsonObject result : results(state, cardId)) {
            if (result.get("senderId").getAsString().equals(userId)) {
                days.add(day(result.get("createTime").getAsLong()));
            }
        }
        return days;
    }

    static LocalDate day(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** The card's receipt item as the feed carries it (PunchReceipt's fields), for one viewer, from its check-ins. */
    static JsonObject receiptItem(PersonalState state, Messages.Message card, String viewerId, long now) {
        JsonArray tasks = tasks(state, card, null, now);
        List<JsonObject> all = results(state, card.id);
        JsonArray todayUsers = new JsonArray();
        all.stream().filter(result -> day(result.get("createTime").getAsLong()).equals(day(now)))
                .map(result -> result.get("senderId").getAsString()).distinct().forEach(todayUsers::add);
        int passed = 0;
        for (int i = 0; i < tasks.size(); i++) {
            passed += tasks.get(i).getAsJsonObject().get("date").getAsLong() <= now ? 1 : 0;
        }
        JsonObject item = new JsonObject();
        item.addProperty("totalFamilyCount", card.receivers.size());
        item.addProperty("punchedFamilyCount", all.stream().map(result -> result.get("senderId").getAsString()).distinct().count());
        item.addProperty("totalDays", tasks.size());
        item.addProperty("passDays", passed);
        item.addProperty("totalNatureDay", tasks.size());
        item.addProperty("passNatureDay", passed);
        item.add("todayJoinUsers", todayUsers);
        item.addProperty("todayJoinCount", todayUsers.size());
        boolean asked = asks(card, day(now));  // a day of the card's week (else no one checks in today)
        item.addProperty("totalNeedJoinCount", asked ? card.receivers.size() : 0);
        // Needless: a member the card doesn't ask, or asks on other days of the week; its teacher's own card carries the
        // class's day (the app shows the teacher 提醒查看 / 今日统计 under any other status).
        item.addProperty("status", (!card.receivers.contains(viewerId) || !asked) && !card.senderId.equals(viewerId) ? "Needless"
                : todayUsers.contains(new com.google.gson.JsonPrimitive(viewerId)) ? "Punched" : "UnPunch");
        item.addProperty("firstTaskPunchTime", tasks.size() == 0 ? 0 : tasks.get(0).getAsJsonObject().get("date").getAsLong());
        return item;
    }

    /** Recounts the card's receipt (PunchReceiptResult's fields) into its content. */
    private static void receipt(PersonalState state, Messages.Message card) {
        List<JsonObject> all = results(state, card.id);
        JsonObject receipt = new JsonObject();
        receipt.addProperty("resultNumber", all.size());
        receipt.addProperty("totalDays", tasks(state, card, null, System.currentTimeMillis()).size());
        receipt.addProperty("joinDays", all.stream().map(result -> day(result.get("createTime").getAsLong())).distinct().count());
        receipt.addProperty("joinPersons", all.stream().map(result -> result.get("senderId").getAsString()).distinct().count());
        receipt.addProperty("totalFamilyCount", card.receivers.size());
        card.content.add("result", receipt);
    }

    private static JsonObject view(JsonObject result, String viewerId) {
        JsonObject view = result.deepCopy();
        view.addProperty("isPraise", result.getAsJsonArray("praiseList").contains(new JsonPrimitive(viewerId)));
        return view;
    }
}
