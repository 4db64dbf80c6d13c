package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the app's backend (see StandInServer): discussion topics. A topic is a
 * message (key "topic", its id the topic id); the opinions posted in it are its replies
 * (Messages.Message.replies), each with comments and likers. New opinions, comments and likes are
 * pushed with {topicId, messageView} as the app's TopicMessageManager reads them. Removed replies
 * stay with "removed" set, so that the change feed can announce them.
 */
class TopicApi {

    static void register(StandInServer server) {
        Store store = server.store;
        Messages messages = store.classes.messages;

        server.on("POST", "topic/message/publish/pack/v2/{}", call -> {
            String userId = call.session(call.segment(5)).userId;
            JsonArray views = new JsonArray();
            for (Messages.Message message : messages.publish(store, userId, call.body, "topic", "TOPIC_MESSAGE")) {
                views.add(Messages.json(store, message, userId));
            }
            JsonObject data = new JsonObject();
            data.add("messageViews", views);
            return SessionApi.data(data);
        });
        // An opinion posted in a topic that is open.
        server.on("POST", "topic/publish/pack/{}", call -> {
            String userId = call.session(call.segment(3)).userId;
            Messages.Message topic = topic(messages, call.required("topicId"), userId);
            if (topic.content.has("available") && !topic.content.get("available").getAsBoolean()) {
                throw new ApiError(400, 400, "讨论已关闭");
            }
            JsonObject reply = call.body.deepCopy();
            if (reply.has("attachments")) {  // the topic's packets name an opinion's files "attachements"
                reply.add("attachements", reply.remove("attachments"));
            }
            reply.addProperty("id", UUID.randomUUID().toString().replace("-", ""));
            reply.addProperty("topicId", topic.id);
            reply.addProperty("classroomId", topic.classroomId);
            reply.addProperty("senderId", userId);
            reply.addProperty("messageType", "");  // a plain message (the app reads "" as TopicMessageType.MESSAGE)
            reply.addProperty("createTime", call.now);
            reply.addProperty("timestamp", call.now);
            reply.add("items", new JsonArray());
            reply.add("likers", new JsonArray());
            topic.replies.add(reply);
            if (topic.receivers.contains(userId)) {
                topic.answers.put(userId, reply);
            }
            Messages.viewed(store, topic, userId, call.now);
            topic.timestamp = call.now;
            pushToTopic(store, topic, userId, "opinion", view(store, topic, reply, userId));
            JsonObject answer = new JsonObject();
            answer.add("messageView", view(store, topic, reply, userId));
            return answer;
        });
        // Registered before topic/{}/{}, which would take its path.
        server.on("GET", "topic/view/{}", call -> {
            String userId = call.session(call.field("token")).userId;
            Messages.Message topic = topic(messages, call.segment(2), userId);
            Messages.viewed(store, topic, userId, call.now);
            return Messages.json(store, topic, userId).getAsJsonObject("topic");
        });
        // The topic's opinions, newest first, below the timestamp; filterTeacher keeps the teachers'.
        server.on("GET", "topic/{}/{}", call -> {
            String userId = call.session(call.segment(1)).userId;
            Messages.Message topic = topic(messages, call.segment(2), userId);
            long below = SessionApi.parseLong(call.query.get("timestamp"), 0);
            int size = (int) SessionApi.parseLong(call.query.get("size"), 20);
            boolean teachers = "true".equals(call.query.get("filterTeacher"));
            Classes.Room room = store.classes.get(topic.classroomId);
            List<JsonObject> list = new ArrayList<>();
            boolean more = false;
            long last = -1;
            for (int i = topic.replies.size() - 1; i >= 0; i--) {
                JsonObject reply = topic.replies.get(i);
                long time = reply.get("createTime").getAsLong();
                if (removed(reply) || below > 0 && time >= below || teachers && !room.isTeacher(Messages.string(reply, "senderId"))) {
                    continue;
                }
                if (list.size() == size) {
                    more = true;
                    break;
                }
                list.add(view(store, topic, reply, userId));
                last = time;
            }
            JsonObject data = new JsonObject();
            data.add("messages", Messages.array(list));
            data.addProperty("hasMore", more);
            data.addProperty("lastTimestamp", last);
            data.addProperty("unreadCount", 0);
            return data;  // RequestTopicReplyPacket reads the page at the top level
        });
        server.on("POST", "topic/message/change/{}", call -> {
            String userId = call.session(call.segment(3)).userId;
            Messages.Message topic = topic(messages, call.required("topicId"), userId);
            long since = SessionApi.parseLong(call.field("timestamp"), 0);
            JsonArray events = new JsonArray();
            for (JsonObject reply : topic.replies) {
                if (reply.get("timestamp").getAsLong() > since) {
                    JsonObject event = new JsonObject();
                    event.addProperty("type", removed(reply) ? "DELETE" : reply.get("createTime").getAsLong() > since ? "ADD" : "UPDATE");
                    event.add("message", view(store, topic, reply, userId));
                    events.add(event);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("events", events);
            answer.addProperty("lastTimestamp", call.now);
            return answer;
        });
        server.on("GET", "topic/message/{}/{}", call -> {
            String userId = call.session(call.segment(2)).userId;
            Messages.Message topic = topic(messages, call.field("topicId"), userId);
            return view(store, topic, reply(topic, call.segment(3)), userId);
        });
        StandInServer.Handler comment = call -> {
            String userId = call.session().userId;
            Messages.Message topic = topic(messages, call.required("topicId"), userId);
            JsonObject reply = reply(topic, call.required("messageId"));
            JsonObject item = new JsonObject();
            item.addProperty("id", UUID.randomUUID().toString().replace("-", ""));
            item.addProperty("authorId", userId);
            item.addProperty("content", call.field("content"));
            item.addProperty("targetId", call.field("target"));
            item.addProperty("targetComment", call.field("commentId"));
            item.addProperty("messageId", Messages.string(reply, "id"));
            item.addProperty("messageCreateBy", Messages.string(reply, "senderId"));
            item.addProperty("createTime", call.now);
            for (String media : new String[]{"images", "audio"}) {
                if (call.body.has(media)) {
                    item.add(media, call.body.get(media));
                }
            }
            reply.getAsJsonArray("items").add(item);
            reply.addProperty("timestamp", call.now);
            for (String to : new java.util.LinkedHashSet<>(java.util.Arrays.asList(Messages.string(reply, "senderId"), call.field("target")))) {
                if (!to.isEmpty() && !to.equals(userId)) {
                    JsonObject notification = PushServer.notification("TOPIC_COMMENT", "");
                    notification.getAsJsonObject("payload").addProperty("topicId", topic.id);
                    notification.getAsJsonObject("payload").add("messageView", view(store, topic, reply, to));
                    store.push(to, notification);
                }
            }
            JsonObject view = view(store, topic, reply, userId);
            return "batch".equals(call.segment(1)) ? SessionApi.data(view) : view;
        };
        server.on("POST", "topic/comment/{}", comment);
        server.on("POST", "topic/batch/comment", comment);
        StandInServer.Handler like = call -> {
            String userId = call.session(call.segment(2)).userId;
            Messages.Message topic = topic(messages, call.required("topicId"), userId);
            JsonObject reply = reply(topic, call.segment(3));
            JsonArray likers = reply.getAsJsonArray("likers");
            boolean liked = likers.contains(new com.google.gson.JsonPrimitive(userId));
            boolean on = "like".equals(call.segment(1));
            if (on == liked) {
                return StandInServer.json(400, on ? "已经赞过" : "还没有赞");
            }
            if (on) {
                likers.add(userId);
            } else {
                likers.remove(new com.google.gson.JsonPrimitive(userId));
            }
            reply.addProperty("timestamp", call.now);
            String author = Messages.string(reply, "senderId");
            if (!author.equals(userId)) {
                JsonObject notification = PushServer.notification(on ? "LIKE" : "UNLIKE", "");
                notification.getAsJsonObject("payload").addProperty("topicId", topic.id);
                notification.getAsJsonObject("payload").addProperty("messageId", Messages.string(reply, "id"));
                notification.getAsJsonObject("payload").add("messageView", view(store, topic, reply, author));
                store.push(author, notification);
            }
            return SessionApi.successful(true);  // the like's answer is read by its flag, the unlike's by its code
        };
        server.on("PUT", "topic/like/{}/{}", like);
        server.on("PUT", "topic/unlike/{}/{}", like);
        // The author (or a teacher of the class) removes an opinion, or one comment of it.
        StandInServer.Handler remove = call -> {
            String userId = call.session(call.segment(3)).userId;
            Messages.Message topic = topic(messages, call.required("topicId"), userId);
            JsonObject reply = reply(topic, call.required("messageId"));
            String commentId = call.field("commentId");
            boolean teacher = store.classes.get(topic.classroomId).isTeacher(userId);
            if ("comment".equals(call.segment(2)) && !commentId.isEmpty()) {
                JsonArray items = reply.getAsJsonArray("items");
                for (int i = 0; i < items.size(); i++) {
                    JsonObject item = items.get(i).getAsJsonObject();
                    if (commentId.equals(Messages.string(item, "id")) && (teacher || userId.equals(Messages.string(item, "authorId")))) {
                        items.remove(i);
                        reply.addProperty("timestamp", call.now);
                        return SessionApi.successful(true);
                    }
                }
                return SessionApi.successful(false);
            }
            boolean allowed = teacher || userId.equals(Messages.string(reply, "senderId"));
            if (allowed) {
                remove(store, topic, reply, call.now);
            }
            return SessionApi.successful(allowed);
        };
        server.on("POST", "remove/topic/message/{}", remove);
        server.on("POST", "remove/topic/comment/{}", remove);
        // Removes one opinion and answers the ids of its comments.
        server.on("POST", "topic/comment/remove/v2/{}/{}", call -> {
            String userId = call.session(call.segment(4)).userId;
            Messages.Message topic = topic(messages, call.required("topicId"), userId);
            JsonObject reply = reply(topic, call.required("messageId"));
            JsonArray commentIds = new JsonArray();
            if (store.classes.get(topic.classroomId).isTeacher(userId) || userId.equals(Messages.string(reply, "senderId"))) {
                reply.getAsJsonArray("items").forEach(item -> commentIds.add(item.getAsJsonObject().get("id")));
                remove(store, topic, reply, call.now);
            }
            JsonObject data = new JsonObject();
            data.add("commentIds", commentIds);
            return SessionApi.data(data);
        });
        server.on("DELETE", "message/pack/retract/{}", call -> {
            String userId = call.session(call.segment(3)).userId;
            Messages.Message topic = topic(messages, call.required("topicId"), userId);
            boolean any = false;
            for (String id : Messages.strings(call.body, "messageIds")) {
                JsonObject reply = reply(topic, id);
                if (userId.equals(Messages.string(reply, "senderId"))) {
                    remove(store, topic, reply, call.now);
                    any = true;
                }
            }
            return SessionApi.successful(any);
        });
        server.on("DELETE", "topic/empty/messages/{}/{}", call -> {
            String userId = call.session(call.segment(3)).userId;
            Messages.Message topic = topic(messages, call.segment(4), userId);
            if (!topic.senderId.equals(userId)) {
                throw new ApiError(403, 403, "只有发布者可以清空");
            }
            for (JsonObject reply : topic.replies) {
                if (!removed(reply)) {
                    remove(store, topic, reply, call.now);
                }
            }
            return new JsonObject();
        });
        server.on("POST", "topic/update/readcursor/{}", call -> {
            String userId = call.session(call.segment(3)).userId;
            Messages.Message topic = topic(messages, call.required("topicId"), userId);
            topic.readers.add(userId);
            topic.cursors.merge(userId, SessionApi.parseLong(call.field("cursor"), call.now), Math::max);
            return SessionApi.successful(true);
        });
        // The publisher opens, closes or times the topic; anyone may mute it for themself.
        server.on("POST", "v2/topic/setting/{}", call -> {
            String userId = call.session(call.segment(3)).userId;
            Messages.Message topic = topic(messages, call.required("topicId"), userId);
            boolean owner = topic.senderId.equals(userId);
            for (String name : new String[]{"open", "available", "expireTime"}) {
                if (call.body.has(name) && !call.body.get(name).isJsonNull()) {
                    if (!owner) {
                        throw new ApiError(403, 403, "只有发布者可以设置");
                    }
                    topic.content.add(name, call.body.get(name));
                }
            }
            if (call.body.has("doNotDisturb") && !call.body.get("doNotDisturb").isJsonNull()) {
                if (call.body.get("doNotDisturb").getAsBoolean()) {
                    topic.mutedBy.add(userId);
                } else {
                    topic.mutedBy.remove(userId);
                }
            }
            topic.timestamp = call.now;
            return SessionApi.successful(true);
        });
        // Comments on the caller's opinions or to the caller: the unseen ones (then seen), or the
        // seen ones below the timestamp.
        StandInServer.Handler notices = call -> {
            String userId = call.session(call.segment(4)).userId;
            Messages.Message topic = topic(messages, call.segment(5), userId);
            boolean unread = "unread".equals(call.segment(2));
            long seen = topic.noticesSeen.getOrDefault(userId, 0L);
            long below = SessionApi.parseLong(call.query.get("timestamp"), 0);
            int size = (int) SessionApi.parseLong(call.query.get("size"), 20);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject reply : topic.replies) {
                for (JsonElement element : removed(reply) ? new JsonArray() : reply.getAsJsonArray("items")) {
                    JsonObject item = element.getAsJsonObject();
                    long time = item.get("createTime").getAsLong();
                    String receiver = Messages.string(item, "targetId").isEmpty()
                            ? Messages.string(reply, "senderId") : Messages.string(item, "targetId");
                    if (!receiver.equals(userId) || Messages.string(item, "authorId").equals(userId)
                            || (unread ? time <= seen : time > seen || below > 0 && time >= below)) {
                        continue;
                    }
                    JsonObject notice = new JsonObject();
                    notice.addProperty("type", "COMMENT");
                    notice.addProperty("senderId", Messages.string(item, "authorId"));
                    notice.addProperty("receiverId", Messages.string(item, "targetId"));  // the one a reply answered
                    notice.addProperty("classroomId", topic.classroomId);
                    notice.addProperty("messageId", Messages.string(reply, "id"));
                    notice.addProperty("content", Messages.string(reply, "content"));
                    notice.addProperty("commentContent", Messages.string(item, "content"));
                    notice.addProperty("timestamp", time);
                    list.add(0, notice);
                }
            }
            if (unread) {
                topic.noticesSeen.put(userId, call.now);
            }
            List<JsonObject> page = list.subList(0, Math.min(size, list.size()));
            JsonObject data = new JsonObject();
            data.add("list", Messages.array(new ArrayList<>(page)));
            data.addProperty("hasMore", list.size() > page.size());
            data.addProperty("totalSize", list.size());
            data.addProperty("lastTimestamp", page.isEmpty() ? 0 : page.get(page.size() - 1).get("timestamp").getAsLong());
            return SessionApi.data(data);
        };
        server.on("GET", "topic/views/unread/message/{}/{}", notices);
        server.on("GET", "topic/views/read/message/{}/{}", notices);
        // Whether the caller sees only the teachers' opinions.
        server.on("POST", "topic/setting/show/teacher", call -> {
            String userId = call.session().userId;
            Messages.Message topic = topic(messages, call.required("topicId"), userId);
            boolean show = call.body.has("showWithTeacher") && call.body.get("showWithTeacher").getAsBoolean();
            if (show) {
                topic.teacherOnly.add(userId);
            } else {
                topic.teacherOnly.remove(userId);
            }
            return new JsonObject();
        });
        server.on("GET", "v2/topic/speak/count/{}/{}", call -> {
            String userId = call.session(call.segment(4)).userId;
            Messages.Message topic = topic(messages, call.segment(5), userId);
            java.util.Map<String, Integer> counts = new java.util.LinkedHashMap<>();
            for (JsonObject reply : topic.replies) {
                if (!removed(reply)) {
                    counts.merge(Messages.string(reply, "senderId"), 1, Integer::sum);
                }
            }
            JsonArray speakCounts = new JsonArray();
            counts.forEach((id, num) -> {
                JsonObject json = new JsonObject();
                json.addProperty("userId", id);
                json.addProperty("num", num);
                speakCounts.add(json);
            });
            JsonObject data = new JsonObject();
            data.add("speakCounts", speakCounts);
            return SessionApi.data(data);
        });
    }

    private static Messages.Message topic(Messages messages, String id, String userId) {
        Messages.Message message = messages.visible(id, userId);
        if (!"topic".equals(message.key)) {
            throw new ApiError(404, 404, "讨论不存在");
        }
        return message;
    }

    private static JsonObject reply(Messages.Message topic, String id) {
        for (JsonObject reply : topic.replies) {
            if (id.equals(Messages.string(reply, "id")) && !removed(reply)) {
                return reply;
            }
        }
        throw new ApiError(404, 404, "发言不存在");
    }

    private static boolean removed(JsonObject reply) {
        return reply.has("removed");
    }

    private static void remove(Store store, Messages.Message topic, JsonObject reply, long now) {
        reply.addProperty("removed", true);
        reply.addProperty("timestamp", now);
        JsonObject notification = PushServer.notification("TOPIC_MESSAGE_DELETE", "");
        notification.getAsJsonObject("payload").addProperty("topicId", topic.id);
        notification.getAsJsonObject("payload").addProperty("messageId", Messages.string(reply, "id"));
        for (String userId : members(topic)) {
            store.push(userId, notification);
        }
    }

    private static List<String> members(Messages.Message topic) {
        List<String> list = new ArrayList<>(topic.receivers);
        list.add(topic.senderId);
        return list;
    }

    private static void pushToTopic(Store store, Messages.Message topic, String fromUserId, String type, JsonObject view) {
        JsonObject notification = PushServer.notification(type, "");
        notification.getAsJsonObject("payload").addProperty("topicId", topic.id);
        notification.getAsJsonObject("payload").add("messageView", view);
        for (String userId : members(topic)) {
            if (!userId.equals(fromUserId)) {
                store.push(userId, notification);
            }
        }
    }

    /** An opinion as TopicMessageParser reads it, seen by one user. */
    static JsonObject view(Store store, Messages.Message topic, JsonObject reply, String viewerId) {
        JsonObject json = reply.deepCopy();
        json.remove("likers");
        json.remove("items");
        Classes.Room room = store.classes.rooms.get(topic.classroomId);
        Classes.Member sender = room == null ? null : room.member(Messages.string(reply, "senderId"));
        if (sender != null) {
            json.add("sender", Classes.memberJson(store, sender, sender.joinTime));
        }
        JsonArray items = new JsonArray();
        for (JsonElement element : reply.getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject().deepCopy();
            for (String[] user : new String[][]{{"authorId", "author"}, {"targetId", "target"}}) {
                Classes.Member member = room == null ? null : room.member(Messages.string(item, user[0]));
                if (member != null) {
                    item.add(user[1], Classes.memberJson(store, member, member.joinTime));
                }
            }
            items.add(item);
        }
        JsonObject comments = new JsonObject();
        comments.addProperty("total", items.size());
        comments.add("items", items);
        json.add("comments", comments);
        JsonArray likers = reply.getAsJsonArray("likers");
        JsonObject likes = new JsonObject();
        likes.addProperty("count", likers.size());
        likes.addProperty("ilike", likers.contains(new com.google.gson.JsonPrimitive(viewerId)));
        json.add("likes", likes);
        return json;
    }
}
