package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's backend (see StandInServer): the messages published to classes (notices,
 * topics, surveys, activities, homework, punch cards ...), who receives them, who read, receipted
 * or praised them. A publish request's "receivers" ({classroomId, type, receiverIds, additions},
 * as the app's MessageReceiver; notices and activities send them as the content's
 * "messageReceiver") choose the receivers; each class gets its own message, which
 * reaches each receiver's feed and is pushed as "message". Only teachers of a class publish to it.
 * Shared through Store.classes.messages.
 */
class Messages {

    static class Message {
        final String id = UUID.randomUUID().toString().replace("-", "");
        /** Message.Category name, e.g. NOTICE_MESSAGE. */
        final String category;
        /** The key the content goes out under (notice, topic, surveyV2, activity, homework, punchcard). */
        final String key;
        final JsonObject content;
        final String senderId;
        final String classroomId;
        final Set<String> receivers = new LinkedHashSet<>();
        final Set<String> readers = ConcurrentHashMap.newKeySet();
        /** userId -> ReceiptAttitude name. */
        final Map<String, String> receipts = new ConcurrentHashMap<>();
        /** userId -> when they praised it. */
        final Map<String, Long> praisers = new ConcurrentHashMap<>();
        /** Users who removed the message from their own feed. */
        final Set<String> removedBy = ConcurrentHashMap.newKeySet();
        final Set<String> pinnedBy = ConcurrentHashMap.newKeySet();
        final Set<String> favouredBy = ConcurrentHashMap.newKeySet();
        /** userId -> what the user answered or sent to join (survey replies, activity sign-up), in order. */
        final Map<String, JsonElement> answers = java.util.Collections.synchronizedMap(new java.util.LinkedHashMap<>());
        /** Per user: read cursor inside the message (topics), when they last saw their reply notices. */
        final Map<String, Long> cursors = new ConcurrentHashMap<>();
        final Map<String, Long> noticesSeen = new ConcurrentHashMap<>();
        /** Users who muted the message (topic do-not-disturb), who see only the teachers' replies. */
        final Set<String> mutedBy = ConcurrentHashMap.newKeySet();
        final Set<String> teacherOnly = ConcurrentHashMap.newKeySet();
        /** Replies inside the message (topic opinions with their comments and likers). */
        final List<JsonObject> replies = new java.util.concurrent.CopyOnWriteArrayList<>();
        long createTime = System.currentTimeMillis();
        long timestamp = createTime;
        long deliveryTime;
        /** When the sender recalled the message from every feed (0: not recalled). */
        long recalled;

        Message(String category, String key, JsonObject content, String senderId, String classroomId) {
            this.category = category;
            this.key = key;
            this.content = content;
            this.senderId = senderId;
            this.classroomId = classroomId;
        }

        boolean visibleTo(String userId) {
            return (receivers.contains(userId) || senderId.equals(userId)) && !removedBy.contains(userId) && recalled == 0;
        }
    }

    final Map<String, Message> byId = new ConcurrentHashMap<>();

    /**
     * Publishes body[key] (the content the app sent) to the classes of body.receivers; returns one
     * message per class. A message with a deliveryTime in the future is kept until then (not pushed).
     */
    List<Message> publish(Store store, String senderId, JsonObject body, String key, String category) {
        JsonElement content = body.get(key);
        if (content == null || !content.isJsonObject()) {
            throw ApiError.badRequest("缺少参数 " + key);
        }
        JsonElement receiversJson = body.get("receivers");
        boolean none = receiversJson == null || !receiversJson.isJsonArray() || receiversJson.getAsJsonArray().size() == 0;
        if (none && content.getAsJsonObject().has("messageReceiver")) {
            // Notices and activities carry their receivers inside the content (Notice.messageReceiver).
            receiversJson = content.getAsJsonObject().get("messageReceiver");
        }
        if (receiversJson == null || !receiversJson.isJsonArray() || receiversJson.getAsJsonArray().size() == 0) {
            throw ApiError.badRequest("缺少参数 receivers");
        }
        long deliveryTime = body.has("deliveryTime") && !body.get("deliveryTime").isJsonNull()
                ? body.get("deliveryTime").getAsLong() : 0;
        List<Message> published = new ArrayList<>();
        for (JsonElement element : receiversJson.getAsJsonArray()) {
            JsonObject receiver = element.getAsJsonObject();
            Classes.Room room = store.classes.taught(string(receiver, "classroomId"), senderId);
            Message message = new Message(category, key, content.getAsJsonObject().deepCopy(), senderId, room.id);
            message.content.remove("messageReceiver");
            if (message.content.has("attachments")) {  // the messages' packets name their files "attachements" (MessageContentParser)
                message.content.add("attachements", message.content.remove("attachments"));
            }
            message.content.addProperty("id", message.id);
            message.deliveryTime = deliveryTime;
            String type = string(receiver, "type");
            List<String> chosen = strings(receiver, "receiverIds");
            List<String> additions = strings(receiver, "additions");
            for (Classes.Member member : room.members.values()) {
                boolean in = "OPTIONAL".equals(type) ? chosen.contains(member.userId)
                        : !"NORMAL".equals(type) || !member.isTeacher() || additions.contains(member.userId);
                if (in && !member.userId.equals(senderId)) {
                    message.receivers.add(member.userId);
                }
            }
            room.touchTime = message.createTime;
            byId.put(message.id, message);
            published.add(message);
            if (deliveryTime <= message.createTime) {
                for (String userId : message.receivers) {
                    store.push(userId, PushServer.notification("message", message.id));
                }
            }
        }
        return published;
    }

    /**
     * An operator's card (OPT_CARD_MESSAGE: "optCard", the app's OperationCard: grade, subject and its links in "content",
     * each a title, url and icon) published by the operators to the users, as they publish one: sent by none of the users
     * and to no class; each user's feed gets it, told by a push.
     */
    Message operate(Store store, JsonObject card, List<String> userIds) {
        Message message = new Message("OPT_CARD_MESSAGE", "optCard", card.deepCopy(), "", "");
        message.receivers.addAll(userIds);
        byId.put(message.id, message);
        for (String userId : message.receivers) {
            store.push(userId, PushServer.notification("message", message.id));
        }
        return message;
    }

    /** The message, when the user sent or receives it; else a 404 error answer. */
    Message visible(String id, String userId) {
        Message message = id == null ? null : byId.get(id);
        if (message == null || !message.visibleTo(userId)) {
            throw new ApiError(404, 404, "消息不存在");
        }
        return message;
    }

    /** The user's feed, newest first; scheduled messages show only to their sender until due. */
    List<Message> feed(String userId, long now) {
        List<Message> list = new ArrayList<>();
        for (Message message : byId.values()) {
            if (message.visibleTo(userId) && (message.deliveryTime <= now || message.senderId.equals(userId))) {
                list.add(message);
            }
        }
        list.sort((a, b) -> Long.compare(b.timestamp, a.timestamp));
        return list;
    }

    /** A message as the app's MessageParser / MessageCacheMapper read it, seen by one user. */
    static JsonObject json(Store store, Message message, String viewerId) {
        JsonObject json = new JsonObject();
        json.addProperty("id", message.id);
        json.addProperty("category", message.category);
        json.addProperty("senderId", message.senderId);
        json.addProperty("classroomId", message.classroomId);
        json.addProperty("createTime", message.createTime);
        json.addProperty("timestamp", message.timestamp);
        json.addProperty("deliveryTime", message.deliveryTime);
        json.addProperty("isTop", message.pinnedBy.contains(viewerId));
        json.addProperty("isParticipate", message.answers.containsKey(viewerId));
        json.addProperty("unreadCount", message.readers.contains(viewerId) || message.senderId.equals(viewerId) ? 0 : 1);
        Classes.Room room = store.classes.rooms.get(message.classroomId);
        if (room != null && room.member(message.senderId) != null) {
            json.add("sender", Classes.memberJson(store, room.member(message.senderId), message.createTime));
        }
        json.add("receipt", receipt(store, message, viewerId));
        if ("punchcard".equals(message.key)) {
            json.getAsJsonObject("receipt").add("punchCardItem", PunchApi.receiptItem(store.personal, message, viewerId, System.currentTimeMillis()));
        }
        JsonObject content = message.content.deepCopy();
        if ("activity".equals(message.key)) {
            long expire = content.has("expireTime") && !content.get("expireTime").isJsonNull() ? content.get("expireTime").getAsLong() : 0;
            content.addProperty("participate", message.answers.containsKey(viewerId));
            content.addProperty("resultNumber", message.answers.size());
            content.addProperty("expired", expire > 0 && expire < System.currentTimeMillis());
        }
        if ("homeworkView".equals(message.key)) {
            HomeworkApi.own(store.personal, content, message.id, viewerId);  // as homework/publish/detail
        }
        if ("surveyV2".equals(message.key)) {
            content.addProperty("replyCount", message.answers.size());  // as SurveyApi's view counts the answers
        }
        if ("topic".equals(message.key)) {
            long cursor = message.cursors.getOrDefault(viewerId, 0L);
            content.addProperty("doNotDisturb", message.mutedBy.contains(viewerId));
            if (json.has("sender")) {
                content.add("manager", json.get("sender"));  // the publisher manages the topic (v2/topic/setting)
            }
            content.addProperty("isShowTeacher", message.teacherOnly.contains(viewerId));
            content.addProperty("unread", message.replies.stream().filter(r -> !r.has("removed")
                    && r.get("createTime").getAsLong() > cursor && !viewerId.equals(string(r, "senderId"))).count());
        }
        json.add(message.key, content);
        return json;
    }

    /** A receiver saw the message (a topic, survey, activity, homework or oral calculation): their receipt, as a notice's view records it (the receipt's receipted). */
    static void viewed(Store store, Message message, String userId, long now) {
        if (message.receivers.contains(userId) && message.receipts.putIfAbsent(userId, "OKAY") == null) {
            message.readers.add(userId);
            message.timestamp = now;
            store.push(message.senderId, PushServer.notification("message-receipt", message.id));
        }
    }

    /** Receipt counts as MessageReceiptParser reads them. */
    static JsonObject receipt(Store store, Message message, String viewerId) {
        JsonObject receipt = new JsonObject();
        receipt.addProperty("total", message.receivers.size());
        receipt.addProperty("receipted", message.receipts.size());
        // Who responded: for surveys and activities those who answered or joined, for a topic those who posted an opinion,
        // for an oral calculation those who submitted (their results), for homework their results (the homework
        // card's 提交数), else who receipted.
        boolean answered = "surveyV2".equals(message.key) || "activity".equals(message.key) || "topic".equals(message.key) || "oralCalculation".equals(message.key);
        long submitted = new ArrayList<>(store.personal.homeworkResults.values()).stream()
                .filter(result -> message.id.equals(string(result, "homeworkId"))).count();
        receipt.addProperty("feedbacked", answered ? message.answers.size() : "homeworkView".equals(message.key) ? submitted : message.receipts.size());
        receipt.addProperty("received", message.receipts.containsKey(viewerId));
        if (message.receipts.containsKey(viewerId)) {
            receipt.addProperty("attitude", message.receipts.get(viewerId));
        }
        if ("surveyV2".equals(message.key) || "activity".equals(message.key)) {
            JsonObject item = new JsonObject();
            JsonArray joinUsers = new JsonArray();
            new ArrayList<>(message.answers.keySet()).forEach(joinUsers::add);
            item.add("joinUsers", joinUsers);
            receipt.add("activity".equals(message.key) ? "activityItem" : "surveyItem", item);
        }
        if ("ORAL_CALCULATION_PERIOD_MESSAGE".equals(message.category)) {
            receipt.add("oralPeriodItem", periodItem(message, System.currentTimeMillis()));
        }
        return receipt;
    }

    /**
     * A weekly practice's progress (OralPeriodReceipt's fields): its days from its first (the content's deliveryTime) to its
     * end (endTime), the days delivered by now (a day at its first day's time), its submitted results and who submitted them.
     */
    static JsonObject periodItem(Message message, long now) {
        long start = message.content.has("deliveryTime") ? message.content.get("deliveryTime").getAsLong() : Math.max(message.deliveryTime, message.createTime);
        long end = message.content.has("endTime") ? message.content.get("endTime").getAsLong() : start;
        java.time.ZoneId zone = java.time.ZoneId.systemDefault();
        java.time.ZonedDateTime first = java.time.Instant.ofEpochMilli(start).atZone(zone);
        long days = Math.max(0, java.time.temporal.ChronoUnit.DAYS.between(first.toLocalDate(), java.time.Instant.ofEpochMilli(end).atZone(zone).toLocalDate()) + 1);
        long delivered = 0;
        while (delivered < days && !first.plusDays(delivered).toInstant().isAfter(java.time.Instant.ofEpochMilli(now))) {
            delivered++;
        }
        JsonObject item = new JsonObject();
        item.addProperty("totalCnt", days);
        item.addProperty("publishedCnt", delivered);
        item.addProperty("resultCnt", message.answers.size());
        JsonArray users = new JsonArray();
        new ArrayList<>(message.answers.keySet()).forEach(users::add);
        item.add("commitUserIds", users);
        return item;
    }

    static String string(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    static List<String> strings(JsonObject json, String name) {
        List<String> list = new ArrayList<>();
        JsonElement value = json.get(name);
        if (value != null && value.isJsonArray()) {
            for (JsonElement item : value.getAsJsonArray()) {
                list.add(item.getAsString());
            }
        }
        return list;
    }

    static JsonArray array(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        return array;
    }
}
