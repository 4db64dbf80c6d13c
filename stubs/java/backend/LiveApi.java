package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the app's backend (see StandInServer): live classes, their session state
 * and tokens (video itself stays with the RTC stand-in). A live is a class message (Messages, key
 * live; its id is the live id and the channel name). Each viewer gets an RTC uid and a token when
 * joining (the teacher is told: NEW_AUDIENCE_JOIN); the teacher starts and ends it (the class is
 * told when it closes: LIVE_CLOSE), mutes the chat for all or some (LIVE_WORDS_STATE), closes the
 * discussion, records (each recording the teacher saves is one of the live's replays), and sees and
 * puts down raised hands. Each live has its whiteboard room, made with the live.
 */
class LiveApi {

    /** The state of one live. */
    static class Session {
        /** userId -> RTC uid, in joining order. */
        final Map<String, Integer> uids = new LinkedHashMap<>();
        final Map<String, String> tokens = new LinkedHashMap<>();
        final Set<Integer> handsUp = new LinkedHashSet<>();
        /** userId -> muted, set one by one; applies over allMuted. */
        final Map<String, Boolean> muted = new LinkedHashMap<>();
        boolean allMuted;
        boolean closeDiscussion;
        String recording;
        long recordingSince;
        /** The whiteboard room's uuid and token. */
        final String board = UUID.randomUUID().toString().replace("-", "");
        final String boardToken = UUID.randomUUID().toString().replace("-", "");
        /** The saved recordings, in saving order. */
        final JsonArray backVideos = new JsonArray();
    }

    static void register(StandInServer server) {
        Store store = server.store;
        PersonalState state = store.personal;

        // Teachers may hold lives.
        server.on("GET", "live/auth", call -> {
            boolean teacher = call.user(call.session()).role.equals("TEACHER");
            JsonObject data = new JsonObject();
            data.addProperty("auth", teacher);
            data.addProperty("liveCloudAuth", teacher);
            data.addProperty("liveTab", true);
            return SessionApi.data(data);
        });

        server.on("POST", "live/publish/pack", call -> {
            String userId = call.session().userId;
            JsonObject body = call.body.deepCopy();
            if (!body.has("live") || !body.get("live").isJsonObject()) {
                throw ApiError.badRequest("缺少参数 live");
            }
            JsonObject live = body.getAsJsonObject("live");
            live.addProperty("teacherId", userId);
            live.addProperty("status", 0);
            JsonArray views = new JsonArray();
            for (Messages.Message message : store.classes.messages.publish(store, userId, body, "live", "LIVE_MESSAGE")) {
                state.lives.put(message.id, new Session());
                views.add(Messages.json(store, message, userId));
            }
            JsonObject data = new JsonObject();
            data.add("messageViews", views);
            return SessionApi.data(data);
        });

        server.on("POST", "live/detail/{}", call -> {
            String userId = call.session().userId;
            Messages.Message message = live(store, call.segment(2), userId);
            Session session = state.lives.get(message.id);
            JsonObject data = message.content.deepCopy();
            Store.User teacher = store.usersById.get(message.senderId);
            data.addProperty("id", message.id);
            data.addProperty("senderId", message.senderId);
            data.addProperty("classroomId", message.classroomId);
            JsonArray classrooms = new JsonArray();
            Classes.Room room = store.classes.rooms.get(message.classroomId);
            classrooms.add(room == null ? "" : room.name);
            data.add("classroomList", classrooms);
            data.addProperty("liveHouseName", message.id);
            data.addProperty("teacherName", teacher == null ? "" : teacher.realname);
            data.addProperty("closeDiscussion", session.closeDiscussion);
            data.addProperty("createTime", message.createTime);
            data.addProperty("updateTime", message.timestamp);
            data.addProperty("uid", uid(session, userId));
            JsonObject board = new JsonObject();
            board.addProperty("uuid", session.board);
            board.addProperty("token", session.boardToken);
            data.add("whiteBoard", board);
            synchronized (session) {
                data.add("backVideo", session.backVideos.deepCopy());
            }
            return SessionApi.data(data);
        });

        // Joining: the viewer's token for the channel.
        server.on("GET", "live/agora-token/{}", call -> {
            String userId = call.session().userId;
            Messages.Message message = live(store, call.segment(2), userId);
            Session session = state.lives.get(message.id);
            boolean first;
            synchronized (session) {
                uid(session, userId);
                first = !session.tokens.containsKey(userId);
                session.tokens.computeIfAbsent(userId, k -> UUID.randomUUID().toString().replace("-", ""));
            }
            if (first && !userId.equals(message.senderId)) {
                store.push(message.senderId, ChatApi.event("NEW_AUDIENCE_JOIN", payload(message, "")));
            }
            JsonObject data = new JsonObject();
            data.addProperty("token", session.tokens.get(userId));
            return SessionApi.data(data);
        });

        server.on("GET", "live/get-audiences/{}", call -> {
            String userId = call.session().userId;
            Messages.Message message = live(store, call.segment(2), userId);
            Session session = state.lives.get(message.id);
            JsonArray list = new JsonArray();
            JsonObject data = new JsonObject();
            synchronized (session) {
                for (String audience : message.receivers) {
                    list.add(audience(store, audience, session));
                }
                data.add("anchor", audience(store, message.senderId, session));
            }
            data.add("list", list);
            return SessionApi.data(data);
        });

        // Status 1 starts, 2 ends the live; ending tells the class.
        server.on("POST", "live/update/{}", call -> {
            Messages.Message message = taught(store, call.segment(2), call.session().userId);
            int status = (int) SessionApi.parseLong(call.required("status"), 0);
            message.content.addProperty("status", status);
            if (!call.field("runningStatus").isEmpty()) {
                message.content.addProperty("runningStatus", call.field("runningStatus"));
            }
            message.content.addProperty(status == 1 ? "startTime" : "endTime", call.now);
            message.timestamp = call.now;
            if (status == 2) {
                for (String receiver : message.receivers) {
                    store.push(receiver, ChatApi.event("LIVE_CLOSE", payload(message, "CLOSE")));
                }
            }
            return new JsonObject();
        });

        server.on("POST", "live/update-discussion/{}", call -> {
            Messages.Message message = taught(store, call.segment(2), call.session().userId);
            state.lives.get(message.id).closeDiscussion = Boolean.parseBoolean(call.required("closeDiscussion"));
            return new JsonObject();
        });
        server.on("GET", "live/discussion-status/{}", call -> {
            Messages.Message message = live(store, call.segment(2), call.session().userId);
            JsonObject data = new JsonObject();
            data.addProperty("closeDiscussion", state.lives.get(message.id).closeDiscussion);
            return SessionApi.data(data);
        });

        server.on("GET", "live/forbidden-words/{}", call -> {
            String userId = call.session().userId;
            Session session = state.lives.get(live(store, call.segment(2), userId).id);
            JsonObject data = new JsonObject();
            data.addProperty("userId", userId);
            data.addProperty("forbiddenWord", muted(session, userId));
            return SessionApi.data(data);
        });
        // "all" mutes (forbidden) or unmutes (cancel) everyone; users set single viewers.
        server.on("POST", "live/forbidden-words/{}", call -> {
            Messages.Message message = taught(store, call.segment(2), call.session().userId);
            Session session = state.lives.get(message.id);
            synchronized (session) {
                if (!call.field("all").isEmpty()) {
                    session.allMuted = call.field("all").equals("forbidden");
                    session.muted.clear();
                }
                if (call.body.has("users")) {
                    for (JsonElement user : call.body.getAsJsonArray("users")) {
                        JsonObject json = user.getAsJsonObject();
                        session.muted.put(json.get("userId").getAsString(), json.get("forbiddenWord").getAsBoolean());
                    }
                }
            }
            for (String receiver : message.receivers) {
                store.push(receiver, ChatApi.event("LIVE_WORDS_STATE",
                        payload(message, muted(session, receiver) ? "FORBIDDEN_WORDS" : "CANCEL")));
            }
            return new JsonObject();
        });

        StandInServer.Handler hands = call -> {
            String userId = call.session().userId;
            Messages.Message message = live(store, call.segment(2), userId);
            Session session = state.lives.get(message.id);
            synchronized (session) {
                if (call.path.startsWith("live/put-down-hands")) {
                    taught(store, message.id, userId);
                    session.handsUp.clear();
                } else if (call.path.startsWith("live/hands-up")) {
                    session.handsUp.add(uid(session, userId));
                } else {
                    session.handsUp.remove(uid(session, userId));
                }
            }
            return new JsonObject();
        };
        server.on("POST", "live/hands-up/{}", hands);
        server.on("POST", "live/revoke-hands-up/{}", hands);
        server.on("POST", "live/put-down-hands/{}", hands);

        // Raised hands, and the viewers who may speak while everyone else is muted.
        server.on("GET", "live/handsup-and-whitelist/{}", call -> {
            Session session = state.lives.get(live(store, call.segment(2), call.session().userId).id);
            JsonArray handsUp = new JsonArray();
            JsonArray allowed = new JsonArray();
            synchronized (session) {
                session.handsUp.forEach(handsUp::add);
                session.uids.forEach((user, uid) -> {
                    if (session.allMuted && !muted(session, user)) {
                        allowed.add(uid);
                    }
                });
            }
            JsonObject data = new JsonObject();
            data.add("handsUpList", handsUp);
            data.add("forbiddenWhiteList", allowed);
            return SessionApi.data(data);
        });

        // The chat filter: no word list is kept here, so any text with content passes.
        server.on("POST", "antispam/check-text", call -> {
            call.session();
            JsonObject data = new JsonObject();
            data.addProperty("pass", !call.field("content").trim().isEmpty());
            data.add("risks", new JsonArray());
            return SessionApi.data(data);
        });

        server.on("POST", "live/start-record/{}", call -> {
            Session session = state.lives.get(taught(store, call.segment(2), call.session().userId).id);
            session.recording = UUID.randomUUID().toString().replace("-", "");
            session.recordingSince = call.now;
            JsonObject data = new JsonObject();
            data.addProperty("resourceId", session.recording);
            data.addProperty("sid", session.recording);
            return SessionApi.data(data);
        });
        // Saving (quit false) keeps the recording as a replay under the title the teacher gave.
        server.on("POST", "live/stop-record/{}", call -> {
            Messages.Message message = taught(store, call.segment(2), call.session().userId);
            Session session = state.lives.get(message.id);
            synchronized (session) {
                if (session.recording == null) {
                    throw ApiError.badRequest("没有正在进行的录制");
                }
                if (!Boolean.parseBoolean(call.field("quit"))) {
                    JsonObject video = new JsonObject();
                    video.addProperty("title", call.field("title"));
                    video.addProperty("url", server.baseUrl() + "/files/live/" + message.id + "/" + session.recording + ".mp4");
                    video.addProperty("duration", call.now - session.recordingSince);
                    video.addProperty("recordTime", session.recordingSince);
                    session.backVideos.add(video);
                    message.content.addProperty("hasVideo", true);
                    message.timestamp = call.now;
                }
                session.recording = null;
            }
            return new JsonObject();
        });
    }

    private static Messages.Message live(Store store, String id, String userId) {
        Messages.Message message = store.classes.messages.visible(id, userId);
        if (!message.category.equals("LIVE_MESSAGE") || !store.personal.lives.containsKey(id)) {
            throw new ApiError(404, 404, "直播不存在");
        }
        return message;
    }

    private static Messages.Message taught(Store store, String id, String userId) {
        Messages.Message message = live(store, id, userId);
        if (!message.senderId.equals(userId)) {
            throw new ApiError(403, 403, "只有主讲老师可以操作");
        }
        return message;
    }

    private static synchronized int uid(Session session, String userId) {
        return session.uids.computeIfAbsent(userId, k -> session.uids.size() + 1);
    }

    private static boolean muted(Session session, String userId) {
        return session.muted.getOrDefault(userId, session.allMuted);
    }

    private static JsonObject audience(Store store, String userId, Session session) {
        Store.User user = store.usersById.get(userId);
        JsonObject json = new JsonObject();
        json.addProperty("token", userId);
        json.addProperty("name", user == null ? "" : user.realname);
        json.addProperty("avatar", user == null ? "" : user.avatar);
        json.addProperty("online", session.tokens.containsKey(userId));
        return json;
    }

    private static JsonObject payload(Messages.Message message, String state) {
        JsonObject payload = new JsonObject();
        payload.addProperty("id", message.id);
        payload.addProperty("liveHouseName", message.id);
        payload.addProperty("state", state);
        return payload;
    }
}
