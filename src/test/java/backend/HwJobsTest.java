package backend;

import static backend.AppHarness.click;
import static backend.AppHarness.onMain;
import static backend.AppHarness.open;
import static backend.AppHarness.shown;
import static backend.AppHarness.type;
import static backend.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import com.common.module.view.dialog.module.ItemBean;
import com.ixravel.core.observable.ValueListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixravel.logic.cache.CacheManager;
import com.ixravel.logic.facade.ClassroomFacade;
import com.ixravel.logic.facade.MessageFacade;
import com.ixravel.logic.model.Message;
import com.ixravel.logic.http.packet.classroom.FetchAllClassroomsPacket;
import com.ixravel.logic.http.packet.classroom.UpdateClassroomMembersPacket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.message.common.fragment.BaseReleaseMsgFragment;
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.AudioFunction;
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.ImageFunction;
import org.ixnozo.blackboard.android.features.message.partake.activity.RecordVoiceActivity;
import org.ixnozo.blackboard.android.support.audio.audioitems.AudioHelper;
import org.ixnozo.blackboard.android.support.audio.module.RecordFile;
import org.ixnozo.blackboard.android.features.message.homework.activity.HomeworkResultDetailActivity;
import org.ixnozo.blackboard.android.features.message.homework.activity.PartakeHomeworkActivity;
import org.ixnozo.blackboard.android.features.message.homework.activity.SendHomeworkActivity;
import org.ixnozo.blackboard.android.features.message.oralcalculate.activity.SendOralCalculateActivity;
import org.ixnozo.blackboard.android.features.message.oralcalculate.activity.OralCalculationDetailActivity;
import org.ixnozo.blackboard.android.features.message.oralcalculate.activity.OralCheckActivity;
import org.ixnozo.blackboard.android.features.message.oralcalculate.activity.OralHomepageActivity;
import org.ixnozo.blackboard.android.features.message.oralcalculate.activity.RecognitionResultActivity;
import org.ixnozo.blackboard.android.features.message.oralcalculate.activity.SubmitSuccessActivity;
import org.ixnozo.blackboard.android.features.message.oralcalculate.activity.TakePhotoActivity;
import org.ixnozo.blackboard.android.features.message.spoken.activity.SendAISpeechActivity;
import org.ixnozo.blackboard.android.features.message.spoken.fragment.ReleaseAISpeechFragment;
import org.ixnozo.blackboard.android.features.message.homework.presenter.HomeworkPresenter;
import org.ixnozo.blackboard.android.ui.dialog.MarkHomeworkResultDialog;
import org.ixnozo.blackboard.android.ui.widget.TitleView;
import org.ixnozo.blackboard.android.ui.widget.action.ActionItemView;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/** Homework jobs: homework, oral calculation, AI spoken homework, quick-comment templates. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class HwJobsTest {

    private static final Store store = AppHarness.store;
    private static final AtomicLong mobiles = new AtomicLong(13740000000L + (System.currentTimeMillis() % 10000) * 100);

    @BeforeClass
    public static void start() throws Exception {
        AppHarness.startServer();
    }

    @After
    public void closeScreens() throws Exception {
        AppHarness.closeScreens();
        AppHarness.lightSkin();  // the next tests start in the light skin
    }

    @AfterClass
    public static void stop() {
        AppHarness.stopServer();
    }

    static String mobile() {
        return String.valueOf(mobiles.incrementAndGet());
    }

    /** A class of the teacher with one parent member. */
    static Classes.Room classWith(Store.User teacher, Store.User parent) {
        Classes.Room room = store.classes.create(teacher.id, "王老师");
        room.name = "一年级1班";
        Classes.Member member = new Classes.Member(parent.id, "小明妈妈", Classes.COMMON);
        member.childName = "小明";
        room.members.put(parent.id, member);
        return room;
    }

    /** Signs in again, so the session start brings the class made on the stand-in and its members into the app. */
    static void syncClasses(String roomId) throws InterruptedException {
        AppHarness.signInAgain();
        waitFor("the class in the app", () -> !ClassroomFacade.getInstance().getClassroomsByIds(Collections.singletonList(roomId), true).isEmpty());
    }

    /**
     * The app's first publish asks whether the class's other teachers get it too ("是"); later ones
     * (an earlier test of the class may have published) go straight out.
     */
    static void confirmFirstRelease(FragmentActivity screen, String roomId) throws InterruptedException {
        View[] yes = new View[1];
        waitFor("the publish or its first-time question", () -> store.classes.messages.byId.values().stream()
                .anyMatch(m -> m.classroomId.equals(roomId)) || (yes[0] = shownText(screen, "是")) != null);
        if (yes[0] != null) {
            click(yes[0]);
        }
    }

    /** The shown view with the text, in the screen or one of its (or its pages') dialog fragments; null if none. */
    static View shownText(FragmentActivity screen, String text) {
        List<View> roots = new ArrayList<>();
        roots.add(screen.getWindow().getDecorView());
        dialogs(screen.getSupportFragmentManager(), roots);
        for (View root : roots) {
            View found = AppHarness.withText(root, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void dialogs(androidx.fragment.app.FragmentManager manager, List<View> roots) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                roots.add(((DialogFragment) fragment).getDialog().getWindow().getDecorView());
            }
            if (fragment.isAdded()) {
                dialogs(fragment.getChildFragmentManager(), roots);
            }
        }
    }

    static View findView(View view, java.util.function.Predicate<View> test) {
        if (view.isShown() && test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findView(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The teacher publishes a homework from the class home's publish screen, its 建议完成时长 set in its dialog (a title
     * bar over the minute and second wheels; 不限时 closes it and leaves none; the minute wheel turned to 5, 确定); its 试卷作业 tab
     * opens with its 截止时间, which its picker's next day sets.
     */
    @Test
    public void teacherPublishesHomework() throws Exception {
        Store.User parent = store.register(mobile(), "PARENT");
        Store.User teacher = store.register(mobile(), "TEACHER");
        Classes.Room room = classWith(teacher, parent);
        AppHarness.signIn(teacher);
        FragmentActivity screen = FromMain.publishScreen(room, R.string.homework, SendHomeworkActivity.class);
        FromMain.passGuide(screen);  // the screen's guide to the end time on a first visit
        HomeworkPresenter presenter = onMain(() -> (HomeworkPresenter) ((BaseReleaseMsgFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(BaseReleaseMsgFragment.class.getName())).getCurrentPresenter());
        waitFor("the class as receiver", () -> !presenter.getSelectedReceivers().isEmpty());
        type(screen, R.id.et_msg_title, "口算练习");
        type(screen, R.id.et_msg_content, "完成第3页");
        // the grade and subject pickers' choices
        onMain(() -> {
            presenter.selectGrade(new ItemBean("一年级", false));
            presenter.selectSubject(new ItemBean("数学", false));
        });
        View[] dialog = new View[1];
        for (int save : new int[] {R.id.tv_cancel, R.id.tv_save}) {
            click(screen, R.id.parent_recommend_time);
            waitFor("the recommended time's dialog", () -> (dialog[0] = PunchJobsTest.dialogView(screen, R.id.minute_wheel)) != null
                    && PunchJobsTest.barOverWheels(dialog[0], R.id.tv_cancel, R.id.tv_title, R.id.tv_save, R.id.minute_wheel, R.id.second_wheel));
            if (save == R.id.tv_save) {
                PunchJobsTest.drag(dialog[0].findViewById(R.id.minute_wheel), 5);
            }
            click(() -> dialog[0].findViewById(save));
            String shown = save == R.id.tv_save ? "5" + screen.getString(R.string.minute) : screen.getString(R.string.homework_suggested_completion_time_nothing);
            FromMain.waitOn(screen, shown + " on the screen", () -> PunchJobsTest.dialogView(screen, R.id.minute_wheel) == null
                    && shown.contentEquals(((TextView) screen.findViewById(R.id.tv_recommend_time)).getText()));
        }
        // the 试卷作业 tab: its 截止时间 row (today's end) takes the picker's next day; then back to 作业
        click(screen, R.id.tab_test_pager);
        TextView[] end = new TextView[2];
        FromMain.waitOn(screen, "the test paper's end time", () -> (end[0] = (TextView) findView(screen.getWindow().getDecorView(),
                v -> v.getId() == R.id.tv_msg_end_time)) != null && end[0].length() > 0 && GrowthJobsTest.inRow((View) end[0].getParent(),
                R.id.tv_msg_end_time, R.id.tv_end_times_desc) && (end[1] = ((View) end[0].getParent()).findViewById(R.id.tv_end_times_desc)).length() > 0);
        String today = end[0].getText().toString();
        click(() -> findView(screen.getWindow().getDecorView(), v -> v.getId() == R.id.parent_homework_end_time));
        View day = popup(R.id.wheel3);
        // the picker opens on tomorrow from 23:00 (an hour on is the next day), so the next day counts from the day it opens on
        String next = String.valueOf(onMain(() -> ((org.ixnozo.blackboard.android.ui.widget.WheelView) day).getSelectedItemPosition()) + 1);
        PunchJobsTest.drag(day, 1);
        click(() -> day.getRootView().findViewById(R.id.tv_save));
        FromMain.waitOn(screen, "the next day's end time", () -> !today.contentEquals(end[0].getText())
                && screen.getString(R.string.continue_day_num, next).contentEquals(end[1].getText()));
        click(screen, R.id.tab_normal);
        click(() -> ((TitleView) screen.findViewById(R.id.title_view)).getRightBtn());
        confirmFirstRelease(screen, room.id);
        waitFor("the homework on the stand-in", () -> store.classes.messages.byId.values().stream()
                .anyMatch(m -> m.classroomId.equals(room.id) && "HOMEWORK_MESSAGE".equals(m.category)));
        Messages.Message sent = store.classes.messages.byId.values().stream().filter(m -> m.classroomId.equals(room.id)).findFirst().get();
        assertEquals("口算练习", Messages.string(sent.content, "title"));
        assertEquals("一年级", Messages.string(sent.content, "grade"));
        assertEquals(300_000L, sent.content.get("suggestDuration").getAsLong());
        assertTrue(sent.receivers.contains(parent.id));
        waitFor("the publish screen to close", screen::isFinishing);
        assertEquals(screen.getString(R.string.message_send_success), ShadowToast.getTextOfLatestToast());
    }

    /**
     * From the main screen, a 试卷: the teacher's paper, made on the paper editor's pages, shows on the 试卷作业 tab of
     * the class home's 作业 screen; its grade and subject picked (年级, 学科: their lists), 发布 sends it, which the stand-in
     * keeps with the homework. The parent's card opens 试卷作业详情, which shows the paper (its title and count of
     * questions); 开始答题, reading on its button, opens the paper's answer page (the editor's page, for the paper, in
     * TestPaperWebActivity); the paper answered, 试卷作业详情 says 已完成，去看报告, and left at once it opens no loading dialog.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // 开始答题 drawn on its button
    public void testPaperFromTheMainScreen() throws Exception {
        Store.User parent = store.register(mobile(), "PARENT");
        Store.User teacher = store.register(mobile(), "TEACHER");
        Classes.Room room = classWith(teacher, parent);
        PersonalState.list(store.personal.testPapers, teacher.id).add(JsonParser.parseString("{\"id\":\"tp1\",\"title\":\"第一单元测验\","
                + "\"subject\":\"数学\",\"totalQuestionCount\":20,\"catalogInfo\":[{\"catalogName\":\"选择题\",\"questionCount\":20}]}").getAsJsonObject());
        store.personal.sectionConfig.add("section", JsonParser.parseString("[{\"key\":\"一年级\",\"value\":1},{\"key\":\"二年级\",\"value\":2}]"));
        store.personal.sectionConfig.add("subject", JsonParser.parseString("[{\"key\":\"语文\",\"value\":1},{\"key\":\"数学\",\"value\":2}]"));
        AppHarness.signIn(teacher);
        FragmentActivity screen = FromMain.publishScreen(room, R.string.homework, SendHomeworkActivity.class);
        FromMain.passGuide(screen);  // the screen's guide to the end time on a first visit
        click(screen, R.id.tab_test_pager);
        FromMain.waitOn(screen, "the teacher's paper on the 试卷作业 tab", () -> FromMain.shownText(screen, "第一单元测验") != null);
        for (String[] choice : new String[][] {{"select_grade", "一年级"}, {"select_subject", "数学"}}) {
            click(() -> findView(screen.getWindow().getDecorView(), v -> v.getId() == (choice[0].equals("select_grade") ? R.id.rl_grade : R.id.rl_subject)));
            DialogFragment list = dialog(screen, choice[0]);
            waitFor("'" + choice[1] + "' in " + choice[0], () -> rowOf(list.requireView(), choice[1]) != null);
            click(() -> rowOf(list.requireView(), choice[1]));
            int row = choice[0].equals("select_grade") ? R.id.parent_grade_container : R.id.parent_subject_container;
            FromMain.waitOn(screen, choice[1] + " in its row", () -> AppHarness.withText(findView(screen.getWindow().getDecorView(), v -> v.getId() == row), choice[1]) != null);
        }
        click(() -> ((TitleView) screen.findViewById(R.id.title_view)).getRightBtn());
        confirmFirstRelease(screen, room.id);
        waitFor("the 试卷 on the stand-in", () -> store.classes.messages.byId.values().stream()
                .anyMatch(m -> m.classroomId.equals(room.id) && "HOMEWORK_MESSAGE".equals(m.category)));
        Messages.Message sent = store.classes.messages.byId.values().stream().filter(m -> m.classroomId.equals(room.id)).findFirst().get();
        assertEquals("TESTPAPER", Messages.string(sent.content, "homeworkType"));
        assertEquals("tp1", Messages.string(sent.content.getAsJsonObject("testPaper"), "id"));

        AppHarness.signIn(parent);
        FragmentActivity main = FromMain.mainTab(0);
        AppHarness.waitForRequests();  // the feed as the stand-in's answers leave it: a card rebound after the tap drops its click
        FromMain.tapText(main, "第一单元测验");
        FragmentActivity page = (FragmentActivity) FromMain.openStarted(
                org.ixnozo.blackboard.android.features.message.homework.activity.TPHomeworkDetailActivity.class);
        FromMain.waitOn(page, "the paper, its title and count", () -> FromMain.shownText(page, "第一单元测验") != null
                && ((TextView) page.findViewById(R.id.tv_total_num)).isShown()
                && ((TextView) page.findViewById(R.id.tv_total_num)).getText().toString().startsWith("20")
                && FromMain.shownText(page, "选择题") != null && !page.findViewById(R.id.view_empty).isShown());
        assertEquals(new ArrayList<String>(), FromMain.wordless(page.getWindow().getDecorView()));
        assertEquals(null, onMain(() -> AppHarness.unreadable(page.findViewById(R.id.btn_do_homework))));  // 开始答题 on its button
        FromMain.tapText(page, page.getString(R.string.start_do_homework));
        Activity answer = FromMain.openStarted(org.ixnozo.blackboard.android.features.message.homework.activity.TestPaperWebActivity.class);
        assertTrue(answer.getIntent().getStringExtra("url"), answer.getIntent().getStringExtra("url").contains("StudentAnswerPaperUrl?testPaperId=tp1"));
        // the paper answered (the join its page sends); the card opens 试卷作业详情 again, which says 已完成，去看报告, and
        // the page left before the report opens, a second on, shows no loading dialog
        fromPhone(parent, "homework/result/join/paper/" + sent.id, "{\"testPaperId\":\"tp1\"}");
        onMain(() -> { answer.finish(); page.finish(); });
        FromMain.tapText(main, "第一单元测验");
        FragmentActivity again = (FragmentActivity) FromMain.openStarted(
                org.ixnozo.blackboard.android.features.message.homework.activity.TPHomeworkDetailActivity.class);
        waitFor("已完成，去看报告", () -> again.getString(R.string.tphomework_finished_goto_report).equals(ShadowToast.getTextOfLatestToast()));
        long left = android.os.SystemClock.uptimeMillis();
        int dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs().size();
        click(() -> ((TitleView) again.findViewById(R.id.titleView)).getBackBtn());
        AppHarness.closeScreens();  // the page left: paused, stopped and closed
        waitFor("a second on", () -> android.os.SystemClock.uptimeMillis() > left + 1000);
        AppHarness.waitForRequests();
        List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        assertEquals(new ArrayList<String>(), shown.subList(dialogs, shown.size()).stream().map(d -> d.getClass().getSimpleName())
                .collect(java.util.stream.Collectors.toList()));
    }

    /** A homework the teacher set for the class (as homework/publish stores it), with an end time when above 0. */
    static Messages.Message homework(Store.User teacher, Classes.Room room, long endTime) {
        return homework(teacher, room, endTime, "COMMON");
    }

    static Messages.Message homework(Store.User teacher, Classes.Room room, long endTime, String type) {
        JsonObject view = new JsonObject();
        view.addProperty("title", "背诵古诗");
        view.addProperty("content", "背诵《静夜思》");
        view.addProperty("homeworkType", type);
        view.addProperty("senderId", teacher.id);
        view.addProperty("endTime", endTime);
        view.addProperty("status", "UnJoin");
        view.addProperty("needJoin", true);  // the publish screen's default: to be submitted
        JsonObject receiver = new JsonObject();
        receiver.addProperty("classroomId", room.id);
        receiver.addProperty("type", "CLASSROOM");
        JsonArray receivers = new JsonArray();
        receivers.add(receiver);
        JsonObject body = new JsonObject();
        body.add("homeworkView", view);
        body.add("receivers", receivers);
        return store.classes.messages.publish(store, teacher.id, body, "homeworkView", "HOMEWORK_MESSAGE").get(0);
    }

    /**
     * The parent's submit screen of the class's homework, from the main screen: the Messages tab,
     * the homework card (its word: 去参与, or the card's title 作业 once the homework has ended),
     * the homework's page, 提交作业.
     */
    static FragmentActivity submitScreen(Store.User parent, int cardWord) throws Exception {
        FragmentActivity list = homeworkPage(parent, cardWord);
        FromMain.tapText(list, list.getString(R.string.submit_homework));
        return (FragmentActivity) FromMain.openStarted(PartakeHomeworkActivity.class);
    }

    /** The parent's page of the class's homework, from the main screen (the Messages tab's homework card), once its results are below. */
    static FragmentActivity homeworkPage(Store.User parent, int cardWord) throws Exception {
        AppHarness.signIn(parent);
        FragmentActivity main = FromMain.mainTab(0);
        AppHarness.waitForRequests();  // the feed as the stand-in's answers leave it: a card rebound after the tap drops its click
        FromMain.tapText(main, main.getString(cardWord));
        FragmentActivity list = (FragmentActivity) FromMain.openStarted(org.ixnozo.blackboard.android.features.message.homework.activity.HomeworkListActivity.class);
        // 提交作业 takes a tap once the homework's detail is back (the page then shows its results below)
        FromMain.waitOn(list, "the homework's page", () -> FromMain.shownText(list, Message.Category.HOMEWORK_MESSAGE.getName()) != null
                && list.getSupportFragmentManager().getFragments().stream().anyMatch(page -> page.getView() != null
                        && page.getChildFragmentManager().findFragmentByTag("HomeworkResultFragment") != null
                        && page.getChildFragmentManager().findFragmentByTag("HomeworkResultFragment").getView() != null));
        return list;
    }

    /** The homework's page shows the homework's title, content, picture and end time on the screen, above its results. */
    static void showsHomework(FragmentActivity page, long endTime) throws InterruptedException {
        String end = page.getString(R.string.msg_remain_time_1, org.ixnozo.blackboard.android.utils.DateUtils.formatDeadline(endTime));
        FromMain.waitOn(page, "the homework above its results", () -> {
            int bottom = Math.min(top(page.findViewById(R.id.smartRefreshLayout)), page.getWindow().getDecorView().getHeight());
            return Arrays.asList(FromMain.shownText(page, "背诵古诗"), FromMain.shownText(page, "背诵《静夜思》"), FromMain.shownText(page, end),
                    findView(page.getWindow().getDecorView(), v -> v.getParent() instanceof View
                            && ((View) v.getParent()).getId() == R.id.simpleGridImageView && v.getHeight() > 0))
                    .stream().allMatch(v -> v != null && top(v) + v.getHeight() <= bottom);
        });
    }

    static int top(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    /** The parent's result of the homework, as homework/result/join stores it. */
    static JsonObject result(Messages.Message homework, Store.User parent, String content) {
        JsonObject result = new JsonObject();
        String id = java.util.UUID.randomUUID().toString().replace("-", "");
        result.addProperty("id", id);
        result.addProperty("homeworkId", homework.id);
        result.addProperty("sender", parent.id);
        result.addProperty("classroomId", homework.classroomId);
        result.addProperty("messageCreatorId", homework.senderId);
        result.addProperty("createTime", System.currentTimeMillis());
        result.addProperty("updateTime", System.currentTimeMillis());
        result.addProperty("isHighQuality", false);
        result.add("praiseList", new JsonArray());
        result.add("commentList", new JsonArray());
        result.addProperty("content", content);
        result.addProperty("homeworkType", "COMMON");
        result.addProperty("status", "Joined");
        store.personal.homeworkResults.put(id, result);
        return result;
    }

    /**
     * From the Messages tab: in the light skin, the teacher's 更多 → 评分 → 分数 shows − and + as drawn (stepsFault), and the
     * phone turned with that sheet up leaves no emptied sheet; then,
     * signed in again with 深色模式 ticked, the teacher opens the homework's results (no 剩余 line without a time limit),
     * the parent's result, scores it (更多, 评分: the sheet's 分数, the box's hint, − and +, and then 90 in the box read as drawn, 确定), passes it, comments on it from the review bar (the comment
     * reads as a row, with its name and time), records a voice comment from the bar (the recorder's controls apart; the
     * comment reads as a row and its voice control plays it) and lights it up (the count beside the avatars, 取消点亮 whole); back in
     * the results, under 已通过, the result's photo (where the parent's app uploaded it, https://<image bucket domain>/<key>) shows
     * and opens the marking screen: its guide reads page by page, the photo shows; its 涂鸦 shows the photo in the editor, every
     * tool and the comment line within reach with its word, 裁剪's clip menu too (取消 leaves it); a stroke drawn across the
     * photo's middle and a comment from the comment line's dialog (an empty one refused) are sent with 发送 in the marked photo;
     * after a new sign-in the parent's card reads 已通过.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // words measured with real fonts
    public void teacherReviewsResult() throws Exception {
        Store.User parent = store.register(mobile(), "PARENT");
        Store.User teacher = store.register(mobile(), "TEACHER");
        Classes.Room room = classWith(teacher, parent);
        JsonObject result = result(homework(teacher, room, 0), parent, "已背诵");
        // the photo the parent's phone uploaded with the result, at the address its app names an upload by (https://<image bucket
        // domain>/<key>), larger than the screen
        String object = "homework/" + result.get("id").getAsString() + ".jpg";
        store.objects.put(object, java.nio.file.Files.readAllBytes(AppHarness.photo(1600, 1200, PHOTO).toPath()));
        result.add("images", JsonParser.parseString("[{\"original\":\"" + AppHarness.server().baseUrl().replaceFirst("^http:", "https:")
                + "/image/" + object + "\",\"width\":1600,\"height\":1200}]"));
        AppCompatActivity light = resultAction(resultList(teacher), "已背诵", 7);
        assertEquals(null, stepsFault(scoreSheet(light)));  // the light skin's − and +
        // the phone turned with the sheet up: the page comes back with no emptied sheet over it
        FragmentActivity turned = (FragmentActivity) AppHarness.turn(light);
        waitFor("no emptied sheet", () -> turned.getSupportFragmentManager().findFragmentByTag("MarkHomeworkResultDialog") == null);
        FragmentActivity results = resultList(teacher, true);  // in the dark skin: the marking sheet's words are seen there
        AppCompatActivity screen = resultAction(results, "已背诵", 7);
        DialogFragment sheet = scoreSheet(screen);
        assertEquals(null, onMain(() -> AppHarness.unreadableHint(sheet.requireView().findViewById(R.id.et_score))));  // 分数 reads on the dark sheet
        assertEquals(null, stepsFault(sheet));  // − and + on the dark sheet
        click(() -> sheet.requireView().findViewById(R.id.tv_90));
        waitFor("90 in the score's box", () -> "90".contentEquals(((TextView) sheet.requireView().findViewById(R.id.et_score)).getText()));
        assertEquals(new ArrayList<String>(), onMain(() -> AppHarness.unreadableWords(sheet.requireView())));  // the score among the sheet's words
        assertEquals(new ArrayList<String>(), FromMain.wordless(sheet.requireView()));
        click(() -> sheet.requireView().findViewById(R.id.btn_confirm));
        waitFor("the score on the stand-in", () -> result.has("resultMark") && "90".equals(Messages.string(result.getAsJsonObject("resultMark"), "score")));
        click(() -> PunchJobsTest.actionOfType(screen.getWindow().getDecorView(), 4));  // 通过
        waitFor("the result passed on the stand-in", () -> "Pass".equals(Messages.string(result, "subStatus")));
        waitFor("the pass shown", () -> "已通过".equals(ShadowToast.getTextOfLatestToast()));
        // the review bar under the result: a comment, 发送
        type(screen, R.id.et_sendmessage, "背得很熟");
        click(screen, R.id.tv_send);
        waitFor("the comment on the stand-in", () -> result.getAsJsonArray("commentList").size() == 1);
        assertEquals("背得很熟", Messages.string(result.getAsJsonArray("commentList").get(0).getAsJsonObject().getAsJsonObject("comment"), "content"));
        readsAsComment((FragmentActivity) screen, "背得很熟");
        // a voice comment: the bar's voice icon, the recorder (its controls apart once recorded), its right control (发送);
        // the comment reads as a row, and its voice control, with its duration, plays it
        click(screen, R.id.iv_open_voice_input);
        android.app.Dialog[] recorder = new android.app.Dialog[1];
        waitFor("the recorder", () -> (recorder[0] = org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(R.id.reply_record_view) != null).findFirst().orElse(null)) != null);
        PunchJobsTest.recordVoice(recorder[0].getWindow().getDecorView());
        onMain(() -> {
            View after = recorder[0].findViewById(R.id.layout_after);
            android.graphics.Rect play = place(after.findViewById(R.id.iv_play)), bar = place(after.findViewById(R.id.sb_voice_progress));
            android.graphics.Rect now = place(after.findViewById(R.id.tv_current_time)), total = place(after.findViewById(R.id.tv_total_time));
            android.graphics.Rect delete = place(after.findViewById(R.id.tv_del)), again = place(after.findViewById(R.id.tv_rec_re));
            List<android.graphics.Rect> all = Arrays.asList(play, bar, now, total, delete, again);
            for (android.graphics.Rect one : all) {
                for (android.graphics.Rect another : all) {
                    assertTrue("the recorder's controls " + all + " apart", one == another || !android.graphics.Rect.intersects(one, another));
                }
            }
            assertTrue("the recorder " + place(after) + " across its window, the bar " + bar + " wide", place(after).width() * 10 > after.getRootView().getWidth() * 8
                    && bar.width() * 2 > place(after).width() && play.right <= bar.left);
            assertTrue("the times " + now + " " + total + " side by side", now.right < total.left && now.top < total.bottom && total.top < now.bottom);
            assertTrue("发送 " + delete + " beside 重录 " + again, delete.right < again.left && delete.top < again.bottom && again.top < delete.bottom);
            assertEquals("发送", ((TextView) after.findViewById(R.id.tv_del)).getText().toString());
        });
        click(() -> recorder[0].findViewById(R.id.tv_del));
        waitFor("the voice comment on the stand-in", () -> result.getAsJsonArray("commentList").size() == 2);
        JsonObject voice = result.getAsJsonArray("commentList").get(1).getAsJsonObject().getAsJsonObject("comment");
        assertTrue(voice.has("audio"));
        View[] audio = new View[1];
        FromMain.waitOn((FragmentActivity) screen, "the voice comment", () -> {
            RecyclerView list = screen.findViewById(R.id.rv_list);
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return (audio[0] = findView(screen.getWindow().getDecorView(), v -> v.getId() == R.id.audioFl && v.getParent() instanceof View
                    && ((View) v.getParent()).findViewById(R.id.moreFl) != null)) != null;
        });
        onMain(() -> {
            View r = (View) audio[0].getParent();
            android.graphics.Rect avatar = place(r.findViewById(R.id.iv_head)), name = place(r.findViewById(R.id.tv_name));
            android.graphics.Rect time = place(r.findViewById(R.id.tv_time)), control = place(audio[0]), menu = place(r.findViewById(R.id.moreFl));
            TextView duration = r.findViewById(R.id.audioDurationTv);
            assertTrue("the avatar " + avatar + ", the name " + name + ", the time " + time + " in a row, the voice " + control + " under the name, "
                    + "its more " + menu + " beside it", avatar.width() > 8 && avatar.width() == avatar.height() && avatar.right <= name.left
                    && name.right <= time.left && avatar.top < name.bottom && name.top < time.bottom && control.top >= name.bottom
                    && control.left >= avatar.right && control.height() > 0 && menu.left >= control.right && menu.width() > 0 && menu.top < control.bottom);
            assertTrue("the voice's duration " + place(duration) + " in its control", duration.length() > 0 && control.contains(place(duration)));
        });
        click(audio[0]);
        // the player as the app starts it: the row's key as the playing source (which marks a row as playing) and the
        // comment's audio as the item handed to the media session (Robolectric's session takes no transport call)
        String url = AudioHelper.resolveSourceUrl(Messages.string(voice.getAsJsonObject("audio"), "id"));
        String key = AudioHelper.buildCacheKey(audio[0].getContext(), Messages.string(voice, "id"));
        waitFor("the player on the voice comment", () -> key.equals(org.ixnozo.blackboard.android.support.audio.AudioPlayerManager.getInstance()
                .getPlayingStatus().getSource()) && com.ixravel.coremedia.audio.MediaDataSource.get().getMediaList().stream()
                .anyMatch(item -> url.equals(item.getMediaUrl())));
        click(() -> PunchJobsTest.actionOfType(screen.getWindow().getDecorView(), 6));  // 点亮
        waitFor("the praise on the stand-in", () -> result.getAsJsonArray("praiseList").contains(new com.google.gson.JsonPrimitive(teacher.id)));
        View[] count = new View[1];
        FromMain.waitOn((FragmentActivity) screen, "the praise counted", () -> (count[0] = findView(screen.getWindow().getDecorView(), v -> v.getId()
                == R.id.lightCountTv && "1".contentEquals(((TextView) v).getText()))) != null
                && FromMain.shownText((FragmentActivity) screen, screen.getString(R.string.light_up_cancel)) != null);
        onMain(() -> {
            View avatars = ((View) count[0].getParent()).findViewById(R.id.multiAvatarView);
            assertTrue("the count " + place(count[0]) + " beside the praisers' avatars " + place(avatars), avatars.getHeight() > 0
                    && place(count[0]).right <= place(avatars).left && place(count[0]).top < place(avatars).bottom);
            assertEquals("[]", GrowthJobsTest.rowFaults(screen.getWindow().getDecorView()).toString());  // 取消点亮 whole
        });
        // the result's photo, at the top of the list
        String mark = screen.getString(R.string.enter_correction_mode_20102_3);
        View[] photo = new View[1];
        FromMain.waitOn((FragmentActivity) screen, "the result's photo", () -> {
            ((RecyclerView) screen.findViewById(R.id.rv_list)).scrollToPosition(0);
            return (photo[0] = findView(screen.getWindow().getDecorView(), v -> mark.equals(String.valueOf(v.getContentDescription())))) != null;
        });
        readsAsRecord((FragmentActivity) screen, "已背诵");
        // back in the results, under 已通过 now, the result's photo shows too and opens the marking screen
        onMain(screen::onBackPressed);
        waitFor("the result's detail closed", screen::isFinishing);
        FromMain.tapText(results, results.getResources().getStringArray(R.array.homework_detail_tab)[2] + "(1)");
        FromMain.waitOn(results, "the result's photo in the results", () -> {
            View pager = findView(results.getWindow().getDecorView(), v -> v instanceof androidx.viewpager.widget.ViewPager);
            pager.computeScroll();  // the pager turns to the tab a frame at a time, which Robolectric draws none of
            return (photo[0] = findView(results.getWindow().getDecorView(), v -> v instanceof android.widget.ImageView
                    && AppHarness.untappable(v) == null && AppHarness.showsPhoto(v, PHOTO))) != null;
        });
        click(photo[0]);
        FragmentActivity marking = (FragmentActivity) FromMain.openStarted(
                org.ixnozo.blackboard.android.support.imageEdit.homework.HomeworkImageGraffitiActivity.class);
        readGuide(marking, 4);
        FromMain.waitOn(marking, "the photo's page on the marking screen", () -> FromMain.shownText(marking, "1/1") != null
                && findView(marking.findViewById(R.id.multiplePageShowDataLayout), v -> v.getId() == R.id.showImageView
                        && AppHarness.showsPhoto(v, PHOTO)) != null);
        assertEquals(new ArrayList<String>(), FromMain.wordless(marking.getWindow().getDecorView()));
        // 涂鸦: the editor under the title bar, the photo on its drawing surface; its tools and comment line apart, each with its word
        click(marking, R.id.homeworkGraffitiMenuEditLayout);
        View editor = marking.findViewById(R.id.multiplePageGraffitiView);
        View[] surface = new View[1];
        FromMain.waitOn(marking, "the photo in the editor", () -> (surface[0] = findView(editor.findViewById(R.id.imageGraffitiContainer),
                v -> v instanceof me.kareluo.imaging.view.IMGView && AppHarness.showsPhoto(v, PHOTO))) != null);
        reachableWithWords(editor, R.id.btn_pen_hand, R.id.btn_pen_text, R.id.btn_crop, R.id.btn_set_color_container, R.id.btn_undo,
                R.id.btn_clear, R.id.btn_pre, R.id.btn_next, R.id.inputText, R.id.graffitiDetailView);
        assertEquals(new ArrayList<String>(), FromMain.wordless(marking.getWindow().getDecorView()));
        // 裁剪: the clip menu in the tools' place, its buttons apart with their words (重置 too); 取消 brings the tools back
        click(() -> editor.findViewById(R.id.btn_crop));
        View[] clip = new View[1];
        waitFor("the clip menu", () -> (clip[0] = findView(editor, v -> v instanceof org.ixnozo.blackboard.android.support.imageEdit
                .graffiti.view.ImageClipMenuLayout && v.getHeight() > 0)) != null && !editor.findViewById(R.id.graffitiMenu).isShown());
        reachableWithWords(clip[0], R.id.ib_clip_cancel, R.id.ib_clip_rotate, R.id.tv_clip_reset, R.id.ib_clip_done);
        assertEquals(new ArrayList<String>(), FromMain.wordless(clip[0]));
        click(() -> clip[0].findViewById(R.id.ib_clip_cancel));
        waitFor("the tools back", () -> editor.findViewById(R.id.graffitiMenu).isShown() && !clip[0].isShown());
        // a finger's stroke across the middle of the photo, then 发送 (the storage, which the recorder asked for, is allowed)
        dragAcross(surface[0], 0.25f, 0.75f);
        // the comment line: its dialog across the screen, its close, box (with its hint), 快捷评语 and 确定 apart; an empty comment
        // is refused, a typed one shows on the line
        for (String words : new String[] {"", "字迹工整"}) {
            click(() -> editor.findViewById(R.id.inputText));
            DialogFragment box = dialog(marking, "CommentHomeworkResultDialog");
            reachableWithWords(box.requireView(), R.id.et_message, R.id.btn_quick_comments, R.id.btn_confirm);
            onMain(() -> {
                View close = box.requireView().findViewById(R.id.iv_cancel), et = box.requireView().findViewById(R.id.et_message);
                assertTrue("the dialog " + place(box.requireView()) + " across the screen, its close " + place(close) + " over the box " + place(et),
                        box.requireView().getWidth() * 10 >= marking.getWindow().getDecorView().getWidth() * 9 && AppHarness.untappable(close) == null
                        && place(close).bottom <= place(et).top && place(close).width() > 0);
                ((TextView) et).setText(words);
            });
            click(() -> box.requireView().findViewById(R.id.btn_confirm));
            waitFor("the dialog closed", () -> marking.getSupportFragmentManager().findFragmentByTag("CommentHomeworkResultDialog") == null);
            assertTrue(!words.isEmpty() || marking.getString(R.string.homework_comment_not_empty_toast).equals(ShadowToast.getTextOfLatestToast()));
            for (int i = 0; i < 3; i++) {
                AppHarness.pause();  // the next tap comes after the line's double-tap guard (half a second)
            }
        }
        waitFor("the comment on its line", () -> "字迹工整".contentEquals(((TextView) editor.findViewById(R.id.inputText)).getText()));
        int pen = onMain(() -> org.ixnozo.blackboard.android.utils.AppPreferences.getInstance(marking).getDoodleColor()) & 0xFFFFFF;
        int comments = result.getAsJsonArray("commentList").size();
        // 裁剪 again, the photo's left edge dragged to a third of it, and 发送 with the clip still open: the clip is sent
        click(() -> editor.findViewById(R.id.btn_crop));
        waitFor("the clip menu again", () -> clip[0].isShown());
        dragAcross(surface[0], 0.02f, 0.3f);
        click(() -> ((TitleView) marking.findViewById(R.id.multiplePageGraffitiImageTitleView)).getRightTextBtn());
        waitFor("the marked photo on the stand-in", () -> result.getAsJsonArray("commentList").size() > comments);
        JsonObject marked = result.getAsJsonArray("commentList").get(comments).getAsJsonObject().getAsJsonObject("comment");
        assertEquals("字迹工整", Messages.string(marked, "content"));
        java.awt.image.BufferedImage sent = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(AppHarness.fetch(AppHarness.urlIn(marked.get("images")))));
        assertTrue("the stroke in the pen's colour " + Integer.toHexString(pen) + " across the middle of the sent photo, its corner the photo's",
                AppHarness.near(sent.getRGB(sent.getWidth() / 2, sent.getHeight() / 2), pen) && AppHarness.near(sent.getRGB(4, 4), PHOTO));
        assertTrue("the sent photo " + sent.getWidth() + "x" + sent.getHeight() + " cut to the clip, narrower than the 4:3 photo",
                sent.getWidth() * 10 < sent.getHeight() * 11);
        cardReads(parent, R.string.homework_passed);
    }

    /** The colour of the photos the tests' parents take (AppHarness.photo), a green no placeholder shows. */
    static final int PHOTO = 0x2E7D32;

    /**
     * Taps through the guide a page shows on its first visit, of that many pages (the dimmed layers over the screen, one a
     * tap), as a user reads it: each page shows its words within the screen.
     */
    static void readGuide(FragmentActivity screen, int pages) throws InterruptedException {
        View[] guide = new View[1];
        java.util.function.BooleanSupplier shown = () -> {
            ViewGroup decor = (ViewGroup) screen.getWindow().getDecorView();
            guide[0] = null;
            for (int i = 0; i < decor.getChildCount(); i++) {
                guide[0] = decor.getChildAt(i).getClass().getSimpleName().equals("GuideLayout") ? decor.getChildAt(i) : guide[0];
            }
            return guide[0] != null;
        };
        FromMain.waitOn(screen, "the page's guide", shown);
        for (int page = 0; page < pages; page++) {
            View layer = guide[0];
            FromMain.waitOn(screen, "the guide's page " + (page + 1) + " in words", () -> findView(layer, v -> v instanceof TextView
                    && ((TextView) v).length() > 0 && place(layer).contains(place(v)) && v.getHeight() > 0) != null);
            click(layer);
            if (page + 1 < pages) {
                waitFor("the guide's next page", () -> shown.getAsBoolean() && guide[0] != layer);
            }
        }
        waitFor("the guide done", () -> !shown.getAsBoolean());
    }

    /** Each control under the view is shown where a finger taps it, apart from the others, with its word (its own, or a label's beside it). */
    static void reachableWithWords(View view, int... ids) {
        onMain(() -> {
            List<android.graphics.Rect> places = new ArrayList<>();
            for (int id : ids) {
                View control = view.findViewById(id);
                String name = view.getResources().getResourceEntryName(id);
                assertEquals(null, AppHarness.untappable(control));
                assertTrue(name + " with its word", findView(control, v -> v instanceof TextView && (((TextView) v).length() > 0
                        || ((TextView) v).getHint() != null && ((TextView) v).getHint().length() > 0)) != null
                        || findView((View) control.getParent(), v -> v instanceof TextView && v.getLabelFor() == id && ((TextView) v).length() > 0) != null);
                for (android.graphics.Rect other : places) {
                    assertTrue(name + " " + place(control) + " apart from " + other, !android.graphics.Rect.intersects(place(control), other));
                }
                places.add(place(control));
            }
        });
    }

    /**
     * The record (a homework result, a check-in) with these words reads as a row: its avatar at a face's size beside the
     * name, the two side by side, the words under both.
     */
    static void readsAsRecord(FragmentActivity screen, String words) throws InterruptedException {
        View[] row = new View[1];
        FromMain.waitOn(screen, "the record " + words, () -> {
            View text = findView(screen.getWindow().getDecorView(), v -> (v.getId() == R.id.contentTv || v.getId() == R.id.contentTv_detail)
                    && ((TextView) v).getText().toString().startsWith(words) && v.getWidth() > 0);
            for (View v = text; v != null && row[0] == null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                row[0] = v.getId() == R.id.rootRl ? v : null;
            }
            return row[0] != null;
        });
        onMain(() -> {
            View avatar = row[0].findViewById(R.id.avatarIv);
            View name = row[0].findViewById(R.id.userNameTv);
            View text = findView(row[0], v -> (v.getId() == R.id.contentTv || v.getId() == R.id.contentTv_detail) && v.getWidth() > 0);
            int[] a = new int[2], n = new int[2], t = new int[2];
            avatar.getLocationOnScreen(a);
            name.getLocationOnScreen(n);
            text.getLocationOnScreen(t);
            assertTrue("the avatar at a face's size, not " + avatar.getWidth() + "x" + avatar.getHeight(),
                    avatar.getWidth() > 8 && avatar.getWidth() == avatar.getHeight());
            assertTrue("the name " + n[0] + " right of the avatar's right edge " + (a[0] + avatar.getWidth()),
                    name.getWidth() > 0 && a[0] + avatar.getWidth() <= n[0]);
            assertTrue("the avatar " + a[1] + "+" + avatar.getHeight() + " and the name " + n[1] + "+" + name.getHeight() + " side by side",
                    a[1] < n[1] + name.getHeight() && n[1] < a[1] + avatar.getHeight());
            assertTrue("the words " + t[1] + " under the avatar and the name",
                    t[1] >= a[1] + avatar.getHeight() && t[1] >= n[1] + name.getHeight());
        });
    }

    /**
     * The comment with these words reads as a row: the commenter's avatar beside the name and the time (the comment's
     * own), the words under the name.
     */
    static void readsAsComment(FragmentActivity screen, String words) throws InterruptedException {
        View[] row = new View[1];
        FromMain.waitOn(screen, "the comment " + words, () -> {
            RecyclerView list = screen.findViewById(R.id.rv_list);
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);  // the comments follow the result: the teacher looks down
            return (row[0] = findView(screen.getWindow().getDecorView(), v -> v.getId() == R.id.tv_content
                    && ((TextView) v).getText().toString().contains(words))) != null;
        });
        onMain(() -> {
            View r = (View) row[0].getParent();
            android.graphics.Rect avatar = place(r.findViewById(R.id.iv_head)), text = place(row[0]);
            TextView name = r.findViewById(R.id.tv_name), time = r.findViewById(R.id.tv_time);
            assertTrue("the comment's name and time", name.length() > 0
                    && !time.getText().toString().equals(org.ixnozo.blackboard.android.utils.DateUtils.formatRelativeTime(0)));
            assertTrue("the avatar " + avatar + ", the name " + place(name) + ", the time " + place(time) + ", the words " + text + " in a row",
                    avatar.width() > 8 && avatar.width() == avatar.height() && avatar.right <= place(name).left && place(name).right <= place(time).left
                    && avatar.top < place(name).bottom && place(name).top < place(time).bottom && text.top >= place(name).bottom && text.left >= avatar.right);
        });
    }

    static android.graphics.Rect place(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new android.graphics.Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** The parent's Messages tab, after a new sign-in: the (one) homework card reads the word, not 去参与. */
    static FragmentActivity cardReads(Store.User parent, int word) throws Exception {
        AppHarness.signIn(parent);
        FragmentActivity main = FromMain.mainTab(0);
        FromMain.waitOn(main, "the card's " + main.getString(word), () -> FromMain.shownText(main, main.getString(word)) != null);
        assertEquals(null, FromMain.shownText(main, main.getString(R.string.msg_go_to_participate)));
        return main;
    }

    /**
     * From the main screen: the teacher's Messages tab, the homework card, the homework's result
     * list (its first tab), the result with that content, its detail's action of the given type.
     */
    static AppCompatActivity resultAction(Store.User teacher, String content, int type) throws Exception {
        return resultAction(resultList(teacher), content, type);
    }

    /** From the main screen: the teacher's Messages tab, the homework card, the homework's result list (its first tab). */
    static FragmentActivity resultList(Store.User teacher) throws Exception {
        return resultList(teacher, false);
    }

    /** The same, in the dark skin where dark is true (深色模式 ticked on the me tab first). */
    static FragmentActivity resultList(Store.User teacher, boolean dark) throws Exception {
        AppHarness.signIn(teacher);
        FragmentActivity main = FromMain.mainTab(0);
        if (dark) {
            MsgJobsTest.darkSkin(main);
        }
        AppHarness.waitForRequests();  // the feed as the stand-in's answers leave it: a card rebound after the tap drops its click
        FromMain.tapText(main, main.getString(R.string.homework));
        return (FragmentActivity) FromMain.openStarted(org.ixnozo.blackboard.android.features.message.homework.activity.HomeworkListActivity.class);
    }

    /** The result detail's 更多 → 评分 → 分数: the marking sheet with its score box shown. */
    private static DialogFragment scoreSheet(AppCompatActivity screen) throws InterruptedException {
        android.widget.PopupWindow[] more = new android.widget.PopupWindow[1];
        waitFor("the 更多 menu", () -> (more[0] = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null
                && more[0].isShowing());
        click(() -> more[0].getContentView().findViewById(R.id.tv_marking));
        DialogFragment sheet = dialog(screen, "MarkHomeworkResultDialog");
        click(() -> sheet.requireView().findViewById(R.id.rl_score_title));
        waitFor("the score's box", () -> sheet.requireView().findViewById(R.id.et_score).isShown());
        return sheet;
    }

    /**
     * With 0 typed in the marking sheet's box (− off, + on), why − and + don't show as they stand, or null: an enabled one
     * at 3:1 or more on the sheet's drawn ground, a disabled one pale, under 2:1 (NATIVE graphics).
     */
    private static String stepsFault(DialogFragment sheet) throws InterruptedException {
        onMain(() -> ((TextView) sheet.requireView().findViewById(R.id.et_score)).setText("0"));
        waitFor("− off at 0", () -> !sheet.requireView().findViewById(R.id.iv_minus).isEnabled());
        return onMain(() -> {
            String faults = "";
            for (int id : new int[] {R.id.iv_minus, R.id.iv_add}) {
                View step = sheet.requireView().findViewById(id);
                int ground = AppHarness.ground(step);
                int shown = androidx.core.graphics.ColorUtils.compositeColors(AppHarness.shownColor(step, 0.5f, 0.5f), ground);
                double ratio = AppHarness.contrast(shown, ground);
                if (!step.isShown() || (step.isEnabled() ? ratio < 3 : ratio >= 2)) {
                    faults += String.format("%s %s #%06X on #%06X: %.1f:1; ", step.isEnabled() ? "on" : "off",
                            step.getResources().getResourceEntryName(id), shown & 0xFFFFFF, ground & 0xFFFFFF, ratio);
                }
            }
            return faults.isEmpty() ? null : faults;
        });
    }

    /** From the homework's result list: the result with that content, its detail's action of the given type. */
    static AppCompatActivity resultAction(FragmentActivity list, String content, int type) throws Exception {
        FromMain.tapText(list, content);
        AppCompatActivity screen = (AppCompatActivity) FromMain.openStarted(HomeworkResultDetailActivity.class);
        View[] action = new View[1];
        // the actions' row follows the result's: the teacher looks down the list
        FromMain.waitOn(screen, "the result's action " + type, () -> {
            RecyclerView rows = screen.findViewById(R.id.rv_list);
            if (rows != null && rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0) {
                rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
            }
            return (action[0] = findView(screen.getWindow().getDecorView(), v -> v instanceof ActionItemView && ((ActionItemView) v).getType() == type)) != null;
        });
        // the list's and the detail's controls show their words
        assertEquals(new ArrayList<String>(), FromMain.wordless(list.getWindow().getDecorView()));
        assertEquals(new ArrayList<String>(), FromMain.wordless(screen.getWindow().getDecorView()));
        // the homework set no time limit: the list's result shows no 剩余 line
        String left = list.getString(R.string.homework_task_time, "");
        assertEquals(null, onMain(() -> findView(list.getWindow().getDecorView(), v -> v instanceof TextView
                && ((TextView) v).getText().toString().startsWith(left))));
        click(action[0]);
        return screen;
    }

    static <T extends DialogFragment> T dialog(FragmentActivity screen, String tag) throws InterruptedException {
        Object[] dialog = new Object[1];
        waitFor("the dialog " + tag, () -> (dialog[0] = screen.getSupportFragmentManager().findFragmentByTag(tag)) != null
                && ((DialogFragment) dialog[0]).getView() != null && ((DialogFragment) dialog[0]).isResumed());
        @SuppressWarnings("unchecked")
        T found = (T) dialog[0];
        return found;
    }

    /**
     * From the Messages tab: the result's 订正 with the teacher's quick comment sends it back for revision; 待订正's
     * 提醒 then reminds the parent; the parent's card offers the revision, and its page shows the teacher's comment.
     */
    @Test
    public void quickCommentSendsResultBackForRevision() throws Exception {
        Store.User parent = store.register(mobile(), "PARENT");
        Store.User teacher = store.register(mobile(), "TEACHER");
        JsonObject template = new JsonObject();
        template.addProperty("id", "9001");
        template.addProperty("type", "HOMEWORK");
        template.addProperty("comment", "请把字写工整");
        template.addProperty("createRole", "TEACHER");
        store.classes.commentTemplates.put(teacher.id, new java.util.concurrent.CopyOnWriteArrayList<>(Collections.singletonList(template)));
        Classes.Room room = classWith(teacher, parent);
        Messages.Message sent = homework(teacher, room, 0);
        JsonObject result = result(sent, parent, "已背诵");
        // "订正": the revise dialog, its quick comments, the teacher's template
        FragmentActivity results = resultList(teacher);
        AppCompatActivity screen = resultAction(results, "已背诵", 3);
        DialogFragment revise = dialog(screen, "RevisalHomeworkResultDialog");
        click(() -> revise.requireView().findViewById(R.id.btn_quick_comments));
        DialogFragment quick = dialog(screen, "QuickCommentsDialog");
        View[] row = new View[1];
        waitFor("the template in the list", () -> (row[0] = AppHarness.withText(quick.requireView(), "请把字写工整")) != null);
        onMain(() -> {
            View item = row[0];
            while (!(item.getParent() instanceof RecyclerView)) {
                item = (View) item.getParent();
            }
            AppHarness.click(item);
        });
        waitFor("the template in the revise text", () -> "请把字写工整".equals(
                ((TextView) revise.requireView().findViewById(R.id.et_message)).getText().toString()));
        click(() -> revise.requireView().findViewById(R.id.btn_confirm));
        // the stand-in sets the status before it adds the comment
        waitFor("the result sent back on the stand-in with its comment", () -> "Review".equals(Messages.string(result, "subStatus"))
                && result.getAsJsonArray("commentList").size() == 1);
        assertEquals("请把字写工整", Messages.string(result.getAsJsonArray("commentList").get(0).getAsJsonObject().getAsJsonObject("comment"), "content"));
        // 待订正's 提醒: its button worded with the count of results no reminder reached (1); its tap reminds the parent, and
        // the button reads as used (dimmed, 已提醒 with the one it reached), as the stand-in counts none left unreminded
        // a second comment on the stand-in: the first still reads in its row once the 提醒 row goes in above them
        JsonObject second = result.getAsJsonArray("commentList").get(0).getAsJsonObject().deepCopy();
        second.getAsJsonObject("comment").addProperty("id", "c2");
        second.getAsJsonObject("comment").addProperty("content", "第二条评语");
        result.getAsJsonArray("commentList").add(second);
        onMain(screen::finish);
        FromMain.tapText(results, results.getResources().getStringArray(R.array.homework_detail_tab)[1] + "(1)");
        View[] remind = new View[1];
        java.util.function.Function<Integer, Boolean> reads = word -> results.getString(word, 1).contentEquals(
                ((TextView) ((View) remind[0].getParent()).findViewById(R.id.unReviewTv)).getText());
        FromMain.waitOn(results, "提醒's button", () -> {
            findView(results.getWindow().getDecorView(), v -> v instanceof androidx.viewpager.widget.ViewPager).computeScroll();  // a frame of its turn
            return (remind[0] = findView(results.getWindow().getDecorView(), v -> v.getId() == R.id.remindBtn && v.getHeight() > 0
                    && AppHarness.untappable(v) == null)) != null && reads.apply(R.string.homework_result_remind);
        });
        assertEquals(new ArrayList<String>(), FromMain.wordless(results.getWindow().getDecorView()));
        FromMain.waitOn(results, "the first comment under the 提醒 row", () -> FromMain.shownText(results, "请把字写工整") != null);
        // the button's face lies under its words, and a finger on the words reminds
        View words = ((View) remind[0].getParent()).findViewById(R.id.unReviewTv);
        assertTrue("the face " + place(remind[0]) + " under the words " + place(words), onMain(() -> place(remind[0]).contains(place(words))));
        int told = store.pendingCount(parent.id);
        click(words);
        waitFor("the parent reminded", () -> store.pendingCount(parent.id) > told);
        FromMain.waitOn(results, "已提醒(1)", () -> (remind[0] = findView(results.getWindow().getDecorView(), v -> v.getId() == R.id.remindBtn  // its row bound anew
                && v.getHeight() > 0 && AppHarness.untappable(v) == null)) != null && !remind[0].isEnabled() && reads.apply(R.string.homework_result_reminded));
        JsonObject count = fromPhone(teacher, "homework/results/count/" + sent.id, "{\"modes\":[\"Review\"]}");
        assertEquals(0, count.get("unNotifyNum").getAsInt());
        assertEquals("[\"" + parent.id + "\"]", count.get("lastNotifyList").toString());
        // the parent's card offers the revision (after a new sign-in); it opens the homework's page with the teacher's comment
        cardReads(parent, R.string.homework_review);
        FragmentActivity page = homeworkPage(parent, R.string.homework_review);
        int[] down = {0};
        FromMain.waitOn(page, "the teacher's comment on the parent's page", () -> {
            if (FromMain.shownText(page, "请把字写工整") != null) {
                return true;
            }
            View list = findView(page.findViewById(R.id.fl_result), v -> v instanceof RecyclerView && ((RecyclerView) v).getAdapter().getItemCount() > 0);
            if (list != null) {
                ((RecyclerView) list).scrollToPosition(down[0]++ % ((RecyclerView) list).getAdapter().getItemCount());  // the user scrolls down
            }
            return false;
        });
    }

    @Test
    public void teacherPublishesOralCalculation() throws Exception {
        Store.User parent = store.register(mobile(), "PARENT");
        Store.User teacher = AppHarness.signIn(mobile(), "TEACHER");
        Classes.Room room = classWith(teacher, parent);
        syncClasses(room.id);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendOralCalculateActivity.class);
        intent.putExtra("classroom_id", room.id);
        AppCompatActivity screen = (AppCompatActivity) open(intent);
        type(screen, R.id.et_msg_content, "今天口算20题");
        click(() -> ((TitleView) screen.findViewById(R.id.title_view)).getRightBtn());
        confirmFirstRelease(screen, room.id);
        waitFor("the oral calculation on the stand-in", () -> store.classes.messages.byId.values().stream()
                .anyMatch(m -> m.classroomId.equals(room.id) && "ORAL_CALCULATION_MESSAGE".equals(m.category)));
        Messages.Message sent = store.classes.messages.byId.values().stream().filter(m -> m.classroomId.equals(room.id)).findFirst().get();
        assertEquals("今天口算20题", Messages.string(sent.content, "content"));
        assertTrue(sent.receivers.contains(parent.id));
        waitFor("the publish screen to close", screen::isFinishing);
    }

    @Test
    public void spokenHomeworkIsNotSubmittedWithoutARecording() throws Exception {
        Store.User teacher = store.register(mobile(), "TEACHER");
        Store.User parent = store.register(mobile(), "PARENT");
        Classes.Room room = classWith(teacher, parent);
        Messages.Message sent = homework(teacher, room, 0, "AISPEECH");
        FragmentActivity screen = submitScreen(parent, R.string.msg_go_to_participate);
        type(screen, R.id.et_content, "读完了");
        click(() -> ((TitleView) screen.findViewById(R.id.title_view)).getRightBtn());
        waitFor("the refusal", () -> screen.getString(R.string.spoken_please_add_voice).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(store.personal.homeworkResults.values().stream().noneMatch(r -> sent.id.equals(Messages.string(r, "homeworkId"))));
        assertTrue(!screen.isFinishing());
    }

    /** A parent hands in the recording the recorder screen made; it reaches the storage and the result that names it the stand-in. */
    @Test
    public void spokenHomeworkRecordingReachesTheStorage() throws Exception {
        Store.User teacher = store.register(mobile(), "TEACHER");
        Store.User parent = store.register(mobile(), "PARENT");
        Messages.Message sent = homework(teacher, classWith(teacher, parent), 0, "AISPEECH");
        FragmentActivity screen = submitScreen(parent, R.string.msg_go_to_participate);
        View voiceButton = onMain(() -> findView(screen.getWindow().getDecorView(), v -> v.getTag() instanceof AudioFunction));
        click(voiceButton);
        Intent[] recorder = new Intent[1];
        waitFor("the recorder", () -> (recorder[0] = AppHarness.nextStarted()) != null && recorder[0].getComponent() != null
                && recorder[0].getComponent().getClassName().equals(RecordVoiceActivity.class.getName()));
        java.io.File recording = java.io.File.createTempFile("recording", ".mp3");
        java.nio.file.Files.write(recording.toPath(), new byte[2048]);
        onMain(() -> org.robolectric.Shadows.shadowOf(screen).receiveResult(recorder[0], 7000,
                new Intent().putExtra("RECORD_FILE", new RecordFile(recording, 3000L))));
        click(() -> ((TitleView) screen.findViewById(R.id.title_view)).getRightBtn());
        waitFor("the result on the stand-in", () -> store.personal.homeworkResults.values().stream()
                .anyMatch(r -> sent.id.equals(Messages.string(r, "homeworkId")) && parent.id.equals(Messages.string(r, "sender"))));
        JsonObject result = store.personal.homeworkResults.values().stream().filter(r -> sent.id.equals(Messages.string(r, "homeworkId"))).findFirst().get();
        assertTrue(AppHarness.fetch(AppHarness.urlIn(result.get("audio"))).length > 0);
    }

    @Test
    public void teacherPublishesSpokenHomework() throws Exception {
        Store.User parent = store.register(mobile(), "PARENT");
        Store.User teacher = AppHarness.signIn(mobile(), "TEACHER");
        Classes.Room room = classWith(teacher, parent);
        syncClasses(room.id);
        // what the ai-speech page hands over after the teacher chose a text and its sections
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendAISpeechActivity.class);
        intent.putExtra("classroom_id", room.id);
        intent.putExtra("hanlinContextId", "hl-1001");
        intent.putExtra("subject", "英语");
        intent.putExtra("grade", "三年级");
        intent.putExtra("bookVersion", "人教版");
        intent.putExtra("readType", "readLoud");
        intent.putExtra("sectionListJson", "[{\"sectionId\":\"s1\"},{\"sectionId\":\"s2\"}]");
        intent.putExtra("xpId", "ai-speech");
        AppCompatActivity screen = (AppCompatActivity) open(intent);
        long opened = android.os.SystemClock.elapsedRealtime();
        ReleaseAISpeechFragment fragment = onMain(() -> (ReleaseAISpeechFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(ReleaseAISpeechFragment.class.getName()));
        // the class chosen, and half a second on the screen is left with no dialog: no loading, no offer to create a class
        waitFor("the class chosen", () -> fragment.getView() != null && android.os.SystemClock.elapsedRealtime() > opened + 600
                && ((ViewGroup) fragment.requireView().findViewById(R.id.parent_receiver_container)).getChildCount() > 0);
        assertTrue(onMain(() -> org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().noneMatch(android.app.Dialog::isShowing)));
        onMain(fragment::submitMessage);
        confirmFirstRelease(screen, room.id);
        waitFor("the spoken homework on the stand-in", () -> store.classes.messages.byId.values().stream()
                .anyMatch(m -> m.classroomId.equals(room.id) && "AISPEECH".equals(Messages.string(m.content, "homeworkType"))));
        Messages.Message sent = store.classes.messages.byId.values().stream().filter(m -> m.classroomId.equals(room.id)).findFirst().get();
        assertTrue(sent.receivers.contains(parent.id));
        assertEquals("hl-1001", Messages.string(sent.content.getAsJsonObject("hanlinAcademy"), "textId"));
    }

    /** From the main screen, 发布 refuses a homework without a title, then one with a title and no body, each with the presenter's toast. */
    @Test
    public void homeworkPublishNeedsTitleAndContent() throws Exception {
        Store.User parent = store.register(mobile(), "PARENT");
        Store.User teacher = store.register(mobile(), "TEACHER");
        Classes.Room room = classWith(teacher, parent);
        AppHarness.signIn(teacher);
        FragmentActivity screen = FromMain.publishScreen(room, R.string.homework, SendHomeworkActivity.class);
        FromMain.passGuide(screen);  // the screen's guide to the end time on a first visit
        HomeworkPresenter presenter = onMain(() -> (HomeworkPresenter) ((BaseReleaseMsgFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(BaseReleaseMsgFragment.class.getName())).getCurrentPresenter());
        waitFor("the class as receiver", () -> !presenter.getSelectedReceivers().isEmpty());
        type(screen, R.id.et_msg_content, "完成第3页");
        // the screen proposes a dated title; the teacher clears it
        type(screen, R.id.et_msg_title, "");
        click(() -> ((TitleView) screen.findViewById(R.id.title_view)).getRightBtn());
        waitFor("the title asked for", () -> screen.getString(R.string.homework_send_title_tips).equals(ShadowToast.getTextOfLatestToast()));
        type(screen, R.id.et_msg_title, "口算练习");
        type(screen, R.id.et_msg_content, "");
        onMain(() -> {
            presenter.selectGrade(new ItemBean("一年级", false));
            presenter.selectSubject(new ItemBean("数学", false));
        });
        long tapped = android.os.SystemClock.elapsedRealtime();  // the button takes one tap in 500 ms (ViewClicks)
        waitFor("the user to tap again", () -> android.os.SystemClock.elapsedRealtime() > tapped + 500);
        click(() -> ((TitleView) screen.findViewById(R.id.title_view)).getRightBtn());
        waitFor("the content asked for", () -> screen.getString(R.string.send_msg_empty_content_waring).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(store.classes.messages.byId.values().stream().noneMatch(m -> m.classroomId.equals(room.id)));
    }

    @Test
    public void homeworkPastItsEndTimeIsNotAccepted() throws Exception {
        Store.User teacher = store.register(mobile(), "TEACHER");
        Store.User parent = store.register(mobile(), "PARENT");
        Classes.Room room = classWith(teacher, parent);
        Messages.Message sent = homework(teacher, room, System.currentTimeMillis() - 60_000);
        FragmentActivity screen = submitScreen(parent, R.string.homework);
        type(screen, R.id.et_content, "补交");
        click(() -> ((TitleView) screen.findViewById(R.id.title_view)).getRightBtn());
        waitFor("the failure shown", () -> screen.getString(R.string.slip_send_error).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(store.personal.homeworkResults.values().stream().noneMatch(r -> sent.id.equals(Messages.string(r, "homeworkId"))));
        assertTrue(!screen.isFinishing());
    }

    /**
     * From the result's 订正 (快捷评语): 编辑 deletes a template and 保存 keeps the rest; the list's 添加评语 then adds an
     * own comment (its dialog's words above 取消 and 确定, side by side; 确定 saves it), which the list shows; it is picked
     * into the revise text, and on the next opening the list (from the stand-in) still holds it.
     */
    @Test
    public void quickCommentsAreDeletedAndAdded() throws Exception {
        Store.User parent = store.register(mobile(), "PARENT");
        Store.User teacher = store.register(mobile(), "TEACHER");
        List<JsonObject> templates = new java.util.concurrent.CopyOnWriteArrayList<>();
        for (String[] entry : new String[][] {{"9101", "书写工整"}, {"9102", "再检查一遍"}}) {
            JsonObject template = new JsonObject();
            template.addProperty("id", entry[0]);
            template.addProperty("type", "HOMEWORK");
            template.addProperty("comment", entry[1]);
            template.addProperty("createRole", "TEACHER");
            templates.add(template);
        }
        store.classes.commentTemplates.put(teacher.id, templates);
        Classes.Room room = classWith(teacher, parent);
        Messages.Message sent = homework(teacher, room, 0);
        result(sent, parent, "已背诵");
        AppCompatActivity screen = resultAction(teacher, "已背诵", 3);
        DialogFragment revise = dialog(screen, "RevisalHomeworkResultDialog");
        click(() -> revise.requireView().findViewById(R.id.btn_quick_comments));
        DialogFragment quick = dialog(screen, "QuickCommentsDialog");
        // 取消 and 编辑: a bar of finger-sized buttons at the sheet's two ends, over the comments
        float dp = screen.getResources().getDisplayMetrics().density;
        onMain(() -> {
            android.graphics.Rect cancel = place(quick.requireView().findViewById(R.id.tv_cancel));
            android.graphics.Rect edit = place(quick.requireView().findViewById(R.id.tv_confirm));
            android.graphics.Rect sheet = place(quick.requireView());
            assertTrue("取消 " + cancel + " and 编辑 " + edit + " at the ends of a bar of the sheet " + sheet + " over the comments", cancel.top == edit.top
                    && cancel.left == sheet.left && edit.right == sheet.right && cancel.height() >= 44 * dp && cancel.width() >= 44 * dp
                    && edit.height() >= 44 * dp && edit.width() >= 44 * dp && place(quick.requireView().findViewById(R.id.rv_content)).top >= cancel.bottom);
        });
        // 编辑, the second template's delete button, 保存
        click(() -> quick.requireView().findViewById(R.id.tv_confirm));
        View[] delete = new View[1];
        waitFor("the delete button of 再检查一遍", () -> {
            View text = AppHarness.withText(quick.requireView(), "再检查一遍");
            delete[0] = text == null ? null : ((View) text.getParent()).findViewById(R.id.iv_delete);
            return delete[0] != null && delete[0].isShown();
        });
        click(delete[0]);
        click(() -> quick.requireView().findViewById(R.id.tv_confirm));
        waitFor("the template gone on the stand-in", () -> templates.size() == 1);
        assertEquals("书写工整", Messages.string(templates.get(0), "comment"));
        waitFor("the list out of edit mode", () -> screen.getString(R.string.edit).contentEquals(
                ((TextView) quick.requireView().findViewById(R.id.tv_confirm)).getText()));
        // the list's 添加评语: the new comment's words, then 确定
        click(() -> rowOf(AppHarness.withText(quick.requireView(), screen.getString(R.string.chat_quick_review_add_comment_text))));
        DialogFragment add = dialog(screen, "AddCustomCommentsDialog");
        assertEquals(new ArrayList<String>(), FromMain.wordless(add.requireView()));
        onMain(() -> {
            android.graphics.Rect words = place(add.requireView().findViewById(R.id.et_message));
            android.graphics.Rect cancel = place(add.requireView().findViewById(R.id.btn_quick_comments));
            android.graphics.Rect confirm = place(add.requireView().findViewById(R.id.btn_confirm));
            assertTrue("the words " + words + " above 取消 " + cancel + " and 确定 " + confirm + " side by side", words.height() > 0
                    && words.bottom <= cancel.top && cancel.right <= confirm.left && cancel.top == confirm.top);
        });
        onMain(() -> ((TextView) add.requireView().findViewById(R.id.et_message)).setText("字迹清楚，继续保持"));
        assertEquals(screen.getString(R.string.confirm), onMain(() -> ((TextView) add.requireView().findViewById(R.id.btn_confirm)).getText().toString()));
        click(() -> add.requireView().findViewById(R.id.btn_confirm));
        waitFor("the own comment on the stand-in, under an id", () -> templates.stream().anyMatch(t -> "字迹清楚，继续保持".equals(Messages.string(t, "comment"))
                && !Messages.string(t, "id").isEmpty()));
        assertEquals(Arrays.asList("字迹清楚，继续保持", "书写工整"), templates.stream().map(t -> Messages.string(t, "comment")).collect(java.util.stream.Collectors.toList()));
        waitFor("the own comment in the list", () -> !add.isAdded() && AppHarness.withText(quick.requireView(), "字迹清楚，继续保持") != null);
        // the own comment picked into the revise text; the next opening lists it again
        click(() -> rowOf(AppHarness.withText(quick.requireView(), "字迹清楚，继续保持")));
        waitFor("the own comment in the revise text", () -> "字迹清楚，继续保持".equals(
                ((TextView) revise.requireView().findViewById(R.id.et_message)).getText().toString())
                && screen.getSupportFragmentManager().findFragmentByTag("QuickCommentsDialog") == null);
        click(() -> revise.requireView().findViewById(R.id.btn_quick_comments));
        DialogFragment again = dialog(screen, "QuickCommentsDialog");
        waitFor("the own comment listed on the next opening", () -> AppHarness.withText(again.requireView(), "字迹清楚，继续保持") != null
                && AppHarness.withText(again.requireView(), "书写工整") != null && AppHarness.withText(again.requireView(), "再检查一遍") == null);
        click(() -> again.requireView().findViewById(R.id.tv_cancel));
        waitFor("the sheet closed by 取消", () -> screen.getSupportFragmentManager().findFragmentByTag("QuickCommentsDialog") == null);
    }

    /** The list row (the RecyclerView's item) that holds the view, or null. */
    private static View rowOf(View view) {
        while (view != null && !(view.getParent() instanceof RecyclerView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    /**
     * From the main screen: the teacher leaves the homework half-written (保存草稿), opens it again with its title and
     * content and publishes it from the class home (a first publish asks about the class's other teachers), then is offered to share it; a second family submits from its phone; the
     * card's submitted count (1/3) opens the homework's 完成情况: 已提交 lists the family that submitted, 未提交 only the
     * other, whose chat icon opens the parents picker (the child's two parents under its title; 取消 closes it) and whose
     * 全部 reminds only it (电话通知, after the first time's 确认).
     */
    @Test
    public void homeworkFromTheMainScreen() throws Exception {
        Store.User parent = store.register(mobile(), "PARENT");
        Store.User other = store.register(mobile(), "PARENT");
        Store.User teacher = store.register(mobile(), "TEACHER");
        Classes.Room room = classWith(teacher, parent);
        Classes.Member member = new Classes.Member(other.id, "小红妈妈", Classes.COMMON);
        member.childName = "小红";
        room.members.put(other.id, member);
        Store.User father = store.register(mobile(), "PARENT");  // 小明's other parent
        Classes.Member fathers = new Classes.Member(father.id, "小明爸爸", Classes.COMMON);
        fathers.childName = "小明";
        room.members.put(father.id, fathers);
        AppHarness.signIn(teacher);
        onMain(() -> {  // a first publish and a first remind: the app's preferences (a static) outlive a test in this JVM
            org.ixnozo.blackboard.android.utils.AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setFirstReleaseMsg(true);
            org.ixnozo.blackboard.android.utils.AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setFirstDing(true);
        });
        FragmentActivity first = FromMain.publishScreen(room, R.string.homework, SendHomeworkActivity.class);
        FromMain.passGuide(first);  // the screen's guide to the end time on a first visit
        type(first, R.id.et_msg_title, "口算练习");
        type(first, R.id.et_msg_content, "完成第3页");
        MsgJobsTest.leaveWithDraft(first);  // 保存草稿: the screen opened again restores the title with the content
        FragmentActivity screen = FromMain.publishScreen(room, R.string.homework, SendHomeworkActivity.class);
        HomeworkPresenter presenter = onMain(() -> (HomeworkPresenter) ((BaseReleaseMsgFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(BaseReleaseMsgFragment.class.getName())).getCurrentPresenter());
        waitFor("the class as receiver", () -> !presenter.getSelectedReceivers().isEmpty());
        FromMain.waitOn(screen, "the draft's title and content", () -> "口算练习".equals(((TextView) screen.findViewById(R.id.et_msg_title)).getText().toString())
                && "完成第3页".equals(((TextView) screen.findViewById(R.id.et_msg_content)).getText().toString()));
        // the grade and subject pickers' choices
        onMain(() -> {
            presenter.selectGrade(new ItemBean("一年级", false));
            presenter.selectSubject(new ItemBean("数学", false));
        });
        click(() -> ((TitleView) screen.findViewById(R.id.title_view)).getRightBtn());
        // the class has no other teacher: the question is whether later messages leave them out
        View[] yes = new View[1];
        waitFor("the first publish's question", () -> FromMain.shownText(screen, screen.getString(R.string.shielding_message)) != null
                && (yes[0] = FromMain.shownText(screen, screen.getString(R.string.common_yes))) != null);
        click(yes[0]);
        waitFor("the homework on the stand-in", () -> store.classes.messages.byId.values().stream()
                .anyMatch(m -> m.classroomId.equals(room.id) && "HOMEWORK_MESSAGE".equals(m.category)));
        Messages.Message sent = store.classes.messages.byId.values().stream().filter(m -> m.classroomId.equals(room.id)).findFirst().get();
        assertEquals("口算练习", Messages.string(sent.content, "title"));
        assertTrue(sent.receivers.contains(parent.id));
        fromPhone(other, "homework/result/join/" + sent.id, "{\"content\":\"已完成\"}");
        // the offer to share the homework: its buttons show their words
        FragmentActivity share = (FragmentActivity) FromMain.openStarted(
                org.ixnozo.blackboard.android.features.message.common.activity.ShareNoticeActivity.class);
        assertEquals(new ArrayList<String>(), FromMain.wordless(share.getWindow().getDecorView()));
        FragmentActivity main = FromMain.mainTab(0);
        FromMain.waitOn(main, "the card's 1/3", () -> submittedOnCard(main, "1/3"));
        AppHarness.waitForRequests();  // the feed as the stand-in's answers leave it: a card rebound after the tap drops its click
        click(main, R.id.right_statistic);
        FragmentActivity stats = (FragmentActivity) FromMain.openStarted(
                org.ixnozo.blackboard.android.features.message.receipt.activity.FeedbackConditionActivity.class);
        String unsubmitted = stats.getString(R.string.feedback_un_commit_content, "1");
        java.util.function.Predicate<String> listed = child -> {  // in 完成情况's list (the pager's other page is 已查看's)
            View list = stats.findViewById(R.id.btn_has_view);
            while (list != null && !(list instanceof RecyclerView)) {
                list = (View) list.getParent();
            }
            return list != null && AppHarness.withText(list, child) != null;
        };
        FromMain.waitOn(stats, "the family that has not submitted", () -> listed.test("小明") && !listed.test("小红")
                && FromMain.shownText(stats, unsubmitted) != null);
        click(stats, R.id.btn_has_view);
        FromMain.waitOn(stats, "the family that submitted", () -> listed.test("小红") && !listed.test("小明"));
        click(stats, R.id.btn_not_view);
        FromMain.waitOn(stats, "the family that has not submitted", () -> listed.test("小明") && !listed.test("小红"));
        assertEquals(new ArrayList<String>(), FromMain.wordless(stats.getWindow().getDecorView()));
        onMain(() -> {  // the tabs side by side, over the count not submitted with 全部 beside it
            View chart = FromMain.shownText(stats, unsubmitted);
            while (!(chart instanceof org.ixnozo.blackboard.android.features.message.homework.widget.HomeworkPieChartView)) {
                chart = (View) chart.getParent();
            }
            android.graphics.Rect not = place(chart.findViewById(R.id.btn_not_view)), done = place(chart.findViewById(R.id.btn_has_view));
            android.graphics.Rect hint = place(chart.findViewById(R.id.unSubmitHintTv)), all = place(chart.findViewById(R.id.btn_remind));
            assertTrue(not + " " + done + " over " + hint + " " + all, not.right <= done.left && not.top == done.top && not.bottom <= hint.top
                    && hint.right <= all.left && hint.top < all.bottom && all.top < hint.bottom);
        });
        // 小明's chat icon: the parents picker lists both parents under its title, and 取消 closes it
        click(() -> {
            View row = AppHarness.withTextOnPages(stats.getWindow().getDecorView(), "小明");
            while (row != null && row.findViewById(R.id.iv_slip) == null) {
                row = row.getParent() instanceof View ? (View) row.getParent() : null;
            }
            return row == null ? null : row.findViewById(R.id.iv_slip);
        });
        android.app.Dialog[] picker = new android.app.Dialog[1];
        waitFor("the parents picker", () -> (picker[0] = org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
                && d.findViewById(R.id.recycler_view) != null && AppHarness.withText(d.getWindow().getDecorView(), "小明爸爸") != null)
                .findFirst().orElse(null)) != null);
        onMain(() -> {
            View root = picker[0].getWindow().getDecorView();
            TextView title = picker[0].findViewById(R.id.tv_title);
            android.graphics.Rect mother = place(AppHarness.withText(root, "小明妈妈")), fathersRow = place(AppHarness.withText(root, "小明爸爸"));
            android.graphics.Rect cancel = place(picker[0].findViewById(R.id.tv_cancel));
            assertTrue("the title " + place(title) + " over the parents " + mother + " " + fathersRow + ", 取消 " + cancel + " under them",
                    title.getText().toString().contains("小明") && place(title).bottom <= Math.min(mother.top, fathersRow.top)
                    && !android.graphics.Rect.intersects(mother, fathersRow) && Math.max(mother.bottom, fathersRow.bottom) <= cancel.top);
        });
        assertEquals(new ArrayList<String>(), FromMain.wordless(picker[0].getWindow().getDecorView()));
        click(() -> picker[0].findViewById(R.id.tv_cancel));
        waitFor("the picker closed", () -> !picker[0].isShowing());
        int pending = store.pendingCount(parent.id), submitted = store.pendingCount(other.id);
        FromMain.tapText(stats, stats.getString(R.string.quick_notice_all));
        for (int word : new int[] {R.string.confirm2, R.string.xiaodingdang_notification}) {
            View[] button = new View[1];
            FromMain.waitOn(stats, stats.getString(word), () -> (button[0] = shownText(stats, stats.getString(word))) != null);
            click(button[0]);
        }
        waitFor("the remind on the stand-in", () -> store.pendingCount(parent.id) > pending);
        assertEquals("no remind to the family that submitted", submitted, store.pendingCount(other.id));
    }

    /**
     * From the Messages tab: the teacher's card (at 0/1) and the parent's '去参与' open the homework's page, which shows
     * the homework above its results; the parent submits a text and a photo (its box hinted); the page then shows the
     * submission with the photo (loaded from where the app uploaded it), and the teacher's card counts it and the parent's
     * view (its 已查看 page lists the child among who viewed it).
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // pictures decoded and drawn
    public void parentSubmitsHomeworkFromTheMessagesTab() throws Exception {
        Store.User parent = store.register(mobile(), "PARENT");
        Store.User teacher = store.register(mobile(), "TEACHER");
        Classes.Room room = classWith(teacher, parent);
        long end = System.currentTimeMillis() + 2 * 86_400_000L + 1_800_000L;  // shown as 2天0小时 for half an hour
        Messages.Message sent = homework(teacher, room, end);
        // the homework's picture
        store.objects.put("image/" + sent.id + ".jpg", java.nio.file.Files.readAllBytes(AppHarness.photo().toPath()));
        sent.content.add("images", JsonParser.parseString("[{\"original\":\"" + AppHarness.server().baseUrl() + "/files/image/" + sent.id
                + ".jpg\",\"width\":8,\"height\":8}]"));
        AppHarness.signIn(teacher);
        FragmentActivity feed = FromMain.mainTab(0);
        FromMain.waitOn(feed, "the teacher's card at 0/1", () -> FromMain.shownText(feed, "0/1") != null);
        AppHarness.waitForRequests();  // the feed as the stand-in's answers leave it: a card rebound after the tap drops its click
        FromMain.tapText(feed, feed.getString(R.string.homework));
        showsHomework((FragmentActivity) FromMain.openStarted(org.ixnozo.blackboard.android.features.message.homework.activity.HomeworkListActivity.class), end);
        FragmentActivity page = homeworkPage(parent, R.string.msg_go_to_participate);
        showsHomework(page, end);
        FromMain.tapText(page, page.getString(R.string.submit_homework));
        FragmentActivity submit = (FragmentActivity) FromMain.openStarted(PartakeHomeworkActivity.class);
        assertTrue("the box's hint", onMain(() -> ((TextView) AppHarness.shown(submit, R.id.et_content)).getHint() != null
                && ((TextView) submit.findViewById(R.id.et_content)).getHint().length() > 0));
        type(submit, R.id.et_content, "已完成第3页");
        View photoButton = onMain(() -> findView(submit.getWindow().getDecorView(), v -> v.getTag() instanceof ImageFunction));
        click(photoButton);
        AppHarness.pickInAlbum(submit, AppHarness.photo(240, 160, PHOTO));
        waitFor("the photo in the answer", () -> ((RecyclerView) submit.findViewById(R.id.image_recyclerview)).getAdapter().getItemCount() > 0);
        click(() -> ((TitleView) submit.findViewById(R.id.title_view)).getRightBtn());
        waitFor("the result on the stand-in", () -> store.personal.homeworkResults.values().stream()
                .anyMatch(r -> sent.id.equals(Messages.string(r, "homeworkId")) && parent.id.equals(Messages.string(r, "sender"))));
        JsonObject result = store.personal.homeworkResults.values().stream().filter(r -> sent.id.equals(Messages.string(r, "homeworkId"))).findFirst().get();
        assertEquals("已完成第3页", Messages.string(result, "content"));
        assertTrue(AppHarness.fetch(AppHarness.urlIn(result.get("images"))).length > 0);
        FromMain.waitOn(page, "the submission with its photo on the homework's page", () -> FromMain.shownText(page, "已完成第3页") != null
                && FromMain.shownText(page, page.getString(R.string.homework_member_empty_content)) == null
                && findView(page.findViewById(R.id.fl_result), v -> v instanceof android.widget.ImageView && AppHarness.showsPhoto(v, PHOTO)) != null);
        AppHarness.signIn(teacher);
        FragmentActivity main = FromMain.mainTab(0);
        FromMain.waitOn(main, "the teacher's card at 1/1", () -> FromMain.shownText(main, "1/1") != null);
        viewedOnCardAndReceipts(main, "1/1", "小明");
        cardReads(parent, R.string.msg_already_submit);
    }

    /** The teacher's (one) card on the Messages tab counts the parents' views (its left count) as the text. */
    private static void viewedOnCard(FragmentActivity main, String count) throws InterruptedException {
        FromMain.waitOn(main, "the card's views at " + count, () -> {
            TextView views = main.findViewById(R.id.left_statistic);
            return views != null && views.isShown() && count.contentEquals(views.getText());
        });
    }

    /**
     * The teacher's (one) card on the Messages tab counts the parents' views (its left count) as the text, and that count
     * opens the receipts page on its 已查看 tab, whose chart counts one view and whose 已查看 side lists the child's row.
     */
    private static void viewedOnCardAndReceipts(FragmentActivity main, String count, String child) throws Exception {
        viewedOnCard(main, count);
        AppHarness.waitForRequests();  // the feed as the stand-in's answers leave it: a card rebound after the tap drops its click
        click(main, R.id.left_statistic);
        FragmentActivity receipts = (FragmentActivity) FromMain.openStarted(
                org.ixnozo.blackboard.android.features.message.receipt.activity.FeedbackConditionActivity.class);
        View[] tab = new View[1];
        FromMain.waitOn(receipts, "the 已查看 tab's chart: 已查看:1", () -> (tab[0] = MsgJobsTest.shownTab(receipts)) != null
                && MsgJobsTest.texts(tab[0]).contains(receipts.getString(R.string.confirm_check) + ":1 "));
        AppHarness.waitForRequests();  // the receipts have come: each answer builds the list anew
        click(() -> tab[0].findViewById(R.id.btn_has_view));
        FromMain.waitOn(receipts, child + "'s row on the 已查看 side", () -> AppHarness.withText(tab[0], child) != null);
        onMain(receipts::finish);
    }

    /** From the main screen: the class home's spoken homework opens the ai-speech program (a Weex page: the test stops at its start). */
    @Test
    public void spokenHomeworkFromTheMainScreen() throws Exception {
        Store.User parent = store.register(mobile(), "PARENT");
        Store.User teacher = store.register(mobile(), "TEACHER");
        Classes.Room room = classWith(teacher, parent);
        AppHarness.signIn(teacher);
        FragmentActivity loading = FromMain.publishScreen(room, R.string.msg_category_spoken,
                org.ixnozo.blackboard.android.features.xp.activity.XpLoadingActivity.class);
        assertEquals("ai-speech", loading.getIntent().getStringExtra("KEY_XP_ID"));
        FromMain.openStarted(org.ixnozo.blackboard.android.features.xp.activity.XpPageActivity.class);
    }

    /**
     * The parent's side from the Messages tab: the oral calculation card's 去参与, the exercise's page, 提交, the
     * camera (allowed), the album's photo (the recognition engine, a stand-in, reads two sums on it, one wrong), the
     * checked photo (the wrong sum's mark on its place on the photo, whose tap opens the sum's wrong-question dialog) and
     * its 提交, 提交成功 and back to the exercise's page, which counts the submission; its back arrow opens
     * the oral calculation homepage (the exercise counted on 老师出题, 口算检查 with the checked photo, 错题本 with its wrong sum, 拍照检查口算,
     * the 每周练习 tab, whose title, no tag chosen yet, opens the tag picker and its 确定 the tag's template, and its own back arrow); then the teacher's
     * side: the card on the teacher's Messages tab (seen before at 0/2) counts it (1/2: the class's other parent has
     * not submitted) and the parent's view (1/2) and opens the results page, which counts it too (the 已提交 tab, the
     * statistics and the parent's row) and praises every submission (全部表扬), and whose 未提交 tab lists the other parent's child.
     */
    @Test
    public void parentDoesOralCalculationFromTheFeed() throws Exception {
        Store.User parent = store.register(mobile(), "PARENT");
        Store.User teacher = store.register(mobile(), "TEACHER");
        Classes.Room room = classWith(teacher, parent);
        Store.User other = store.register(mobile(), "PARENT");
        Classes.Member otherMember = new Classes.Member(other.id, "小红妈妈", Classes.COMMON);
        otherMember.childName = "小红";
        room.members.put(other.id, otherMember);
        JsonObject exercise = new JsonObject();
        exercise.addProperty("content", "今天口算20题");
        exercise.addProperty("questionId", "q1");
        exercise.addProperty("senderId", teacher.id);
        exercise.addProperty("submitCount", 0);
        exercise.addProperty("endTime", System.currentTimeMillis() + 86_400_000L);
        JsonObject body = new JsonObject();
        body.add("oralCalculation", exercise);
        body.add("receivers", JsonParser.parseString("[{\"classroomId\":\"" + room.id + "\",\"type\":\"ALL\"}]"));
        Messages.Message sent = store.classes.messages.publish(store, teacher.id, body, "oralCalculation", "ORAL_CALCULATION_MESSAGE").get(0);
        sent.content.addProperty("classroomId", room.id);  // as oralcalculation/exercise/publish keeps it
        sent.content.addProperty("totalCnt", sent.receivers.size());
        OralCalculationApi.reader = url -> Arrays.asList("12+7=19", "3×4=11");
        try {
            AppHarness.signIn(teacher);
            FragmentActivity before = FromMain.mainTab(0);
            FromMain.waitOn(before, "the teacher's card at 0/2", () -> submittedOnCard(before, "0/2"));
            AppHarness.signIn(parent);
            FragmentActivity main = FromMain.mainTab(0);
            AppHarness.waitForRequests();  // the feed as the stand-in's answers leave it: a card rebound after the tap drops its click
            FromMain.tapText(main, main.getString(R.string.msg_go_to_participate));
            FragmentActivity page = (FragmentActivity) FromMain.openStarted(OralCalculationDetailActivity.class);
            FromMain.waitOn(page, "the exercise's page", () -> FromMain.shownText(page, "今天口算20题") != null);
            assertEquals(new ArrayList<String>(), FromMain.wordless(page.getWindow().getDecorView()));
            FragmentActivity checked = photoFromAlbum(page);
            assertEquals(new ArrayList<String>(), FromMain.wordless(checked.getWindow().getDecorView()));
            // the marks on the photo as shown: the wrong sum, the second of the two rows the engine read, is marked on the
            // photo's lower half; a finger's tap there opens its wrong-question dialog
            android.widget.ImageView photo = checked.findViewById(R.id.iv_bg_image);
            org.ixnozo.blackboard.android.features.message.oralcalculate.widget.CorrectionResultView marks = checked.findViewById(R.id.result_view);
            float[] shown = new float[4];  // the photo's left, top, width and height in the marks' view
            FromMain.waitOn(checked, "the mark of the wrong sum", () -> {
                if (photo.getDrawable() == null || marks.getAskRectMap().size() != 1) {
                    return false;
                }
                float[] matrix = new float[9];
                photo.getImageMatrix().getValues(matrix);
                shown[0] = photo.getLeft() + photo.getPaddingLeft() + matrix[android.graphics.Matrix.MTRANS_X];
                shown[1] = photo.getTop() + photo.getPaddingTop() + matrix[android.graphics.Matrix.MTRANS_Y];
                shown[2] = photo.getDrawable().getBounds().width() * matrix[android.graphics.Matrix.MSCALE_X];
                shown[3] = photo.getDrawable().getBounds().height() * matrix[android.graphics.Matrix.MSCALE_Y];
                return shown[2] > 0 && shown[3] > 0;
            });
            android.graphics.RectF mark = onMain(() -> marks.getAskRectMap().keySet().iterator().next());
            assertTrue("the mark " + mark + " on the photo's lower half " + Arrays.toString(shown), Math.abs(mark.left - shown[0]) < 2
                    && Math.abs(mark.top - (shown[1] + shown[3] / 2)) < 2 && Math.abs(mark.bottom - (shown[1] + shown[3])) < 2 && mark.right > shown[0] + shown[2] / 2);
            tapAt(marks, shown[0] + shown[2] / 2, shown[1] + shown[3] * 3 / 4);
            wrongQuestionReads(checked, "3×4=11", "12", null);
            FromMain.tapText(checked, checked.getString(R.string.oral_material_submit));
            FragmentActivity done = (FragmentActivity) FromMain.openStarted(SubmitSuccessActivity.class);
            JsonObject result = (JsonObject) sent.answers.get(parent.id);
            assertEquals(2, result.get("questionNum").getAsInt());
            assertEquals(1, result.get("wrongQuestionNum").getAsInt());
            assertEquals(new ArrayList<String>(), FromMain.wordless(done.getWindow().getDecorView()));
            FromMain.tapText(done, done.getString(R.string.back_20112_5));
            FromMain.waitOn(page, "the submission on the exercise's page", () -> FromMain.shownText(page,
                    page.getString(R.string.oral_calculation_member_statistics, 1, 2, 1)) != null
                    && FromMain.shownText(page, page.getString(R.string.oral_calculate_continue_submit)) != null);
            // the submitted photo's card: the photo fills it over its count of sums and its time
            View[] photoCard = new View[1];
            FromMain.waitOn(page, "the submitted photo's card", () -> (photoCard[0] = findView(page.getWindow().getDecorView(),
                    v -> v.getId() == R.id.oralCalculationIv)) != null);
            onMain(() -> {
                View card = (View) photoCard[0].getParent();
                TextView count = card.findViewById(R.id.oralCalculationCountTv), time = card.findViewById(R.id.oralCalculationTimeTv);
                assertTrue("the photo " + place(photoCard[0]) + " over its count " + place(count) + " over its time " + place(time) + " in the card "
                        + place(card), photoCard[0].getWidth() == card.getWidth() && photoCard[0].getHeight() * 2 >= photoCard[0].getWidth()
                        && place(photoCard[0]).bottom <= place(count).top && place(count).bottom <= place(time).top
                        && count.length() > 0 && time.length() > 0 && place(card).contains(place(time)));
            });
            // the page's back arrow: the oral calculation homepage in its place, its guide on a first visit, the
            // exercise with the submission on 老师出题
            click(page, R.id.iv_back);
            FragmentActivity home = (FragmentActivity) FromMain.openStarted(OralHomepageActivity.class);
            waitFor("the exercise's page closed", page::isFinishing);
            FromMain.passGuide(home);
            FromMain.waitOn(home, "the exercise on the homepage", () -> FromMain.shownText(home, "今天口算20题") != null
                    && FromMain.shownText(home, home.getString(R.string.oral_homepage_item_desc, 1)) != null
                    && FromMain.shownText(home, home.getString(R.string.oral_calculate_continue_submit)) != null);
            assertEquals(new ArrayList<String>(), FromMain.wordless(home.getWindow().getDecorView()));
            // 口算检查: the photo checked above, its two sums, one wrong; then 错题本, 拍照检查口算, the 每周练习 tab, back
            FromMain.tapText(home, home.getString(R.string.oral_check_title));
            FragmentActivity checks = (FragmentActivity) FromMain.openStarted(OralCheckActivity.class);
            FromMain.waitOn(checks, "the photo's check", () -> FromMain.shownText(checks, checks.getString(R.string.oral_check_item_sum_dec, 2)) != null
                    && FromMain.shownText(checks, checks.getString(R.string.oral_check_item_question, 1)) != null);
            click(checks, R.id.iv_back);
            waitFor("the checks closed", checks::isFinishing);
            FromMain.tapText(home, home.getString(R.string.oral_mistakes_title));
            FragmentActivity mistakes = (FragmentActivity) FromMain.openStarted(
                    org.ixnozo.blackboard.android.features.message.oralcalculate.activity.OralCalculateMistakesActivity.class);
            FromMain.waitOn(mistakes, "today's wrong sum", () -> FromMain.shownText(mistakes, mistakes.getString(R.string.oral_mistakes_count, 1)) != null);
            FromMain.tapText(home, home.getString(R.string.activity_oral_homepage_photo_title_inspection));
            FromMain.openStarted(TakePhotoActivity.class);
            click(() -> AppHarness.withText(home.findViewById(R.id.magicIndicator), home.getString(R.string.oral_week_practice_title)));
            FromMain.waitOn(home, "the 每周练习 tab", () -> ((androidx.viewpager.widget.ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem() == 1);
            // its title, no tag chosen yet, opens the tag picker, whose 确定 lists the catalogue's template of the tag
            PersonalState.list(store.personal.catalogue, "oralTemplates").add(JsonParser.parseString("{\"id\":\"w1\",\"name\":\"10以内加法\","
                    + "\"week\":1,\"material\":\"沪教版\",\"grade\":\"一年级\"}").getAsJsonObject());
            FromMain.tapText(home, home.getString(R.string.week_practice_def_title));
            View[] confirm = new View[1];
            waitFor("the tag picker", () -> (confirm[0] = FromMain.shownText(home, home.getString(R.string.confirm))) != null && confirm[0].isLaidOut());
            click(confirm[0]);
            FromMain.waitOn(home, "the tag's template", () -> FromMain.shownText(home, "10以内加法") != null);
            click(home, R.id.iv_back);
            waitFor("the homepage closed", home::isFinishing);
            AppHarness.signIn(teacher);
            FragmentActivity feed = FromMain.mainTab(0);
            AppHarness.waitForRequests();  // the feed as the stand-in's answers leave it: a card rebound after the tap drops its click
            FromMain.waitOn(feed, "the teacher's card at 1/2", () -> submittedOnCard(feed, "1/2"));
            viewedOnCard(feed, "1/2");
            FromMain.tapText(feed, "今天口算20题");
            FragmentActivity results = (FragmentActivity) FromMain.openStarted(OralCalculationDetailActivity.class);
            FromMain.passGuide(results);
            String submitted = results.getResources().getStringArray(R.array.oral_calculation_detail_tab)[0] + " 1";
            FromMain.waitOn(results, "the submission on the teacher's page", () -> FromMain.shownText(results, submitted) != null
                    && FromMain.shownText(results, Message.Category.ORAL_CALCULATION_MESSAGE.getName()) != null
                    && FromMain.shownText(results, results.getString(R.string.part_right, 1)) != null
                    && FromMain.shownText(results, results.getString(R.string.oral_calculate_exercise_analyze_text, 2, 1)) != null);
            assertEquals(new ArrayList<String>(), FromMain.wordless(results.getWindow().getDecorView()));
            // the list sorted by wrong sums (提交时间's choices, 错题数)
            FromMain.tapText(results, results.getString(R.string.commit_time));
            android.widget.PopupWindow[] sort = new android.widget.PopupWindow[1];
            waitFor("the sort's choices", () -> (sort[0] = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null
                    && sort[0].isShowing() && sort[0].getContentView().findViewById(R.id.tv_sort_count).isLaidOut());
            click(() -> sort[0].getContentView().findViewById(R.id.tv_sort_count));
            FromMain.waitOn(results, "the list sorted by wrong sums", () -> !sort[0].isShowing()
                    && FromMain.shownText(results, results.getString(R.string.wrong_count)) != null);
            FromMain.tapText(results, results.getString(R.string.oral_calculate_praise_all));
            waitFor("the parent's result praised", () -> result.get("praise").getAsBoolean()
                    && results.getString(R.string.common_success).equals(ShadowToast.getTextOfLatestToast()));
            FromMain.tapText(results, results.getResources().getStringArray(R.array.oral_calculation_detail_tab)[1] + " 1");
            FromMain.waitOn(results, "the other parent's row", () -> FromMain.shownText(results, "小红") != null
                    && FromMain.shownText(results, results.getString(R.string.student_not_commit, 1)) != null);
            assertEquals(new ArrayList<String>(), FromMain.wordless(results.getWindow().getDecorView()));
            // 一键提醒, its tip's 确认 (a first use), 短信通知: the stand-in reminds the family that has not submitted
            int told = store.pendingCount(other.id);
            FromMain.tapText(results, results.getString(R.string.oral_calculate_remind_all));
            click(inLatestDialog(results.getString(R.string.confirm2)));
            click(inLatestDialog(results.getString(R.string.sms_notification)));
            waitFor("the reminder to the other family", () -> store.pendingCount(other.id) > told
                    && results.getString(R.string.feedback_notice_send_success).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            OralCalculationApi.reader = url -> Collections.emptyList();
        }
    }

    /** The control with the text in the dialog the app showed last (one of a page's page), once laid out. */
    static java.util.concurrent.Callable<View> inLatestDialog(String text) throws InterruptedException {
        View[] found = new View[1];
        waitFor("'" + text + "' in the latest dialog", () -> {
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            View view = dialog == null || !dialog.isShowing() ? null : AppHarness.withText(dialog.getWindow().getDecorView(), text);
            while (view != null && !view.isClickable()) {
                view = (View) view.getParent();
            }
            return (found[0] = view != null && view.isLaidOut() ? view : null) != null;
        });
        return () -> found[0];
    }

    /** Whether the (one) card of the Messages tab shows its submitted count as the text. */
    private static boolean submittedOnCard(FragmentActivity main, String text) {
        TextView count = main.findViewById(R.id.right_statistic);
        return count != null && count.isShown() && text.contentEquals(count.getText());
    }

    /**
     * The teacher's 布置口算作业, in the dark skin: an exercise's page (its card in the Messages tab) backs out to the oral
     * calculation homepage (its tab's words read on their bar), whose 布置口算作业 opens the chooser: its three rows worded and
     * apart, each opening its own screen (口算练习 the publish screen, 题库 the question bank, 每周练习 the weekly templates,
     * whose tag picker's words read on its sheet, and the template used last its tag 上次练习); a template of the server's
     * catalogue, its page (its picture) and 确定 open the weekly practice's publish screen, which takes a start date (tomorrow,
     * a finger's tap on the month's day) and a daily time and publishes it; the homepage lists it (its hidden count label
     * empty, its tag 每周练习 read), and its page shows the template's week.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the template's picture drawn
    public void teacherSetsAWeeklyPractice() throws Exception {
        Store.User parent = store.register(mobile(), "PARENT");
        Store.User teacher = store.register(mobile(), "TEACHER");
        Classes.Room room = classWith(teacher, parent);
        fromPhone(teacher, "oralcalculation/exercise/publish", "{\"exercise\":{\"content\":\"今天口算10题\",\"questionId\":\"q1\"},"
                + "\"receivers\":[{\"classroomId\":\"" + room.id + "\",\"type\":\"ALL\"}]}");
        // a weekly template the server's operators put in its catalogue, with its picture in the file store
        store.objects.put("oral/week3.png", java.nio.file.Files.readAllBytes(AppHarness.photo(300, 400, PHOTO).toPath()));
        PersonalState.list(store.personal.catalogue, "oralTemplates").add(JsonParser.parseString("{\"id\":\"w3\",\"name\":\"20以内加减法\","
                + "\"week\":3,\"isLast\":true,\"explain\":\"每天完成一页\",\"description\":\"每天10道\",\"material\":\"沪教版\",\"grade\":\"一年级\",\"pictures\":[{\"original\":\""
                + AppHarness.server().baseUrl() + "/files/oral/week3.png\",\"width\":300,\"height\":400}]}").getAsJsonObject());
        AppHarness.signIn(teacher);
        FragmentActivity feed = FromMain.mainTab(0);
        MsgJobsTest.darkSkin(feed);  // the oral pages in the dark skin
        AppHarness.waitForRequests();  // the feed as the stand-in's answers leave it: a card rebound after the tap drops its click
        FromMain.tapText(feed, "今天口算10题");
        FragmentActivity results = (FragmentActivity) FromMain.openStarted(OralCalculationDetailActivity.class);
        FromMain.passGuide(results);
        click(() -> ((TitleView) results.findViewById(R.id.titleView)).getBackBtn());
        FragmentActivity home = (FragmentActivity) FromMain.openStarted(OralHomepageActivity.class);
        FromMain.passGuide(home);
        assertEquals(new ArrayList<String>(), onMain(() -> AppHarness.unreadableWords(home.findViewById(R.id.magicIndicator))));  // the tabs on their bar
        click(home, R.id.ll_decorate_practice);
        DialogFragment chooser = dialog(home, org.ixnozo.blackboard.android.features.message.oralcalculate.widget.SelectSendOralTypeDialog.class.getName());
        reachableWithWords(chooser.requireView(), R.id.parent_question_exercise, R.id.parent_week_exercise, R.id.parent_paper_exercise);
        Object[][] rows = {{R.string.oral_question_exercise, SendOralCalculateActivity.class},
                {R.string.oral_question_bank_title, org.ixnozo.blackboard.android.features.message.oralcalculate.activity.OralQuestionBankActivity.class}};
        for (Object[] row : rows) {
            click(() -> rowOf(chooser.requireView(), home.getString((int) row[0])));
            @SuppressWarnings("unchecked")
            Activity opened = FromMain.openStarted((Class<? extends Activity>) row[1]);
            onMain(opened::finish);
        }
        click(() -> rowOf(chooser.requireView(), home.getString(R.string.oral_week_exercise)));
        FragmentActivity list = (FragmentActivity) FromMain.openStarted(
                org.ixnozo.blackboard.android.features.message.oralcalculate.activity.OralWeeklyTemplateListActivity.class);
        View[] confirm = new View[1];
        waitFor("the templates or the tag picker", () -> FromMain.shownText(list, "20以内加减法") != null
                || (confirm[0] = FromMain.shownText(list, list.getString(R.string.confirm))) != null);
        if (confirm[0] != null) {
            click(confirm[0]);
        }
        FromMain.waitOn(list, "the template", () -> FromMain.shownText(list, "20以内加减法") != null);
        pickerReads(list);
        assertEquals(null, onMain(() -> AppHarness.unreadable((TextView) rowOf(list.getWindow().getDecorView(), "20以内加减法").findViewById(R.id.tv_tag), 3)));  // 上次练习
        FromMain.tapText(list, list.getString(R.string.selection));
        FragmentActivity template = (FragmentActivity) FromMain.openStarted(
                org.ixnozo.blackboard.android.features.message.oralcalculate.activity.WeeklyTemplateDetailActivity.class);
        FromMain.waitOn(template, "the template's name over its picture", () -> FromMain.shownText(template,
                template.getString(R.string.weekly_template_detail_title, 3, "20以内加减法", 1)) != null
                && findView(template.findViewById(R.id.parent_image), v -> v instanceof android.widget.ImageView && AppHarness.showsPhoto(v, PHOTO)) != null);
        reachableWithWords(template.getWindow().getDecorView(), R.id.tv_reset, R.id.tv_confirm);
        click(template, R.id.tv_confirm);
        FragmentActivity screen = (FragmentActivity) FromMain.openStarted(SendOralCalculateActivity.class);
        // its start date tomorrow, in the date picker's month, and the daily time the time picker offers
        click(screen, R.id.parent_start_time);
        java.util.Calendar tomorrow = java.util.Calendar.getInstance();
        tomorrow.add(java.util.Calendar.DAY_OF_MONTH, 1);
        click((View) tapDay(latestDialog(android.widget.DatePicker.class), tomorrow).findViewById(android.R.id.button1));
        click(screen, R.id.parent_every_send_time);
        click(() -> latestDialog(android.widget.TimePicker.class).findViewById(android.R.id.button1));
        // 发布: a first publish's question, then the practice's confirmation naming its first day, 确定
        click(() -> ((TitleView) screen.findViewById(R.id.title_view)).getRightBtn());
        String confirmation = org.ixnozo.blackboard.android.features.message.oralcalculate.dialog.SendWeeklyOralConfirmDialog.class.getName();
        View[] yes = new View[1];
        waitFor("the first publish's question or the confirmation", () -> screen.getSupportFragmentManager().findFragmentByTag(confirmation) != null
                || (yes[0] = shownText(screen, screen.getString(R.string.common_yes))) != null);
        if (yes[0] != null) {
            click(yes[0]);
        }
        DialogFragment[] confirmDialog = new DialogFragment[1];
        waitFor("the practice's confirmation", () -> (confirmDialog[0] = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(confirmation)) != null
                && confirmDialog[0].getDialog() != null && confirmDialog[0].getDialog().isShowing());
        java.util.Calendar last = (java.util.Calendar) tomorrow.clone();
        last.add(java.util.Calendar.DAY_OF_MONTH, 6);
        String day = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ROOT).format(tomorrow.getTime());
        assertTrue(onMain(() -> ((TextView) confirmDialog[0].getDialog().findViewById(android.R.id.message)).getText().toString().contains(day)));
        click(() -> confirmDialog[0].getDialog().findViewById(android.R.id.button1));
        waitFor("the weekly practice on the stand-in", () -> store.classes.messages.byId.values().stream()
                .anyMatch(m -> m.classroomId.equals(room.id) && "ORAL_CALCULATION_PERIOD_MESSAGE".equals(m.category)));
        Messages.Message sent = store.classes.messages.byId.values().stream().filter(m -> "ORAL_CALCULATION_PERIOD_MESSAGE".equals(m.category)
                && m.classroomId.equals(room.id)).findFirst().get();
        assertEquals("w3", Messages.string(sent.content, "templateId"));
        assertEquals("每天完成一页", Messages.string(sent.content, "content"));
        assertTrue(sent.receivers.contains(parent.id) && sent.deliveryTime > System.currentTimeMillis());
        // the homepage lists it; its count label, whose words the app hides, stays empty
        View[] row = new View[1];
        FromMain.waitOn(home, "the weekly practice on the homepage", () -> (row[0] = rowOf(home.getWindow().getDecorView(), "每天完成一页")) != null);
        assertEquals("", onMain(() -> ((TextView) row[0].findViewById(R.id.tv_state)).getText().toString()));
        assertEquals(null, onMain(() -> AppHarness.unreadable(row[0].findViewById(R.id.tv_period), 3)));  // its tag 每周练习
        click(row[0]);
        FragmentActivity week = (FragmentActivity) FromMain.openStarted(
                org.ixnozo.blackboard.android.features.message.oralcalculate.activity.PeriodOralCalculationDetailActivity.class);
        FromMain.waitOn(week, "the template's week on the weekly practice's page", () -> FromMain.shownText(week,
                week.getString(R.string.period_pdf_name, "20以内加减法", 3)) != null && FromMain.shownText(week, "每天完成一页") != null);
        assertEquals(new ArrayList<String>(), FromMain.wordless(week.getWindow().getDecorView()));
    }

    /**
     * A weekly practice from the Messages tab: the teacher's other phone published one from today for a week. The
     * parent's running card reads its days left (剩余 6 天) over its bar, which draws the one day delivered of seven; its
     * 查看详情 opens the practice's page, whose 提交 submits an album's photo (two sums read). The teacher's running card
     * then shows the parent's avatar among who submitted; once the week is over, the ended card reads 提交数 1 for the
     * teacher and for the parent.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the bar drawn
    public void parentDoesAWeeklyPracticeFromTheFeed() throws Exception {
        Store.User parent = store.register(mobile(), "PARENT");
        Store.User teacher = store.register(mobile(), "TEACHER");
        Classes.Room room = classWith(teacher, parent);
        java.util.Calendar end = java.util.Calendar.getInstance();  // the end of its seventh day, as the publish screen sets it
        end.add(java.util.Calendar.DAY_OF_MONTH, 6);
        end.set(java.util.Calendar.HOUR_OF_DAY, 23);
        end.set(java.util.Calendar.MINUTE, 59);
        end.set(java.util.Calendar.SECOND, 59);
        end.set(java.util.Calendar.MILLISECOND, 999);
        String id = fromPhone(teacher, "oralcalculation/period/publish", "{\"periodExercise\":{\"content\":\"每天完成一页\",\"endTime\":"
                + end.getTimeInMillis() + "},\"receivers\":[{\"classroomId\":\"" + room.id + "\",\"type\":\"ALL\"}]}")
                .getAsJsonArray("messageViews").get(0).getAsJsonObject().get("id").getAsString();
        Messages.Message practice = store.classes.messages.byId.get(id);
        View[] card = new View[1];
        OralCalculationApi.reader = url -> Arrays.asList("12+7=19", "3×4=12");
        try {
            AppHarness.signIn(parent);
            FragmentActivity main = FromMain.mainTab(0);
            FromMain.waitOn(main, "the running card: 剩余 6 天 over a bar drawn a seventh", () -> (card[0] = feedCard(main, 603)) != null
                    && main.getString(R.string.msg_remain_time, 6).contentEquals(((TextView) card[0].findViewById(R.id.tv_remain_time)).getText())
                    && drawsItsPart(card[0].findViewById(R.id.progress_bar), 1f / 7));
            AppHarness.waitForRequests();  // the feed as the stand-in's answers leave it: a card rebound after the tap drops its click
            FromMain.tapText(main, main.getString(R.string.msg_view_detail));
            FragmentActivity page = (FragmentActivity) FromMain.openStarted(
                    org.ixnozo.blackboard.android.features.message.oralcalculate.activity.PeriodOralCalculationDetailActivity.class);
            FromMain.waitOn(page, "the practice's page", () -> FromMain.shownText(page, "每天完成一页") != null);
            FragmentActivity checked = photoFromAlbum(page);
            FromMain.tapText(checked, checked.getString(R.string.oral_material_submit));
            FromMain.openStarted(SubmitSuccessActivity.class);
            assertTrue(practice.answers.containsKey(parent.id));
        } finally {
            OralCalculationApi.reader = url -> Collections.emptyList();
        }
        AppHarness.signIn(teacher);
        FragmentActivity feed = FromMain.mainTab(0);
        FromMain.waitOn(feed, "the teacher's running card with the parent's avatar", () -> (card[0] = feedCard(feed, 603)) != null
                && feed.getString(R.string.msg_remain_time, 6).contentEquals(((TextView) card[0].findViewById(R.id.tv_remain_time)).getText())
                && drawsItsPart(card[0].findViewById(R.id.progress_bar), 1f / 7) && card[0].findViewById(R.id.participator).isShown()
                && findView(card[0].findViewById(R.id.participator), v -> v instanceof android.widget.ImageView && v.isShown() && v.getWidth() > 0) != null);
        // a week later, the practice over (the stand-in's clock can't be turned on: its days move a week back, a change that
        // the feeds' sync brings)
        for (String time : new String[] {"deliveryTime", "endTime"}) {
            practice.content.addProperty(time, practice.content.get(time).getAsLong() - 7 * 86_400_000L);
        }
        practice.timestamp = System.currentTimeMillis();
        for (Store.User user : new Store.User[] {teacher, parent}) {
            AppHarness.signIn(user);
            FragmentActivity ended = FromMain.mainTab(0);
            FromMain.waitOn(ended, "the ended card's 提交数 1", () -> (card[0] = feedCard(ended, 604)) != null
                    && ended.getString(R.string.punch_result_count_1).contentEquals(((TextView) card[0].findViewById(R.id.tv_commit_count_title)).getText())
                    && "1".contentEquals(((TextView) card[0].findViewById(R.id.tv_commit_count)).getText()));
        }
    }

    /** The tag picker (年级, 学期, 教材版本) that the list's title bar opens: its words read on its sheet; its 确定 closes it. */
    private static void pickerReads(FragmentActivity list) throws Exception {
        click(list, R.id.ll_search_view);
        View[] confirm = new View[1];
        waitFor("the tag picker", () -> FromMain.shownText(list, list.getString(R.string.text_book_version_tag_title)) != null
                && (confirm[0] = FromMain.shownText(list, list.getString(R.string.confirm))) != null && confirm[0].isLaidOut());
        assertEquals(new ArrayList<String>(), onMain(() -> AppHarness.unreadableWords(confirm[0].getRootView())));
        click(confirm[0]);
        waitFor("the picker closed", () -> FromMain.shownText(list, list.getString(R.string.text_book_version_tag_title)) == null);
    }

    /** The Messages tab's card of the view type, whole on the list of the page the tab shows, or null (on the main thread). */
    private static View feedCard(FragmentActivity main, int type) {
        View[] card = new View[1];
        findView(main.getWindow().getDecorView(), v -> v instanceof RecyclerView && v.getId() == R.id.recycler_view && v.isShown()
                && place(v).left >= 0 && place(v).right <= v.getRootView().getWidth() && (card[0] = cardOf((RecyclerView) v, type)) != null);
        return card[0];
    }

    /** 提交's photo of the exercise's page, picked in the album under the camera: the check's screen it opens. */
    private static FragmentActivity photoFromAlbum(FragmentActivity page) throws Exception {
        FromMain.tapText(page, page.getString(R.string.oral_material_submit));
        FragmentActivity camera = (FragmentActivity) FromMain.openStarted(TakePhotoActivity.class);
        PunchJobsTest.allowWhatTheAppAsks(camera);
        // the phone's storage, which the album reads, is mounted (Robolectric's starts out removed)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        click(camera, R.id.iv_album);
        PunchJobsTest.allowWhatTheAppAsks(camera);
        AppHarness.pickInAlbumOver(camera, AppHarness.photo());
        return (FragmentActivity) FromMain.openStarted(RecognitionResultActivity.class);
    }

    /**
     * Whether the bar draws that part of its width, from its start, in another colour than the rest, its track (a
     * pixel or two and a hundredth off), as the screen draws it: under NATIVE graphics, on the main thread.
     */
    static boolean drawsItsPart(View bar, float part) {
        if (bar == null || !bar.isShown() || bar.getWidth() < 50 || bar.getHeight() == 0) {
            return false;
        }
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        bar.draw(new android.graphics.Canvas(shot));
        int left = bar.getPaddingLeft(), right = bar.getWidth() - bar.getPaddingRight(), y = bar.getHeight() / 2;
        int track = shot.getPixel(right - 1, y);
        int done = 0;
        while (left + done < right && shot.getPixel(left + done, y) != track) {
            done++;
        }
        return Math.abs(done - part * (right - left)) <= 2 + (right - left) / 100f;
    }

    /** The list row (or the row of a dialog) under the root that shows the text, once shown. */
    static View rowOf(View root, String text) {
        View view = AppHarness.withText(root, text);
        while (view != null && !(view.getParent() instanceof RecyclerView) && !view.isClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    /** The latest dialog, once it shows a view of that type laid out (a date or time picker). */
    static android.app.Dialog latestDialog(Class<? extends View> type) throws InterruptedException {
        android.app.Dialog[] dialog = new android.app.Dialog[1];
        waitFor("the dialog of a " + type.getSimpleName(), () -> (dialog[0] = org.robolectric.shadows.ShadowDialog.getLatestDialog()) != null
                && dialog[0].isShowing() && findView(dialog[0].getWindow().getDecorView(), v -> type.isInstance(v) && v.isLaidOut()) != null);
        return dialog[0];
    }

    /** A finger's tap on the day in the date picker's month (its next month's, through the picker's arrow, when the day is there). */
    static android.app.Dialog tapDay(android.app.Dialog picker, java.util.Calendar day) throws Exception {
        View[] month = new View[1];
        if (day.get(java.util.Calendar.DAY_OF_MONTH) == 1) {
            click(() -> picker.findViewById(picker.getContext().getResources().getIdentifier("next", "id", "android")));
        }
        waitFor("the day's month in the picker", () -> {
            // the pager turns (to the next month) a frame at a time, which Robolectric draws none of
            findView(picker.getWindow().getDecorView(), v -> v.getClass().getSimpleName().equals("DayPickerViewPager")).computeScroll();
            month[0] = findView(picker.getWindow().getDecorView(), v -> v.getClass().getSimpleName().equals("SimpleMonthView")
                    && place(v).left >= 0 && place(v).right <= v.getRootView().getWidth());
            if (month[0] == null) {
                return false;
            }
            try {
                java.lang.reflect.Field shown = month[0].getClass().getDeclaredField("mMonth");
                shown.setAccessible(true);
                return shown.getInt(month[0]) == day.get(java.util.Calendar.MONTH);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        android.graphics.Rect cell = new android.graphics.Rect();
        onMain(() -> month[0].getClass().getMethod("getBoundsForDay", int.class, android.graphics.Rect.class)
                .invoke(month[0], day.get(java.util.Calendar.DAY_OF_MONTH), cell));
        onMain(() -> month[0].requestRectangleOnScreen(new android.graphics.Rect(cell), true));  // scrolled into sight, as a finger would
        tapAt(month[0], cell.exactCenterX(), cell.exactCenterY());
        android.widget.DatePicker date = (android.widget.DatePicker) findView(picker.getWindow().getDecorView(), v -> v instanceof android.widget.DatePicker);
        waitFor("the day picked", () -> date.getDayOfMonth() == day.get(java.util.Calendar.DAY_OF_MONTH));
        return picker;
    }

    /**
     * A check the engine can't read, from the parent's oral calculation homepage (the exercise's page backs out to
     * it): the 每周练习 tab's first visit shows its hint on a bubble; 口算检查 with no check yet shows its picture, words and
     * 立即体验, which opens the camera; a photo with no sums read opens the error dialog, its words over 帮助 and 重拍 apart:
     * 帮助 opens the help page (the app's web screen takes its link), 重拍 brings the camera back, whose next photo is checked;
     * the result's 分享 shows the share page: the result's words and badge over the photo, the four share targets (each its
     * icon over its name) and 取消, which closes it. 口算检查's history then lists the read photo only.
     */
    @Test
    public void aPhotoWithNoSumsReadIsTakenAgain() throws Exception {
        Store.User parent = store.register(mobile(), "PARENT");
        Store.User teacher = store.register(mobile(), "TEACHER");
        Classes.Room room = classWith(teacher, parent);
        fromPhone(teacher, "oralcalculation/exercise/publish", "{\"exercise\":{\"content\":\"今天口算10题\",\"questionId\":\"q1\"},"
                + "\"receivers\":[{\"classroomId\":\"" + room.id + "\",\"type\":\"ALL\"}]}");
        AppHarness.signIn(parent);
        FragmentActivity feed = FromMain.mainTab(0);
        AppHarness.waitForRequests();  // the feed as the stand-in's answers leave it: a card rebound after the tap drops its click
        FromMain.tapText(feed, feed.getString(R.string.msg_go_to_participate));
        FragmentActivity page = (FragmentActivity) FromMain.openStarted(OralCalculationDetailActivity.class);
        FromMain.waitOn(page, "the exercise's page", () -> FromMain.shownText(page, "今天口算10题") != null);
        click(page, R.id.iv_back);
        FragmentActivity home = (FragmentActivity) FromMain.openStarted(OralHomepageActivity.class);
        FromMain.passGuide(home);
        // a first visit of the 每周练习 tab: the app's preferences (a static) outlive a test in this JVM
        onMain(() -> org.ixnozo.blackboard.android.utils.AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setOralTopicPreviewFirstEnterAgain(true));
        click(() -> AppHarness.withText(home.findViewById(R.id.magicIndicator), home.getString(R.string.oral_week_practice_title)));
        TextView hint = (TextView) popup(R.id.tv_no_register_hint);
        onMain(() -> assertTrue("the hint's words on its bubble " + place(hint), home.getString(R.string.oral_homepage_week_practice_desc)
                .contentEquals(hint.getText()) && hint.getBackground() != null && hint.getLineCount() == 1 && hint.getHeight() >= hint.getLineHeight()));
        FromMain.tapText(home, home.getString(R.string.oral_check_title));
        FragmentActivity checks = (FragmentActivity) FromMain.openStarted(OralCheckActivity.class);
        FromMain.waitOn(checks, "the empty checks' picture, words and 立即体验", () -> FromMain.shownText(checks,
                "还没有检查记录") != null && findView(checks.getWindow().getDecorView(),
                v -> v instanceof android.widget.ImageView && v.getParent() == checks.findViewById(R.id.tv_sure).getParent() && v.getHeight() > 40) != null);
        reachableWithWords(checks.getWindow().getDecorView(), R.id.tv_desc, R.id.tv_sure);
        FromMain.tapText(checks, checks.getString(R.string.oral_experience_immediately));
        FragmentActivity camera = (FragmentActivity) FromMain.openStarted(TakePhotoActivity.class);
        PunchJobsTest.allowWhatTheAppAsks(camera);
        // the phone's storage, which the album reads, is mounted (Robolectric's starts out removed)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        long[] tapped = {0};
        for (int retake : new int[] {R.id.tv_help, R.id.tv_retake}) {
            waitFor("the user to tap again", () -> System.currentTimeMillis() > tapped[0] + 800);  // the camera's double-tap guard
            click(camera, R.id.iv_album);
            tapped[0] = System.currentTimeMillis();
            if (retake == R.id.tv_help) {
                PunchJobsTest.allowWhatTheAppAsks(camera);  // the album's storage, on a first use
            }
            AppHarness.pickInAlbumOver(camera, AppHarness.photo());
            DialogFragment error = dialog(camera, "OralCalculateErrorDialog");
            reachableWithWords(error.requireView(), R.id.tv_help, R.id.tv_retake);
            assertEquals(new ArrayList<String>(), FromMain.wordless(error.requireView()));
            assertTrue(AppHarness.withText(error.requireView(), camera.getString(R.string.oral_calculate_recognize_failed)) != null);
            click(() -> error.requireView().findViewById(retake));
            waitFor("the dialog closed", () -> camera.getSupportFragmentManager().findFragmentByTag("OralCalculateErrorDialog") == null);
            if (retake == R.id.tv_help) {  // 帮助's page, which the app's web screen takes
                Intent[] help = new Intent[1];
                waitFor("the help page's link", () -> (help[0] = AppHarness.nextStarted()) != null && Intent.ACTION_VIEW.equals(help[0].getAction()));
                assertTrue(help[0].getDataString(), help[0].getDataString().contains("oral-calculate/help"));
                assertEquals(org.ixnozo.blackboard.android.features.web.WebActivity.class.getName(),
                        camera.getPackageManager().resolveActivity(help[0], 0).activityInfo.name);
            }
        }
        OralCalculationApi.reader = url -> Arrays.asList("12+7=19", "3×4=11");
        try {
            waitFor("the user to tap again", () -> System.currentTimeMillis() > tapped[0] + 800);
            click(camera, R.id.iv_album);  // 重拍's camera takes the next photo
            AppHarness.pickInAlbumOver(camera, AppHarness.photo());
            FragmentActivity checked = (FragmentActivity) FromMain.openStarted(RecognitionResultActivity.class);
            click(checked, R.id.tv_share);
        } finally {
            OralCalculationApi.reader = url -> Collections.emptyList();
        }
        FragmentActivity share = (FragmentActivity) FromMain.openStarted(org.ixnozo.blackboard.android.features.message.oralcalculate.activity.OralShareActivity.class);
        FromMain.waitOn(share, "the result's words beside its badge, over the checked photo", () -> FromMain.shownText(share,
                share.getString(R.string.activity_oral_share_state_error)) != null && ((android.widget.ImageView) share.findViewById(R.id.iv_content)).getDrawable() != null
                && GrowthJobsTest.inRow(share.getWindow().getDecorView(), R.id.iv_image, R.id.tv_title)
                && place(share.findViewById(R.id.tv_title)).bottom <= place(share.findViewById(R.id.iv_content)).top);
        RecyclerView targets = share.findViewById(R.id.rv_share);
        onMain(() -> {
            assertEquals(4, targets.getChildCount());
            for (int i = 0; i < 4; i++) {
                View icon = targets.getChildAt(i).findViewById(R.id.iv_share_image), name = targets.getChildAt(i).findViewById(R.id.tv_title);
                assertTrue("a share target's icon " + place(icon) + " over its name " + place(name), icon.getWidth() >= 40 * icon.getResources().getDisplayMetrics().density
                        && place(icon).bottom <= place(name).top && ((TextView) name).length() > 0 && (i == 0 || place(targets.getChildAt(i - 1)).right <= place(targets.getChildAt(i)).left));
            }
        });
        assertEquals(new ArrayList<String>(), FromMain.wordless(share.getWindow().getDecorView()));
        FromMain.tapText(share, share.getString(R.string.cancel));
        waitFor("the share page closed", share::isFinishing);
        // 口算检查's history, under the camera, lists the read photo (its two sums, one wrong) and none of the unread ones
        FromMain.waitOn(checks, "the read photo's check", () -> FromMain.shownText(checks, checks.getString(R.string.oral_check_item_sum_dec, 2)) != null
                && FromMain.shownText(checks, checks.getString(R.string.oral_check_item_question, 1)) != null);
        assertTrue(FromMain.shownText(checks, checks.getString(R.string.oral_check_item_sum_dec, 0)) == null);
        assertEquals(1, PersonalState.list(store.personal.oralChecks, parent.id).size());
    }

    /** The content of the popup window the app showed last, once it shows the view of that id laid out. */
    static View popup(int id) throws InterruptedException {
        View[] found = new View[1];
        waitFor("the popup of " + id, () -> {
            android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing() && (found[0] = popup.getContentView().findViewById(id)) != null && found[0].isLaidOut();
        });
        return found[0];
    }

    /**
     * The teacher's side: the parent sent a photo with a wrong sum from their phone; the teacher's card in the
     * Messages tab opens the results page, whose 错题 lists the parent's wrong sums, each its row cut from the photo; the
     * wrong sum's picture opens its wrong-question dialog (the sum, its answer and the analysis apart), which its close closes.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // pictures decoded and drawn
    public void teacherSeesTheWrongSumsOfAnExercise() throws Exception {
        Store.User parent = store.register(mobile(), "PARENT");
        Store.User teacher = store.register(mobile(), "TEACHER");
        Classes.Room room = classWith(teacher, parent);
        String exercise = fromPhone(teacher, "oralcalculation/exercise/publish", "{\"exercise\":{\"content\":\"今天口算10题\",\"questionId\":\"q1\"},"
                + "\"receivers\":[{\"classroomId\":\"" + room.id + "\",\"type\":\"ALL\"}]}")
                .getAsJsonArray("messageViews").get(0).getAsJsonObject().get("id").getAsString();
        OralCalculationApi.reader = url -> Arrays.asList("12+7=19", "3×4=11");
        // the photo the parent's phone uploaded, where its app names it (https://<image bucket domain>/<key>): the right sum's
        // row over the wrong one's, in another colour
        java.awt.image.BufferedImage sums = new java.awt.image.BufferedImage(200, 100, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                sums.setRGB(x, y, y < 50 ? 0xC62828 : PHOTO);
            }
        }
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(sums, "jpg", jpeg);
        store.objects.put("oral/sums.jpg", jpeg.toByteArray());
        try {
            String photo = fromPhone(parent, "oralcalculation/submit-pic", "{\"imageUrl\":\"" + AppHarness.server().baseUrl()
                    .replaceFirst("^http:", "https:") + "/image/oral/sums.jpg\"}").get("imgId").getAsString();
            fromPhone(parent, "oralcalculation/exercise/join", "{\"exerciseId\":\"" + exercise + "\",\"talImageId\":\"" + photo + "\"}");
        } finally {
            OralCalculationApi.reader = url -> Collections.emptyList();
        }
        AppHarness.signIn(teacher);
        FragmentActivity feed = FromMain.mainTab(0);
        AppHarness.waitForRequests();  // the feed as the stand-in's answers leave it: a card rebound after the tap drops its click
        FromMain.tapText(feed, "今天口算10题");
        FragmentActivity opened = (FragmentActivity) FromMain.openStarted(OralCalculationDetailActivity.class);
        FromMain.passGuide(opened);  // the page's guide on a first visit
        // the header reads as rows: the class, the sender and the time side by side
        FromMain.waitOn(opened, "the header's class, sender and time in a row", () -> GrowthJobsTest.inRow(opened.findViewById(R.id.appBarLayout),
                R.id.classroomNameTv, R.id.senderNameTv, R.id.senderTimeTv));
        FragmentActivity results = (FragmentActivity) AppHarness.turn(opened);  // the phone turned: the page built anew
        // the parent's row opens the parent's result: the name, the photo's time and its page
        FromMain.tapText(results, results.getString(R.string.oral_calculate_exercise_analyze_text, 2, 1));
        FragmentActivity detail = (FragmentActivity) FromMain.openStarted(
                org.ixnozo.blackboard.android.features.message.oralcalculate.activity.UserOralCalculateDetailActivity.class);
        FromMain.passGuide(detail);  // the page's guide on a first visit
        FromMain.waitOn(detail, "the parent's name, time and page", () -> FromMain.shownText(detail, "小明妈妈") != null
                && FromMain.shownText(detail, "1/1") != null && detail.findViewById(R.id.tv_time) instanceof TextView
                && detail.findViewById(R.id.tv_time).isShown() && ((TextView) detail.findViewById(R.id.tv_time)).length() > 0);
        onMain(detail::finish);
        FromMain.tapText(results, results.getString(R.string.oral_calculate_wrong_questions));
        FragmentActivity wrong = (FragmentActivity) FromMain.openStarted(
                org.ixnozo.blackboard.android.features.message.oralcalculate.activity.UserWrongQuestionListActivity.class);
        FromMain.waitOn(wrong, "the parent's wrong sums", () -> FromMain.shownText(wrong, wrong.getString(R.string.oral_wrong_count, 1)) != null
                && onMain(() -> ((ViewGroup) wrong.findViewById(R.id.ll_wrong_container)).getChildCount() == 1));
        assertEquals(new ArrayList<String>(), FromMain.wordless(wrong.getWindow().getDecorView()));
        View picture = onMain(() -> ((ViewGroup) wrong.findViewById(R.id.ll_wrong_container)).getChildAt(0));
        FromMain.waitOn(wrong, "the wrong sum's picture, its row of the photo", () -> AppHarness.untappable(picture) == null
                && AppHarness.near(AppHarness.shownColor(picture, 0.5f, 0.1f), PHOTO) && AppHarness.near(AppHarness.shownColor(picture, 0.5f, 0.9f), PHOTO));
        // the picture opens the sum's wrong-question dialog: the sum, its answer and the analysis apart; its close closes it
        OralCalculationApi.analyser = question -> JsonParser.parseString("{\"wrongDetail\":[{\"wrongDesc\":\"三四十二，乘法口诀记错了\"}]}").getAsJsonObject();
        try {
            click(picture);
            wrongQuestionReads(wrong, "3×4=11", "12", "三四十二，乘法口诀记错了");
        } finally {
            OralCalculationApi.analyser = question -> new JsonObject();
        }
    }

    /** A finger's drag across the view's middle, from one fraction of its width to another, dispatched to its window. */
    static void dragAcross(View view, float from, float to) {
        onMain(() -> {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            float y = at[1] + view.getHeight() / 2f;
            long now = android.os.SystemClock.uptimeMillis();
            for (int step = 0; step <= 11; step++) {
                int action = step == 0 ? android.view.MotionEvent.ACTION_DOWN : step == 11 ? android.view.MotionEvent.ACTION_UP
                        : android.view.MotionEvent.ACTION_MOVE;
                android.view.MotionEvent touch = android.view.MotionEvent.obtain(now, now + 16 * step, action,
                        at[0] + view.getWidth() * (from + (to - from) * Math.min(step, 10) / 10f), y, 0);
                view.getRootView().dispatchTouchEvent(touch);
                touch.recycle();
            }
        });
    }

    /** A finger's tap at the point of the view (in its own coordinates): down and up dispatched to its window. */
    static void tapAt(View view, float x, float y) {
        onMain(() -> {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            long now = android.os.SystemClock.uptimeMillis();
            for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
                android.view.MotionEvent touch = android.view.MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0);
                view.getRootView().dispatchTouchEvent(touch);
                touch.recycle();
            }
        });
    }

    /**
     * The screen's wrong-question dialog shows the one wrong sum (1/1), its right answer after its word and the analysis
     * (when the analysis engine gives one, else null), apart; its close control (its art, a finger's size) closes it.
     */
    static void wrongQuestionReads(FragmentActivity screen, String sum, String answer, String analysis) throws InterruptedException {
        DialogFragment[] dialog = new DialogFragment[1];
        boolean analysed = analysis != null;
        int[] parts = analysed ? new int[] {R.id.tv_pager_num, R.id.btn_close, R.id.tv_analyze_result, R.id.tv_right_tag, R.id.tv_correct_result,
                R.id.tv_problem_analysis} : new int[] {R.id.tv_pager_num, R.id.btn_close, R.id.tv_analyze_result, R.id.tv_right_tag, R.id.tv_correct_result};
        FromMain.waitOn(screen, "the wrong-question dialog of " + sum + ", its parts apart", () -> {
            dialog[0] = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("WrongQuestionDialog");
            View root = dialog[0] == null || dialog[0].getDialog() == null || !dialog[0].getDialog().isShowing() ? null : dialog[0].getDialog().getWindow().getDecorView();
            return root != null && root.findViewById(R.id.tv_analyze_result) != null && sum.contentEquals(((TextView) root.findViewById(R.id.tv_analyze_result)).getText())
                    && answer.contentEquals(((TextView) root.findViewById(R.id.tv_correct_result)).getText())
                    && (!analysed || analysis.contentEquals(((TextView) root.findViewById(R.id.tv_problem_analysis)).getText()))
                    && PunchJobsTest.apart(root, parts);
        });
        View root = dialog[0].getDialog().getWindow().getDecorView();
        onMain(() -> {
            assertEquals("1/1", ((TextView) root.findViewById(R.id.tv_pager_num)).getText().toString());
            assertEquals(screen.getString(R.string.oral_wrong_question_right_answer), ((TextView) root.findViewById(R.id.tv_right_tag)).getText().toString());
            android.widget.ImageView close = root.findViewById(R.id.btn_close);
            float dp = screen.getResources().getDisplayMetrics().density;
            assertTrue("the close control's art, a finger's size", close.getDrawable() != null && close.getWidth() >= 40 * dp && close.getHeight() >= 40 * dp);
        });
        click(() -> root.findViewById(R.id.btn_close));
        waitFor("the wrong-question dialog closed", () -> screen.getSupportFragmentManager().findFragmentByTag("WrongQuestionDialog") == null);
    }

    /** A request the user's phone sends to the stand-in (outside this app), its session's token for {token} in the path; the answer's data. */
    static JsonObject fromPhone(Store.User user, String path, String body) throws Exception {
        java.net.HttpURLConnection call = sendFromPhone(user, path, body);
        assertEquals(200, call.getResponseCode());
        return JsonParser.parseReader(new java.io.InputStreamReader(call.getInputStream(), java.nio.charset.StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("data");
    }

    /** The same request, sent; the stand-in's answer, whatever it is (a refusal too). */
    static java.net.HttpURLConnection sendFromPhone(Store.User user, String path, String body) throws Exception {
        String token = store.openSession(user, System.currentTimeMillis()).token;
        java.net.HttpURLConnection call = (java.net.HttpURLConnection) new java.net.URL(AppHarness.server().baseUrl() + "/api/" + path.replace("{token}", token)).openConnection();
        call.setRequestMethod("POST");
        call.setRequestProperty("X-User-Id", token);
        call.setRequestProperty("X-Content-Security", "key=v2Ww;secret=" + java.util.Base64.getEncoder().encodeToString(new byte[128])
                + ";signature=" + java.util.Base64.getEncoder().encodeToString(new byte[32]));
        call.setRequestProperty("Content-Type", "application/json");
        call.setDoOutput(true);
        call.getOutputStream().write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return call;
    }

    /** The feed's card of the view type wholly shown in the list, or null. */
    private static View cardOf(RecyclerView list, int type) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (list.getChildAdapterPosition(row) >= 0 && list.getChildViewHolder(row).getItemViewType() == type
                    && row.getTop() >= 0 && row.getBottom() <= list.getHeight()) {
                return row;
            }
        }
        return null;
    }

    /**
     * From the main screen: the class home's oral calculation opens the question bank (the first
     * visit asks for grade, term and press; its title bar opens that picker again, whose words read on its sheet), the teacher picks a bank (its row: title and 选择 over its sums), previews
     * its sheet, switches to its sheet of forty sums (two pages) and publishes it to the class, then publishes it again
     * without its picture (taken off the publish screen); the parent's Messages tab shows each as a card
     * (MsgJobsTest.cardFaults), the first with the bank's picture beside its words, and a tap on the second opens the exercise.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the cards' text measured, the picture drawn
    public void oralCalculationFromTheMainScreen() throws Exception {
        Store.User parent = store.register(mobile(), "PARENT");
        Store.User teacher = store.register(mobile(), "TEACHER");
        Classes.Room room = classWith(teacher, parent);
        room.grade = "二年级";
        AppHarness.signIn(teacher);
        for (int published = 1; published <= 2; published++) {
            FragmentActivity bank = FromMain.publishScreen(room, R.string.msg_category_oral_calculate,
                    org.ixnozo.blackboard.android.features.message.oralcalculate.activity.OralQuestionBankActivity.class);
            View[] confirm = new View[1];
            waitFor("the banks or the tag picker", () -> FromMain.shownText(bank, bank.getString(R.string.selection)) != null
                    || (confirm[0] = FromMain.shownText(bank, bank.getString(R.string.confirm))) != null);
            if (confirm[0] != null) {
                click(confirm[0]);
            }
            if (published == 1) {
                pickerReads(bank);
            }
            // the bank's row under its grade: its title and 选择 side by side over its sums
            FromMain.waitOn(bank, "the bank's row", () -> {
                View row = rowOf(AppHarness.withText(bank.findViewById(R.id.recycler_view), bank.getString(R.string.selection)));
                View grade = AppHarness.withText(bank.findViewById(R.id.recycler_view), "二年级");
                View sums = row == null ? null : findView(row.findViewById(R.id.frtv_desc), v -> v instanceof TextView && ((TextView) v).getText().toString().contains("="));
                return sums != null && grade != null && GrowthJobsTest.inRow(row, R.id.tv_title, R.id.tv_sure)
                        && place(grade).bottom <= place(row).top && place(row.findViewById(R.id.tv_title)).bottom <= place(sums).top;
            });
            FromMain.tapText(bank, bank.getString(R.string.selection));
            FragmentActivity preview = (FragmentActivity) FromMain.openStarted(
                    org.ixnozo.blackboard.android.features.message.oralcalculate.activity.OralTopicPreviewActivity.class);
            FromMain.waitOn(preview, "the bank's sheet in the preview", () -> onMain(() -> preview.findViewById(R.id.picIv) != null
                    && preview.findViewById(R.id.picIv).isShown() && preview.findViewById(R.id.picIv).getHeight() > 0));
            assertEquals(new ArrayList<String>(), FromMain.wordless(preview.getWindow().getDecorView()));
            if (published == 1) {
                // the bank's sheets: its switch reads the sheet shown (20题); its choices, apart, hold the sheet of all forty sums, two pages
                TextView sheets = preview.findViewById(R.id.tv_topicSwitch);
                FromMain.waitOn(preview, "the sheet switch at 20题", () -> sheets.isShown() && "20题".contentEquals(sheets.getText()));
                click(sheets);
                View choices = popup(R.id.recyclerView);
                onMain(() -> assertTrue(place(rowOf(choices, "20题")).bottom <= place(rowOf(choices, "40题")).top));
                click(() -> rowOf(choices, "40题"));
                FromMain.waitOn(preview, "the sheet of forty sums: its two pages", () -> "40题".contentEquals(sheets.getText())
                        && ((RecyclerView) sheets.getRootView().findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 2);
            }
            click(preview, R.id.tv_confirm);
            FragmentActivity screen = (FragmentActivity) FromMain.openStarted(SendOralCalculateActivity.class);
            waitFor("the bank's text", () -> ((TextView) screen.findViewById(R.id.et_msg_content)).getText().length() > 0);
            if (published == 2) {
                click(screen, R.id.btn_del);
                waitFor("the picture taken off", () -> findView(screen.findViewById(R.id.image_recyclerview), v -> v.getId() == R.id.btn_del && v.isShown()) == null);
                long tapped = android.os.SystemClock.elapsedRealtime();  // the screen takes one tap in 500 ms (ViewClicks)
                waitFor("the user to tap again", () -> android.os.SystemClock.elapsedRealtime() > tapped + 500);
            }
            click(() -> ((TitleView) screen.findViewById(R.id.title_view)).getRightBtn());
            int count = published;
            View[] yes = new View[1];
            waitFor("the publish or its question (the class's other teachers)", () -> store.classes.messages.byId.values().stream()
                    .filter(m -> m.classroomId.equals(room.id)).count() == count || (yes[0] = shownText(screen, "是")) != null);
            if (yes[0] != null) {
                click(yes[0]);
            }
            waitFor("the oral calculation on the stand-in", () -> store.classes.messages.byId.values().stream()
                    .filter(m -> m.classroomId.equals(room.id) && "ORAL_CALCULATION_MESSAGE".equals(m.category)).count() == count);
        }
        List<Messages.Message> sent = store.classes.messages.byId.values().stream().filter(m -> m.classroomId.equals(room.id))
                .sorted(java.util.Comparator.comparingLong(m -> m.createTime)).collect(java.util.stream.Collectors.toList());
        assertTrue(sent.get(0).receivers.contains(parent.id));
        assertTrue(Messages.string(sent.get(0).content, "questionId").length() > 0);
        assertTrue(sent.get(0).content.has("images") && !sent.get(1).content.has("images"));

        AppHarness.signIn(parent);
        FragmentActivity main = FromMain.mainTab(0);
        java.util.function.Supplier<RecyclerView> feed = () -> {  // the shown page's list, once it holds a card
            View view = AppHarness.withTextOnPages(main.getWindow().getDecorView(), "完成");
            while (view != null && !(view instanceof RecyclerView)) {
                view = view.getParent() instanceof View ? (View) view.getParent() : null;
            }
            return (RecyclerView) view;
        };
        FromMain.waitOn(main, "both cards reading as cards, the bank's picture beside the first's words", () -> {
            RecyclerView list = feed.get();
            if (list == null) {
                return false;
            }
            View pictured = cardOf(list, 602);
            View words = pictured == null ? null : pictured.findViewById(R.id.content);
            View picture = pictured == null ? null : pictured.findViewById(R.id.image);
            return cardOf(list, 601) != null && MsgJobsTest.cardFaults(cardOf(list, 601)).isEmpty() && pictured != null
                    && MsgJobsTest.cardFaults(pictured).isEmpty() && AppHarness.showsPhoto(picture, 0xFFFFFF)
                    && place(words).right <= place(picture).left;
        });
        AppHarness.waitForRequests();  // the feed as the stand-in's answers leave it: a card rebound after the tap drops its click
        click(() -> cardOf(feed.get(), 601) == null ? null : cardOf(feed.get(), 601).findViewById(R.id.content));
        FragmentActivity page = (FragmentActivity) FromMain.openStarted(OralCalculationDetailActivity.class);
        FromMain.waitOn(page, "the exercise's page", () -> FromMain.shownText(page, page.getString(R.string.oral_material_submit)) != null);
    }

    /**
     * On the oral calculation's publish screen, a page of the bank's sheet of forty sums (two pages) taken off
     * in its preview (删除, then back) leaves the sheet's other page there (both were dropped, and the bank with them).
     */
    @Test
    public void aBankPageTakenOffInItsPreviewLeavesTheOther() throws Exception {
        Store.User parent = store.register(mobile(), "PARENT");
        Store.User teacher = store.register(mobile(), "TEACHER");
        Classes.Room room = classWith(teacher, parent);
        room.grade = "二年级";
        AppHarness.signIn(teacher);
        FragmentActivity bank = FromMain.publishScreen(room, R.string.msg_category_oral_calculate,
                org.ixnozo.blackboard.android.features.message.oralcalculate.activity.OralQuestionBankActivity.class);
        View[] confirm = new View[1];
        waitFor("the banks or the tag picker", () -> FromMain.shownText(bank, bank.getString(R.string.selection)) != null
                || (confirm[0] = FromMain.shownText(bank, bank.getString(R.string.confirm))) != null);
        if (confirm[0] != null) {
            click(confirm[0]);
        }
        FromMain.tapText(bank, bank.getString(R.string.selection));
        FragmentActivity preview = (FragmentActivity) FromMain.openStarted(
                org.ixnozo.blackboard.android.features.message.oralcalculate.activity.OralTopicPreviewActivity.class);
        TextView sheets = preview.findViewById(R.id.tv_topicSwitch);
        FromMain.waitOn(preview, "the sheet switch", () -> sheets.isShown());
        click(sheets);
        View choices = popup(R.id.recyclerView);
        click(() -> rowOf(choices, "40题"));
        FromMain.waitOn(preview, "the sheet of forty sums", () -> "40题".contentEquals(sheets.getText()));
        click(preview, R.id.tv_confirm);
        FragmentActivity screen = (FragmentActivity) FromMain.openStarted(SendOralCalculateActivity.class);
        RecyclerView grid = screen.findViewById(R.id.image_recyclerview);
        java.util.function.Supplier<List<View>> pages = () -> {  // the grid's pictures of the bank's sheet (its tag shown)
            List<View> found = new ArrayList<>();
            for (int i = 0; grid.isShown() && i < grid.getChildCount(); i++) {
                if (grid.getChildAt(i).findViewById(R.id.tv_oral_question_tag).isShown()) {
                    found.add(grid.getChildAt(i));
                }
            }
            return found;
        };
        FromMain.waitOn(screen, "the sheet's two pages", () -> pages.get().size() == 2);
        click(() -> pages.get().get(0).findViewById(R.id.iv_picture));
        FragmentActivity pictures = (FragmentActivity) FromMain.openStarted(
                org.ixnozo.blackboard.android.support.media.activity.ImagePreviewPagerActivity.class);
        click(() -> ((TitleView) pictures.findViewById(R.id.titleView)).getRightTextBtn());
        FragmentActivity turned = (FragmentActivity) AppHarness.turn(pictures);  // the phone turned: the page stays taken off
        click(() -> ((TitleView) turned.findViewById(R.id.titleView)).getBackBtn());
        waitFor("the preview closed", turned::isFinishing);
        onMain(() -> org.robolectric.Shadows.shadowOf(screen).receiveResult(pictures.getIntent(),  // the pages left, as Android hands them back
                org.robolectric.Shadows.shadowOf(turned).getResultCode(), org.robolectric.Shadows.shadowOf(turned).getResultIntent()));
        FromMain.waitOn(screen, "the sheet's other page", () -> pages.get().size() == 1);
    }

    /**
     * On the publish screen of a bank's sheet of twenty sums, 查看试题 opens its preview, whose sheet of forty sums (two pages)
     * and 确定 hand the bank back to that screen (Android: CLEAR_TOP, SINGLE_TOP); the phone turned, it keeps the two pages.
     */
    @Test
    public void aBankSheetChangedFromThePublishScreenStaysWhenThePhoneTurns() throws Exception {
        Store.User parent = store.register(mobile(), "PARENT");
        Store.User teacher = store.register(mobile(), "TEACHER");
        Classes.Room room = classWith(teacher, parent);
        room.grade = "二年级";
        AppHarness.signIn(teacher);
        FragmentActivity bank = FromMain.publishScreen(room, R.string.msg_category_oral_calculate,
                org.ixnozo.blackboard.android.features.message.oralcalculate.activity.OralQuestionBankActivity.class);
        View[] confirm = new View[1];
        waitFor("the banks or the tag picker", () -> FromMain.shownText(bank, bank.getString(R.string.selection)) != null
                || (confirm[0] = FromMain.shownText(bank, bank.getString(R.string.confirm))) != null);
        if (confirm[0] != null) {
            click(confirm[0]);
        }
        FromMain.tapText(bank, bank.getString(R.string.selection));
        FragmentActivity[] preview = {(FragmentActivity) FromMain.openStarted(
                org.ixnozo.blackboard.android.features.message.oralcalculate.activity.OralTopicPreviewActivity.class)};
        FromMain.waitOn(preview[0], "the sheet switch at 20题", () -> "20题".contentEquals(((TextView) preview[0].findViewById(R.id.tv_topicSwitch)).getText()));
        click(preview[0], R.id.tv_confirm);
        FragmentActivity screen = (FragmentActivity) FromMain.openStarted(SendOralCalculateActivity.class);
        java.util.function.Function<Activity, Integer> pages = shown -> {  // the grid's pictures of the bank's sheet (its tag shown)
            RecyclerView grid = shown.findViewById(R.id.image_recyclerview);
            int found = 0;
            for (int i = 0; grid != null && grid.isShown() && i < grid.getChildCount(); i++) {
                found += grid.getChildAt(i).findViewById(R.id.tv_oral_question_tag).isShown() ? 1 : 0;
            }
            return found;
        };
        FromMain.waitOn(screen, "the sheet's page", () -> pages.apply(screen) == 1);
        click(screen, R.id.parent_select_question);
        preview[0] = (FragmentActivity) FromMain.openStarted(
                org.ixnozo.blackboard.android.features.message.oralcalculate.activity.OralTopicPreviewActivity.class);
        TextView sheets = preview[0].findViewById(R.id.tv_topicSwitch);
        FromMain.waitOn(preview[0], "the sheet switch", () -> sheets.isShown());
        click(sheets);
        View choices = popup(R.id.recyclerView);
        click(() -> rowOf(choices, "40题"));
        FromMain.waitOn(preview[0], "the sheet of forty sums", () -> "40题".contentEquals(sheets.getText()));
        click(preview[0], R.id.tv_confirm);
        Intent[] handed = new Intent[1];
        waitFor("the bank handed back", () -> (handed[0] = AppHarness.nextStarted()) != null
                && SendOralCalculateActivity.class.getName().equals(handed[0].getComponent().getClassName()));
        AppHarness.handTo(screen, handed[0]);
        FromMain.waitOn(screen, "the sheet's two pages", () -> pages.apply(screen) == 2);
        FragmentActivity turned = (FragmentActivity) AppHarness.turn(screen);
        FromMain.waitOn(turned, "the sheet's two pages, the phone turned", () -> pages.apply(turned) == 2);
    }
}
