package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The class and message endpoints' rules, through HTTP. */
public class ClassApiTest {

    final Store store = new Store();
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = new StandInServer(store, 0, 0);
        server.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** A request with a well-formed X-Content-Security (no private key loaded: only its form is checked). */
    JsonObject call(String method, String path, String token, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "/api/" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Content-Security", "key=v2Ww;secret="
                + Base64.getEncoder().encodeToString(new byte[128]) + ";signature=" + Base64.getEncoder().encodeToString(new byte[32]));
        connection.setRequestProperty("X-User-Id", token);
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
        return JsonParser.parseString(new String(Call.readAll(in), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    String token(String mobile, String role) {
        return store.openSession(store.register(mobile, role), System.currentTimeMillis()).token;
    }

    String userId(String token) {
        return store.sessions.get(token).userId;
    }

    /** A teacher's class with one parent admitted; returns the class id. */
    String classWithParent(String teacher, String parent) throws Exception {
        String roomId = call("POST", "classroom/create/" + teacher, teacher, "{\"name\":\"一年级1班\"}").get("id").getAsString();
        call("POST", "classroom/join/with/child/" + parent, parent, "{\"classroomId\":\"" + roomId + "\",\"displayName\":\"小明妈妈\"}");
        call("POST", "classroom/batch/audit/" + teacher, teacher, "{\"classroomId\":\"" + roomId + "\",\"agree\":true,\"members\":[\""
                + userId(parent) + "\"]}");
        return roomId;
    }

    @Test
    public void joinRequestWaitsForTheTeacher() throws Exception {
        String teacher = token("13900000001", "TEACHER");
        String parent = token("13900000002", "PARENT");
        JsonObject room = call("POST", "classroom/create/" + teacher, teacher, "{\"name\":\"一年级1班\"}");
        String roomId = room.get("id").getAsString();
        assertEquals(roomId, call("GET", "classroom/lookup/" + room.get("code").getAsString(), parent, null).get("id").getAsString());
        assertTrue(call("POST", "classroom/join/with/child/" + parent, parent, "{\"classroomId\":\"" + roomId
                + "\",\"displayName\":\"小明妈妈\"}").get("successful").getAsBoolean());

        assertEquals("INVITED", call("GET", "user/classrooms/" + parent, parent, null).getAsJsonArray("classrooms")
                .get(0).getAsJsonObject().get("joinState").getAsString());
        assertEquals(403, call("GET", "classroom/members/and/teacher/" + parent + "/" + roomId, parent, null).get("code").getAsInt());
        assertEquals("apply-join", store.takePending(userId(teacher), 1).get(0).get("type").getAsString());
        assertEquals("小明妈妈", call("GET", "classroom/audit/members/" + teacher + "/" + roomId, teacher, null)
                .getAsJsonArray("applyJoin").get(0).getAsJsonObject().get("displayName").getAsString());

        call("POST", "classroom/batch/audit/" + teacher, teacher, "{\"classroomId\":\"" + roomId + "\",\"agree\":true,\"members\":[\""
                + userId(parent) + "\"]}");
        assertEquals("audit-join", store.takePending(userId(parent), 1).get(0).get("type").getAsString());
        assertEquals(1, call("GET", "classroom/members/and/teacher/" + parent + "/" + roomId, parent, null)
                .getAsJsonArray("members").size());
        assertFalse(call("POST", "classroom/batch/audit/" + teacher, teacher, "{\"classroomId\":\"" + roomId
                + "\",\"agree\":true,\"members\":[\"" + userId(parent) + "\"]}").get("successful").getAsBoolean());
    }

    @Test
    public void noticeReachesEachMembersFeedAndReceiptsCountReaders() throws Exception {
        String teacher = token("13900000011", "TEACHER");
        String parent = token("13900000012", "PARENT");
        String other = token("13900000013", "PARENT");
        String roomId = classWithParent(teacher, parent);
        classWithParent(teacher, other);
        store.takePending(userId(parent), 10);
        String id = call("POST", "notice/publish/pack/" + teacher, teacher, "{\"receivers\":[{\"classroomId\":\"" + roomId
                + "\",\"type\":\"CLASSROOM\"}],\"notice\":{\"title\":\"开会\"}}").getAsJsonObject("data")
                .getAsJsonArray("messageViews").get(0).getAsJsonObject().get("id").getAsString();
        assertEquals("message", store.takePending(userId(parent), 1).get(0).get("type").getAsString());

        JsonObject feed = call("POST", "portal/user/messages/v2", parent, "{\"timestamp\":0,\"size\":10}").getAsJsonObject("data");
        assertEquals("开会", feed.getAsJsonArray("messages").get(0).getAsJsonObject().getAsJsonObject("notice").get("title").getAsString());
        assertEquals(0, call("POST", "portal/user/messages/v2", other, "{\"timestamp\":0,\"size\":10}")
                .getAsJsonObject("data").getAsJsonArray("messages").size());

        String receipted = "{\"messages\":[\"" + id + "\"]}";
        assertEquals(0, call("POST", "portal/receipted/v2", teacher, receipted).getAsJsonObject("data")
                .getAsJsonArray("receipted").get(0).getAsJsonObject().get("receipted").getAsInt());
        call("POST", "message/receipt/v2/" + parent, parent, "{\"messageId\":\"" + id + "\",\"attitude\":\"APPROVED\"}");
        call("POST", "message/receipt/v2/" + parent, parent, "{\"messageId\":\"" + id + "\",\"attitude\":\"APPROVED\"}");
        JsonObject counts = call("POST", "portal/receipted/v2", teacher, receipted).getAsJsonObject("data")
                .getAsJsonArray("receipted").get(0).getAsJsonObject();
        assertEquals(1, counts.get("receipted").getAsInt());
        assertEquals(1, counts.get("total").getAsInt());
        assertEquals("message-receipt", store.takePending(userId(teacher), 10).stream()
                .reduce((a, b) -> b).get().get("type").getAsString());
    }

    @Test
    public void aVoteChangesTheSurveysTotals() throws Exception {
        String teacher = token("13900000021", "TEACHER");
        String parent = token("13900000022", "PARENT");
        String roomId = classWithParent(teacher, parent);
        String id = call("POST", "surveyv2/publish/" + teacher, teacher, "{\"receivers\":[{\"classroomId\":\"" + roomId
                + "\",\"type\":\"CLASSROOM\"}],\"survey\":{\"open\":true,\"questionList\":[{\"id\":1,\"type\":\"SINGLE\","
                + "\"options\":[{\"value\":\"A\"},{\"value\":\"B\"}]}]}}").getAsJsonObject("data")
                .getAsJsonArray("messages").get(0).getAsJsonObject().get("id").getAsString();
        String qid = call("GET", "surveyv2/view/detail/" + parent + "/" + id, parent, null).getAsJsonObject("data")
                .getAsJsonArray("replyList").get(0).getAsJsonObject().get("qid").getAsString();
        String answer = "{\"messageId\":\"" + id + "\",\"replyList\":[{\"qid\":\"" + qid + "\",\"optionKeys\":[1]}]}";
        assertTrue(call("POST", "surveyv2/participate/" + parent + "/" + id, parent, answer)
                .getAsJsonObject("data").get("successful").getAsBoolean());
        assertFalse(call("POST", "surveyv2/participate/" + parent + "/" + id, parent, answer)
                .getAsJsonObject("data").get("successful").getAsBoolean());
        JsonObject survey = call("GET", "surveyv2/view/detail/" + teacher + "/" + id, teacher, null).getAsJsonObject("data");
        assertEquals(1, survey.get("voteCount").getAsInt());
        com.google.gson.JsonArray options = survey.getAsJsonArray("replyList").get(0).getAsJsonObject().getAsJsonArray("options");
        assertEquals(0, options.get(0).getAsJsonObject().getAsJsonArray("voters").size());
        assertEquals(userId(parent), options.get(1).getAsJsonObject().getAsJsonArray("voters").get(0).getAsString());
    }
}
