/*
 * Registers the oral-calculation routes on the server. Exercises are published as class messages
 * through Messages.publish, and a submitted photo's sums are checked one by one with check and
 * evaluate. The check lands in the caller's history in PersonalState, and its wrong sums land in
 * their mistake list. Joining an exercise appends a saved check to the caller's result in
 * Message.answers. The statistics, wrong-question and praise routes read that result back.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend (see StandInServer): oral calculation. An exercise is a
 * class message (Messages, key oralCalculation, or periodCalculation for the weekly one); a photo
 * sent to submit-pic is read by the recognition engine (a third party's on the real server; here
 * reader, which reads nothing unless set) and each sum it read is checked here; the check goes to
 * the sender's check history and its wrong sums to the mistake list. Joining an exercise adds the
 * check to the receiver's result (kept in Message.answers), which the teacher sees with the
 * class statistics and may praise.
 */
class OralCalculationApi {

    /** Photo url -> the written sums on it, e.g. "12+7=19" (the recognition engine's part). */
    static Function<String, List<String>> reader = url -> Collections.emptyList();

    /** A wrong sum -> its analysis (AnalyzeResult's fields; the analysis engine's part, none unless set). */
    static Function<String, JsonObject> analyser = question -> new JsonObject();

    private static final Pattern SUM = Pattern.compile("\\s*([0-9.]+(?:\\s*[-+×÷*/xX]\\s*[0-9.]+)+)\\s*=\\s*([0-9.]*)\\s*");

    static void register(StandInServer server) {
        Store store = server.store;
        PersonalState state = store.personal;
        Messages messages = store.classes.messages;

        server.on("POST", "oralcalculation/exercise/publish", call -> publish(store, call, "exercise", "oralCalculation", "ORAL_CALCULATION_MESSAGE"));
        server.on("POST", "oralcalculation/period/publish", call -> publish(store, call, "periodExercise", "periodCalculation", "ORAL_CALCULATION_PERIOD_MESSAGE"));

        server.on("GET", "oralcalculation/exercise/detail/{}", call -> {
            Messages.Message message = messages.visible(call.segment(3), call.session().userId);
            Messages.viewed(store, message, call.session().userId, call.now);  // a receiver opening the exercise's page: a view
            JsonObject data = new JsonObject();
            data.add("exercise", message.content);
            return SessionApi.data(data);
        });

        server.on("POST", "oralcalculation/submit-pic", call -> {
            String userId = call.session().userId;
            String url = call.required("imageUrl");
            JsonArray questions = new JsonArray();
            int right = 0;
            // In this stub the photo's sums come only from reader, whose default returns an empty
            // list; a real recognition engine would read the photo itself. With the default, every
            // photo gives state 1 and is saved neither to the history nor to the mistake list.
            List<String> sums = reader.apply(url);
            int[] photo = photoSize(store, url);
            for (String text : sums) {
                JsonObject question = check(text);
                // These places are not read from the photo. The stub splits the photo's height
                // into equal rows, one per sum, so sum 2 of 4 on a 400-high photo gets topY 200
                // and height 100.
                if (photo != null) {  // where the sum stands on the photo: the engine stand-in gives each sum it read a row, in order
                    question.addProperty("leftX", 0);
                    question.addProperty("topY", photo[1] * questions.size() / sums.size());
                    question.addProperty("questionWidth", photo[0]);
                    question.addProperty("questionHeight", photo[1] / sums.size());
                }
                question.addProperty("questionId", String.valueOf(questions.size()));
                questions.add(question);
                right += question.get("answerResult").getAsInt();
            }
            JsonObject check = new JsonObject();
            String imgId = UUID.randomUUID().toString().replace("-", "");
            // 0: the photo was checked (the app reads any other state as a photo it could not read)
            check.addProperty("state", questions.size() > 0 ? 0 : 1);
            check.addProperty("imgId", imgId);
            check.addProperty("historyId", imgId);
            check.addProperty("imageUrl", url);
            if (photo != null) {  // the photo's size, which the sums' places above are of (the app scales the marks by it)
                check.addProperty("imageWidth", photo[0]);
                check.addProperty("imageHeight", photo[1]);
            }
            check.addProperty("imgPath", url);
            check.addProperty("thumbImg", url);
            check.addProperty("rightCnt", right);
            check.addProperty("questionCnt", questions.size());
            check.addProperty("rightRate", questions.size() == 0 ? 0f : (float) right / questions.size());
            check.addProperty("createTime", call.now);
            check.add("questionImgs", questions);
            if (questions.size() > 0) {  // a photo with no sums read is no check (the app answers it with 没有识别到口算题)
                PersonalState.list(state.oralChecks, userId).add(0, check);
            }
            for (JsonElement element : questions) {
                JsonObject question = element.getAsJsonObject();
                if (question.get("answerResult").getAsInt() == 0) {
                    JsonObject wrong = question.deepCopy();
                    wrong.addProperty("wrongId", UUID.randomUUID().toString().replace("-", ""));
                    wrong.addProperty("checkId", imgId);
                    wrong.addProperty("imgId", imgId);
                    wrong.addProperty("imgUrl", url);
                    wrong.addProperty("timestamp", call.now);
                    PersonalState.list(state.oralWrongs, userId).add(0, wrong);
                }
            }
            return SessionApi.data(check);
        });

        server.on("GET", "oralcalculation/check-history-list", call -> {
            long before = SessionApi.parseLong(call.field("timestamp"), 0);
            int size = (int) SessionApi.parseLong(call.field("pageSize"), 20);
            List<JsonObject> all = PersonalState.list(state.oralChecks, call.session().userId);
            List<JsonObject> page = new ArrayList<>();
            for (JsonObject check : all) {
                if ((before <= 0 || check.get("createTime").getAsLong() < before) && page.size() < size + 1) {
                    page.add(check);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("hasMore", page.size() > size);
            data.addProperty("total", all.size());
            page = page.subList(0, Math.min(size, page.size()));
            data.addProperty("lastTimestamp", page.isEmpty() ? 0 : page.get(page.size() - 1).get("createTime").getAsLong());
            data.add("list", Messages.array(page));
            return SessionApi.data(data);
        });

        server.on("POST", "oralcalculation/delete-check-history", call -> {
            List<String> ids = Messages.strings(call.body, "historyIds");
            PersonalState.list(state.oralChecks, call.session().userId).removeIf(check -> ids.contains(check.get("historyId").getAsString()));
            return SessionApi.successful(true);
        });

        server.on("POST", "oralcalculation/exercise/join", call -> {
            String userId = call.session().userId;
            Messages.Message message = messages.visible(call.required("exerciseId"), userId);
            if (!message.receivers.contains(userId)) {
                throw new ApiError(403, 403, "您不是这份练习的接收人");
            }
            long endTime = message.content.has("endTime") ? message.content.get("endTime").getAsLong() : 0;
            if (endTime > 0 && call.now > endTime) {
                throw new ApiError(400, 400, "练习已截止");
            }
            String imgId = call.required("talImageId");
            JsonObject check = PersonalState.list(state.oralChecks, userId).stream()
                    .filter(c -> imgId.equals(c.get("imgId").getAsString())).findFirst()
                    .orElseThrow(() -> ApiError.badRequest("图片未批改"));
            JsonObject result = (JsonObject) message.answers.get(userId);
            if (result == null) {
                result = new JsonObject();
                result.addProperty("id", UUID.randomUUID().toString().replace("-", ""));
                result.addProperty("exerciseId", message.id);
                result.addProperty("classroomId", message.classroomId);
                result.add("sender", sender(store, message, userId));
                result.addProperty("createTime", call.now);
                result.addProperty("praise", false);
                result.add("praiseUsers", new JsonArray());
                result.add("joinItems", new JsonArray());
                message.answers.put(userId, result);
                state.oralResults.put(result.get("id").getAsString(), message.id);
            }
            JsonObject item = check.deepCopy();
            item.addProperty("senderId", userId);
            item.addProperty("talImageId", imgId);
            result.getAsJsonArray("joinItems").add(item);
            int questions = 0;
            int right = 0;
            for (JsonElement joined : result.getAsJsonArray("joinItems")) {
                questions += joined.getAsJsonObject().get("questionCnt").getAsInt();
                right += joined.getAsJsonObject().get("rightCnt").getAsInt();
            }
            result.addProperty("questionNum", questions);
            result.addProperty("wrongQuestionNum", questions - right);
            message.content.addProperty("submitCount", message.answers.size());
            message.readers.add(userId);
            message.timestamp = call.now;
            store.push(message.senderId, PushServer.notification("message", message.id));
            JsonObject data = new JsonObject();
            data.add("result", result);
            return SessionApi.data(data);
        });

        server.on("GET", "oralcalculation/result/detail/{}", call -> {
            String userId = call.session().userId;
            String exerciseId = state.oralResults.get(call.segment(3));
            Messages.Message message = messages.visible(exerciseId, userId);
            JsonObject result = message.answers.values().stream().map(JsonElement::getAsJsonObject)
                    .filter(r -> call.segment(3).equals(r.get("id").getAsString())).findFirst().get();
            if (!message.senderId.equals(userId) && !result.getAsJsonObject("sender").get("id").getAsString().equals(userId)) {
                throw new ApiError(403, 403, "无权查看");
            }
            JsonObject data = new JsonObject();
            data.add("result", result);
            return SessionApi.data(data);
        });

        // The app sends the sum as q_0 of a "wrongs" JSON text.
        server.on("POST", "oralcalculation/analyze-question", call -> {
            call.session();
            String question;
            try {
                question = JsonParser.parseString(call.required("wrongs")).getAsJsonObject().getAsJsonObject("q_0").get("question").getAsString();
            } catch (RuntimeException e) {
                throw ApiError.badRequest("wrongs 格式错误");
            }
            // In this stub the analysis comes only from analyser, whose default returns an empty
            // object; with it, the answer holds just the question and two empty lists.
            JsonObject data = analyser.apply(question).deepCopy();
            data.addProperty("question", question);
            for (String list : new String[] {"wrongDetail", "similarQ"}) {
                if (!data.has(list)) {
                    data.add(list, new JsonArray());
                }
            }
            return SessionApi.data(data);
        });
        // The caller's oral exercises (both kinds), newest first, created before lastTime.
        server.on("GET", "oralcalculation/exercise/list", call -> {
            String userId = call.session().userId;
            long before = SessionApi.parseLong(call.field("lastTime"), 0);
            int size = (int) SessionApi.parseLong(call.field("pageSize"), 10);
            List<Messages.Message> all = new ArrayList<>();
            for (Messages.Message message : messages.feed(userId, call.now)) {
                if (message.category.startsWith("ORAL_CALCULATION") && (before <= 0 || message.createTime < before)) {
                    all.add(message);
                }
            }
            all.sort((a, b) -> Long.compare(b.createTime, a.createTime));
            JsonArray list = new JsonArray();
            all.subList(0, Math.min(size, all.size())).forEach(message -> list.add(Messages.json(store, message, userId)));
            JsonObject data = new JsonObject();
            data.add("list", list);
            data.addProperty("hasMore", all.size() > size);
            data.addProperty("totalSize", all.size());
            data.addProperty("lastTimestamp", list.size() == 0 ? before
                    : list.get(list.size() - 1).getAsJsonObject().get("createTime").getAsLong());
            return SessionApi.data(data);
        });
        // The caller's own result of an exercise; none yet before the first photo is joined (the page then offers 提交).
        server.on("GET", "oralcalculation/user/result-detail/{}", call -> {
            String userId = call.session().userId;
            JsonElement result = messages.visible(call.segment(3), userId).answers.get(userId);
            JsonObject data = new JsonObject();
            if (result != null) {
                data.add("result", result);
            }
            return SessionApi.data(data);
        });
        // A weekly exercise is served here as one exercise: its calendar holds the one delivery.
        server.on("GET", "oralcalculation/period/calendar/{}", call -> {
            // This stub serves a weekly exercise's calendar as a single delivery for the whole
            // message, with no per-day exercises.
            Messages.Message message = messages.visible(call.segment(3), call.session().userId);
            JsonObject day = new JsonObject();
            day.addProperty("exerciseId", message.id);
            day.addProperty("deliverTime", message.content.has("deliveryTime") ? message.content.get("deliveryTime").getAsLong() : message.createTime);
            day.addProperty("submitCnt", message.answers.size());
            day.addProperty("totalCnt", message.receivers.size());
            JsonArray days = new JsonArray();
            days.add(day);
            JsonObject data = new JsonObject();
            data.add("period", message.content);
            if (message.content.has("template")) {
                data.add("template", message.content.get("template"));
            } else {  // the weekly template it was made from, in the server's catalogue (CatalogueApi)
                PersonalState.list(state.catalogue, "oralTemplates").stream()
                        .filter(template -> FileApi.string(template, "id").equals(FileApi.string(message.content, "templateId")))
                        .findFirst().ifPresent(template -> data.add("template", template));
            }
            data.add("calendarDetails", days);
            return SessionApi.data(data);
        });

        // The exercise's results with the class statistics (the app names the path's id resultId).
        server.on("GET", "oralcalculation/result/info/{}", call -> {
            Messages.Message message = messages.visible(call.segment(3), call.session().userId);
            JsonArray joined = new JsonArray();
            JsonArray unjoined = new JsonArray();
            int allRight = 0;
            for (String receiver : message.receivers) {
                JsonObject result = (JsonObject) message.answers.get(receiver);
                if (result != null) {
                    joined.add(result);
                    allRight += result.get("wrongQuestionNum").getAsInt() == 0 ? 1 : 0;
                } else {
                    JsonObject personal = new JsonObject();
                    personal.add("sender", sender(store, message, receiver));
                    JsonArray family = new JsonArray();  // whom a reminder reaches: the receiver, a member of the class
                    family.add(receiver);
                    personal.add("familyMembers", family);
                    personal.addProperty("classroomId", message.classroomId);
                    personal.addProperty("isRead", message.readers.contains(receiver));
                    unjoined.add(personal);
                }
            }
            JsonObject statistic = new JsonObject();
            statistic.addProperty("total", message.receivers.size());
            statistic.addProperty("joined", joined.size());
            statistic.addProperty("unJoin", unjoined.size());
            statistic.addProperty("allRight", allRight);
            statistic.addProperty("partRight", joined.size() - allRight);
            JsonObject data = new JsonObject();
            data.add("statistic", statistic);
            data.add("joinList", joined);
            data.add("unJoinList", unjoined);
            return SessionApi.data(data);
        });

        // Per receiver with mistakes, the photos joined and the sums wrong on each.
        server.on("GET", "oralcalculation/exercise/wrong-questions/{}", call -> {
            Messages.Message message = messages.visible(call.segment(3), call.session().userId);
            JsonArray list = new JsonArray();
            for (JsonElement element : new ArrayList<>(message.answers.values())) {
                JsonObject result = element.getAsJsonObject();
                JsonArray images = new JsonArray();
                for (JsonElement item : result.getAsJsonArray("joinItems")) {
                    JsonArray wrong = new JsonArray();
                    item.getAsJsonObject().getAsJsonArray("questionImgs").forEach(q -> {
                        if (q.getAsJsonObject().get("answerResult").getAsInt() == 0) {
                            wrong.add(q);
                        }
                    });
                    JsonObject image = new JsonObject();
                    image.addProperty("imgUrl", item.getAsJsonObject().get("imageUrl").getAsString());
                    image.add("wrongList", wrong);
                    images.add(image);
                }
                if (result.get("wrongQuestionNum").getAsInt() > 0) {
                    JsonObject view = new JsonObject();
                    view.add("sender", result.get("sender"));
                    view.addProperty("classroomId", message.classroomId);
                    view.addProperty("wrongQuestionsNum", result.get("wrongQuestionNum").getAsInt());
                    view.add("talImgs", images);
                    list.add(view);
                }
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return SessionApi.data(data);
        });

        server.on("PUT", "oralcalculation/praise/single/{}/{}", call -> praise(store, call, call.segment(4)));
        server.on("PUT", "oralcalculation/praise/batch/{}", call -> praise(store, call, null));

        server.on("GET", "oralcalculation/wrong-question-list", call -> {
            List<JsonObject> all = PersonalState.list(state.oralWrongs, call.session().userId);
            int page = (int) SessionApi.parseLong(call.field("page"), 1);
            int size = (int) SessionApi.parseLong(call.field("pageSize"), 20);
            JsonObject data = new JsonObject();
            data.addProperty("page", page);
            data.addProperty("pageSize", size);
            data.addProperty("total", all.size());
            data.addProperty("dayCnt", all.stream().filter(w -> call.now - w.get("timestamp").getAsLong() < DAY).count());
            data.addProperty("weekCnt", all.stream().filter(w -> call.now - w.get("timestamp").getAsLong() < 7 * DAY).count());
            data.addProperty("monthCnt", all.stream().filter(w -> call.now - w.get("timestamp").getAsLong() < 30 * DAY).count());
            int from = Math.min(all.size(), Math.max(0, page - 1) * size);
            data.add("list", Messages.array(all.subList(from, Math.min(all.size(), from + size))));
            // the wrong sums counted by the day they were checked (the day's start on this machine), newest day first as the list
            java.util.Map<Long, Integer> byDay = new java.util.LinkedHashMap<>();
            for (JsonObject wrong : all) {
                long day = java.time.Instant.ofEpochMilli(wrong.get("timestamp").getAsLong()).atZone(java.time.ZoneId.systemDefault())
                        .toLocalDate().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
                byDay.merge(day, 1, Integer::sum);
            }
            JsonArray days = new JsonArray();
            byDay.forEach((day, count) -> {
                JsonObject entry = new JsonObject();
                entry.addProperty("day", day);
                entry.addProperty("cnt", count);
                days.add(entry);
            });
            data.add("cntByDay", days);
            return SessionApi.data(data);
        });

        server.on("POST", "oralcalculation/delete-wrong", call -> {
            List<JsonObject> all = PersonalState.list(state.oralWrongs, call.session().userId);
            String range = call.required("range");
            JsonElement idsJson = call.body.get("wrongIds");
            // The app puts a Gson array into an org.json object, which sends it as a string.
            if (idsJson != null && idsJson.isJsonPrimitive()) {
                idsJson = JsonParser.parseString(idsJson.getAsString());
            }
            List<String> ids = new ArrayList<>();
            if (idsJson != null && idsJson.isJsonArray()) {
                idsJson.getAsJsonArray().forEach(id -> ids.add(id.getAsString()));
            }
            long age = "Weekly".equals(range) ? 7 * DAY : "Monthly".equals(range) ? 30 * DAY : Long.MAX_VALUE;
            int before = all.size();
            all.removeIf(w -> "Several".equals(range) ? ids.contains(w.get("wrongId").getAsString())
                    : call.now - w.get("timestamp").getAsLong() < age);
            JsonObject data = new JsonObject();
            data.addProperty("cnt", before - all.size());
            return SessionApi.data(data);
        });
    }

    private static final long DAY = 24 * 3600 * 1000L;

    private static JsonObject publish(Store store, Call call, String field, String key, String category) {
        String userId = call.session().userId;
        JsonObject body = call.body.deepCopy();
        JsonElement exercise = body.get(field);
        if (exercise == null || !exercise.isJsonObject()) {
            throw ApiError.badRequest("缺少参数 " + field);
        }
        JsonObject view = exercise.getAsJsonObject();
        view.addProperty("senderId", userId);
        view.addProperty("submitCount", 0);
        body.add(key, view);
        JsonArray views = new JsonArray();
        for (Messages.Message message : store.classes.messages.publish(store, userId, body, key, category)) {
            message.content.addProperty("classroomId", message.classroomId);
            message.content.addProperty("totalCnt", message.receivers.size());
            message.content.addProperty("deliveryTime", Math.max(message.deliveryTime, message.createTime));  // a weekly one starts then
            views.add(Messages.json(store, message, userId));
        }
        JsonObject data = new JsonObject();
        data.add("messageViews", views);
        return SessionApi.data(data);
    }

    /** The exercise's sender praises one result (or every result when studentId is null). */
    private static JsonObject praise(Store store, Call call, String studentId) {
        String userId = call.session().userId;
        Messages.Message message = store.classes.messages.visible(call.segment(3), userId);
        if (!message.senderId.equals(userId)) {
            throw new ApiError(403, 403, "只有发布老师可以表扬");
        }
        int praised = 0;
        for (String receiver : message.receivers) {
            JsonObject result = (JsonObject) message.answers.get(receiver);
            if (result != null && (studentId == null || studentId.equals(receiver)) && !result.get("praise").getAsBoolean()) {
                result.addProperty("praise", true);
                result.getAsJsonArray("praiseUsers").add(userId);
                store.push(receiver, PushServer.notification("ORAL_EXERCISE_PRAISE", message.id));
                praised++;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("cnt", praised);
        return SessionApi.data(data);
    }

    private static JsonObject sender(Store store, Messages.Message message, String userId) {
        Classes.Room room = store.classes.rooms.get(message.classroomId);
        Classes.Member member = room == null ? null : room.member(userId);
        if (member != null) {
            return Classes.memberJson(store, member, message.createTime);
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", userId);
        return user;
    }

    /** The width and height of the photo at the URL, as the stand-in's storage holds it; null when it holds none. */
    private static int[] photoSize(Store store, String url) {
        String name = java.net.URI.create(url).getPath().replaceAll("^/+", "");
        byte[] data = store.objects.get(name);
        if (data == null && name.contains("/")) {
            data = store.objects.get(name.substring(name.indexOf('/') + 1));
        }
        try {
            java.awt.image.BufferedImage image = data == null ? null : javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(data));
            return image == null ? null : new int[] {image.getWidth(), image.getHeight()};
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /** Checks one written sum ("12+7=19"): answerResult 1 when the written answer is the sum's value. */
    static JsonObject check(String text) {
        JsonObject question = new JsonObject();
        question.addProperty("questionContext", text);
        question.addProperty("handWritten", 1);
        Matcher matcher = SUM.matcher(text);
        if (!matcher.matches()) {
            question.addProperty("answerResult", 0);
            return question;
        }
        java.math.BigDecimal value = evaluate(matcher.group(1));
        String answer = value == null ? "" : value.stripTrailingZeros().toPlainString();
        question.addProperty("rightAnswer", answer);
        boolean right = value != null && !matcher.group(2).isEmpty()
                && new java.math.BigDecimal(matcher.group(2)).compareTo(value) == 0;
        question.addProperty("answerResult", right ? 1 : 0);
        return question;
    }

    /** + - × ÷ with the usual precedence; null when a division is not exact. */
    private static java.math.BigDecimal evaluate(String expression) {
        String[] numbers = expression.split("\\s*[-+×÷*/xX]\\s*");
        String operators = expression.replaceAll("[0-9.\\s]", "");
        List<java.math.BigDecimal> terms = new ArrayList<>();
        List<Character> signs = new ArrayList<>();
        terms.add(new java.math.BigDecimal(numbers[0].trim()));
        for (int i = 0; i < operators.length(); i++) {
            char op = operators.charAt(i);
            java.math.BigDecimal next = new java.math.BigDecimal(numbers[i + 1].trim());
            java.math.BigDecimal last = terms.get(terms.size() - 1);
            if ("×*xX".indexOf(op) >= 0) {
                terms.set(terms.size() - 1, last.multiply(next));
            } else if ("÷/".indexOf(op) >= 0) {
                try {
                    terms.set(terms.size() - 1, last.divide(next));
                } catch (ArithmeticException e) {
                    return null;
                }
            } else {
                signs.add(op);
                terms.add(next);
            }
        }
        java.math.BigDecimal value = terms.get(0);
        for (int i = 0; i < signs.size(); i++) {
            value = signs.get(i) == '+' ? value.add(terms.get(i + 1)) : value.subtract(terms.get(i + 1));
        }
        return value;
    }
}
