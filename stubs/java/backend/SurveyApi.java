package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * Stand-in for the app's backend (see StandInServer): surveys (v2) published to classes,
 * answered once by each receiver before they expire; the totals are counted from the answers
 * (Messages.Message.answers: userId -> the request's replyList). The survey id is its message id.
 */
class SurveyApi {

    static void register(StandInServer server) {
        Store store = server.store;
        Messages messages = store.classes.messages;

        server.on("POST", "surveyv2/publish/{}", call -> {
            String userId = call.session(call.segment(2)).userId;
            JsonArray views = new JsonArray();
            for (Messages.Message message : messages.publish(store, userId, surveyBody(call.body), "surveyV2", "SURVEY")) {
                views.add(Messages.json(store, message, userId));
            }
            JsonObject data = new JsonObject();
            data.add("messages", views);
            return SessionApi.data(data);
        });
        server.on("POST", "surveyv2/participate/{}/{}", call -> {
            String userId = call.session(call.segment(2)).userId;
            Messages.Message survey = survey(messages, call.segment(3), userId);
            JsonObject data = new JsonObject();
            boolean open = survey.receivers.contains(userId) && !expired(survey, call.now) && !survey.answers.containsKey(userId);
            if (open) {
                survey.answers.put(userId, call.body.has("replyList") ? call.body.get("replyList") : new JsonArray());
                survey.readers.add(userId);
                survey.timestamp = call.now;
                store.push(survey.senderId, PushServer.notification("message-receipt", survey.id));
            }
            data.addProperty("successful", open);
            return SessionApi.data(data);
        });
        StandInServer.Handler view = call -> {
            String userId = call.session(call.segment(call.segments.length - 2)).userId;
            Messages.Message survey = survey(messages, call.segment(call.segments.length - 1), userId);
            Messages.viewed(store, survey, userId, call.now);  // a receiver opening it (member/detail) is a view
            return SessionApi.data(view(store, survey, userId, call.now));
        };
        server.on("GET", "surveyv2/view/{}/{}", view);
        server.on("GET", "surveyv2/view/detail/{}/{}", view);
        server.on("GET", "surveyv2/member/detail/{}/{}", view);
        // The answers of a blank question (by its qid), newest last (names hidden in anonymous surveys).
        server.on("GET", "surveyv2/blank/detail/{}/{}", call -> {
            String userId = call.session(call.segment(3)).userId;
            String qid = call.segment(4);
            Messages.Message survey = survey(messages, surveyIdOf(qid), userId);
            JsonArray blanks = new JsonArray();
            for (Map.Entry<String, JsonElement> answer : entries(survey)) {
                for (JsonElement reply : answer.getValue().getAsJsonArray()) {
                    String blank = Messages.string(reply.getAsJsonObject(), "blank");
                    if (!blank.isEmpty() && qid.equals(Messages.string(reply.getAsJsonObject(), "qid")) && mayList(survey, userId)) {
                        JsonObject json = new JsonObject();
                        json.addProperty("senderId", anonymous(survey) ? "" : answer.getKey());
                        json.addProperty("content", blank);
                        json.addProperty("createTime", survey.timestamp);
                        blanks.add(json);
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.add("blanks", blanks);
            return SessionApi.data(data);
        });
        // The pictures given to a picture question (by its qid).
        server.on("GET", "surveyv2/image/detail/{}", call -> {
            String userId = call.session().userId;
            String qid = call.segment(3);
            Messages.Message survey = survey(messages, surveyIdOf(qid), userId);
            JsonArray details = new JsonArray();
            Classes.Room room = store.classes.get(survey.classroomId);
            for (Map.Entry<String, JsonElement> answer : entries(survey)) {
                for (JsonElement reply : answer.getValue().getAsJsonArray()) {
                    JsonElement images = reply.getAsJsonObject().get("images");
                    Classes.Member member = room.member(answer.getKey());
                    if (images != null && images.isJsonArray() && qid.equals(Messages.string(reply.getAsJsonObject(), "qid")) && mayList(survey, userId)) {
                        JsonObject json = new JsonObject();
                        json.add("sender", member == null || anonymous(survey) ? new JsonObject()
                                : Classes.memberJson(store, member, member.joinTime));
                        json.add("images", images);
                        details.add(json);
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.add("details", details);
            return SessionApi.data(data);
        });
        server.on("POST", "surveyv2/expired/modify/{}/{}", call -> {
            String userId = call.session(call.segment(3)).userId;
            Messages.Message survey = survey(messages, call.segment(4), userId);
            if (!survey.senderId.equals(userId)) {
                throw new ApiError(403, 403, "只有发布者可以修改");
            }
            survey.content.addProperty("expireTime", SessionApi.parseLong(call.required("expired"), 0));
            survey.timestamp = call.now;
            return new JsonObject();
        });
    }

    /** The publish body with the survey ("survey" in the request) under "surveyV2", as the feed carries it. */
    private static JsonObject surveyBody(JsonObject body) {
        JsonObject copy = body.deepCopy();
        JsonElement survey = copy.remove("survey");
        if (survey != null) {
            copy.add("surveyV2", survey);
        }
        return copy;
    }

    private static Messages.Message survey(Messages messages, String id, String userId) {
        Messages.Message message = messages.visible(id, userId);
        if (!"surveyV2".equals(message.key)) {
            throw new ApiError(404, 404, "调查不存在");
        }
        return message;
    }

    private static String surveyIdOf(String qid) {
        return qid.contains(".") ? qid.substring(0, qid.lastIndexOf('.')) : qid;
    }

    private static boolean expired(Messages.Message survey, long now) {
        long expire = survey.content.has("expireTime") ? survey.content.get("expireTime").getAsLong() : 0;
        return expire > 0 && expire < now;
    }

    private static boolean anonymous(Messages.Message survey) {
        return survey.content.has("anonymous") && survey.content.get("anonymous").getAsBoolean();
    }

    /** The sender sees every answer; receivers do when the survey is open (results public). */
    private static boolean mayList(Messages.Message survey, String userId) {
        return survey.senderId.equals(userId) || survey.content.has("open") && survey.content.get("open").getAsBoolean();
    }

    private static ArrayList<Map.Entry<String, JsonElement>> entries(Messages.Message survey) {
        synchronized (survey.answers) {
            return new ArrayList<>(survey.answers.entrySet());
        }
    }

    /** The survey as SurveyV2Parser reads it: each question with its options' voters and the viewer's choice. */
    static JsonObject view(Store store, Messages.Message survey, String userId, long now) {
        JsonObject json = survey.content.deepCopy();
        json.remove("questionList");
        json.addProperty("id", survey.id);
        json.addProperty("available", !expired(survey, now));
        json.addProperty("isVoted", survey.answers.containsKey(userId));
        json.addProperty("voteUserId", survey.answers.containsKey(userId) ? userId : "");
        json.addProperty("voteCount", survey.answers.size());
        json.addProperty("replyCount", survey.answers.size());
        JsonArray questions = new JsonArray();
        JsonElement questionList = survey.content.get("questionList");
        int index = 0;
        for (JsonElement element : questionList != null && questionList.isJsonArray() ? questionList.getAsJsonArray() : new JsonArray()) {
            JsonObject question = element.getAsJsonObject().deepCopy();
            // Each question's own id on the server, the survey's id and the question's: answers and details name it alone.
            String qid = survey.id + "." + (question.has("id") ? question.get("id").getAsString() : String.valueOf(index));
            index++;
            question.addProperty("qid", qid);
            JsonArray options = question.has("options") ? question.getAsJsonArray("options") : new JsonArray();
            for (int i = 0; i < options.size(); i++) {
                JsonArray voters = new JsonArray();
                boolean mine = false;
                for (Map.Entry<String, JsonElement> answer : entries(survey)) {
                    if (chose(answer.getValue(), qid, i)) {
                        voters.add(answer.getKey());
                        mine |= answer.getKey().equals(userId);
                    }
                }
                JsonObject option = options.get(i).getAsJsonObject();
                option.addProperty("isVote", mine);
                option.addProperty("totalSelectCount", voters.size());
                option.add("voters", mayList(survey, userId) && !anonymous(survey) ? voters : anonymousVoters(voters.size()));
            }
            JsonElement own = survey.answers.get(userId);
            if (own != null) {
                for (JsonElement reply : own.getAsJsonArray()) {
                    if (qid.equals(Messages.string(reply.getAsJsonObject(), "qid"))) {
                        question.addProperty("blank", Messages.string(reply.getAsJsonObject(), "blank"));
                        JsonObject images = new JsonObject();
                        images.add("images", reply.getAsJsonObject().has("images") ? reply.getAsJsonObject().get("images") : new JsonArray());
                        question.add("imageReply", images);
                    }
                }
            }
            // Blank and picture questions: how many of the survey's answers filled them in, and their share in percent.
            int filled = 0;
            for (Map.Entry<String, JsonElement> answer : entries(survey)) {
                for (JsonElement reply : answer.getValue().getAsJsonArray()) {
                    JsonObject given = reply.getAsJsonObject();
                    if (qid.equals(Messages.string(given, "qid")) && (!Messages.string(given, "blank").isEmpty()
                            || given.has("images") && given.get("images").isJsonArray() && given.getAsJsonArray("images").size() > 0)) {
                        filled++;
                    }
                }
            }
            JsonObject share = new JsonObject();
            share.addProperty("voterNum", filled);
            share.addProperty("ratio", survey.answers.isEmpty() ? 0 : filled * 100 / survey.answers.size());
            question.add("blankOption", share);
            question.add("imageOption", share);
            questions.add(question);
        }
        json.add("replyList", questions);
        return json;
    }

    /** Voters without names: as many empty entries as votes, so the counts stay right. */
    private static JsonArray anonymousVoters(int count) {
        JsonArray voters = new JsonArray();
        for (int i = 0; i < count; i++) {
            voters.add("");
        }
        return voters;
    }

    private static boolean chose(JsonElement replyList, String qid, int option) {
        for (JsonElement reply : replyList.getAsJsonArray()) {
            JsonObject json = reply.getAsJsonObject();
            if (qid.equals(Messages.string(json, "qid")) && json.has("optionKeys")) {
                for (JsonElement key : json.getAsJsonArray("optionKeys")) {
                    if (key.getAsInt() == option) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
