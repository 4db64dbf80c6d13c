package backend;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Oral calculation and spoken homework on the stand-in backend, through HTTP. */
public class ExerciseApiTest {

    private final StandInServerTest base = new StandInServerTest();

    @Before
    public void start() throws Exception {
        base.start();
    }

    @After
    public void stop() {
        base.stop();
        OralCalculationApi.reader = url -> Collections.emptyList();
    }

    private String session(String mobile, String role) {
        return base.store.openSession(base.store.register(mobile, role), System.currentTimeMillis()).token;
    }

    @Test
    public void checkedSumsJoinTheExerciseAndCountInTheStatistics() throws Exception {
        String teacher = session("13800000031", "TEACHER");
        String parent = session("13800000032", "PARENT");
        String parentId = base.store.sessions.get(parent).userId;
        Classes.Room room = base.store.classes.create(base.store.sessions.get(teacher).userId, "王老师");
        room.members.put(parentId, new Classes.Member(parentId, "小明家长", "COMMON"));
        room.members.put("other", new Classes.Member("other", "小红家长", "COMMON"));
        String exercise = base.call("POST", "oralcalculation/exercise/publish", teacher, "{\"exercise\":{\"questionId\":\"q\"},"
                + "\"receivers\":[{\"classroomId\":\"" + room.id + "\",\"type\":\"ALL\"}]}")
                .getAsJsonObject("data").getAsJsonArray("messageViews").get(0).getAsJsonObject().get("id").getAsString();

        OralCalculationApi.reader = url -> Arrays.asList("12+7=19", "3×4-2=11", "9÷3=");
        JsonObject check = base.call("POST", "oralcalculation/submit-pic", parent, "{\"imageUrl\":\"http://x/a.jpg\",\"exerciseId\":\""
                + exercise + "\"}").getAsJsonObject("data");
        assertEquals(1, check.get("rightCnt").getAsInt());
        assertEquals("10", check.getAsJsonArray("questionImgs").get(1).getAsJsonObject().get("rightAnswer").getAsString());
        JsonObject mistakes = base.call("GET", "oralcalculation/wrong-question-list?page=1&pageSize=20", parent, null).getAsJsonObject("data");
        assertEquals(2, mistakes.get("dayCnt").getAsInt());

        JsonObject result = base.call("POST", "oralcalculation/exercise/join", parent, "{\"exerciseId\":\"" + exercise
                + "\",\"talImageId\":\"" + check.get("imgId").getAsString() + "\"}").getAsJsonObject("data").getAsJsonObject("result");
        assertEquals(2, result.get("wrongQuestionNum").getAsInt());
        JsonObject info = base.call("GET", "oralcalculation/result/info/" + exercise, teacher, null).getAsJsonObject("data");
        assertEquals(1, info.getAsJsonObject("statistic").get("joined").getAsInt());
        assertEquals(1, info.getAsJsonObject("statistic").get("partRight").getAsInt());
        assertEquals(1, info.getAsJsonArray("unJoinList").size());

        assertEquals(2, base.call("GET", "oralcalculation/exercise/wrong-questions/" + exercise, teacher, null).getAsJsonObject("data")
                .getAsJsonArray("list").get(0).getAsJsonObject().getAsJsonArray("talImgs").get(0).getAsJsonObject().getAsJsonArray("wrongList").size());
        base.call("PUT", "oralcalculation/praise/batch/" + exercise, teacher, null);
        assertEquals(true, base.call("GET", "oralcalculation/result/detail/" + result.get("id").getAsString(), parent, null)
                .getAsJsonObject("data").getAsJsonObject("result").get("praise").getAsBoolean());
        assertEquals(2, base.call("POST", "oralcalculation/delete-wrong", parent, "{\"range\":\"All\"}")
                .getAsJsonObject("data").get("cnt").getAsInt());
    }

    @Test
    public void spokenEvaluationsGoOnTheHomeworkResult() throws Exception {
        String teacher = session("13800000033", "TEACHER");
        String parent = session("13800000034", "PARENT");
        String parentId = base.store.sessions.get(parent).userId;
        Classes.Room room = base.store.classes.create(base.store.sessions.get(teacher).userId, "王老师");
        room.members.put(parentId, new Classes.Member(parentId, "小明家长", "COMMON"));
        String homework = base.call("POST", "homework/publish", teacher, "{\"homework\":{\"textContent\":\"朗读\"},\"homeworkType\":\"AISPEECH\","
                + "\"receivers\":[{\"classroomId\":\"" + room.id + "\",\"type\":\"ALL\"}]}")
                .getAsJsonObject("data").getAsJsonArray("messageViews").get(0).getAsJsonObject().get("id").getAsString();
        String result = base.call("POST", "homework/result/join/" + homework, parent, "{\"audio\":{\"url\":\"http://x/a.mp3\"}}")
                .getAsJsonObject("data").get("resultId").getAsString();
        assertEquals(503, base.call("POST", "aispeech/websocket/sign", parent, "{\"type\":\"en\"}").get("code").getAsInt());
        assertEquals(3, base.call("POST", "homework/aispeech/result-save", parent, "{\"resultId\":\"" + result
                + "\",\"resultJson\":\"\",\"status\":3,\"platform\":\"tal\"}").getAsJsonObject("data").get("aiStatus").getAsInt());
        assertEquals(404, base.call("POST", "homework/aispeech/result-save", teacher, "{\"resultId\":\"" + result + "\"}").get("code").getAsInt());
        assertEquals(1, base.call("POST", "homework/aispeech/message/list", teacher, "{\"lastTime\":0,\"pageSize\":10}")
                .getAsJsonObject("data").get("totalSize").getAsInt());
    }
}
