package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend (see StandInServer): the message feed (pages,
 * changes, categories, class history, details, pinned, favourites, removal, read cursor, scheduled
 * messages) and notices (publish, receipts and their statistics, praise, reminders). State:
 * Store.classes.messages.
 */
class MessageApi {

    static void register(StandInServer server) {
        Store store = server.store;
        Messages messages = store.classes.messages;

        // The feed, newest first, in pages below a timestamp (0: the first page).
        server.on("POST", "portal/user/messages/v2", call -> {
            String userId = call.session().userId;
            JsonObject data = page(store, messages.feed(userId, call.now), userId, call);
            JsonObject top = new JsonObject();
            top.addProperty("total", pinned(messages, userId, call.now).size());
            data.add("topMessages", top);
            return SessionApi.data(data);
        });
        // Messages published or changed after the timestamp.
        server.on("POST", "portal/user/messages/change/v2", call -> {
            Store.Session session = call.session();
            String userId = session.userId;
            long since = SessionApi.parseLong(call.field("timestamp"), 0);
            JsonArray events = new JsonArray();
            if (since > 0 && since < session.expires - Store.SESSION_LIFETIME_MS && messages.byId.values().stream()
                    .noneMatch(m -> m.timestamp == since && (m.receivers.contains(userId) || m.senderId.equals(userId)))) {
                // A sync point from before this log-in that is none of this user's messages (the app
                // syncs from its newest cached message: another account's, on the same device): no
                // increments from it; lastTimestamp -1 has the app drop its cache and reload.
                JsonObject data = new JsonObject();
                data.add("events", events);
                data.addProperty("hasMore", false);
                data.addProperty("lastTimestamp", -1);
                return SessionApi.data(data);
            }
            for (Messages.Message message : messages.feed(userId, call.now)) {
                // a scheduled message comes to its receivers when it is due, however late after its sending
                long due = message.senderId.equals(userId) ? 0 : message.deliveryTime;
                if (message.timestamp > since || due > since) {
                    JsonObject event = new JsonObject();
                    event.addProperty("type", message.createTime > since || due > since ? "ADD" : "UPDATE");
                    event.add("messageView", Messages.json(store, message, userId));
                    events.add(event);
                }
            }
            for (Messages.Message message : messages.byId.values()) {
                if (message.recalled > since && message.receivers.contains(userId) && !message.removedBy.contains(userId)) {
                    JsonObject event = new JsonObject();
                    event.addProperty("type", "DELETE");
                    event.add("messageView", Messages.json(store, message, userId));
                    events.add(event);
                }
            }
            JsonObject data = new JsonObject();
            data.add("events", events);
            data.addProperty("hasMore", false);
            data.addProperty("lastTimestamp", call.now);
            JsonObject top = new JsonObject();
            top.addProperty("total", pinned(messages, userId, call.now).size());
            data.add("topMessages", top);
            return SessionApi.data(data);
        });
        server.on("GET", "portal/v2/user/messages/categorized", call -> {
            String userId = call.session().userId;
            List<Messages.Message> list = new ArrayList<>();
            for (Messages.Message message : messages.feed(userId, call.now)) {
                if (categorized(message.category).equals(call.query.get("category"))) {
                    list.add(message);
                }
            }
            JsonObject page = page(store, list, userId, call);
            JsonObject data = new JsonObject();
            boolean on = !"off".equals(call.query.get("status"));
            data.add("messagesOn", on ? page.get("messages") : new JsonArray());
            data.add("messagesOff", on ? new JsonArray() : page.get("messages"));
            data.add("hasMore", page.get("hasMore"));
            data.add("lastTimestamp", page.get("lastTimestamp"));
            data.add("totalSize", page.get("totalSize"));
            data.addProperty("lastStatus", on ? "on" : "off");
            return SessionApi.data(data);
        });
        // A class's messages that the caller sent or received.
        server.on("POST", "portal/classroom/messages/{}", call -> {
            String userId = call.session(call.segment(3)).userId;
            String roomId = call.required("classroomId");
            List<Messages.Message> list = new ArrayList<>();
            for (Messages.Message message : messages.feed(userId, call.now)) {
                if (message.classroomId.equals(roomId)) {
                    list.add(message);
                }
            }
            return SessionApi.data(page(store, list, userId, call));
        });
        server.on("GET", "portal/details/{}", call -> {
            String userId = call.session().userId;
            return SessionApi.data(Messages.json(store, messages.visible(call.segment(2), userId), userId));
        });
        server.on("GET", "portal/top/messages/{}", call -> {
            String userId = call.session(call.segment(3)).userId;
            List<JsonObject> list = new ArrayList<>();
            pinned(messages, userId, call.now).forEach(m -> list.add(Messages.json(store, m, userId)));
            JsonObject data = new JsonObject();
            data.add("messages", Messages.array(list));
            return SessionApi.data(data);
        });
        server.on("POST", "portal/top/messages/{}", call -> {
            String userId = call.session(call.segment(3)).userId;
            Messages.Message message = messages.visible(call.required("messageId"), userId);
            return SessionApi.successful(message.pinnedBy.add(userId));
        });
        server.on("DELETE", "portal/top/messages/{}", call -> {
            String userId = call.session(call.segment(3)).userId;
            return SessionApi.successful(messages.visible(call.required("messageId"), userId).pinnedBy.remove(userId));
        });
        server.on("PUT", "favourite/message/{}/{}", call -> {
            String userId = call.session(call.segment(3)).userId;
            return SessionApi.successful(messages.visible(call.segment(2), userId).favouredBy.add(userId));
        });
        server.on("PUT", "favourite/message/cancel/{}/{}", call -> {
            String userId = call.session(call.segment(4)).userId;
            return SessionApi.successful(messages.visible(call.segment(3), userId).favouredBy.remove(userId));
        });
        server.on("GET", "favourite/message/{}", call -> {
            String userId = call.session(call.segment(2)).userId;
            List<Messages.Message> list = new ArrayList<>();
            for (Messages.Message message : messages.feed(userId, call.now)) {
                if (message.favouredBy.contains(userId)) {
                    list.add(message);
                }
            }
            return page(store, list, userId, call);
        });
        // Removes the message from the caller's own feed; its sender's removal recalls it from its receivers'
        // feeds too (a DELETE change, told by a push).
        server.on("DELETE", "message/remove/{}/{}", call -> {
            String userId = call.session(call.segment(2)).userId;
            Messages.Message message = messages.visible(call.segment(3), userId);
            boolean removed = message.removedBy.add(userId);
            if (message.senderId.equals(userId)) {
                message.recalled = call.now;
                for (String receiverId : message.receivers) {
                    store.push(receiverId, PushServer.notification("message", message.id));
                }
            }
            return SessionApi.successful(removed);
        });
        // Everything up to the cursor (a message timestamp) is read.
        server.on("POST", "message/mark/read/{}", call -> {
            String userId = call.session(call.segment(3)).userId;
            long cursor = SessionApi.parseLong(call.field("cursor"), 0);
            for (Messages.Message message : messages.feed(userId, call.now)) {
                if (message.timestamp <= cursor) {
                    message.readers.add(userId);
                }
            }
            return SessionApi.successful(true);
        });
        // The caller's scheduled messages that are not due yet.
        server.on("POST", "message/timing/all/{}", call -> {
            String userId = call.session(call.segment(3)).userId;
            List<Messages.Message> list = new ArrayList<>();
            for (Messages.Message message : messages.feed(userId, call.now)) {
                if (message.senderId.equals(userId) && message.deliveryTime > call.now) {
                    list.add(message);
                }
            }
            return SessionApi.data(page(store, list, userId, call));
        });
        server.on("DELETE", "message/timing/remove/{}/{}", call -> {
            String userId = call.session(call.segment(3)).userId;
            Messages.Message message = messages.visible(call.segment(4), userId);
            boolean removable = message.senderId.equals(userId) && message.deliveryTime > call.now;
            return SessionApi.successful(removable && messages.byId.remove(message.id) != null);
        });

        // The ids of the messages the caller removed from their feed, in pages after the cursor.
        server.on("GET", "message/blackmessage/list/{}", call -> {
            String userId = call.session(call.segment(3)).userId;
            List<String> ids = new ArrayList<>();
            messages.byId.values().stream().filter(m -> m.removedBy.contains(userId))
                    .sorted((a, b) -> Long.compare(a.createTime, b.createTime)).forEach(m -> ids.add(m.id));
            int cursor = (int) SessionApi.parseLong(call.query.get("cursor"), 0);
            int limit = (int) SessionApi.parseLong(call.query.get("limit"), 20);
            JsonArray list = new JsonArray();
            for (String id : ids.subList(Math.min(cursor, ids.size()), Math.min(cursor + limit, ids.size()))) {
                JsonObject json = new JsonObject();
                json.addProperty("messageId", id);
                list.add(json);
            }
            JsonObject data = new JsonObject();
            data.addProperty("cursor", Math.min(cursor + limit, ids.size()));
            data.addProperty("haveNextPage", cursor + limit < ids.size());
            data.add("blackMessages", list);
            return SessionApi.data(data);
        });
        // Whether a punch card the caller receives is still open.
        server.on("GET", "portal/user/has-opening-punchcard", call -> {
            String userId = call.session().userId;
            boolean exists = false;
            for (Messages.Message message : messages.feed(userId, call.now)) {
                long expire = message.content.has("endTime") ? message.content.get("endTime").getAsLong() : 0;
                exists |= "punchcard".equals(message.key) && message.receivers.contains(userId) && (expire <= 0 || expire > call.now);
            }
            JsonObject data = new JsonObject();
            data.addProperty("exists", exists);
            return SessionApi.data(data);
        });
        server.on("GET", "broadcast/get-weekly-subject-follow/{}", call -> {
            String userId = call.session(call.segment(2)).userId;
            JsonObject data = new JsonObject();
            data.addProperty("currentFollow", store.classes.weeklyFollow.getOrDefault(userId, true));
            data.add("follows", new JsonArray());
            return SessionApi.data(data);
        });
        server.on("POST", "broadcast/set-weekly-subject-follow/{}", call -> {
            String userId = call.session(call.segment(2)).userId;
            boolean follow = !call.body.has("follow") || call.body.get("follow").getAsBoolean();
            store.classes.weeklyFollow.put(userId, follow);
            JsonObject data = new JsonObject();
            data.addProperty("currentFollow", follow);
            data.add("follows", new JsonArray());
            return SessionApi.data(data);
        });
        // No banners are stored.
        server.on("GET", "tips/list/0", call -> {
            call.session();
            return SessionApi.data(new JsonArray());
        });

        // Notices.
        server.on("POST", "notice/publish/pack/{}", call -> {
            String userId = call.session(call.segment(3)).userId;
            List<JsonObject> views = new ArrayList<>();
            for (Messages.Message message : messages.publish(store, userId, call.body, "notice", "NOTICE_MESSAGE")) {
                views.add(Messages.json(store, message, userId));
            }
            JsonObject data = new JsonObject();
            data.add("messageViews", Messages.array(views));
            return SessionApi.data(data);
        });
        StandInServer.Handler receipt = call -> {
            String userId = call.session(call.segment(call.segments.length - 1)).userId;
            Messages.Message message = messages.visible(call.required("messageId"), userId);
            if (!message.receivers.contains(userId)) {
                return SessionApi.successful(false);
            }
            message.readers.add(userId);
            boolean first = message.receipts.put(userId, call.field("attitude").isEmpty() ? "OKAY" : call.field("attitude")) == null;
            if (first) {
                message.timestamp = call.now;
                store.push(message.senderId, PushServer.notification("message-receipt", message.id));
            }
            return successful(true);
        };
        server.on("POST", "message/receipt/{}", receipt);
        server.on("POST", "message/receipt/v2/{}", receipt);
        server.on("POST", "portal/receipted/v2", call -> {
            String userId = call.session().userId;
            JsonArray receipted = new JsonArray();
            for (String id : Messages.strings(call.body, "messages")) {
                Messages.Message message = messages.byId.get(id);
                if (message != null && message.visibleTo(userId)) {
                    JsonObject json = Messages.receipt(store, message, userId);
                    json.addProperty("id", id);
                    if ("punchcard".equals(message.key)) {  // as the feed's receipt, which this one replaces
                        json.add("punchCardItem", PunchApi.receiptItem(store.personal, message, userId, call.now));
                    }
                    receipted.add(json);
                }
            }
            JsonObject data = new JsonObject();
            data.add("receipted", receipted);
            return SessionApi.data(data);
        });
        // Who receipted, grouped by child (the member's child name, else their display name), and who responded
        // (feedback): for surveys and activities those who answered or joined, for homework those who submitted a result,
        // else who receipted, as Messages.receipt counts them; each with whether they joined (for homework, submitted)
        // and how many opinions they posted (topics).
        server.on("GET", "portal/receipted/detail/{}/{}", call -> {
            String userId = call.session(call.segment(3)).userId;
            Messages.Message message = messages.visible(call.segment(4), userId);
            Classes.Room room = store.classes.get(message.classroomId);
            boolean answered = "surveyV2".equals(message.key) || "activity".equals(message.key);
            boolean homework = "homeworkView".equals(message.key);
            Map<String, JsonObject> done = new java.util.LinkedHashMap<>();
            Map<String, JsonObject> waiting = new java.util.LinkedHashMap<>();
            Map<String, JsonObject> responded = new java.util.LinkedHashMap<>();
            Map<String, JsonObject> silent = new java.util.LinkedHashMap<>();
            for (String receiverId : message.receivers) {
                Classes.Member member = room.member(receiverId);
                String child = member == null ? "" : member.childName.isEmpty() ? member.displayName : member.childName;
                String attitude = message.receipts.get(receiverId);
                JsonObject json = new JsonObject();
                json.addProperty("userId", receiverId);
                json.addProperty("isReceipted", attitude != null);
                if (attitude != null) {
                    json.addProperty("attitude", attitude);
                }
                boolean joined = homework ? HomeworkApi.resultOf(store.personal, message.id, receiverId) != null : message.answers.containsKey(receiverId);
                json.addProperty("isJoined", joined);
                json.addProperty("speakCount", message.replies.stream()
                        .filter(r -> !r.has("removed") && receiverId.equals(Messages.string(r, "senderId"))).count());
                if (attitude != null) {
                    done.computeIfAbsent(child, k -> group(k, "members")).getAsJsonArray("members").add(json);
                } else {
                    waiting.computeIfAbsent(child, k -> group(k, "memberIds")).getAsJsonArray("memberIds").add(receiverId);
                }
                if (answered || homework ? joined : attitude != null) {
                    responded.computeIfAbsent(child, k -> group(k, "members")).getAsJsonArray("members").add(json);
                } else {
                    silent.computeIfAbsent(child, k -> group(k, "memberIds")).getAsJsonArray("memberIds").add(receiverId);
                }
            }
            JsonObject data = new JsonObject();
            data.add("receiptedView", Messages.array(new ArrayList<>(done.values())));
            data.add("unreceiptedView", Messages.array(new ArrayList<>(waiting.values())));
            data.add("feedbackView", Messages.array(new ArrayList<>(responded.values())));
            data.add("unfeedbackView", Messages.array(new ArrayList<>(silent.values())));
            data.addProperty("receiptedNum", message.receipts.size());
            return SessionApi.data(data);
        });
        // Reminds the listed receivers who have not receipted yet (the reminder call or SMS is logged).
        server.on("POST", "v2/batch/notice/voice/or/sms/{}", call -> {
            String userId = call.session(call.segment(6)).userId;
            Messages.Message message = messages.visible(call.required("messageId"), userId);
            int reminded = 0;
            for (String receiverId : Messages.strings(call.body, "userIds")) {
                Store.User user = store.usersById.get(receiverId);
                if (user != null && message.receivers.contains(receiverId) && !message.receipts.containsKey(receiverId)) {
                    StandInServer.log("提醒 " + user.mobile + " 查看消息 " + message.id);
                    store.push(receiverId, PushServer.notification("message", message.id));
                    reminded++;
                }
            }
            return SessionApi.successful(reminded > 0);
        });
        server.on("POST", "notice/praise/{}/{}", call -> {
            String userId = call.session(call.segment(2)).userId;
            Messages.Message message = messages.visible(call.segment(3), userId);
            boolean praise = !call.body.has("isPraise") || call.body.get("isPraise").getAsBoolean();
            boolean changed = praise ? message.praisers.putIfAbsent(userId, call.now) == null
                    : message.praisers.remove(userId) != null;
            return successful(changed);
        });
        server.on("GET", "notice/praiseResult/{}/{}", call -> {
            String userId = call.session(call.segment(2)).userId;
            Messages.Message message = messages.visible(call.segment(3), userId);
            JsonArray users = new JsonArray();
            for (Map.Entry<String, Long> entry : message.praisers.entrySet()) {
                JsonObject json = new JsonObject();
                json.addProperty("userId", entry.getKey());
                json.addProperty("createTime", entry.getValue());
                users.add(json);
            }
            JsonObject data = new JsonObject();
            data.addProperty("isPraise", message.praisers.containsKey(userId));
            data.addProperty("praiseNumber", message.praisers.size());
            data.add("praiseUsers", users);
            return SessionApi.data(data);
        });
    }

    /** "successful" both at the top and in data (the app's packets read either). */
    static JsonObject successful(boolean successful) {
        JsonObject data = new JsonObject();
        data.addProperty("successful", successful);
        JsonObject reply = SessionApi.data(data);
        reply.addProperty("successful", successful);
        return reply;
    }

    /** A page of messages below call's "timestamp" (0 or none: from the newest), "size" long. */
    static JsonObject page(Store store, List<Messages.Message> list, String userId, Call call) {
        long below = SessionApi.parseLong(call.field("timestamp"), 0);
        int size = (int) SessionApi.parseLong(call.field("size").isEmpty() ? call.field("limit") : call.field("size"), 20);
        List<JsonObject> page = new ArrayList<>();
        int left = 0;
        long last = 0;
        for (Messages.Message message : list) {
            if (below > 0 && message.timestamp >= below) {
                continue;
            }
            if (page.size() < size) {
                page.add(Messages.json(store, message, userId));
                last = message.timestamp;
            } else {
                left++;
            }
        }
        JsonObject data = new JsonObject();
        data.add("messages", Messages.array(page));
        data.addProperty("hasMore", left > 0);
        data.addProperty("lastTimestamp", last);
        data.addProperty("totalSize", list.size());
        return data;
    }

    /** The category of the categorized lists (the app's MessageCategory.Category) that a message's category falls in. */
    private static String categorized(String category) {
        switch (category) {
            case "NOTICE_MESSAGE":
            case "APPLETS_MESSAGE":
                return "NOTICE";
            case "SELECT_PUNCHCARD":
            case "BLANK_PUNCHCARD":
                return "PUNCHCARD";
            case "TOPIC_MESSAGE":
                return "TOPIC";
            case "SCORE_NOTICE":
                return "SCORE";
            case "LIVE_MESSAGE":
                return "LIVE";
            default:
                return category;
        }
    }

    private static List<Messages.Message> pinned(Messages messages, String userId, long now) {
        List<Messages.Message> list = new ArrayList<>();
        for (Messages.Message message : messages.feed(userId, now)) {
            if (message.pinnedBy.contains(userId)) {
                list.add(message);
            }
        }
        return list;
    }

    private static JsonObject group(String childName, String listName) {
        JsonObject json = new JsonObject();
        json.addProperty("childName", childName);
        json.add(listName, new JsonArray());
        return json;
    }
}
