package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Files, chat, notices and the app centre of the stand-in backend, through HTTP. */
public class PersonalApiTest {

    private final StandInServerTest base = new StandInServerTest();

    @Before
    public void start() throws Exception {
        base.start();
    }

    @After
    public void stop() {
        base.stop();
    }

    private String session(String mobile, String role) {
        return base.store.openSession(base.store.register(mobile, role), System.currentTimeMillis()).token;
    }

    @Test
    public void deletedFileGoesToTrashAndComesBack() throws Exception {
        String token = session("13800000011", "TEACHER");
        String folder = base.call("POST", "bag/uploadUserFile/" + token, token,
                "{\"name\":\"资料\",\"folder\":true,\"storageType\":\"PRIVATE\"}").get("id").getAsString();
        base.call("POST", "bag/uploadUserFile/" + token, token, "{\"name\":\"a.pdf\",\"url\":\"http://x/a.pdf\",\"size\":7,"
                + "\"fileExtension\":\"pdf\",\"parentDirectory\":\"" + folder + "\",\"storageType\":\"PRIVATE\",\"mediaType\":\"FILE\"}");
        assertEquals(1, base.call("GET", "bag/queryUserFiles/" + token + "?page=1&parentDirectory=" + folder, token, null)
                .getAsJsonArray("bagFiles").size());

        JsonObject deleted = base.call("POST", "bag/deleteUserFile/" + token, token, "{\"fileIds\":[\"" + folder + "\"]}");
        assertEquals(0, deleted.get("usedSize").getAsLong());
        JsonArray trash = base.call("POST", "bag/trash/trashList", token, "{\"token\":\"" + token + "\",\"limit\":20,\"cursor\":0}")
                .getAsJsonObject("data").getAsJsonArray("trashFile");
        assertEquals(folder, trash.get(0).getAsJsonObject().get("id").getAsString());

        assertFalse(base.call("POST", "bag/trash/recoverFiles", token, "{\"token\":\"" + token + "\",\"files\":[\"" + folder + "\"]}").has("code"));
        JsonObject inFolder = base.call("GET", "bag/queryUserFiles/" + token + "?page=1&parentDirectory=" + folder, token, null);
        assertEquals("a.pdf", inFolder.getAsJsonArray("bagFiles").get(0).getAsJsonObject().get("name").getAsString());
        assertEquals(7, inFolder.get("usedSize").getAsLong());
    }

    @Test
    public void chatMessagesReachTheOtherSideAndTheServiceAnswers() throws Exception {
        String teacher = session("13800000012", "TEACHER");
        String parent = session("13800000013", "PARENT");
        String parentId = base.store.sessions.get(parent).userId;
        String teacherId = base.store.sessions.get(teacher).userId;
        base.call("POST", "v2/paperslip/send/pack/" + teacher, teacher, "{\"id\":\"m1\",\"receiver\":\"" + parentId + "\",\"content\":\"明天带书\"}");
        List<JsonObject> pushed = base.store.takePending(parentId, 10);
        assertEquals("paperslip", pushed.get(0).get("messageType").getAsString());
        JsonObject chatting = base.call("GET", "v2/chatting/" + parent, parent, null).getAsJsonArray("chattings").get(0).getAsJsonObject();
        assertEquals(teacherId, chatting.get("participantId").getAsString());
        assertEquals(1, chatting.get("unread").getAsInt());
        base.call("GET", "v2/chatting/message/read/cursor/" + parent + "/" + teacherId, parent, null);
        assertEquals("ReadCursor", base.store.takePending(teacherId, 10).get(0).get("messageType").getAsString());

        String service = base.call("GET", "v2/customer/service/" + parent, parent, null).getAsJsonArray("users")
                .get(0).getAsJsonObject().get("id").getAsString();
        base.call("POST", "v2/paperslip/send/pack/" + parent, parent, "{\"receiver\":\"" + service + "\",\"content\":\"如何修改手机号？\",\"status\":\"AI\"}");
        JsonObject answer = base.call("GET", "v2/paperslip/" + parent + "/" + service + "?size=20&timestamp=0", parent, null)
                .getAsJsonArray("messages").get(0).getAsJsonObject();
        assertEquals(ChatApi.ANSWERS.get("如何修改手机号？"), answer.get("content").getAsString());
        assertTrue(answer.get("needFeedback").getAsBoolean());
    }

    @Test
    public void mobileChangeNoticesAndMergedChildren() throws Exception {
        String token = session("13800000014", "PARENT");
        base.call("POST", "activation", null, "{\"mobile\":\"13800000015\"}");
        String body = "{\"mobile\":\"13800000015\",\"code\":\"%s\"}";
        assertEquals(20005, base.call("POST", "v2/user/change/mobile/" + token, token, String.format(body, "x")).get("code").getAsInt());
        base.call("POST", "v2/user/change/mobile/" + token, token, String.format(body, base.store.codes.get("13800000015").value));
        assertEquals("13800000015", base.call("GET", "profile/" + token, token, null).get("mobile").getAsString());
        JsonArray notices = base.call("GET", "system/notice/" + token, token, null).getAsJsonArray("systemNotices");
        String id = notices.get(0).getAsJsonObject().get("id").getAsString();
        base.call("GET", "system/notice/remove/" + token + "/" + id, token, null);
        assertEquals(0, base.call("GET", "system/notice/" + token, token, null).get("totalSize").getAsInt());

        String userId = base.store.sessions.get(token).userId;
        for (String name : new String[] {"小明", "明明"}) {
            Classes.Member member = new Classes.Member(userId, name + "家长", "COMMON");
            member.childName = name;
            base.store.classes.create("teacher", "王老师").members.put(userId, member);
        }
        JsonArray children = base.call("GET", "classroom/user/childrens?uid=" + userId, token, null).getAsJsonArray("data");
        assertEquals(2, children.size());
        base.call("POST", "classroom/user/children/merge", token, "{\"source_sid\":\"" + children.get(1).getAsJsonObject().get("id").getAsString()
                + "\",\"target_sid\":\"" + children.get(0).getAsJsonObject().get("id").getAsString() + "\"}");
        children = base.call("GET", "classroom/user/childrens?uid=" + userId, token, null).getAsJsonArray("data");
        assertEquals(2, children.get(0).getAsJsonObject().get("classCount").getAsInt());
    }

    @Test
    public void xpPackagesAreServedFromTheStore() throws Exception {
        String token = session("13800000016", "TEACHER");
        AppCentreApi.publish(base.server, "leave", "zip".getBytes(StandardCharsets.UTF_8), 1L);
        String url = base.call("POST", "xprogram/info/" + token, token, "{\"id\":\"leave\"}")
                .getAsJsonObject("data").get("url").getAsString();
        try (InputStream in = new URL(url).openStream()) {
            assertEquals("zip", new String(Call.readAll(in), StandardCharsets.UTF_8));
        }
        base.call("POST", "entry/app/home", token, "{\"apps\":[{\"uniqueId\":\"leave\"}]}");
        assertEquals("https://xp.classapp.example?params=xp://leave", base.call("GET", "entry/app/home", token, null).getAsJsonObject("data")
                .getAsJsonArray("apps").get(0).getAsJsonObject().get("url").getAsString());
    }

    @Test
    public void submittedHomeworkReachesTheTeacherWhoMarksIt() throws Exception {
        String teacher = session("13800000017", "TEACHER");
        String parent = session("13800000018", "PARENT");
        String parentId = base.store.sessions.get(parent).userId;
        Classes.Room room = base.store.classes.create(base.store.sessions.get(teacher).userId, "王老师");
        room.members.put(parentId, new Classes.Member(parentId, "小明家长", "COMMON"));
        String homework = base.call("POST", "homework/publish", teacher, "{\"homework\":{\"textContent\":\"背诵古诗\"},"
                + "\"receivers\":[{\"classroomId\":\"" + room.id + "\",\"type\":\"ALL\"}]}")
                .getAsJsonObject("data").getAsJsonArray("messageViews").get(0).getAsJsonObject().get("id").getAsString();
        String result = base.call("POST", "homework/result/join/" + homework, parent, "{\"content\":\"已背诵\",\"takeTime\":60}")
                .getAsJsonObject("data").get("resultId").getAsString();
        JsonObject seen = base.call("GET", "homework/results/detail/" + homework + "?pageSize=20&timeStamp=0", teacher, null)
                .getAsJsonObject("data").getAsJsonArray("resultViews").get(0).getAsJsonObject();
        assertEquals("已背诵", seen.get("content").getAsString());
        base.store.takePending(parentId, 10);
        base.call("POST", "homework/result/mark", teacher, "{\"resultId\":\"" + result + "\",\"type\":\"Score\",\"score\":95}");
        assertEquals("HOMEWORK_RESULT_MARK", base.store.takePending(parentId, 10).get(0).get("messageType").getAsString());
        assertEquals("HOMEWORK_RESULT_MARK", base.call("GET", "homework/views/unread/message/" + homework, parent, null)
                .getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject().get("type").getAsString());
        assertEquals(0, base.call("GET", "homework/views/unread/message/" + homework, parent, null).getAsJsonObject("data").get("totalSize").getAsInt());
        JsonObject stat = base.call("GET", "homework/result/stat/" + homework, teacher, null).getAsJsonObject("data");
        assertEquals("95.0", stat.get("scoreAvgStr").getAsString());
        base.call("POST", "homework/result/set-status/" + homework + "/" + result, teacher, "{\"status\":\"Review\",\"content\":\"再读一遍\"}");
        assertEquals("HOMEWORK_REVIEW", base.store.takePending(parentId, 10).get(0).get("messageType").getAsString());
        assertEquals(1, base.call("POST", "homework/results/count/" + homework, teacher, "{\"modes\":[\"NoOperate\",\"Review\"]}")
                .getAsJsonObject("data").getAsJsonArray("counts").get(1).getAsJsonObject().get("count").getAsInt());
        assertEquals("Revised", base.call("POST", "homework/result/revision/" + homework + "/" + result, parent, "{\"content\":\"又背了一遍\"}")
                .getAsJsonObject("data").get("subStatus").getAsString());
        assertEquals(403, base.call("POST", "homework/result/mark", parent, "{\"resultId\":\"" + result + "\",\"type\":\"Score\"}")
                .get("code").getAsInt());
    }

    @Test
    public void aCheckInCountsOncePerDayTowardTheStreak() throws Exception {
        String teacher = session("13800000019", "TEACHER");
        String parent = session("13800000020", "PARENT");
        String parentId = base.store.sessions.get(parent).userId;
        Classes.Room room = base.store.classes.create(base.store.sessions.get(teacher).userId, "王老师");
        room.members.put(parentId, new Classes.Member(parentId, "小明家长", "COMMON"));
        String card = base.call("POST", "punchcard/publish/v2/" + teacher, teacher, "{\"punchcard\":{\"lastDays\":21,\"replenishDays\":3},"
                + "\"receivers\":[{\"classroomId\":\"" + room.id + "\",\"type\":\"ALL\"}]}")
                .getAsJsonObject("data").getAsJsonArray("messageViews").get(0).getAsJsonObject().get("id").getAsString();
        JsonObject result = base.call("POST", "punchcard/join/" + parent + "/" + card, parent, "{\"result\":{\"content\":\"读书30分钟\"}}")
                .getAsJsonObject("data").getAsJsonObject("result");
        assertEquals(1, result.get("keepDays").getAsInt());
        assertEquals(400, base.call("POST", "punchcard/join/" + parent + "/" + card, parent, "{\"result\":{}}").get("code").getAsInt());
        assertEquals(400, base.call("POST", "punchcard/replenish/join/" + card, parent,
                "{\"result\":{\"createTime\":" + (System.currentTimeMillis() - 86400000L) + "}}").get("code").getAsInt());
        assertTrue(base.call("GET", "punchcard/is-today-punched/" + card, parent, null).getAsJsonObject("data").get("isPunched").getAsBoolean());
        assertEquals(1, base.store.classes.messages.byId.get(card).content.getAsJsonObject("result").get("joinPersons").getAsInt());
        assertEquals(1, base.call("GET", "punchcard/day/statistics/v2/" + teacher + "/" + card, teacher, null)
                .getAsJsonObject("data").get("punchedFamilyCount").getAsInt());
        JsonArray tasks = base.call("GET", "punchcard/parent/detail/" + parent + "/" + card, parent, null).getAsJsonArray("tasks");
        assertEquals(21, tasks.size());
        assertTrue(tasks.get(0).getAsJsonObject().get("isPunch").getAsBoolean());
        assertEquals(1, base.call("POST", "punchcard/batch/comment/", teacher, "{\"resultId\":\"" + result.get("id").getAsString()
                + "\",\"content\":\"很好\"}").getAsJsonArray("data").size());
        base.store.takePending(parentId, 10);
        assertEquals(1, base.call("GET", "punchcard/circle/statistics/v2/" + teacher + "/" + card, teacher, null)
                .getAsJsonObject("data").getAsJsonArray("fullFamilies").size());
        base.call("POST", "punchcard/forward-end/" + card, teacher, "{}");
        assertEquals("PUNCHCARD_FORWARDEND", base.store.takePending(parentId, 10).get(0).get("messageType").getAsString());
        assertEquals(0, base.call("POST", "punchcard/view/classroom-going/" + parent, parent, "{\"classroomIds\":[\"" + room.id + "\"]}")
                .getAsJsonObject("data").getAsJsonArray("views").get(0).getAsJsonObject().get("total").getAsInt());
    }

    @Test
    public void liveTokensJoinAndTheTeacherEndsTheLive() throws Exception {
        String teacher = session("13800000021", "TEACHER");
        String parent = session("13800000022", "PARENT");
        String teacherId = base.store.sessions.get(teacher).userId;
        String parentId = base.store.sessions.get(parent).userId;
        Classes.Room room = base.store.classes.create(teacherId, "王老师");
        room.members.put(parentId, new Classes.Member(parentId, "小明家长", "COMMON"));
        String live = base.call("POST", "live/publish/pack", teacher, "{\"live\":{\"subject\":\"数学\"},"
                + "\"receivers\":[{\"classroomId\":\"" + room.id + "\",\"type\":\"ALL\"}]}")
                .getAsJsonObject("data").getAsJsonArray("messageViews").get(0).getAsJsonObject().get("id").getAsString();
        base.store.takePending(parentId, 10);
        assertFalse(base.call("GET", "live/agora-token/" + live, parent, null).getAsJsonObject("data").get("token").getAsString().isEmpty());
        assertEquals("NEW_AUDIENCE_JOIN", base.store.takePending(teacherId, 10).get(0).get("messageType").getAsString());
        assertEquals(403, base.call("POST", "live/update/" + live, parent, "{\"status\":2}").get("code").getAsInt());
        base.call("POST", "live/update/" + live, teacher, "{\"status\":2}");
        assertEquals("LIVE_CLOSE", base.store.takePending(parentId, 10).get(0).get("messageType").getAsString());
    }

    @Test
    public void growthRecordsReachTheClassTeacherAndCommentsTheAuthor() throws Exception {
        String teacher = session("13800000023", "TEACHER");
        String parent = session("13800000024", "PARENT");
        String stranger = session("13800000025", "PARENT");
        String parentId = base.store.sessions.get(parent).userId;
        Classes.Room room = base.store.classes.create(base.store.sessions.get(teacher).userId, "王老师");
        String record = base.call("POST", "growthRecord/v1/insertGrowthRecord", parent, "{\"growthRecord\":{\"content\":\"第一次骑车\","
                + "\"classroomIds\":\"" + room.id + "\"}}").getAsJsonObject("data").getAsJsonObject("growthRecord").get("recordId").getAsString();
        JsonArray seen = base.call("POST", "growthRecord/v3/records/growth_query", teacher, "{\"limit\":10}")
                .getAsJsonObject("data").getAsJsonArray("records");
        assertEquals("第一次骑车", seen.get(0).getAsJsonObject().getAsJsonObject("growthRecord").get("content").getAsString());
        assertEquals(404, base.call("POST", "growthRecord/v1/oneRecord", stranger, "{\"recordId\":\"" + record + "\"}").get("code").getAsInt());
        base.call("POST", "growthRecord/v1/comment", teacher, "{\"recordId\":\"" + record + "\",\"content\":\"真棒\"}");
        assertEquals("COMMENT", base.store.takePending(parentId, 10).get(0).get("messageType").getAsString());
        assertEquals(1, base.call("POST", "growthRecord/v2/replyMessageRecords", parent, "{}").getAsJsonObject("data").get("total").getAsInt());
        base.call("POST", "growth/batch/praise/" + teacher + "/" + room.id, teacher, "{}");
        assertEquals(2, base.call("GET", "growth/views/unread/message/" + parent + "/" + room.id, parent, null)
                .getAsJsonObject("data").get("totalSize").getAsInt());
        String label = base.call("POST", "growthRecord/v1/users/tags/" + parent, parent, "{\"name\":\"运动\"}")
                .getAsJsonObject("data").get("treeId").getAsString();
        base.call("POST", "growthRecord/v1/insertGrowthRecord", parent, "{\"growthRecord\":{\"content\":\"跑步\"},\"tag\":\"运动\"}");
        assertEquals(0, base.call("GET", "growthRecord/v1/users/tags/" + parent + "/" + label, parent, null).get("status").getAsInt());
        assertEquals("运动", base.call("GET", "growthRecord/v1/users/tags/hot/" + parent, parent, null)
                .getAsJsonArray("data").get(0).getAsJsonObject().get("name").getAsString());
        base.call("POST", "growthRecord/v1/deleteParentRecord", teacher, "{\"type\":\"GROWTH_RECORD\",\"recordId\":\"" + record + "\",\"reason\":\"重复\"}");
        assertEquals(404, base.call("POST", "growthRecord/v1/oneRecord", parent, "{\"recordId\":\"" + record + "\"}").get("code").getAsInt());

        String work = base.call("POST", "v1/activity/insert", parent, "{\"activityId\":\"7\",\"content\":\"画\"}")
                .getAsJsonObject("data").getAsJsonObject("activity").getAsJsonObject("content").get("recordId").getAsString();
        assertEquals(1, base.call("POST", "v1/vote/insert", teacher, "{\"recordId\":" + work + "}").get("status").getAsInt());
        assertEquals(0, base.call("POST", "v1/vote/insert", teacher, "{\"recordId\":" + work + "}").get("status").getAsInt());
    }

    /** A make-up check-in names no day (as the app sends it): it makes up the latest missed day within the card's make-up days. */
    @Test
    public void aMakeUpCheckInTakesTheLatestMissedDay() throws Exception {
        String teacher = session("13800000041", "TEACHER");
        String parent = session("13800000042", "PARENT");
        String parentId = base.store.sessions.get(parent).userId;
        Classes.Room room = base.store.classes.create(base.store.sessions.get(teacher).userId, "王老师");
        room.members.put(parentId, new Classes.Member(parentId, "小明家长", "COMMON"));
        String card = base.call("POST", "punchcard/publish/v2/" + teacher, teacher, "{\"punchcard\":{\"lastDays\":21,\"replenishDays\":3},"
                + "\"receivers\":[{\"classroomId\":\"" + room.id + "\",\"type\":\"ALL\"}]}")
                .getAsJsonObject("data").getAsJsonArray("messageViews").get(0).getAsJsonObject().get("id").getAsString();
        base.store.classes.messages.byId.get(card).createTime -= 2 * 86_400_000L;  // the card went out two days ago
        base.call("POST", "punchcard/join/" + parent + "/" + card, parent, "{\"result\":{\"content\":\"今天\"}}");
        JsonObject yesterday = base.call("POST", "punchcard/replenish/join/" + card, parent, "{\"result\":{\"content\":\"补卡\",\"createTime\":0}}")
                .getAsJsonObject("data").getAsJsonObject("result");
        assertTrue(yesterday.get("isReplenish").getAsBoolean());
        assertEquals(PunchApi.day(System.currentTimeMillis()).minusDays(1), PunchApi.day(yesterday.get("createTime").getAsLong()));
        assertEquals(1, yesterday.get("keepDays").getAsInt());
        JsonObject before = base.call("POST", "punchcard/replenish/join/" + card, parent, "{\"result\":{\"content\":\"再补\",\"createTime\":0}}")
                .getAsJsonObject("data").getAsJsonObject("result");
        assertEquals(PunchApi.day(System.currentTimeMillis()).minusDays(2), PunchApi.day(before.get("createTime").getAsLong()));
        assertEquals(400, base.call("POST", "punchcard/replenish/join/" + card, parent, "{\"result\":{\"createTime\":0}}").get("code").getAsInt());
    }
}
