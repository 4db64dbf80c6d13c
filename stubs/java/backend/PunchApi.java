package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Stand-in for the app's backend (see StandInServer), job J22: punch cards. A card is a class
 * message (Messages, key punchcard; its id is the card id). A receiver checks in once a day (a
 * make-up check-in names a past day, within the card's replenishDays); each check-in carries the
 * streak of consecutive days up to it (keepDays), and the card's receipt counts check-ins, days and
 * persons. The teacher is told of check-ins; praise reaches the result's sender as
 * PUNCHCARD_PRAISE. Check-ins are kept in PersonalState.punchResults (PunchResultParser's fields).
 */
class PunchApi {

    static void register(StandInServer server) {
        Store store = server.store;
        PersonalState state = store.personal;

        server.on("POST", "punchcard/publish/v2/{}", call -> {
            String userId = call.session(call.segment(3)).userId;
            JsonObject body = call.body.deepCopy();
            if (!body.has("punchcard") || !body.get("punchcard").isJsonObject()) {
                throw ApiError.badRequest("缺少参数 punchcard");
            }
            body.getAsJsonObject("punchcard").addProperty("createTime", call.now);
            JsonArray views = new JsonArray();
            for (Messages.Message message : store.classes.messages.publish(store, userId, body, "punchcard", "PUNCHCARD")) {
                receipt(state, message);
                views.add(Messages.json(store, message, userId));
            }
            JsonObject data = new JsonObject();
            data.add("messageViews", views);
            return SessionApi.data(data);
        });

        StandInServer.Handler join = call -> {
            boolean replenish = call.path.startsWith("punchcard/replenish");
            String userId = (replenish ? call.session() : call.session(call.segment(2))).userId;
            Messages.Message card = card(store, call.segment(call.segments.length - 1), userId);
            if (!card.receivers.contains(userId)) {
                throw new ApiError(403, 403, "您不是这个打卡的参与人");
            }
            JsonObject sent = call.body.has("result") ? call.body.getAsJsonObject("result") : new JsonObject();
            long at = replenish && sent.has("createTime") ? sent.get("createTime").getAsLong() : call.now;
            LocalDate day = day(at);
            long endTime = card.content.has("endTime") ? card.content.get("endTime").getAsLong() : 0;
            int replenishDays = card.content.has("replenishDays") ? card.content.get("replenishDays").getAsInt() : 0;
            if (endTime > 0 && at > endTime || day.isBefore(day(card.createTime)) || day.isAfter(day(call.now))
                    || replenish && (!day.isBefore(day(call.now)) || day.isBefore(day(call.now).minusDays(replenishDays)))) {
                throw new ApiError(400, 400, "不在可打卡的日期内");
            }
            Set<LocalDate> days = days(state, card.id, userId);
            if (days.contains(day)) {
                throw new ApiError(400, 400, "这一天已经打过卡了");
            }
            days.add(day);
            int keep = 0;
            while (days.contains(day.minusDays(keep))) {
                keep++;
            }
            JsonObject result = sent.deepCopy();
            result.addProperty("id", UUID.randomUUID().toString().replace("-", ""));
            result.addProperty("cardId", card.id);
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

        // The card's check-ins, newest first, before the body's timestamp.
        server.on("POST", "punchcard/results/{}/{}", call -> {
            String userId = call.session(call.segment(2)).userId;
            Messages.Message card = card(store, call.segment(3), userId);
            long before = SessionApi.parseLong(call.field("timestamp"), 0);
            int size = (int) SessionApi.parseLong(call.field("size"), 20);
            List<JsonObject> all = results(state, card.id).stream()
                    .filter(result -> before <= 0 || result.get("createTime").getAsLong() < before)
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
        });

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
                JsonObject payload = new JsonObject();
                payload.addProperty("id", card.id);
                payload.addProperty("resultId", result.get("id").getAsString());
                payload.addProperty("senderId", userId);
                payload.addProperty("classroomId", card.classroomId);
                store.push(sender, ChatApi.event(praise ? "PUNCHCARD_PRAISE" : "PUNCHCARD_UNPRAISE", payload));
            }
            return SessionApi.successful(true);
        });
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

    /** Recounts the card's receipt (PunchReceiptResult's fields) into its content. */
    private static void receipt(PersonalState state, Messages.Message card) {
        List<JsonObject> all = results(state, card.id);
        JsonObject receipt = new JsonObject();
        receipt.addProperty("resultNumber", all.size());
        receipt.addProperty("totalDays", card.content.has("lastDays") ? card.content.get("lastDays").getAsInt() : 0);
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
