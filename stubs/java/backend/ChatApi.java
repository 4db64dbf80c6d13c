/*
 * Registers the chat routes on the server and creates the service accounts they answer as.
 * Messages live in PersonalState.chats under a key made of the two user ids in sorted order, so
 * both sides read and write one list. send appends a message, clears either side's
 * removed-conversation mark and pushes it to the receiver; a message to a service id in AI mode
 * gets an autoReply whose timestamp is one greater, so it sorts after the question. The history,
 * conversation lists and change feeds are rebuilt on each request from messages(), which drops
 * those hidden for the viewer, and from the readCursors and removedChattings maps keyed
 * "viewer/other". Revoking or voting sets "changed" past "timestamp", which is how the change feed
 * tells UPDATE from ADD.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's backend (see StandInServer): private chat ("paper
 * slip") and the customer-service chat. A sent message reaches the receiver over the push channel
 * (type "paperslip"), as do read cursors ("ReadCursor") and revocations; the lists and their
 * change feeds are computed from the stored messages. The service user answers in AI mode with the
 * auto-reply the app shows (an answer from its common questions, a teacher's from the teachers'
 * questions, asking for usefulness, with similar questions and a button to a human); in HUMAN mode
 * messages only wait for a person.
 */
class ChatApi {

    /** The service accounts the app names by id (its group ids of each role and environment), answering as the service. */
    static final List<String> SERVICE_IDS = java.util.Arrays.asList("592540bf2794e827cf9422e1", "592540c9af1a471d66bc4283",
            "5b41a7468000fc3bb6a5a0d2", "57b015a20cf2c4f4d0c25ddb", "5b5e5b9ffc66e849fcc1a149");

    /** The service's common questions and their answers. */
    static final Map<String, String> ANSWERS = new LinkedHashMap<>();
    /** The answers to the questions the app lists for teachers itself (TeacherQuestions). */
    static final Map<String, String> TEACHER_ANSWERS = new LinkedHashMap<>();

    static {
        ANSWERS.put("如何加入班级？", "在首页点击“加入班级”，输入老师提供的班级号即可申请加入。");
        ANSWERS.put("如何修改手机号？", "在“我的-个人信息-手机号”中输入新手机号和验证码即可修改。");
        ANSWERS.put("忘记密码怎么办？", "在登录页点击“忘记密码”，通过短信验证码重新设置密码。");
        ANSWERS.put("如何提交作业？", "打开作业详情，点击“提交作业”，上传图片、语音或文字后提交。");
        TEACHER_ANSWERS.put("如何创建班级？", "在“班级”页点击“添加班级”，选择“创建班级”，填写班级名称、年级、科目和学校后点击“创建班级”即可。");
        TEACHER_ANSWERS.put("如何邀请家长加入班级？", "进入班级主页，点击“添加成员”，选择“邀请成员”，通过微信、班级二维码或手机号邀请家长；家长也可以输入班级号申请加入。");
        TEACHER_ANSWERS.put("如何发布通知？", "进入班级主页，点击“发布”，选择“通知”，填写标题和内容后点击发布，班级家长即可收到。");
        TEACHER_ANSWERS.put("如何布置作业？", "进入班级主页，点击“发布”，选择“作业”，填写标题和内容后点击发布，家长可在作业详情中提交。");
    }

    static void register(StandInServer server) {
        Store store = server.store;
        PersonalState state = store.personal;
        Store.User service = store.register("customer-service", "SERVICE");
        service.realname = "客服";
        for (String id : SERVICE_IDS) {
            Store.User account = new Store.User(id);
            account.mobile = "service-" + id;
            account.role = "SERVICE";
            account.realname = "客服";
            store.usersById.put(id, account);
        }

        server.on("POST", "v2/paperslip/send/pack/{}", call -> {
            Store.User sender = call.user(call.session(call.segment(4)));
            String receiver = call.required("receiver");
            if (!store.usersById.containsKey(receiver)) {
                throw ApiError.badRequest("收信人不存在");
            }
            JsonObject message = send(store, sender.id, receiver, call.body, call.now);
            if (receiver.equals(service.id) || SERVICE_IDS.contains(receiver)) {
                String mode = call.field("status").isEmpty() ? state.serviceStatus.getOrDefault(sender.id, "AI") : call.field("status");
                state.serviceStatus.put(sender.id, mode);
                if (mode.equals("AI")) {
                    send(store, receiver, sender.id, autoReply(call.field("content"), "TEACHER".equals(sender.role) ? TEACHER_ANSWERS : ANSWERS), call.now + 1);
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("messageView", view(store, message, sender.id));
            return reply;
        });

        // Messages added or changed (revoked) after timestamp, oldest first.
        server.on("GET", "v2/paperslip/change/{}", call -> {
            Store.Session session = call.session(call.segment(3));
            long since = SessionApi.parseLong(call.query.get("timestamp"), 0);
            long last = since;
            JsonArray events = new JsonArray();
            for (Map.Entry<String, List<JsonObject>> chat : state.chats.entrySet()) {
                String other = other(chat.getKey(), session.userId);
                if (other == null) {
                    continue;
                }
                for (JsonObject message : messages(state, session.userId, other)) {
                    long changed = message.get("changed").getAsLong();
                    if (changed > since) {
                        JsonObject event = new JsonObject();
                        event.addProperty("type", changed == message.get("timestamp").getAsLong() ? "ADD" : "UPDATE");
                        event.addProperty("participantId", other);
                        event.add("messageView", view(store, message, session.userId));
                        events.add(event);
                        last = Math.max(last, changed);
                    }
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("events", events);
            reply.addProperty("lastTimestamp", last);
            reply.addProperty("hasMore", false);
            return reply;
        });

        // A page of history before timestamp (newest first); timestamp <= 0 starts at the newest.
        // Registered after the change feed, whose path has as many segments.
        server.on("GET", "v2/paperslip/{}/{}", call -> {
            Store.Session session = call.session(call.segment(2));
            long before = SessionApi.parseLong(call.query.get("timestamp"), 0);
            int size = (int) SessionApi.parseLong(call.query.get("size"), 20);
            List<JsonObject> visible = new ArrayList<>();
            for (JsonObject message : messages(state, session.userId, call.segment(3))) {
                if (before <= 0 || message.get("timestamp").getAsLong() < before) {
                    visible.add(0, message);
                }
            }
            JsonArray page = new JsonArray();
            for (JsonObject message : visible.subList(0, Math.min(size, visible.size()))) {
                page.add(view(store, message, session.userId));
            }
            JsonObject reply = new JsonObject();
            reply.add("messages", page);
            reply.addProperty("hasMore", visible.size() > size);
            reply.addProperty("lastTimestamp", page.size() == 0 ? before
                    : page.get(page.size() - 1).getAsJsonObject().get("timestamp").getAsLong());
            return reply;
        });

        StandInServer.Handler chattings = call -> {
            Store.Session session = call.session(call.segment(call.segments.length - 1));
            JsonArray list = new JsonArray();
            long last = 0;
            for (String other : participants(state, session.userId)) {
                JsonObject chatting = chatting(store, session.userId, other);
                if (chatting != null) {
                    list.add(chatting);
                    last = Math.max(last, chatting.get("timestamp").getAsLong());
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("chattings", list);
            reply.addProperty("lastTimestamp", last);
            return reply;
        };
        server.on("GET", "v2/chatting/{}", chattings);
        server.on("GET", "paperslip/{}", chattings);

        // Conversations changed after timestamp; removed ones come as DELETE.
        server.on("GET", "v2/chatting/change/{}", call -> {
            Store.Session session = call.session(call.segment(3));
            long since = SessionApi.parseLong(call.query.get("timestamp"), 0);
            long last = since;
            JsonArray events = new JsonArray();
            for (String other : participants(state, session.userId)) {
                JsonObject chatting = chatting(store, session.userId, other);
                Long removed = state.removedChattings.get(session.userId + "/" + other);
                if (chatting != null && chatting.get("timestamp").getAsLong() > since) {
                    chatting.addProperty("type", "UPDATE");
                    events.add(chatting);
                    last = Math.max(last, chatting.get("timestamp").getAsLong());
                } else if (chatting == null && removed != null && removed > since) {
                    JsonObject event = new JsonObject();
                    event.addProperty("type", "DELETE");
                    event.addProperty("participantId", other);
                    events.add(event);
                    last = Math.max(last, removed);
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("events", events);
            reply.addProperty("lastTimestamp", last);
            return reply;
        });

        server.on("GET", "v2/chatting/message/read/cursor/{}/{}", call -> {
            Store.Session session = call.session(call.segment(5));
            String other = call.segment(6);
            state.readCursors.put(session.userId + "/" + other, call.now);
            JsonObject payload = new JsonObject();
            payload.addProperty("userId", session.userId);
            payload.addProperty("readCursor", call.now);
            store.push(other, event("ReadCursor", payload));
            return SessionApi.successful(true);
        });

        // REVOKE marks the messages revoked for both sides (the other side is told); DELETE hides them for the caller.
        server.on("POST", "v2/paperslip/remove/{}", call -> {
            Store.Session session = call.session(call.segment(3));
            String other = call.required("chattingId");
            boolean revoke = call.field("type").equals("REVOKE");
            boolean done = false;
            for (JsonElement item : call.body.getAsJsonArray("messagesWithTime")) {
                String id = item.getAsJsonObject().get("messageId").getAsString();
                for (JsonObject message : messages(state, session.userId, other)) {
                    if (!message.get("id").getAsString().equals(id)) {
                        continue;
                    }
                    if (revoke && message.get("senderId").getAsString().equals(session.userId)) {
                        message.addProperty("revoked", true);
                        message.addProperty("revokeTime", call.now);
                        message.addProperty("changed", call.now);
                        done = true;
                    } else if (!revoke) {
                        message.getAsJsonArray("hiddenFor").add(session.userId);
                        done = true;
                    }
                }
            }
            if (revoke && done) {
                JsonObject payload = new JsonObject();
                payload.addProperty("participantId", session.userId);
                store.push(other, event("paperSlip-message-revoke", payload));
            }
            return SessionApi.successful(done);
        });

        server.on("POST", "paperslip/remove/{}", call -> {
            Store.Session session = call.session(call.segment(2));
            for (JsonElement other : call.body.getAsJsonArray("participantIds")) {
                state.removedChattings.put(session.userId + "/" + other.getAsString(), call.now);
            }
            return SessionApi.successful(true);
        });

        server.on("POST", "paperslip/change-chatting-status/{}", call -> {
            Store.Session session = call.session(call.segment(2));
            String mode = call.required("status").toUpperCase(Locale.ROOT);
            state.serviceStatus.put(session.userId, mode);
            store.push(session.userId, event(mode, new JsonObject()));
            JsonObject data = new JsonObject();
            data.addProperty("chattingStatus", mode);
            return SessionApi.data(data);
        });

        server.on("GET", "paperslip/setting/{}", call -> {
            call.session();
            JsonObject setting = state.slipSettings.get(call.segment(2));
            return setting == null ? new JsonObject() : setting.deepCopy();
        });
        server.on("POST", "paperslip/setting/{}", call -> {
            Store.Session session = call.session(call.segment(2));
            state.slipSettings.put(session.userId, call.body.deepCopy());
            return SessionApi.successful(true);
        });

        server.on("GET", "v2/customer/service/{}", call -> {
            call.session(call.segment(3));
            JsonArray users = new JsonArray();
            users.add(AccountApi.user(service));
            JsonObject reply = new JsonObject();
            reply.add("users", users);
            return reply;
        });

        server.on("GET", "paperslip/common-questions/{}", call -> {
            call.session(call.segment(2));
            JsonArray questions = new JsonArray();
            ANSWERS.keySet().forEach(questions::add);
            JsonObject data = new JsonObject();
            data.add("questions", questions);
            data.add("questionList", questions);
            return SessionApi.data(data);
        });

        server.on("POST", "paperslip/feedback-autoreply-usefulness/{}", call -> {
            Store.Session session = call.session(call.segment(2));
            // the answer where it was sent (the app chats with the service's alias ids); it keeps asking, showing the vote
            List<JsonObject> mine = new ArrayList<>();
            participants(state, session.userId).forEach(other -> mine.addAll(messages(state, session.userId, other)));
            for (JsonObject message : mine) {
                if (message.get("id").getAsString().equals(call.required("messageId"))) {
                    message.addProperty("useful", (int) SessionApi.parseLong(call.field("useful"), 0));
                    message.addProperty("changed", call.now);
                    return SessionApi.successful(true);
                }
            }
            return SessionApi.successful(false);
        });
    }

    /** The service's answer to a question among the asker's: the stored answer, else similar questions; always with the way to a human. */
    static JsonObject autoReply(String question, Map<String, String> answers) {
        String answer = answers.get(question);
        JsonArray similar = new JsonArray();
        for (String known : answers.keySet()) {
            if (!known.equals(question) && known.chars().filter(c -> c > 0x4e00 && question.indexOf(c) >= 0).count() >= 2) {
                similar.add(known);
            }
        }
        JsonObject action = new JsonObject();
        action.addProperty("buttonText", "转人工客服");
        action.addProperty("buttonType", "TO_HUMAN");
        action.add("similarQuestions", similar);
        JsonObject extras = new JsonObject();
        extras.add("recommendedAction", action);
        JsonObject reply = new JsonObject();
        reply.addProperty("content", answer != null ? answer
                : similar.size() > 0 ? "您是不是想问以下问题：" : "抱歉，没有找到相关问题的答案，您可以转人工客服。");
        reply.add("extras", extras);
        reply.addProperty("needFeedback", answer != null);
        return reply;
    }

    /** Stores a message from sender to receiver, under the id the sender's app gave it (an answer of the service gets its own), and pushes it to the receiver. */
    private static JsonObject send(Store store, String sender, String receiver, JsonObject body, long now) {
        JsonObject message = new JsonObject();
        message.addProperty("id", body.has("id") ? body.get("id").getAsString() : UUID.randomUUID().toString().replace("-", ""));
        message.addProperty("senderId", sender);
        message.addProperty("receiverId", receiver);
        message.addProperty("createTime", now);
        message.addProperty("timestamp", now);
        message.addProperty("changed", now);
        message.addProperty("revoked", false);
        message.addProperty("revokeTime", 0);
        for (String field : new String[] {"content", "images", "audio", "video", "extras", "needFeedback"}) {
            if (body.has(field)) {
                message.add(field, body.get(field));
            }
        }
        if (body.has("attachments")) {
            message.add("attachements", body.get("attachments"));
        }
        message.add("hiddenFor", new JsonArray());
        List<JsonObject> chat = PersonalState.list(store.personal.chats, key(sender, receiver));
        synchronized (chat) {
            chat.add(message);
        }
        store.personal.removedChattings.remove(receiver + "/" + sender);
        store.personal.removedChattings.remove(sender + "/" + receiver);
        JsonObject chattingView = new JsonObject();
        chattingView.add("message", view(store, message, receiver));
        JsonObject payload = new JsonObject();
        payload.addProperty("participantId", sender);
        payload.add("chattingView", chattingView);
        store.push(receiver, event("paperslip", payload));
        return message;
    }

    /** A message as the viewer's app reads it: conversation named by the other side, sender as a user. */
    private static JsonObject view(Store store, JsonObject message, String viewer) {
        JsonObject view = message.deepCopy();
        String sender = message.get("senderId").getAsString();
        view.addProperty("conversationId", sender.equals(viewer) ? message.get("receiverId").getAsString() : sender);
        view.add("sender", AccountApi.user(store.usersById.get(sender)));
        view.addProperty("status", message.get("revoked").getAsBoolean() ? "REVOKED" : "SERVER_RECEIVED");
        view.remove("hiddenFor");
        view.remove("changed");
        return view;
    }

    /** The viewer's list entry for a conversation, or null when it is empty or removed. */
    private static JsonObject chatting(Store store, String viewer, String other) {
        List<JsonObject> messages = messages(store.personal, viewer, other);
        Long removed = store.personal.removedChattings.get(viewer + "/" + other);
        if (messages.isEmpty() || removed != null) {
            return null;
        }
        JsonObject last = messages.get(messages.size() - 1);
        long readCursor = store.personal.readCursors.getOrDefault(viewer + "/" + other, 0L);
        int unread = 0;
        for (JsonObject message : messages) {
            if (message.get("senderId").getAsString().equals(other) && message.get("timestamp").getAsLong() > readCursor) {
                unread++;
            }
        }
        JsonObject chatting = new JsonObject();
        chatting.addProperty("participantId", other);
        chatting.addProperty("timestamp", Math.max(last.get("changed").getAsLong(), last.get("timestamp").getAsLong()));
        chatting.addProperty("unread", unread);
        chatting.addProperty("readCursor", readCursor);
        chatting.addProperty("participantReadCursor", store.personal.readCursors.getOrDefault(other + "/" + viewer, 0L));
        chatting.add("message", view(store, last, viewer));
        return chatting;
    }

    /** The messages between viewer and other that the viewer has not deleted, oldest first. */
    private static List<JsonObject> messages(PersonalState state, String viewer, String other) {
        List<JsonObject> chat = PersonalState.list(state.chats, key(viewer, other));
        List<JsonObject> visible = new ArrayList<>();
        synchronized (chat) {
            for (JsonObject message : chat) {
                if (!message.getAsJsonArray("hiddenFor").toString().contains("\"" + viewer + "\"")) {
                    visible.add(message);
                }
            }
        }
        return visible;
    }

    private static List<String> participants(PersonalState state, String user) {
        List<String> others = new ArrayList<>();
        for (String key : state.chats.keySet()) {
            String other = other(key, user);
            if (other != null) {
                others.add(other);
            }
        }
        return others;
    }

    static String key(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    private static String other(String key, String user) {
        String[] ids = key.split("\\|");
        return ids[0].equals(user) ? ids[1] : ids[1].equals(user) ? ids[0] : null;
    }

    /** A push notification whose payload is an object (NotificationMessage reads it as such). */
    static JsonObject event(String type, JsonObject payload) {
        JsonObject notification = PushServer.notification(type, "");
        notification.add("payload", payload);
        return notification;
    }
}
