package backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Stand-in for the app's backend (see StandInServer): AI spoken homework. The speech
 * evaluation engines are third parties' services that can't be had here: the platform answered is
 * "tal" and its sign request fails, so the app saves its recording's result as ungraded (status 3);
 * SingSound's sign request is the server's own: it issues the engine's account and a warrant.
 * A spoken homework is a homework of type AISPEECH (HomeworkApi); the evaluation a receiver saves
 * goes on the receiver's homework result (resultJson, aiStatus, platform), which the teacher who
 * set it is told of; practice evaluations are kept per practice id for their sender.
 */
class SpokenApi {

    static void register(StandInServer server) {
        Store store = server.store;
        PersonalState state = store.personal;

        server.on("POST", "aispeech/abtest/get-platform", call -> {
            call.session();
            JsonObject data = new JsonObject();
            data.addProperty("platform", "tal");
            return SessionApi.data(data);
        });
        StandInServer.Handler engine = call -> {
            call.session();
            throw new ApiError(503, 503, "语音评测服务不可用");
        };
        server.on("POST", "aispeech/websocket/sign", engine);
        // The server's SingSound account, and a warrant for the caller that lasts from the app's
        // timestamp (seconds) for the expiry it asks, two hours when it asks none.
        String appId = "a" + Long.toHexString(new SecureRandom().nextLong() & Long.MAX_VALUE);
        String secret = Long.toHexString(new SecureRandom().nextLong());
        server.on("POST", "aispeech/singsound/sign", call -> {
            String userId = call.session().userId;
            long timestamp = SessionApi.parseLong(call.field("timestamp"), call.now / 1000);
            long expireAt = timestamp + SessionApi.parseLong(call.field("expire"), 7200);
            JsonObject data = new JsonObject();
            data.addProperty("appId", appId);
            data.addProperty("secret", secret);
            data.addProperty("warrantId", UUID.nameUUIDFromBytes((secret + userId + expireAt).getBytes(StandardCharsets.UTF_8)).toString());
            data.addProperty("expireAt", String.valueOf(expireAt));
            return SessionApi.data(data);
        });
        server.on("POST", "aispeech/chivox/sign", engine);

        server.on("POST", "homework/aispeech/result-save", call -> {
            String userId = call.session().userId;
            JsonObject result = state.homeworkResults.get(call.required("resultId"));
            if (result == null || !userId.equals(result.get("sender").getAsString())) {
                throw new ApiError(404, 404, "作业结果不存在");
            }
            save(result, call);
            store.push(result.get("messageCreatorId").getAsString(),
                    PushServer.notification("message", result.get("homeworkId").getAsString()));
            return SessionApi.data(result);
        });

        server.on("POST", "aispeech/result/save", call -> {
            String userId = call.session().userId;
            String id = call.required("oralId");
            JsonObject result = state.spokenPractice.computeIfAbsent(id, key -> {
                JsonObject created = new JsonObject();
                created.addProperty("id", key);
                created.addProperty("sender", userId);
                created.addProperty("createTime", call.now);
                return created;
            });
            if (!userId.equals(result.get("sender").getAsString())) {
                throw new ApiError(403, 403, "无权操作");
            }
            save(result, call);
            return SessionApi.data(result);
        });

        // The viewer's spoken homework (sent or received), newest first, older than lastTime.
        server.on("POST", "homework/aispeech/message/list", call -> {
            String userId = call.session().userId;
            long lastTime = SessionApi.parseLong(call.field("lastTime"), 0);
            int size = (int) SessionApi.parseLong(call.field("pageSize"), 10);
            List<Messages.Message> all = store.classes.messages.feed(userId, call.now).stream()
                    .filter(m -> "homeworkView".equals(m.key) && "AISPEECH".equals(Messages.string(m.content, "homeworkType")))
                    .collect(Collectors.toList());
            List<Messages.Message> older = all.stream().filter(m -> lastTime <= 0 || m.timestamp < lastTime).collect(Collectors.toList());
            List<Messages.Message> page = older.subList(0, Math.min(size, older.size()));
            JsonObject data = new JsonObject();
            data.addProperty("hasMore", older.size() > size);
            data.addProperty("totalSize", all.size());
            data.addProperty("lastTimestamp", page.isEmpty() ? 0 : page.get(page.size() - 1).timestamp);
            data.add("list", Messages.array(page.stream().map(m -> Messages.json(store, m, userId)).collect(Collectors.toList())));
            return SessionApi.data(data);
        });
    }

    /** Keeps the evaluation the app sent: its JSON, 2 when graded or 3 when grading failed, the engine. */
    private static void save(JsonObject result, Call call) {
        result.addProperty("resultJson", call.field("resultJson"));
        result.addProperty("aiStatus", (int) SessionApi.parseLong(call.field("status"), 3));
        result.addProperty("platform", call.field("platform"));
        result.addProperty("updateTime", call.now);
    }
}
