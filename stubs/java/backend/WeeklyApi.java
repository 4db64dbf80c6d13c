package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

/**
 * Stand-in for the app's backend (see StandInServer): weekly works and themed
 * activities on the growth-activity root. Works are entered into an activity (by its id), listed
 * newest first, commented, voted once each and deleted by their author; a sign-up form is kept per
 * user and activity. Works are kept in PersonalState.works in the form GrowthActivity reads; the activities are a
 * catalogue the server owns (as CatalogueApi's), kept as its operators publish them.
 */
class WeeklyApi {

    private static final AtomicLong IDS = new AtomicLong(1);

    static void register(StandInServer server) {
        Store store = server.store;
        PersonalState state = store.personal;

        server.on("POST", "v1/activity/insert", call -> {
            Store.User user = call.user(call.session());
            JsonObject content = new JsonObject();
            content.addProperty("recordId", IDS.getAndIncrement());
            content.addProperty("createTime", call.now);
            content.addProperty("tag", call.field("activityId"));
            content.addProperty("content", call.field("content"));
            content.add("user", AccountApi.user(user));
            JsonObject extra = new JsonObject();
            extra.add("images", call.body.has("images") ? call.body.get("images") : new JsonArray());
            JsonObject activity = new JsonObject();
            activity.add("content", content);
            activity.add("extraContent", extra);
            JsonObject work = new JsonObject();
            work.add("activity", activity);
            work.add("comments", new JsonArray());
            work.add("voters", new JsonArray());
            state.works.put(content.get("recordId").getAsLong(), work);
            return SessionApi.data(view(work, user.id));
        });

        // The works of an activity older than createTime, 10 a page.
        server.on("POST", "v1/activity/find", call -> {
            String userId = call.session().userId;
            long before = SessionApi.parseLong(call.field("createTime"), 0);
            List<JsonObject> works = works(state, call.required("activityId")).stream()
                    .filter(work -> before <= 0 || content(work).get("createTime").getAsLong() < before)
                    .collect(Collectors.toList());
            JsonArray page = new JsonArray();
            works.subList(0, Math.min(10, works.size())).forEach(work -> page.add(view(work, userId)));
            JsonObject data = new JsonObject();
            data.add("activities", page);
            data.addProperty("hasMore", works.size() > 10 ? 1 : 0);
            data.add("activityInfo", info(state, call.field("activityId"), userId));
            data.addProperty("participationStatus", participated(state, call.field("activityId"), userId) ? 1 : 0);
            data.addProperty("applyStatus", state.applications.containsKey(call.field("activityId") + "/" + userId) ? 1 : 0);
            JsonObject reply = SessionApi.data(data);
            reply.addProperty("status", 1);
            return reply;
        });

        server.on("POST", "v1/activity/findOne", call ->
                SessionApi.data(view(work(state, call.required("recordId")), call.session().userId)));

        server.on("POST", "v1/activity/delete", call -> {
            String userId = call.session().userId;
            JsonObject work = work(state, call.required("recordId"));
            boolean own = content(work).getAsJsonObject("user").get("id").getAsString().equals(userId);
            if (own) {
                state.works.remove(content(work).get("recordId").getAsLong());
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("status", own ? 1 : 0);
            reply.addProperty("msg", own ? "" : "只能删除自己的作品");
            return reply;
        });

        server.on("POST", "v1/comment/insert", call -> {
            Store.User user = call.user(call.session());
            JsonObject work = work(state, call.required("recordId"));
            JsonObject comment = new JsonObject();
            comment.addProperty("commentId", IDS.getAndIncrement());
            comment.addProperty("content", call.required("content"));
            comment.add("sender", AccountApi.user(user));
            Store.User target = store.usersById.get(call.field("targetId"));
            if (target != null) {
                comment.add("receiver", AccountApi.user(target));
            }
            work.getAsJsonArray("comments").add(comment);
            return SessionApi.data(comment);
        });

        server.on("POST", "v1/comment/delete", call -> {
            String userId = call.session().userId;
            JsonArray comments = work(state, call.required("recordId")).getAsJsonArray("comments");
            for (int i = comments.size() - 1; i >= 0; i--) {
                JsonObject comment = comments.get(i).getAsJsonObject();
                if (comment.get("commentId").getAsString().equals(call.field("commentId"))
                        && comment.getAsJsonObject("sender").get("id").getAsString().equals(userId)) {
                    comments.remove(i);
                    return new JsonObject();
                }
            }
            throw new ApiError(404, 404, "评论不存在");
        });

        // One vote per user and work.
        server.on("POST", "v1/vote/insert", call -> {
            String userId = call.session().userId;
            JsonArray voters = work(state, call.required("recordId")).getAsJsonArray("voters");
            boolean first = !voters.contains(new com.google.gson.JsonPrimitive(userId));
            if (first) {
                voters.add(userId);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("status", first ? 1 : 0);
            reply.addProperty("msg", first ? "" : "已经投过票了");
            return reply;
        });

        server.on("POST", "v1/applyInfo/insert", call -> {
            String userId = call.session().userId;
            state.applications.put(call.required("activityId") + "/" + userId, call.body.deepCopy());
            return new JsonObject();
        });

        server.on("GET", "v2/activityInfo/find/{}/{}", call -> {
            Store.Session session = call.session(call.segment(4));
            JsonObject data = new JsonObject();
            data.add("activityInfo", info(state, call.segment(3), session.userId));
            JsonObject reply = SessionApi.data(data);
            reply.addProperty("status", 1);
            return reply;
        });
    }

    private static JsonObject content(JsonObject work) {
        return work.getAsJsonObject("activity").getAsJsonObject("content");
    }

    private static JsonObject work(PersonalState state, String recordId) {
        JsonObject work = state.works.get(SessionApi.parseLong(recordId, -1));
        if (work == null) {
            throw new ApiError(404, 404, "作品不存在");
        }
        return work;
    }

    /** An activity's works, newest first. */
    private static List<JsonObject> works(PersonalState state, String activityId) {
        return new ArrayList<>(state.works.values()).stream()
                .filter(work -> content(work).get("tag").getAsString().equals(activityId))
                .sorted(Comparator.comparingLong((JsonObject work) -> content(work).get("createTime").getAsLong()).reversed())
                .collect(Collectors.toList());
    }

    private static boolean participated(PersonalState state, String activityId, String userId) {
        return works(state, activityId).stream()
                .anyMatch(work -> content(work).getAsJsonObject("user").get("id").getAsString().equals(userId));
    }

    /**
     * The activity as its operators published it (PersonalState.catalogue's "activities", in ActivityInfo's fields: the
     * publisher's user, tag, content, createTime, endTime), or its id alone; and whether the user applied.
     */
    private static JsonObject info(PersonalState state, String activityId, String userId) {
        JsonObject info = PersonalState.list(state.catalogue, "activities").stream()
                .filter(activity -> activityId.equals(FileApi.string(activity, "activityId")))
                .findFirst().map(JsonObject::deepCopy).orElseGet(JsonObject::new);
        info.addProperty("activityId", SessionApi.parseLong(activityId, -1));
        info.addProperty("applyStatus", state.applications.containsKey(activityId + "/" + userId) ? 1 : 0);
        return info;
    }

    /** A work as one user sees it: whether the user voted, how many comments. */
    private static JsonObject view(JsonObject work, String viewerId) {
        JsonObject view = work.deepCopy();
        view.getAsJsonObject("activity").addProperty("voteStatus",
                work.getAsJsonArray("voters").contains(new com.google.gson.JsonPrimitive(viewerId)) ? 1 : 0);
        view.addProperty("commentNum", work.getAsJsonArray("comments").size());
        view.remove("voters");
        return view;
    }
}
