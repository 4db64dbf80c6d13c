package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Stand-in for the app's backend (see StandInServer): class activities published to
 * classes (key "activity", the activity id is its message id); the publisher opens or closes them
 * and sets their end. Who joined is Messages.Message.answers (joining goes through the growth
 * record endpoints).
 */
class ActivityApi {

    static void register(StandInServer server) {
        Store store = server.store;
        Messages messages = store.classes.messages;

        server.on("POST", "activity/message/publish/pack/{}", call -> {
            String userId = call.session(call.segment(4)).userId;
            JsonArray views = new JsonArray();
            for (Messages.Message message : messages.publish(store, userId, call.body, "activity", "ACTIVITY")) {
                views.add(Messages.json(store, message, userId));
            }
            JsonObject data = new JsonObject();
            data.add("messageViews", views);
            return SessionApi.data(data);
        });
        server.on("POST", "activity/modify/open/{}/{}", call -> {
            Messages.Message activity = own(messages, call.segment(4), call.session(call.segment(3)).userId);
            activity.content.addProperty("open", call.body.has("open") && call.body.get("open").getAsBoolean());
            activity.timestamp = call.now;
            return new JsonObject();
        });
        server.on("PUT", "activity/expiretime/{}/{}/{}", call -> {
            Messages.Message activity = own(messages, call.segment(3), call.session(call.segment(2)).userId);
            activity.content.addProperty("expireTime", SessionApi.parseLong(call.segment(4), 0));
            activity.timestamp = call.now;
            return new JsonObject();
        });
    }

    /** The activity, when the user published it; else an error answer. */
    private static Messages.Message own(Messages messages, String id, String userId) {
        Messages.Message message = messages.visible(id, userId);
        if (!"activity".equals(message.key) || !message.senderId.equals(userId)) {
            throw new ApiError(403, 403, "只有发布者可以修改");
        }
        return message;
    }
}
