package backend;

import static backend.AppHarness.click;
import static backend.AppHarness.onMain;
import static backend.AppHarness.open;
import static backend.AppHarness.store;
import static backend.AppHarness.type;
import static backend.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.facade.ClassroomFacade;
import com.ixravel.logic.http.packet.classroom.FetchAllClassroomsPacket;
import com.ixravel.logic.http.packet.parser.MessageParser;
import com.ixravel.logic.model.Message;
import com.quadanix.permission.PermissionActivity;


import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.message.common.activity.BaseReleaseMsgActivity;
import org.ixnozo.blackboard.android.features.message.common.fragment.BaseReleaseMsgFragment;
import org.ixnozo.blackboard.android.features.message.live.activity.LiveActivity;
import org.ixnozo.blackboard.android.features.message.live.activity.ReplayLiveActivity;
import org.ixnozo.blackboard.android.features.message.live.activity.SendLiveActivity;
import org.ixnozo.blackboard.android.features.message.live.publish.LivePublishPresenter;
import org.ixnozo.blackboard.android.features.message.live.widget.ReplayLiveView;
import org.ixnozo.blackboard.android.features.message.partake.activity.PartakeMessageActivity;
import org.ixnozo.blackboard.android.features.message.partake.activity.PartakeSurveyPunchActivity;
import org.ixnozo.blackboard.android.features.message.partake.activity.RecordVoiceActivity;
import org.ixnozo.blackboard.android.features.message.punchcard.activity.AddPunchTagActivity;
import org.ixnozo.blackboard.android.features.message.punchcard.activity.PunchPersonalDetailActivity;
import org.ixnozo.blackboard.android.features.message.punchcard.activity.PunchPersonalResultActivity;
import org.ixnozo.blackboard.android.features.message.punchcard.activity.PunchQuestionSelectionActivity;
import org.ixnozo.blackboard.android.features.message.punchcard.activity.PunchResultDetailActivity;
import org.ixnozo.blackboard.android.features.message.punchcard.activity.PunchStatisticsActivity;
import org.ixnozo.blackboard.android.features.message.punchcard.activity.SwitchPunchModeActivity;
import org.ixnozo.blackboard.android.features.message.punchcard.fragment.ReleaseCommonPunchFragment;
import org.ixnozo.blackboard.android.features.message.punchcard.fragment.ReleaseSelectionPunchFragment;
import org.ixnozo.blackboard.android.features.message.punchcard.activity.SendPunchActivity;
import org.ixnozo.blackboard.android.features.message.weekly.activity.WeeklyActivityActivity;
import org.ixnozo.blackboard.android.features.message.weekly.activity.WeeklyActivityAddActivity;
import org.ixnozo.blackboard.android.features.message.weekly.activity.WeeklyActivityDetailActivity;
import org.ixnozo.blackboard.android.ui.widget.TitleView;
import org.ixnozo.blackboard.android.ui.widget.action.ActionItemView;
import org.ixnozo.blackboard.android.utils.AppPreferences;
import org.ixnozo.blackboard.android.features.message.punchcard.activity.PunchCardHomeActivity;
import org.ixnozo.blackboard.android.features.message.punchcard.activity.PunchCardResultActivity;
import org.ixnozo.blackboard.android.features.message.punchcard.poster.PunchPosterDialog;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity;

/** Punch card, live class, weekly works and scores jobs, through the app's screens. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class PunchJobsTest {

    private static final AtomicLong MOBILES = new AtomicLong(13750000100L + (System.nanoTime() / 1000) % 1000 * 100);

    @BeforeClass
    public static void startServer() throws Exception {
        AppHarness.startServer();
    }

    @After
    public void closeScreens() throws Exception {
        AppHarness.closeScreens();
    }

    @AfterClass
    public static void stopServer() {
        AppHarness.stopServer();
    }

    static String mobile() {
        return String.valueOf(MOBILES.getAndIncrement());
    }

    /** A class of the teacher with the parent in it; returns the class. */
    static Classes.Room classWith(Store.User teacher, Store.User parent) {
        Classes.Room room = store.classes.create(teacher.id, teacher.realname);
        room.name = "一年级1班";
        Classes.Member member = new Classes.Member(parent.id, "小明妈妈", Classes.COMMON);
        member.childName = "小明";
        room.members.put(parent.id, member);
        return room;
    }

    /** A teacher's first message asks whether the class's other teachers see it too: yes. */
    static void confirmFirstRelease(Activity screen, boolean firstRelease) throws InterruptedException {
        if (firstRelease) {
            clickInDialog(screen, R.string.common_yes);
        }
    }

    /** A finger held on the shown words (down, held past the long-press time, up), as a user holds a row to delete it. */
    private static void hold(FragmentActivity screen, String text) throws InterruptedException {
        FromMain.waitOn(screen, "'" + text + "'", () -> FromMain.shownText(screen, text) != null);
        onMain(() -> {
            View words = FromMain.shownText(screen, text);
            org.junit.Assert.assertNull(AppHarness.untappable(words));
            int[] at = new int[2];
            words.getLocationInWindow(at);
            long down = android.os.SystemClock.uptimeMillis();
            for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
                android.view.MotionEvent touch = android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action,
                        at[0] + words.getWidth() / 2f, at[1] + words.getHeight() / 2f, 0);
                words.getRootView().dispatchTouchEvent(touch);
                touch.recycle();
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(800));
            }
        });
    }

    /** Clicks the button (of that text, or that view id) in the dialog (a DialogFragment) the screen shows. */
    static void clickInDialog(Activity screen, int textOrId) throws InterruptedException {
        boolean byId = screen.getResources().getResourceTypeName(textOrId).equals("id");
        String word = byId ? screen.getResources().getResourceEntryName(textOrId) : screen.getString(textOrId);
        View[] button = new View[1];
        waitFor("a dialog with " + word, () -> {
            for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DialogFragment && fragment.getView() != null) {
                    button[0] = byId ? fragment.getView().findViewById(textOrId) : AppHarness.withText(fragment.getView(), word);
                }
            }
            return button[0] != null;
        });
        click(button[0]);
    }

    /** Signs in again, so the session start brings the class made on the stand-in into the app. */
    static void syncClasses(Classes.Room room) throws InterruptedException {
        AppHarness.signInAgain();
        waitFor("the app to hold the class", () -> ClassroomFacade.get().getClassroom(room.id, true) != null);
    }

    /**
     * The teacher publishes a common punch card to the class from the class home's publish screen, its frequency set
     * in its dialog (周日 left out: the days, their count and the run's length apart, 确定) and its reminder in 设置 (打卡提醒时间:
     * the dialog's title bar over its hour and minute wheels, 确定 at 18:00); the card carries both.
     */
    @Test
    public void teacherPublishesPunchCard() throws Exception {
        Store.User parent = store.register(mobile(), "PARENT");
        Store.User teacher = store.register(mobile(), "TEACHER");
        Classes.Room room = classWith(teacher, parent);
        AppHarness.signIn(teacher);
        FragmentActivity screen = FromMain.publishScreen(room, R.string.msg_category_punch_title, SendPunchActivity.class);
        FromMain.passGuide(screen);  // the screen's first-time guide (its time and settings)
        type(screen, R.id.et_msg_title, "每日阅读");
        type(screen, R.id.et_msg_content, "读书二十分钟");
        FromMain.tapText(screen, screen.getString(R.string.every_day));
        View[] days = new View[1];
        waitFor("the frequency dialog", () -> (days[0] = dialogView(screen, R.id.tv_sunday)) != null && GrowthJobsTest.inRow(days[0],
                R.id.tv_punch_frequency, R.id.tv_days_num, R.id.tv_end_time) && GrowthJobsTest.inRow(days[0], R.id.tv_monday, R.id.tv_sunday));
        click(() -> days[0].findViewById(R.id.tv_sunday));
        click(() -> days[0].findViewById(R.id.btn_confirm));
        String sixDays = onMain(() -> org.ixnozo.blackboard.android.utils.ContentUtils.formatRepeatDays(
                java.util.Arrays.asList("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday")));
        FromMain.waitOn(screen, "the six days on the screen", () -> dialogView(screen, R.id.tv_sunday) == null && FromMain.shownText(screen, sixDays) != null);
        FromMain.tapText(screen, screen.getString(R.string.common_setup));
        FromMain.tapText(screen, screen.getString(R.string.punch_remind_time));
        android.app.Dialog remind = timeDialog(screen.getString(R.string.punch_remind_time));
        click(() -> remind.findViewById(R.id.tv_save));
        FromMain.waitOn(screen, "the reminder in the settings", () -> !remind.isShowing() && FromMain.shownText(screen, "18:00") != null);
        boolean firstRelease = AppPreferences.getInstance(screen).isFirstReleaseMsg();
        click(() -> ((TitleView) screen.findViewById(R.id.title_view)).getRightBtn());
        confirmFirstRelease(screen, firstRelease);
        clickInDialog(screen, R.id.action2);
        waitFor("the card on the stand-in", () -> store.classes.messages.feed(parent.id, System.currentTimeMillis()).stream()
                .anyMatch(m -> m.category.equals("PUNCHCARD")));
        Messages.Message card = store.classes.messages.feed(parent.id, System.currentTimeMillis()).get(0);
        assertEquals(room.id, card.classroomId);
        assertEquals("每日阅读", card.content.get("title").getAsString());
        assertEquals("读书二十分钟", card.content.get("content").getAsString());
        assertEquals("[\"Monday\",\"Tuesday\",\"Wednesday\",\"Thursday\",\"Friday\",\"Saturday\"]", card.content.get("punchcardWeek").toString());
        assertEquals("18:00", card.content.get("remindTime").getAsString());
        assertEquals("", card.content.has("templateId") ? card.content.get("templateId").getAsString() : "");  // no template picked
        waitFor("the publish screen to close", screen::isFinishing);
    }

    /** The view of the screen's shown dialog fragment that holds the view of that id, or null. */
    static View dialogView(FragmentActivity screen, int id) {
        return screen.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DialogFragment && f.getView() != null
                && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing() && f.getView().findViewById(id) != null)
                .map(Fragment::getView).findFirst().orElse(null);
    }

    /** The shown time dialog (TimerSelectorViewDialog) of that title, once it reads as a title bar over its hour and minute wheels. */
    static android.app.Dialog timeDialog(String title) throws InterruptedException {
        android.app.Dialog[] dialog = new android.app.Dialog[1];
        waitFor("the dialog " + title + " over its wheels", () -> (dialog[0] = ShadowDialog.getLatestDialog()) != null && dialog[0].isShowing()
                && AppHarness.withText(dialog[0].getWindow().getDecorView(), title) != null
                && barOverWheels(dialog[0].getWindow().getDecorView(), R.id.tv_cancel, R.id.tv_title, R.id.tv_save, R.id.wheel1, R.id.wheel2));
        return dialog[0];
    }

    /** Whether the view shows its bar (cancel, title and save, each worded, left to right) above its wheels, side by side (on the main thread). */
    static boolean barOverWheels(View view, int cancel, int title, int save, int... wheels) {
        int[] bar = new int[2];
        int[] wheel = new int[2];
        view.findViewById(title).getLocationOnScreen(bar);
        view.findViewById(wheels[0]).getLocationOnScreen(wheel);
        return GrowthJobsTest.inRow(view, cancel, title, save) && GrowthJobsTest.inRow(view, wheels) && FromMain.wordless(view).isEmpty()
                && ((TextView) view.findViewById(title)).getText().length() > 0 && bar[1] + view.findViewById(title).getHeight() <= wheel[1];
    }

    /**
     * A finger's drag up the wheel by that many of its rows and a third (down on it, moved, held, up), which turns it on as
     * many rows; the wheel then settles on the row (its scroller run as frames would).
     */
    static void drag(View wheel, int rows) throws Exception {
        onMain(() -> {
            org.junit.Assert.assertNull(AppHarness.untappable(wheel));
            int[] at = new int[2];
            wheel.getLocationInWindow(at);
            float x = at[0] + wheel.getWidth() / 2f;
            float y = at[1] + wheel.getHeight() / 2f;
            float to = y - (rows + 1 / 3f) * ((ViewGroup) wheel).getChildAt(0).getHeight();
            long start = android.os.SystemClock.uptimeMillis();
            int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_MOVE,
                    android.view.MotionEvent.ACTION_UP};
            for (int i = 0; i < actions.length; i++) {
                android.view.MotionEvent touch = android.view.MotionEvent.obtain(start, start + 1000L * i, actions[i], x, i == 0 ? y : to, 0);
                wheel.getRootView().dispatchTouchEvent(touch);
                touch.recycle();
            }
        });
        java.lang.reflect.Field field = com.common.module.view.TosGallery.class.getDeclaredField("scroller");
        field.setAccessible(true);
        android.widget.OverScroller scroller = (android.widget.OverScroller) field.get(wheel);
        waitFor("the wheel to settle", () -> {
            wheel.computeScroll();
            boolean settled = scroller.isFinished();
            wheel.computeScroll();
            return settled;
        });
    }

    /**
     * From a web page: the growth tab's 活动 page calls the app's script bridge for an activity its operators published:
     * its 报名 (worldActivity) opens the sign-up form, which refuses an empty name and sends the filled form; openUpload's
     * 上传作品 sends a work with a picture picked in the album and words, the picture in the storage; its 表情 and 图片 show their icons.
     * The page's viewPaint then opens the activity's works, headed by its name, content and end time, the work among them.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the form's lines measured with real fonts
    public void parentUploadsWeeklyWork() throws Exception {
        Store.User parent = AppHarness.signIn(mobile(), "PARENT");
        long end = java.time.LocalDate.of(2030, 6, 30).atTime(12, 0).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        PersonalState.list(store.personal.catalogue, "activities").add(JsonParser.parseString("{\"activityId\":6,\"endTime\":" + end
                + ",\"user\":{\"id\":\"weekly\",\"realname\":\"春天的画\"},\"content\":\"画出你眼中的春天\"}").getAsJsonObject());
        Activity page = activityPage();
        // the page's 报名 (worldActivity of type 0): the form's title over its fields, their hints, one under another, the
        // activity to join and 提交报名 apart; an empty name is refused, the filled form is sent and the form closes
        script(page, "worldActivity", "6", "0", 0);
        DialogFragment form = HwJobsTest.dialog((FragmentActivity) page, "fragment_apply_form");
        int[] fields = {R.id.edt_st_name, R.id.edt_school, R.id.edt_grade, R.id.edt_class, R.id.edt_teacher_name, R.id.edt_teacher_mobile};
        HwJobsTest.reachableWithWords(form.requireView(), fields);
        HwJobsTest.reachableWithWords(form.requireView(), R.id.rb_plant, R.id.rb_insect, R.id.bt_confirm);
        onMain(() -> {
            View title = AppHarness.withText(form.requireView(), page.getString(R.string.weekly_apply_title));
            for (int i = 0; i < fields.length; i++) {
                View above = i == 0 ? title : form.requireView().findViewById(fields[i - 1]);
                assertTrue(HwJobsTest.place(above) + " over the field " + i, HwJobsTest.place(above).bottom <= HwJobsTest.place(form.requireView().findViewById(fields[i])).top);
            }
            assertTrue(HwJobsTest.place(form.requireView().findViewById(R.id.edt_teacher_mobile)).bottom <= HwJobsTest.place(form.requireView().findViewById(R.id.rb_plant)).top);
        });
        click(() -> form.requireView().findViewById(R.id.bt_confirm));
        waitFor("the name asked for", () -> page.getString(R.string.input_student_name).equals(ShadowToast.getTextOfLatestToast()));
        String[] typed = {"小明", "实验小学", "三年级", "二班", "王老师", "13900000000"};
        onMain(() -> {
            for (int i = 0; i < fields.length; i++) {
                ((TextView) form.requireView().findViewById(fields[i])).setText(typed[i]);
            }
        });
        click(() -> form.requireView().findViewById(R.id.rb_insect));
        click(() -> form.requireView().findViewById(R.id.bt_confirm));
        waitFor("the sign-up on the stand-in, the form closed", () -> store.personal.applications.containsKey("6/" + parent.id)
                && ((FragmentActivity) page).getSupportFragmentManager().findFragmentByTag("fragment_apply_form") == null);
        JsonObject applied = store.personal.applications.get("6/" + parent.id);
        assertEquals("小明/13900000000/1", applied.get("userName").getAsString() + "/" + applied.get("mobile").getAsString() + "/" + applied.get("type").getAsInt());
        script(page, "openUpload", "6");
        Activity screen = FromMain.openStarted(WeeklyActivityAddActivity.class);
        for (int button : new int[] {R.id.btn_add_face, R.id.btn_add_image}) {  // 表情 and 图片: icons seen on their buttons
            assertTrue(onMain(() -> AppHarness.seen(screen.findViewById(button), ((android.widget.ImageView) screen.findViewById(button)).getDrawable())));
        }
        click(screen, R.id.btn_add_image);
        AppHarness.pickInAlbum(screen, AppHarness.photo());
        type(screen, R.id.etContent, "我的画");
        click(() -> ((TitleView) screen.findViewById(R.id.title_view)).getRightBtn());
        waitFor("the work on the stand-in", () -> store.personal.works.values().stream().anyMatch(work -> work.toString().contains(parent.id)) && screen.isFinishing());
        JsonObject activity = store.personal.works.values().stream().map(work -> work.getAsJsonObject("activity"))
                .filter(work -> work.getAsJsonObject("content").getAsJsonObject("user").get("id").getAsString().equals(parent.id)).findFirst().get();
        assertEquals("6", activity.getAsJsonObject("content").get("tag").getAsString());
        assertTrue(AppHarness.fetch(AppHarness.urlIn(activity.getAsJsonObject("extraContent").get("images"))).length > 0);
        script(page, "viewPaint", "6");
        FragmentActivity works = (FragmentActivity) FromMain.openStarted(WeeklyActivityActivity.class);
        FromMain.waitOn(works, "the activity's name, content and end time over the work", () -> FromMain.shownText(works, "春天的画") != null
                && FromMain.shownText(works, "画出你眼中的春天") != null && FromMain.shownText(works, "截止时间: 2030-06-30") != null
                && FromMain.shownText(works, "我的画") != null);
    }

    /** The growth tab's 活动 page, from the main screen: the app's web screen (WebActivity) takes the column's link. */
    static Activity activityPage() throws Exception {
        FragmentActivity main = FromMain.mainTab(2);
        FromMain.tapText(main, "活动");
        Intent[] link = new Intent[1];
        waitFor("the page's link", () -> (link[0] = AppHarness.nextStarted()) != null && Intent.ACTION_VIEW.equals(link[0].getAction()));
        return open(new Intent(link[0]).setClassName(main, main.getPackageManager().resolveActivity(link[0], 0).activityInfo.name));
    }

    /** The web page's script calls the app's bridge (JSAction) off the main thread (the test's), as a WebView runs it on a thread of its own. */
    static void script(Activity page, String method, Object... arguments) throws Exception {
        Object bridge = shadowOf((android.webkit.WebView) page.findViewById(R.id.wb_content)).getJavascriptInterface("JSAction");
        java.lang.reflect.Method call = java.util.Arrays.stream(bridge.getClass().getMethods()).filter(m -> m.getName().equals(method)).findFirst().get();
        call.setAccessible(true);
        call.invoke(bridge, arguments);
    }

    /** A common punch card the teacher published to the class (as punchcard/publish/v2 keeps what the publish screen sends: 21 days from now). */
    static Messages.Message card(Store.User teacher, Classes.Room room) {
        JsonObject body = JsonParser.parseString("{\"punchcard\":{\"title\":\"每日阅读\",\"content\":\"读书二十分钟\",\"replenishDays\":3,\"lastDays\":21,"
                + "\"endTime\":" + (System.currentTimeMillis() + 21 * 86_400_000L) + "},"
                + "\"receivers\":[{\"classroomId\":\"" + room.id + "\",\"type\":\"ALL\"}]}").getAsJsonObject();
        return store.classes.messages.publish(store, teacher.id, body, "punchcard", "PUNCHCARD").get(0);
    }

    /** The message as the app reads it from the feed. */
    static Message appMessage(Messages.Message message, Store.User viewer) {
        return MessageParser.parseMessageJson(Messages.json(store, message, viewer.id).toString());
    }

    /** The punch card's page, from the main screen: the Messages tab's punch card, tapped on that word (its action, or its title). */
    static FragmentActivity punchPage(Store.User user, String word) throws Exception {
        AppHarness.signIn(user);
        FragmentActivity main = FromMain.mainTab(0);
        AppHarness.waitForRequests();  // the feed as the stand-in's answers leave it: a card rebound after the tap drops its click
        FromMain.tapText(main, word);
        return (FragmentActivity) FromMain.openStarted(PunchCardHomeActivity.class);
    }

    /**
     * A parent opens the class's punch card from the Messages tab (去打卡), its page counting the card's 21 days, and
     * checks in from it with a text and a voice clip (the bar's 语音, the recorder); the stand-in keeps the check-in with its
     * clip and the card's labels, and the card's page shows the day checked in; 查看详情 lists the card's content and its labels. The clip's bar is
     * drawn empty before it plays; the calendar's today and next day read on their colours, today's check-in mark plain on its
     * cell; the page's 去打卡 reads on its button.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the bar and words as drawn
    public void parentChecksIn() throws Exception {
        Store.User teacher = store.register(mobile(), "TEACHER");
        Store.User parent = store.register(mobile(), "PARENT");
        Messages.Message card = card(teacher, classWith(teacher, parent));
        card.content.addProperty("tag", "阅读,坚持");  // the labels the teacher picked
        FragmentActivity home = punchPage(parent, RuntimeEnvironment.getApplication().getString(R.string.msg_go_to_punch));
        FromMain.passGuide(home);  // the page's guide on a first visit
        FromMain.waitOn(home, "the card's content on its page", () -> FromMain.shownText(home, "读书二十分钟") != null);
        assertEquals(new ArrayList<String>(), FromMain.wordless(home.getWindow().getDecorView()));
        FromMain.waitOn(home, "today's state beside 去打卡", () -> FromMain.shownText(home, "今日未打卡") != null);
        assertEquals(null, onMain(() -> AppHarness.unreadable(home.findViewById(R.id.bottomPunchTv))));  // 去打卡 on its button
        FromMain.waitOn(home, "the card's 21 days beside 打卡天数", () -> FromMain.shownText(home, "0/21") != null);
        // the header reads as rows: 频率 beside the days left; 打卡天数 beside its days, then 提交数 beside its count
        assertTrue("the header's rows", onMain(() -> GrowthJobsTest.inRow(home.findViewById(R.id.appBarLayout), R.id.punchCardTimeTv, R.id.overTimeTv)
                && GrowthJobsTest.inRow(home.findViewById(R.id.topFl), R.id.fullNumberTv, R.id.fullNumberContentTv, R.id.resultNumberTv, R.id.resultNumberContentTv)));
        // 查看详情 and 打卡日历 at the end of their rows; today's state in the bottom bar off its edge, beside 去打卡
        assertTrue(onMain(() -> atEnd(home.findViewById(R.id.moreTv)) && atEnd(home.findViewById(R.id.calendarTv))
                && GrowthJobsTest.inRow(home.findViewById(R.id.bottomPunchView), R.id.descTv, R.id.bottomPunchTv) && HwJobsTest.place(home.findViewById(R.id.descTv)).left
                >= 12 * home.getResources().getDisplayMetrics().density));
        FromMain.tapText(home, home.getString(R.string.punch_card_to_punch));
        Activity screen = FromMain.openStarted(PartakeMessageActivity.class);
        type(screen, R.id.et_content, "今天读了西游记");
        // a voice clip: the bar's 语音 opens the recorder, whose 保存 hands the clip back (the system returns the result)
        FromMain.tapText((FragmentActivity) screen, screen.getString(R.string.bottom_audio_name));
        FragmentActivity recorder = (FragmentActivity) FromMain.openStarted(RecordVoiceActivity.class);
        FromMain.waitOn(recorder, "the recorder's title", () -> FromMain.shownText(recorder, recorder.getString(R.string.activity_recorder)) != null);
        recordVoice(recorder.getWindow().getDecorView());
        FromMain.tapText(recorder, recorder.getString(R.string.save));
        waitFor("the recorder to close", recorder::isFinishing);
        onMain(() -> shadowOf(screen).receiveResult(recorder.getIntent(), shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent()));
        FromMain.waitOn((FragmentActivity) screen, "the clip under the text", () -> FromMain.shownText((FragmentActivity) screen, "3”") != null);
        assertEquals(new ArrayList<String>(), FromMain.wordless(screen.getWindow().getDecorView()));
        // a tap on the clip shows it in the record panel (play, 删除, 重录); a tap beside the recorder closes the panel
        click(screen, R.id.voice_view);
        android.widget.PopupWindow[] popup = new android.widget.PopupWindow[1];
        waitFor("the clip's record panel", () -> (popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null
                && popup[0].isShowing() && popup[0].getContentView().findViewById(R.id.layout_after).isShown());
        assertEquals(new ArrayList<String>(), FromMain.wordless(popup[0].getContentView()));
        assertEquals(null, onMain(() -> AppHarness.levelFault(popup[0].getContentView().findViewById(R.id.sb_voice_progress))));
        click(() -> popup[0].getContentView());
        waitFor("the panel to close", () -> !popup[0].isShowing());
        click(() -> ((TitleView) screen.findViewById(R.id.title_view)).getRightBtn());
        waitFor("the check-in on the stand-in", () -> store.personal.punchResults.values().stream()
                .anyMatch(result -> result.get("cardId").getAsString().equals(card.id)));
        JsonObject result = store.personal.punchResults.values().stream()
                .filter(r -> r.get("cardId").getAsString().equals(card.id)).findFirst().get();
        assertEquals(parent.id, result.get("senderId").getAsString());
        assertEquals("今天读了西游记", result.get("content").getAsString());
        assertEquals("阅读,坚持", result.get("tag").getAsString());  // the check-in carries the card's labels
        assertEquals(1, result.get("keepDays").getAsInt());
        assertFalse(result.get("isReplenish").getAsBoolean());
        assertEquals(3, result.getAsJsonObject("audio").get("duration").getAsInt());
        assertTrue(new String(AppHarness.fetch(result.getAsJsonObject("audio").get("id").getAsString()),
                java.nio.charset.StandardCharsets.US_ASCII).startsWith("#!AMR"));
        FromMain.waitOn(home, "the check-in on the card's page", () -> FromMain.shownText(home, "今日已打卡") != null
                && FromMain.shownText(home, "1/21") != null);
        // the tabs: 我的打卡, the family's own check-ins
        FromMain.tapText(home, home.getResources().getStringArray(R.array.punch_card_home_member_tab)[1]);
        FromMain.waitOn(home, "the tab 我的打卡", () -> ((androidx.viewpager.widget.ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem() == 1);
        HwJobsTest.readsAsRecord(home, "今天读了西游记");  // the family's check-in, a row under its avatar and name
        // the title bar's share, today's report: the poster, whose 保存 keeps it on the phone (the system's storage prompt allowed)
        click(() -> home.findViewById(R.id.titleView).findViewById(R.id.iv_right1));
        click(inChildDialog(home, home.getResources().getStringArray(R.array.punch_card_detail_more_list)[1]));
        android.app.Dialog[] poster = new android.app.Dialog[1];
        waitFor("the poster", () -> (poster[0] = org.robolectric.shadows.ShadowDialog.getLatestDialog()) instanceof PunchPosterDialog
                && poster[0].isShowing() && poster[0].findViewById(R.id.tv_save).isShown());
        assertEquals(new ArrayList<String>(), FromMain.wordless(poster[0].getWindow().getDecorView()));
        click(() -> poster[0].findViewById(R.id.tv_save));
        allowInPrompt();
        waitFor("the poster saved", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(home.getString(R.string.share_save_success, "")));
        assertTrue(new File(ShadowToast.getTextOfLatestToast().substring(home.getString(R.string.share_save_success, "").length())).length() > 0);
        click(() -> poster[0].findViewById(R.id.img_close));
        waitFor("the poster closed", () -> !poster[0].isShowing());
        FromMain.tapText(home, home.getString(R.string.punch_card_calendar));
        FragmentActivity calendar = (FragmentActivity) FromMain.openStarted(
                org.ixnozo.blackboard.android.features.message.punchcard.activity.PunchCardCalendarActivity.class);
        FromMain.waitOn(calendar, "the card's days, today's first", () -> FromMain.shownText(calendar, "今天") != null
                && FromMain.shownText(calendar, "第2天") != null);
        assertEquals(new ArrayList<String>(), FromMain.wordless(calendar.getWindow().getDecorView()));
        dayReads(calendar, "今天");
        dayReads(calendar, "第2天");
        markShows(calendar, "今天");  // today's check-in marked on today's colour
        FromMain.tapText(home, home.getString(R.string.msg_view_detail));
        FragmentActivity detail = (FragmentActivity) FromMain.openStarted(
                org.ixnozo.blackboard.android.features.message.punchcard.activity.PunchCardDetailActivity.class);
        FromMain.waitOn(detail, "the card's content and labels in its details", () -> FromMain.shownText(detail, "读书二十分钟") != null
                && FromMain.shownText(detail, "阅读") != null && FromMain.shownText(detail, "坚持") != null);
        assertEquals(new ArrayList<String>(), FromMain.wordless(detail.getWindow().getDecorView()));
    }

    /**
     * A parent shares the card's report to QQ from the card's page (the title bar's share, 分享个人习惯报告, QQ好友):
     * the link handed on names the card, and no session of the stand-in.
     */
    @Test
    public void parentSharesTheReportWithoutTheSession() throws Exception {
        Store.User teacher = store.register(mobile(), "TEACHER");
        Store.User parent = store.register(mobile(), "PARENT");
        Messages.Message card = card(teacher, classWith(teacher, parent));
        FragmentActivity home = punchPage(parent, RuntimeEnvironment.getApplication().getString(R.string.msg_go_to_punch));
        FromMain.passGuide(home);
        FromMain.waitOn(home, "the card's content on its page", () -> FromMain.shownText(home, "读书二十分钟") != null);
        click(() -> home.findViewById(R.id.titleView).findViewById(R.id.iv_right1));
        click(inChildDialog(home, home.getResources().getStringArray(R.array.punch_card_detail_more_list)[0]));
        click(inChildDialog(home, home.getString(R.string.share_qq)));
        Intent[] qq = {null};
        waitFor("the link handed to QQ", () -> {
            for (Intent next; (next = AppHarness.nextStarted()) != null; ) {
                qq[0] = next.getComponent() != null && next.getComponent().getClassName().endsWith(".QqResultActivity") ? next : qq[0];
            }
            return qq[0] != null;
        });
        String link = qq[0].getBundleExtra("params").getString("targetUrl");
        assertTrue(link, link.contains(card.id));
        for (String session : store.sessions.keySet()) {
            assertFalse(link, link.contains(session));
        }
    }

    /**
     * A punch card's make-up: a day after the card went out (its bar in the feed drawn to the days passed) the parent, who checked in
     * today, makes up the missed day from the card's
     * page (补卡); the stand-in keeps it on that day. The card's page then counts two check-ins (提交数) over two days (打卡天数).
     * Its 继续参与 checks in again today: the stand-in keeps it, the page lists it and counts three check-ins over two days.
     * The feed card's 继续打卡 and the page's 继续参与 read on their buttons. Its 打卡日历 marks the made-up day and today
     * checked in, each mark plain on its cell's colour.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the card's bar drawn
    public void parentMakesUpAMissedDay() throws Exception {
        Store.User teacher = store.register(mobile(), "TEACHER");
        Store.User parent = store.register(mobile(), "PARENT");
        Messages.Message card = card(teacher, classWith(teacher, parent));
        card.createTime -= 86_400_000L;  // the card went out yesterday
        checkIn(card, parent, "今天读了西游记");
        // the card in the feed: its bar draws its days passed of its days
        AppHarness.signIn(parent);
        FragmentActivity main = FromMain.mainTab(0);
        JsonObject days = PunchApi.receiptItem(store.personal, card, parent.id, System.currentTimeMillis());
        float passed = days.get("passNatureDay").getAsFloat() / days.get("totalNatureDay").getAsFloat();
        FromMain.waitOn(main, "the card's bar drawn to its days passed", () -> HwJobsTest.drawsItsPart(HwJobsTest.findView(main.getWindow().getDecorView(),
                v -> v.getId() == R.id.progress_bar && v.isShown()), passed));
        AppHarness.waitForRequests();  // the feed as the stand-in's answers leave it: a card rebound after the tap drops its click
        FromMain.waitOn(main, "the card's 继续打卡", () -> FromMain.shownText(main, main.getString(R.string.msg_continue_punch)) != null);
        assertEquals(null, onMain(() -> AppHarness.unreadable((TextView) FromMain.shownText(main, main.getString(R.string.msg_continue_punch)))));
        FromMain.tapText(main, "每日阅读");
        FragmentActivity home = (FragmentActivity) FromMain.openStarted(PunchCardHomeActivity.class);
        FromMain.passGuide(home);
        FromMain.tapText(home, home.getString(R.string.punch_replenish));
        Activity screen = FromMain.openStarted(PartakeMessageActivity.class);
        type(screen, R.id.et_content, "补上昨天的");
        click(() -> ((TitleView) screen.findViewById(R.id.title_view)).getRightBtn());
        waitFor("the make-up check-in on the stand-in", () -> checkIns(card) == 2);
        JsonObject result = store.personal.punchResults.values().stream()
                .filter(r -> r.get("cardId").getAsString().equals(card.id) && r.get("isReplenish").getAsBoolean()).findFirst().get();
        assertEquals("补上昨天的", result.get("content").getAsString());
        assertEquals(PunchApi.day(card.createTime), PunchApi.day(result.get("createTime").getAsLong()));
        FragmentActivity again = punchPage(parent, "每日阅读");
        FromMain.waitOn(again, "two check-ins over two days", () -> FromMain.shownText(again, again.getString(R.string.punch_result_count_1)) != null
                && "2".contentEquals(((android.widget.TextView) again.findViewById(R.id.resultNumberContentTv)).getText())
                && ((android.widget.TextView) again.findViewById(R.id.fullNumberContentTv)).getText().toString().startsWith("2/"));

        assertEquals(null, onMain(() -> AppHarness.unreadable(again.findViewById(R.id.bottomPunchTv))));  // 继续参与 on its button
        FromMain.tapText(again, again.getString(R.string.continue_participate));
        Activity more = FromMain.openStarted(PartakeMessageActivity.class);
        type(more, R.id.et_content, "又读了一章");
        click(() -> ((TitleView) more.findViewById(R.id.title_view)).getRightBtn());
        waitFor("today's second check-in on the stand-in", () -> checkIns(card) == 3 && more.isFinishing());
        FromMain.waitOn(again, "the second check-in listed, three check-ins over two days", () -> FromMain.shownText(again, "又读了一章") != null
                && "3".contentEquals(((android.widget.TextView) again.findViewById(R.id.resultNumberContentTv)).getText())
                && ((android.widget.TextView) again.findViewById(R.id.fullNumberContentTv)).getText().toString().startsWith("2/"));
        // 打卡日历: the made-up day and today both marked checked in, each mark plain on its cell's colour
        FromMain.tapText(again, again.getString(R.string.punch_card_calendar));
        FragmentActivity calendar = (FragmentActivity) FromMain.openStarted(
                org.ixnozo.blackboard.android.features.message.punchcard.activity.PunchCardCalendarActivity.class);
        markShows(calendar, again.getString(R.string.punch_card_day_num, "1"));
        markShows(calendar, again.getString(R.string.today));
    }

    /**
     * The teacher publishes a live class from the class home's publish screen: its times from the pickers (开始时间's
     * first choice, the next full hour, 下一步; 截止时间's dialog, a title bar over its hour and minute wheels, 确定 at 45
     * minutes later), which the screen shows and the live carries.
     */
    @Test
    public void teacherPublishesLive() throws Exception {
        Store.User parent = store.register(mobile(), "PARENT");
        Store.User teacher = store.register(mobile(), "TEACHER");
        Classes.Room room = classWith(teacher, parent);
        AppHarness.signIn(teacher);
        FragmentActivity screen = FromMain.publishScreen(room, R.string.msg_category_live, SendLiveActivity.class);
        type(screen, R.id.et_msg_title, "分数的加法");
        type(screen, R.id.et_msg_content, "请准时进入直播间");
        // What the subject list hands on when the teacher picks.
        onMain(() -> ((LivePublishPresenter) releasePresenter(screen)).md5OfUrl("数学"));
        click(screen, R.id.tv_live_time);
        android.widget.PopupWindow[] picker = new android.widget.PopupWindow[1];
        waitFor("the start picker", () -> (picker[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null
                && picker[0].isShowing() && picker[0].getContentView().findViewById(R.id.cbRepeatedly) != null);
        View start = picker[0].getContentView();
        assertEquals(new ArrayList<String>(), FromMain.wordless(start));
        assertTrue(onMain(() -> GrowthJobsTest.inRow(start, R.id.tv_hour, R.id.tv_min) && AppHarness.withText(start, screen.getString(R.string.common_hour)) != null
                && AppHarness.withText(start, screen.getString(R.string.common_minute)) != null));
        click(() -> start.findViewById(R.id.tv_save));
        android.app.Dialog end = timeDialog(screen.getString(R.string.end_time));
        click(() -> end.findViewById(R.id.tv_save));
        long from = (System.currentTimeMillis() / 60_000L + 59) / 60 * 3_600_000L;  // this minute's full hour, else the next (zones of whole hours)
        String times = org.ixnozo.blackboard.android.utils.DateUtils.formatDate(from, "MM-dd HH:mm") + " - "
                + org.ixnozo.blackboard.android.utils.DateUtils.formatDate(from + 2_700_000L, "MM-dd HH:mm");
        FromMain.waitOn(screen, "the times on the screen", () -> !end.isShowing() && FromMain.shownText(screen, times) != null);
        boolean firstRelease = AppPreferences.getInstance(screen).isFirstReleaseMsg();
        click(() -> ((TitleView) screen.findViewById(R.id.title_view)).getRightBtn());
        confirmFirstRelease(screen, firstRelease);
        waitFor("the live on the stand-in", () -> store.classes.messages.feed(parent.id, System.currentTimeMillis()).stream()
                .anyMatch(m -> m.category.equals("LIVE_MESSAGE")));
        Messages.Message live = store.classes.messages.feed(parent.id, System.currentTimeMillis()).get(0);
        assertEquals("分数的加法", live.content.get("title").getAsString());
        assertEquals("数学", live.content.get("subject").getAsString());
        assertEquals(from, live.content.get("startTime").getAsLong());
        assertEquals(from + 2_700_000L, live.content.get("endTime").getAsLong());
        assertEquals(teacher.id, live.content.get("teacherId").getAsString());
        waitFor("the publish screen to close", screen::isFinishing);
    }

    static Object releasePresenter(Activity screen) {
        return ((BaseReleaseMsgFragment) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentByTag(BaseReleaseMsgFragment.class.getName())).getCurrentPresenter();
    }

    static long checkIns(Messages.Message card) {
        return store.personal.punchResults.values().stream().filter(r -> r.get("cardId").getAsString().equals(card.id)).count();
    }

    /** A punch card's check-in rule: an empty check-in is refused on the screen, which stays; with its text it goes out. */
    @Test
    public void checkInRefusedWhenEmpty() throws Exception {
        Store.User teacher = store.register(mobile(), "TEACHER");
        Store.User parent = AppHarness.signIn(mobile(), "PARENT");
        Messages.Message card = card(teacher, classWith(teacher, parent));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PartakeMessageActivity.class)
                .putExtra("message", appMessage(card, parent));
        Activity empty = open(intent);
        click(() -> ((TitleView) empty.findViewById(R.id.title_view)).getRightBtn());
        waitFor("the empty-content warning", () -> empty.getString(R.string.send_msg_empty_content_waring).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, checkIns(card));

        type(empty, R.id.et_content, "第一次");
        click(() -> ((TitleView) empty.findViewById(R.id.title_view)).getRightBtn());
        waitFor("the check-in", () -> checkIns(card) == 1 && empty.isFinishing());
    }

    /** Publish rules: a punch card needs its title, a live class its times; neither reaches the stand-in without. */
    @Test
    public void publishRefusedWithoutTitleOrTimes() throws Exception {
        Store.User parent = store.register(mobile(), "PARENT");
        Store.User teacher = AppHarness.signIn(mobile(), "TEACHER");
        Classes.Room room = classWith(teacher, parent);
        syncClasses(room);
        Activity punch = open(BaseReleaseMsgActivity.IntentFactory.buildIntent(3, 1, room.id, null, "")
                .setClass(RuntimeEnvironment.getApplication(), SendPunchActivity.class));
        FromMain.passGuide((FragmentActivity) punch);
        type(punch, R.id.et_msg_content, "读书二十分钟");
        click(() -> ((TitleView) punch.findViewById(R.id.title_view)).getRightBtn());
        waitFor("the title warning", () -> punch.getString(R.string.punch_send_title_tips).equals(ShadowToast.getTextOfLatestToast()));

        Activity live = open(BaseReleaseMsgActivity.IntentFactory.buildIntent(7, 1, room.id, null, "")
                .setClass(RuntimeEnvironment.getApplication(), SendLiveActivity.class));
        type(live, R.id.et_msg_title, "分数的加法");
        type(live, R.id.et_msg_content, "请准时进入直播间");
        onMain(() -> ((LivePublishPresenter) releasePresenter(live)).md5OfUrl("数学"));
        click(() -> ((TitleView) live.findViewById(R.id.title_view)).getRightBtn());
        waitFor("the time warning", () -> live.getString(R.string.timing_error).equals(ShadowToast.getTextOfLatestToast()));
        long start = System.currentTimeMillis() + 3_600_000L;
        onMain(() -> ((LivePublishPresenter) releasePresenter(live)).setTimeRange(start, start - 60_000L));
        ShadowToast.reset();
        // the release button takes one tap per 500 ms: the teacher taps again until the screen answers
        waitFor("the time warning for an end before the start", () -> {
            if (live.getString(R.string.timing_error).equals(ShadowToast.getTextOfLatestToast())) {
                return true;
            }
            AppHarness.click(((TitleView) live.findViewById(R.id.title_view)).getRightBtn());
            return false;
        });
        assertTrue(store.classes.messages.feed(parent.id, System.currentTimeMillis()).isEmpty());
        assertFalse(punch.isFinishing() || live.isFinishing());
    }

    /** Weekly works' rule: a work needs a picture; without one nothing is sent and 上传作品, opened from the 活动 page, stays. */
    @Test
    public void weeklyWorkNeedsAPicture() throws Exception {
        Store.User parent = AppHarness.signIn(mobile(), "PARENT");
        script(activityPage(), "openUpload", "7");
        Activity screen = FromMain.openStarted(WeeklyActivityAddActivity.class);
        type(screen, R.id.etContent, "只有文字");
        click(() -> ((TitleView) screen.findViewById(R.id.title_view)).getRightBtn());
        waitFor("the picture warning", () -> screen.getString(R.string.weekly_image_choose_tips).equals(ShadowToast.getTextOfLatestToast()));
        AppHarness.waitForRequests();
        assertTrue(store.personal.works.values().stream().noneMatch(work -> work.getAsJsonObject("activity")
                .getAsJsonObject("content").getAsJsonObject("user").get("id").getAsString().equals(parent.id)));
        assertFalse(screen.isFinishing());
    }

    /** The parent's check-in today, as punchcard/join keeps it. */
    static JsonObject checkIn(Messages.Message card, Store.User parent, String content) {
        JsonObject result = new JsonObject();
        String id = java.util.UUID.randomUUID().toString().replace("-", "");
        result.addProperty("id", id);
        result.addProperty("resultId", id);
        result.addProperty("cardId", card.id);
        result.addProperty("punchCardId", card.id);
        result.addProperty("title", card.content.get("title").getAsString());
        result.addProperty("senderId", parent.id);
        result.add("sender", AccountApi.user(parent));
        result.addProperty("classroomId", card.classroomId);
        result.addProperty("messageCreatorId", card.senderId);
        result.addProperty("content", content);
        result.addProperty("createTime", System.currentTimeMillis());
        result.addProperty("isReplenish", false);
        result.addProperty("keepDays", 1);
        result.add("praiseList", new com.google.gson.JsonArray());
        result.add("commentList", new com.google.gson.JsonArray());
        store.personal.punchResults.put(id, result);
        return result;
    }

    /** The teacher's way to today's check-ins: the Messages tab's punch card (its title), its calendar, today. */
    static FragmentActivity todaysCheckIns(Store.User teacher) throws Exception {
        FragmentActivity home = punchPage(teacher, "每日阅读");
        FromMain.tapText(home, home.getString(R.string.today, "1"));
        FragmentActivity results = (FragmentActivity) FromMain.openStarted(PunchCardResultActivity.class);
        assertEquals(new ArrayList<String>(), FromMain.wordless(results.getWindow().getDecorView()));
        return results;
    }

    /**
     * A punch card's review: the teacher opens today's statistics from the Messages tab's card (its action 提醒查看: of the two families
     * one checked in); the card's page counts today's one check-in; its 排行榜 lists the family that checked in; the teacher
     * praises the check-in in the day's check-ins; the stand-in records it and tells the parent. The card's details set its
     * reminder (打卡提醒) with its dialog's 确定. The statistics' tabs show which is chosen; the ranking's bars each family's
     * share (小明 full, 小红 empty); today's day in the card's calendar reads on its colour; the card's 提醒查看 on its button.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the tabs, bars and words as drawn
    public void teacherPraisesCheckIn() throws Exception {
        Store.User parent = store.register(mobile(), "PARENT");
        Store.User teacher = store.register(mobile(), "TEACHER");
        Classes.Room room = withAnotherFamily(classWith(teacher, parent));
        Messages.Message card = card(teacher, room);
        JsonObject result = checkIn(card, parent, "今天读了西游记");
        AppHarness.signIn(teacher);
        FragmentActivity main = FromMain.mainTab(0);
        AppHarness.waitForRequests();  // the feed as the stand-in's answers leave it: a card rebound after the tap drops its click
        // the running card's 排行榜 (its word, with a width) opens the card's page on its ranking
        FromMain.waitOn(main, "the card's 排行榜", () -> {
            View rank = FromMain.shownText(main, main.getString(R.string.punch_ranking));
            return rank != null && rank.getWidth() > 0;
        });
        FromMain.tapText(main, main.getString(R.string.punch_ranking));
        FragmentActivity ranking = (FragmentActivity) FromMain.openStarted(PunchCardHomeActivity.class);
        FromMain.waitOn(ranking, "the family's row on the ranking's page", () -> AppHarness.withTextOnPages(ranking.getWindow().getDecorView(),
                ranking.getString(R.string.punch_days_info, "1", "0")) != null);
        onMain(ranking::finish);
        FromMain.waitOn(main, "the card's 提醒查看", () -> FromMain.shownText(main, main.getString(R.string.notice_remind)) != null);
        assertEquals(null, onMain(() -> AppHarness.unreadable((TextView) FromMain.shownText(main, main.getString(R.string.notice_remind)))));
        FromMain.tapText(main, main.getString(R.string.notice_remind));
        FragmentActivity statistics = (FragmentActivity) FromMain.openStarted(PunchStatisticsActivity.class);
        FromMain.waitOn(statistics, "the family that has not checked in, with its remind", () -> FromMain.shownText(statistics, "小红") != null
                && FromMain.shownText(statistics, statistics.getString(R.string.notice_remind)) != null);
        assertEquals("1", ((android.widget.TextView) AppHarness.shown(statistics, R.id.tvSurplusCount)).getText().toString());
        assertEquals("1", ((android.widget.TextView) AppHarness.shown(statistics, R.id.tv_not_punch_today_num)).getText().toString());
        assertEquals(statistics.getString(R.string.punch_card_remind_not_punch_count, 1),
                ((android.widget.TextView) AppHarness.shown(statistics, R.id.tv_unpunch_count)).getText().toString());
        assertEquals(new ArrayList<String>(), FromMain.wordless(statistics.getWindow().getDecorView()));
        // the tabs: 未打卡 shown chosen, 已打卡 not; a tap on 已打卡 moves the chosen look to it
        int[] looks = tabLooks(statistics, R.id.btn_tag_1, R.id.btn_tag_2);
        assertTrue("the chosen tab looks apart", AppHarness.contrast(looks[0], looks[1]) > 1.5);
        FromMain.tapText(statistics, statistics.getString(R.string.punched));
        FromMain.waitOn(statistics, "the family that checked in", () -> FromMain.shownText(statistics, "小明") != null);
        assertTrue(java.util.Arrays.equals(new int[] {looks[1], looks[0]}, tabLooks(statistics, R.id.btn_tag_1, R.id.btn_tag_2)));
        FragmentActivity home = punchPage(teacher, "每日阅读");
        FromMain.waitOn(home, "today's count line, with the one check-in", () -> FromMain.shownText(home,
                home.getString(R.string.punch_card_home_count_result_count, 1, 1)) != null);
        dayReads(home, home.getString(R.string.today));
        // 查看详情 at the end of its row, 提醒查看 at the end of the row of those not checked in; the count line off the page's edge
        assertTrue(onMain(() -> atEnd(home.findViewById(R.id.moreTv)) && atEnd(home.findViewById(R.id.allRemindTv))
                && GrowthJobsTest.inRow((View) home.findViewById(R.id.allRemindTv).getParent(), R.id.unPunchCardTv, R.id.allRemindTv)
                && HwJobsTest.place(home.findViewById(R.id.multiAvatarView)).left >= 12 * home.getResources().getDisplayMetrics().density));
        // the count's card (its avatars and count) opens today's statistics too
        FromMain.tapText(home, home.getString(R.string.punch_card_home_count_result_count, 1, 1));
        FragmentActivity today = (FragmentActivity) FromMain.openStarted(PunchStatisticsActivity.class);
        FromMain.waitOn(today, "the family that has not checked in", () -> FromMain.shownText(today, "小红") != null);
        String[] tabs = home.getResources().getStringArray(R.array.punch_card_home_tab);
        FromMain.tapText(home, tabs[1]);  // 排行榜 lists the families by their days checked in
        FromMain.waitOn(home, "the family's row in the ranking", () -> FromMain.shownText(home, "小明") != null
                && FromMain.shownText(home, home.getString(R.string.punch_days_info, "1", "0")) != null);
        // each family's bar shows its share of the days: 小明's full, 小红's (no day checked in) empty
        for (String child : new String[] {"小明", "小红"}) {
            android.widget.ProgressBar[] bar = new android.widget.ProgressBar[1];
            FromMain.waitOn(home, child + "'s bar in the ranking", () -> onMain(() -> {
                View name = HwJobsTest.findView(home.getWindow().getDecorView(), v -> v.getId() == R.id.nameTv && child.contentEquals(((TextView) v).getText())
                        && ((View) v.getParent().getParent()).findViewById(R.id.progressBar) != null);
                bar[0] = name == null ? null : ((View) name.getParent().getParent()).findViewById(R.id.progressBar);
                return bar[0] != null && bar[0].getWidth() > 0 && bar[0].getProgress() == ("小明".equals(child) ? 100 : 0);
            }));
            assertEquals(child, null, onMain(() -> AppHarness.levelFault(bar[0])));
        }
        FromMain.tapText(home, tabs[0]);
        FromMain.tapText(home, home.getString(R.string.today, "1"));
        FragmentActivity screen = (FragmentActivity) FromMain.openStarted(PunchCardResultActivity.class);
        FromMain.waitOn(screen, "the check-in's praise button", () -> actionOfType(screen.getWindow().getDecorView(), 6) != null);
        HwJobsTest.readsAsRecord(screen, "今天读了西游记");
        click(() -> actionOfType(screen.getWindow().getDecorView(), 6));  // found again: the list may bind its rows anew
        // the stand-in tells the parent just after it records the praise
        waitFor("the praise on the stand-in, told to the parent", () -> result.getAsJsonArray("praiseList").contains(new com.google.gson.JsonPrimitive(teacher.id))
                && store.pendingCount(parent.id) > 0);
        // the card's page: 查看详情 opens the card's details; its menu holds the owner's actions (置顶)
        FromMain.tapText(home, home.getString(R.string.msg_view_detail));
        FragmentActivity details = (FragmentActivity) FromMain.openStarted(
                org.ixnozo.blackboard.android.features.message.punchcard.activity.PunchCardDetailActivity.class);
        FromMain.waitOn(details, "the card's content in its details", () -> FromMain.shownText(details, "读书二十分钟") != null);
        // its 打卡提醒 opens the reminder's time dialog at 18:00: the hour wheel turned a row on, 确定 keeps 19:00
        FromMain.tapText(details, details.getString(R.string.message_detail_punch_card_remind_member));
        android.app.Dialog remind = timeDialog(details.getString(R.string.punch_remind_time));
        assertEquals(details.getString(R.string.confirm), ((TextView) remind.findViewById(R.id.tv_save)).getText().toString());
        drag(remind.findViewById(R.id.wheel1), 1);
        click(() -> remind.findViewById(R.id.tv_save));
        waitFor("the reminder on the stand-in", () -> card.content.has("remindTime") && "19:00".equals(card.content.get("remindTime").getAsString()));
        FromMain.waitOn(details, "the reminder in the details", () -> !remind.isShowing() && FromMain.shownText(details, "19:00") != null);
        onMain(details::finish);
        click(() -> home.findViewById(R.id.titleView).findViewById(R.id.iv_right));
        inChildDialog(home, home.getString(R.string.topping_desc));
    }

    /** The tabs' looks as drawn at their left edge (under NATIVE graphics), each tab's words reading on its own. */
    static int[] tabLooks(Activity screen, int... tabs) {
        return onMain(() -> java.util.stream.IntStream.of(tabs).map(id -> {
            TextView tab = screen.findViewById(id);
            assertEquals(null, AppHarness.unreadable(tab));
            return AppHarness.shownColor(tab, 0.05f, 0.5f);
        }).toArray());
    }

    /** The card's calendar shows the day ("今天", "第1天"), each word of its cell reading on the cell's colour (under NATIVE graphics). */
    static void dayReads(FragmentActivity screen, String day) throws InterruptedException {
        View cell = dayCell(screen, day);
        assertEquals(day, new ArrayList<String>(), onMain(() -> AppHarness.unreadableWords(cell)));
    }

    /** A checked-in day's mark (its cell's left picture) shows 12 dp or more a side, drawn at 3:1 or more on its cell's colour (NATIVE graphics). */
    static void markShows(FragmentActivity screen, String day) throws InterruptedException {
        View cell = dayCell(screen, day);
        assertEquals(day, null, onMain(() -> {
            TextView words = cell.findViewById(R.id.contentTv);
            android.graphics.drawable.Drawable mark = words.getCompoundDrawables()[0];
            if (!AppHarness.seen(words, mark)) {
                return "no mark shown";
            }
            int shown = AppHarness.shownColor(words, (words.getPaddingLeft() + mark.getBounds().exactCenterX()) / words.getWidth(), 0.5f);
            int ground = AppHarness.ground(cell);
            return AppHarness.contrast(shown, ground) < 3 ? String.format("the mark #%08X on #%08X: %.1f:1", shown, ground, AppHarness.contrast(shown, ground)) : null;
        }));
    }

    /** The calendar's cell of the day ("今天", "第1天"), once shown. */
    private static View dayCell(FragmentActivity screen, String day) throws InterruptedException {
        View[] cell = new View[1];
        FromMain.waitOn(screen, "the calendar's " + day, () -> onMain(() -> (cell[0] = HwJobsTest.findView(screen.getWindow().getDecorView(),
                v -> v.getId() == R.id.dayTv && day.contentEquals(((TextView) v).getText()))) != null));
        return (View) cell[0].getParent();
    }

    /**
     * The running card's 排行榜, from the Messages tab, lists the families that checked in by their days, most first, a
     * family with no name among them too: 小红's two days stand above the one day of 小明 and of the nameless family.
     */
    @Test
    public void rankingPutsMoreDaysFirst() throws Exception {
        Store.User parent = store.register(mobile(), "PARENT");
        Store.User teacher = store.register(mobile(), "TEACHER");
        Classes.Room room = classWith(teacher, parent);
        Store.User nameless = store.register(mobile(), "PARENT");
        room.members.put(nameless.id, new Classes.Member(nameless.id, "", Classes.COMMON));  // no child's name, no name
        withAnotherFamily(room);
        Store.User other = store.usersById.get(room.members.values().stream().filter(m -> m.childName.equals("小红")).findFirst().get().userId);
        Messages.Message card = card(teacher, room);
        card.createTime -= 86_400_000L;  // the card went out yesterday
        checkIn(card, parent, "今天读了西游记");
        checkIn(card, nameless, "今天读了三国");
        checkIn(card, other, "昨天读了水浒").addProperty("createTime", card.createTime);
        checkIn(card, other, "今天读了红楼梦");
        AppHarness.signIn(teacher);
        FragmentActivity main = FromMain.mainTab(0);
        AppHarness.waitForRequests();  // the feed as the stand-in's answers leave it: a card rebound after the tap drops its click
        FromMain.waitOn(main, "the card's 排行榜", () -> {
            View rank = FromMain.shownText(main, main.getString(R.string.punch_ranking));
            return rank != null && rank.getWidth() > 0;
        });
        FromMain.tapText(main, main.getString(R.string.punch_ranking));
        FragmentActivity ranking = (FragmentActivity) FromMain.openStarted(PunchCardHomeActivity.class);
        View[] rows = new View[2];
        FromMain.waitOn(ranking, "the rows of two days and of one", () -> (rows[0] = AppHarness.withTextOnPages(ranking.getWindow().getDecorView(),
                ranking.getString(R.string.punch_days_info, "2", "0"))) != null && (rows[1] = AppHarness.withTextOnPages(
                ranking.getWindow().getDecorView(), ranking.getString(R.string.punch_days_info, "1", "1"))) != null);
        assertTrue("two days above one", onMain(() -> HwJobsTest.place(rows[0]).top < HwJobsTest.place(rows[1]).top));
    }

    /** The class with a second family in it (小红's father). */
    static Classes.Room withAnotherFamily(Classes.Room room) {
        Store.User other = store.register(mobile(), "PARENT");
        Classes.Member member = new Classes.Member(other.id, "小红爸爸", Classes.COMMON);
        member.childName = "小红";
        room.members.put(other.id, member);
        return room;
    }

    /**
     * A punch card's review: the Messages tab's card the teacher ended early shows its 再次发布; its page, under its title bar (打卡, back),
     * opens the card's statistics (统计): of the two families one checked in on both of the card's days, so one of two has
     * full attendance, with two check-ins (提交数); every control has its word. Its 排行榜's family that checked in opens the
     * family's check-ins: the card's title, two days checked in, none missed, two check-ins, both listed; the family's row
     * opens the member's card, 展开 shows all the card's 21 days, and its first day lists that day's check-in alone. The
     * page's back arrow leaves it. The calendars' past days and today read on their colours; the statistics' tabs show which
     * is chosen.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the tabs and words as drawn
    public void teacherSeesAnEndedCardsStatistics() throws Exception {
        Store.User parent = store.register(mobile(), "PARENT");
        Store.User teacher = store.register(mobile(), "TEACHER");
        Messages.Message card = card(teacher, withAnotherFamily(classWith(teacher, parent)));
        card.createTime -= 86_400_000L;  // the card went out yesterday
        checkIn(card, parent, "昨天读了三国").addProperty("createTime", card.createTime);
        checkIn(card, parent, "今天读了西游记");
        card.content.addProperty("isForwardEnd", true);  // as punchcard/forward-end keeps it
        AppHarness.signIn(teacher);
        FragmentActivity main = FromMain.mainTab(0);
        AppHarness.waitForRequests();  // the feed as the stand-in's answers leave it: a card rebound after the tap drops its click
        FromMain.waitOn(main, "the ended card's 再次发布", () -> {
            View sendAgain = FromMain.shownText(main, main.getString(R.string.punch_publish_again));
            return sendAgain != null && sendAgain.getId() == R.id.tv_send_again;
        });
        AppHarness.waitForRequests();
        FromMain.tapText(main, "每日阅读");
        FragmentActivity home = (FragmentActivity) FromMain.openStarted(PunchCardHomeActivity.class);
        FromMain.waitOn(home, "the title bar at the top with its title", () -> home.findViewById(R.id.titleView).isShown()
                && AppHarness.withText(home.findViewById(R.id.titleView), home.getString(R.string.msg_category_punch_title)) != null);
        assertEquals(0, onMain(() -> home.findViewById(R.id.titleView).getTop()).intValue());
        // the ended card's block: 查看班级进度 at its row's end, each count over its word, 统计 at the end of their row
        assertTrue(onMain(() -> atEnd(home.findViewById(R.id.classProgressTv)) && atEnd(home.findViewById(R.id.punchCardStatisticsTv))
                && over(home.findViewById(R.id.fullNumberContentTv), home.findViewById(R.id.fullNumberTv))
                && over(home.findViewById(R.id.resultNumberContentTv), home.findViewById(R.id.resultNumberTv))
                && GrowthJobsTest.inRow((View) home.findViewById(R.id.punchCardStatisticsTv).getParent(), R.id.fullNumberTv, R.id.resultNumberTv, R.id.punchCardStatisticsTv)));
        dayReads(home, home.getString(R.string.punch_card_day_num, "1"));  // yesterday, and today, in the ended card's calendar
        dayReads(home, home.getString(R.string.punch_card_day_num, "2"));
        FromMain.tapText(home, home.getString(R.string.punch_statistics));
        FragmentActivity statistics = (FragmentActivity) FromMain.openStarted(PunchStatisticsActivity.class);
        FromMain.waitOn(statistics, "the family with full attendance", () -> FromMain.shownText(statistics, "小明") != null);
        int[] looks = tabLooks(statistics, R.id.btn_tag_1, R.id.btn_tag_2, R.id.btn_tag_3);  // 全勤 chosen
        assertTrue("the chosen tab looks apart", AppHarness.contrast(looks[0], looks[1]) > 1.5 && looks[1] == looks[2]);
        assertEquals("1/2", ((android.widget.TextView) AppHarness.shown(statistics, R.id.tv_attend_ratio)).getText().toString());
        assertEquals("2", ((android.widget.TextView) AppHarness.shown(statistics, R.id.tv_punch_result_num)).getText().toString());
        assertEquals(new ArrayList<String>(), FromMain.wordless(statistics.getWindow().getDecorView()));
        FromMain.tapText(statistics, statistics.getString(R.string.absence));
        FromMain.waitOn(statistics, "the family that missed a day", () -> FromMain.shownText(statistics, "小红") != null
                && FromMain.shownText(statistics, "小明") == null);
        assertTrue(java.util.Arrays.equals(new int[] {looks[1], looks[0], looks[1]}, tabLooks(statistics, R.id.btn_tag_1, R.id.btn_tag_2, R.id.btn_tag_3)));
        onMain(statistics::onBackPressed);
        waitFor("the statistics to close", statistics::isFinishing);
        // 排行榜, the family that checked in on both days: its check-ins page (the family's row, the counts, the calendar, the
        // check-ins); the row opens the member's card, 展开 shows the card's days past the twelfth, a day lists its check-in
        FromMain.tapText(home, home.getResources().getStringArray(R.array.punch_card_home_tab)[1]);
        FromMain.tapText(home, home.getString(R.string.punch_days_info, "2", "0"));
        FragmentActivity family = (FragmentActivity) FromMain.openStarted(PunchPersonalDetailActivity.class);
        java.util.function.IntFunction<String> count = id -> family.findViewById(id) != null && family.findViewById(id).isShown()
                ? ((TextView) family.findViewById(id)).getText().toString() : null;
        FromMain.waitOn(family, "the card's title and the family's counts: two days, none missed, two check-ins", () ->
                FromMain.shownText(family, "每日阅读") != null && "2".equals(count.apply(R.id.dayPunchCardContentTv))
                && "0".equals(count.apply(R.id.dayUnPunchCardContentTv)) && "2".equals(count.apply(R.id.dayResultContentTv)));
        assertEquals(0, onMain(() -> family.findViewById(R.id.titleView).getTop()).intValue());
        assertEquals(new ArrayList<String>(), FromMain.wordless(family.getWindow().getDecorView()));
        dayReads(family, family.getString(R.string.punch_card_day_num, "1"));  // the family's calendar: yesterday, today, tomorrow
        dayReads(family, family.getString(R.string.punch_card_day_num, "2"));
        dayReads(family, family.getString(R.string.punch_card_day_num, "3"));
        click(() -> (View) family.findViewById(R.id.userNameTv).getParent());
        Activity member = FromMain.openStarted(org.ixnozo.blackboard.android.features.chat.activity.SlipMemberInfoActivity.class);
        assertEquals(parent.id, ((com.ixravel.logic.model.User) member.getIntent().getSerializableExtra("user")).getId());
        onMain(member::onBackPressed);
        FromMain.tapText(family, family.getString(R.string.punch_personal_detail_calendar_expand_open));
        androidx.recyclerview.widget.RecyclerView list = family.findViewById(R.id.rv_list);
        int[] row = {0};
        FromMain.waitOn(family, "the calendar open to its 21st day, 收起 under it", () -> {
            onMain(() -> list.scrollToPosition(row[0]++ % list.getAdapter().getItemCount()));  // a look down the page
            return FromMain.shownText(family, family.getString(R.string.punch_card_day_num, "21")) != null
                    && FromMain.shownText(family, family.getString(R.string.punch_personal_detail_calendar_expand_close)) != null;
        });
        java.util.Set<String> seen = new java.util.HashSet<>();
        FromMain.waitOn(family, "the family's two check-ins under the calendar", () -> {
            onMain(() -> list.scrollToPosition(row[0]++ % list.getAdapter().getItemCount()));
            java.util.stream.Stream.of("今天读了西游记", "昨天读了三国").filter(text -> FromMain.shownText(family, text) != null).forEach(seen::add);
            return seen.size() == 2;
        });
        FromMain.tapText(family, family.getString(R.string.punch_card_day_num, "1"));  // the card's first day, yesterday
        FragmentActivity day = (FragmentActivity) FromMain.openStarted(PunchPersonalResultActivity.class);
        FromMain.waitOn(day, "that day's check-in alone", () -> FromMain.shownText(day, "昨天读了三国") != null);
        assertTrue(FromMain.shownText(day, "今天读了西游记") == null);
        click(() -> home.findViewById(R.id.titleView).findViewById(R.id.iv_back));
        waitFor("the card's page to close", home::isFinishing);
        // the family's page of the ended card: 查看班级进度 at the end of its row
        FragmentActivity ended = punchPage(parent, "每日阅读");
        FromMain.waitOn(ended, "查看班级进度", () -> ended.findViewById(R.id.classProgressTv) != null && ended.findViewById(R.id.classProgressTv).isShown());
        assertTrue(onMain(() -> atEnd(ended.findViewById(R.id.classProgressTv))));
    }

    /** Whether the control (a link) is at the end of its row: its right where its row's content ends (on the main thread). */
    static boolean atEnd(View link) {
        View row = (View) link.getParent();
        return link.isShown() && link.getWidth() > 0 && HwJobsTest.place(link).right == HwJobsTest.place(row).right - row.getPaddingRight();
    }

    /** Whether the number stands over its word, the one centred on the other (on the main thread). */
    static boolean over(View number, View word) {
        android.graphics.Rect above = HwJobsTest.place(number), below = HwJobsTest.place(word);
        return number.isShown() && word.isShown() && above.height() > 0 && above.bottom <= below.top && Math.abs(above.centerX() - below.centerX()) <= 1;
    }

    /**
     * The teacher's 再次发布 on an ended card in the Messages tab (21 days, 周一/周三/周五) opens the publish screen with the
     * card, its frequency a row (打卡频率, the days, the arrow); the row's dialog opens on the card's 21 days and its count,
     * and 确定 untouched keeps them. The card goes out as it was, the stand-in's days only those of its week, as many as the dialog counted.
     */
    @Test
    public void teacherPublishesAnEndedCardAgain() throws Exception {
        Store.User parent = store.register(mobile(), "PARENT");
        Store.User teacher = store.register(mobile(), "TEACHER");
        Classes.Room room = classWith(teacher, parent);
        // the card as the teacher's other phone published it, then ended it early
        HwJobsTest.fromPhone(teacher, "punchcard/publish/v2/{token}", "{\"punchcard\":{\"title\":\"每日阅读\",\"content\":\"读书二十分钟\",\"lastDays\":21,"
                + "\"punchcardWeek\":[\"Monday\",\"Wednesday\",\"Friday\"]},"
                + "\"receivers\":[{\"classroomId\":\"" + room.id + "\",\"type\":\"ALL\"}]}");
        Messages.Message card = store.classes.messages.feed(parent.id, System.currentTimeMillis()).stream().filter(m -> m.category.equals("PUNCHCARD")).findFirst().get();
        HwJobsTest.fromPhone(teacher, "punchcard/forward-end/" + card.id, "{}");
        AppHarness.signIn(teacher);
        FragmentActivity main = FromMain.mainTab(0);
        AppHarness.waitForRequests();  // the feed as the stand-in's answers leave it: a card rebound after the tap drops its click
        FromMain.tapText(main, main.getString(R.string.punch_publish_again));
        FragmentActivity screen = (FragmentActivity) FromMain.openStarted(SendPunchActivity.class);
        FromMain.passGuide(screen);
        waitFor("the class as receiver", () -> ((ViewGroup) screen.findViewById(R.id.parent_receiver_container)).getChildCount() > 0);
        ViewGroup row = onMain(() -> (ViewGroup) ((ViewGroup) screen.findViewById(R.id.parent_time)).getChildAt(0));
        assertTrue(onMain(() -> row.getChildAt(0).getLeft() > 0 && row.getChildAt(0).getRight() < row.getChildAt(1).getLeft()
                && row.getChildAt(1).getRight() < row.getChildAt(2).getLeft() && row.getChildAt(2).getWidth() > 0));
        FromMain.tapText(screen, screen.getString(R.string.punch_frequency_20032_24));
        View[] dialog = new View[1];
        waitFor("the frequency dialog on the card's 21 days", () -> (dialog[0] = dialogView(screen, R.id.wheel)) != null
                && ((TextView) dialog[0].findViewById(R.id.tv_end_time)).getText().toString().equals(screen.getString(R.string.punch_continue_days, 21))
                && ((com.common.module.view.TosGallery) dialog[0].findViewById(R.id.wheel)).getSelectedItemPosition() == 21 - 7);
        String count = onMain(() -> ((TextView) dialog[0].findViewById(R.id.tv_days_num)).getText().toString());
        click(() -> dialog[0].findViewById(R.id.btn_confirm));
        waitFor("the dialog closed", () -> dialogView(screen, R.id.wheel) == null);
        boolean firstRelease = AppPreferences.getInstance(screen).isFirstReleaseMsg();
        click(() -> ((TitleView) screen.findViewById(R.id.title_view)).getRightBtn());
        confirmFirstRelease(screen, firstRelease);
        clickInDialog(screen, R.string.release);
        waitFor("the card again on the stand-in", () -> store.classes.messages.feed(parent.id, System.currentTimeMillis()).stream()
                .anyMatch(m -> m.category.equals("PUNCHCARD") && !m.id.equals(card.id)));
        Messages.Message again = store.classes.messages.feed(parent.id, System.currentTimeMillis()).stream()
                .filter(m -> m.category.equals("PUNCHCARD") && !m.id.equals(card.id)).findFirst().get();
        assertEquals("每日阅读", again.content.get("title").getAsString());
        assertEquals("读书二十分钟", again.content.get("content").getAsString());
        assertEquals(21, again.content.get("lastDays").getAsInt());
        assertEquals("[\"Monday\",\"Wednesday\",\"Friday\"]", again.content.get("punchcardWeek").toString());
        int total = again.content.getAsJsonObject("result").get("totalDays").getAsInt();
        assertEquals(screen.getString(R.string.days_num, total), count);
        java.net.HttpURLConnection detail = (java.net.HttpURLConnection) new java.net.URL(AppHarness.server().baseUrl() + "/api/punchcard/teacher/detail/v2/"
                + store.openSession(teacher, System.currentTimeMillis()).token + "/" + again.id).openConnection();
        detail.setRequestProperty("X-Content-Security", "key=v2Ww;secret=" + java.util.Base64.getEncoder().encodeToString(new byte[128])
                + ";signature=" + java.util.Base64.getEncoder().encodeToString(new byte[32]));
        com.google.gson.JsonArray tasks = JsonParser.parseReader(new java.io.InputStreamReader(detail.getInputStream(), java.nio.charset.StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("data").getAsJsonArray("tasks");
        assertEquals(total, tasks.size());
        tasks.forEach(task -> assertTrue(java.util.EnumSet.of(java.time.DayOfWeek.MONDAY, java.time.DayOfWeek.WEDNESDAY, java.time.DayOfWeek.FRIDAY)
                .contains(PunchApi.day(task.getAsJsonObject().get("date").getAsLong()).getDayOfWeek())));
    }

    /** The recorder a comment bar's voice icon opens (ReplyRecordDialog), once shown. */
    static android.app.Dialog recorder() throws InterruptedException {
        android.app.Dialog[] recorder = new android.app.Dialog[1];
        waitFor("the recorder", () -> (recorder[0] = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(R.id.reply_record_view) != null).findFirst().orElse(null)) != null);
        return recorder[0];
    }

    /**
     * The voice comment (its id, its clip's address) reads as a row on the screen, the screen's lists scrolled down to it:
     * the avatar beside the name, under the name the voice control with its duration and its more control beside it; a
     * finger's tap on the voice control plays the clip (the row's key as the player's source, the clip among the media
     * session's items).
     */
    static void voiceCommentPlays(FragmentActivity screen, String commentId, String clip) throws InterruptedException {
        View[] audio = new View[1];
        int[] position = {0};
        FromMain.waitOn(screen, "the voice comment", () -> {
            audio[0] = HwJobsTest.findView(screen.getWindow().getDecorView(), v -> v.getId() == R.id.audioFl && AppHarness.untappable(v) == null);
            if (audio[0] == null) {
                FromMain.scroll(screen.getWindow().getDecorView(), position[0]++);
            }
            return audio[0] != null;
        });
        onMain(() -> {
            View row = audio[0];
            while (row.getId() != R.id.rl_layout) {
                row = (View) row.getParent();
            }
            android.graphics.Rect avatar = HwJobsTest.place(row.findViewById(R.id.iv_head)), name = HwJobsTest.place(row.findViewById(R.id.tv_name));
            android.graphics.Rect control = HwJobsTest.place(audio[0]), menu = HwJobsTest.place(row.findViewById(R.id.moreFl));
            TextView duration = row.findViewById(R.id.audioDurationTv);
            float dp = screen.getResources().getDisplayMetrics().density;
            assertTrue("the avatar " + avatar + " beside the name " + name + ", the voice " + control + " under the name, its more " + menu
                    + " beside it", avatar.width() > 8 && avatar.width() == avatar.height() && avatar.right <= name.left && avatar.top < name.bottom
                    && name.top < avatar.bottom && ((TextView) row.findViewById(R.id.tv_name)).length() > 0 && control.top >= name.bottom
                    && control.left >= avatar.right && control.height() >= 40 * dp && menu.left >= control.right && menu.width() >= 40 * dp
                    && menu.top < control.bottom && control.top < menu.bottom);
            assertTrue("the duration " + HwJobsTest.place(duration) + " in the voice control", duration.length() > 0 && control.contains(HwJobsTest.place(duration)));
            assertTrue("the play icon", ((android.widget.ImageView) row.findViewById(R.id.audioIv)).getDrawable() != null);
        });
        click(audio[0]);
        plays(audio[0].getContext(), commentId, clip);
    }

    /** Waits for the player to play the clip of the key (a comment's id, a message's), its address among the media session's items. */
    static void plays(android.content.Context context, String key, String clip) throws InterruptedException {
        String url = org.ixnozo.blackboard.android.support.audio.audioitems.AudioHelper.resolveSourceUrl(clip);
        String source = org.ixnozo.blackboard.android.support.audio.audioitems.AudioHelper.buildCacheKey(context, key);
        waitFor("the player on the voice of " + key, () -> {
            org.ixnozo.blackboard.android.support.audio.module.AudioSourceHolder playing =
                    org.ixnozo.blackboard.android.support.audio.AudioPlayerManager.getInstance().getPlayingStatus();
            return playing != null && source.equals(playing.getSource()) && com.ixravel.coremedia.audio.MediaDataSource.get().getMediaList()
                    .stream().anyMatch(item -> url.equals(item.getMediaUrl()));
        });
    }

    /** Whether the views of the ids under the root are shown, each of some size, none over another (on the main thread). */
    static boolean apart(View root, int... ids) {
        List<android.graphics.Rect> places = new ArrayList<>();
        for (int id : ids) {
            View view = root.findViewById(id);
            if (view == null || !view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
                return false;
            }
            android.graphics.Rect place = HwJobsTest.place(view);
            if (places.stream().anyMatch(other -> android.graphics.Rect.intersects(place, other))) {
                return false;
            }
            places.add(place);
        }
        return true;
    }

    /** The shown control with the text in a dialog that a fragment of the screen shows (the punch card page's menus). */
    static java.util.concurrent.Callable<View> inChildDialog(FragmentActivity screen, String text) throws InterruptedException {
        View[] found = new View[1];
        waitFor("'" + text + "' in a dialog of the page", () -> {
            for (Fragment page : screen.getSupportFragmentManager().getFragments()) {
                for (Fragment child : page.getChildFragmentManager().getFragments()) {
                    if (child instanceof DialogFragment && ((DialogFragment) child).getDialog() != null) {
                        View view = AppHarness.withText(((DialogFragment) child).getDialog().getWindow().getDecorView(), text);
                        while (view != null && !view.isClickable()) {
                            view = (View) view.getParent();
                        }
                        found[0] = view != null && view.isLaidOut() ? view : found[0];
                    }
                }
            }
            return found[0] != null;
        });
        return () -> found[0];
    }

    /** The shown item of that action type (ActionViewModel: 6 praise) in the screen's action rows. */
    static View actionOfType(View view, int type) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof ActionItemView && ((ActionItemView) view).getType() == type) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = actionOfType(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A parent opens a weekly activity's works from the 活动 page, sees another family's work and votes for it; the stand-in counts one vote.
     * The row's 评论 sends a comment; a tap on the author's comment under the work opens the reply box, which refuses no
     * words and sends the reply to the author, shown under the work. A tap on the work opens its page (voted), whose 评论
     * sends another, shown under the work, and whose 分享 opens the share sheet, closed by 取消.
     */
    @Test
    public void parentVotesForWeeklyWork() throws Exception {
        Store.User author = store.register(mobile(), "PARENT");
        Store.User parent = AppHarness.signIn(mobile(), "PARENT");
        parent.realname = "小明妈妈";
        long recordId = 900_000L + MOBILES.get() % 100_000;
        JsonObject content = new JsonObject();
        content.addProperty("recordId", recordId);
        content.addProperty("createTime", System.currentTimeMillis());
        content.addProperty("tag", "8");
        content.addProperty("content", "我的画");
        content.add("user", AccountApi.user(author));
        JsonObject extra = new JsonObject();
        extra.add("images", new com.google.gson.JsonArray());
        JsonObject activity = new JsonObject();
        activity.add("content", content);
        activity.add("extraContent", extra);
        JsonObject work = new JsonObject();
        work.add("activity", activity);
        author.realname = "小红妈妈";
        JsonObject thanks = new JsonObject();  // the author's own comment on the work
        thanks.addProperty("commentId", 800_000L + MOBILES.get() % 100_000);
        thanks.addProperty("content", "谢谢大家喜欢");
        thanks.add("sender", AccountApi.user(author));
        work.add("comments", new com.google.gson.JsonArray());
        work.getAsJsonArray("comments").add(thanks);
        work.add("voters", new com.google.gson.JsonArray());
        store.personal.works.put(recordId, work);

        script(activityPage(), "viewPaint", "8");
        Activity screen = FromMain.openStarted(WeeklyActivityActivity.class);
        View[] vote = new View[1];
        waitFor("the work's vote button", () -> (vote[0] = shownWithId(screen.getWindow().getDecorView(), R.id.tv_vote)) != null);
        click(vote[0]);
        waitFor("the vote on the stand-in", () -> work.getAsJsonArray("voters").contains(new com.google.gson.JsonPrimitive(parent.id)));
        click(() -> shownWithId(screen.getWindow().getDecorView(), R.id.tv_comment));
        android.app.Dialog[] box = new android.app.Dialog[1];
        waitFor("the comment box", () -> (box[0] = ShadowDialog.getLatestDialog()) != null && box[0].isShowing() && box[0].findViewById(R.id.message) != null);
        onMain(() -> ((TextView) box[0].findViewById(R.id.message)).setText("画得真好"));
        click(() -> box[0].findViewById(R.id.send));
        waitFor("the row's comment on the stand-in", () -> work.getAsJsonArray("comments").toString().contains("画得真好") && !box[0].isShowing());
        // the author's comment under the work: a tap opens the reply box (回复小红妈妈), which refuses no words and sends the
        // words to the author, shown under the work
        View[] comment = new View[1];
        waitFor("the author's comment", () -> (comment[0] = HwJobsTest.findView(screen.getWindow().getDecorView(), v -> v instanceof TextView && v.isShown()
                && ((TextView) v).getText().toString().contains("谢谢大家喜欢"))) != null);
        click(ClassJobsTest.clickable(comment[0]));
        android.app.Dialog[] reply = new android.app.Dialog[1];
        waitFor("the reply box", () -> (reply[0] = ShadowDialog.getLatestDialog()) != null && reply[0] != box[0] && reply[0].isShowing()
                && reply[0].findViewById(R.id.et_sendmessage) != null);
        assertEquals(screen.getString(R.string.reply_to, "小红妈妈"), onMain(() -> String.valueOf(((TextView) reply[0].findViewById(R.id.et_sendmessage)).getHint())));
        click(() -> reply[0].findViewById(R.id.tv_send));
        waitFor("no words refused", () -> screen.getString(R.string.common_msg_null_tips).equals(ShadowToast.getTextOfLatestToast()));
        onMain(() -> ((TextView) reply[0].findViewById(R.id.et_sendmessage)).setText("我家孩子也很喜欢"));
        click(() -> reply[0].findViewById(R.id.tv_send));
        waitFor("the reply to the author on the stand-in", () -> work.getAsJsonArray("comments").toString().contains("我家孩子也很喜欢")
                && work.getAsJsonArray("comments").get(2).getAsJsonObject().getAsJsonObject("receiver").get("id").getAsString().equals(author.id));
        FromMain.waitOn((FragmentActivity) screen, "the reply under the work", () -> HwJobsTest.findView(screen.getWindow().getDecorView(), v -> v instanceof TextView
                && v.isShown() && ((TextView) v).getText().toString().contains("我家孩子也很喜欢")) != null);

        click(() -> shownWithId(screen.getWindow().getDecorView(), R.id.tv_expand_content));
        FragmentActivity page = (FragmentActivity) FromMain.openStarted(WeeklyActivityDetailActivity.class);
        FromMain.waitOn(page, "the work's page, voted", () -> FromMain.shownText(page, "我的画") != null && FromMain.shownText(page, page.getString(R.string.voted)) != null);
        click(() -> shownWithId(page.getWindow().getDecorView(), R.id.tv_comment));
        waitFor("the comment bar to take the words", () -> page.findViewById(R.id.message).hasFocus());
        type(page, R.id.message, "颜色很漂亮");
        click(page, R.id.send);
        waitFor("the page's comment on the stand-in", () -> work.getAsJsonArray("comments").toString().contains("颜色很漂亮"));
        FromMain.waitOn(page, "the comment under the work", () -> FromMain.shownText(page, "小明妈妈\n颜色很漂亮") != null);
        click(() -> shownWithId(page.getWindow().getDecorView(), R.id.tv_share));
        FromMain.waitOn(page, "the share sheet", () -> FromMain.shownText(page, page.getString(R.string.share_wx)) != null);
        FromMain.tapText(page, page.getString(R.string.cancel));
        FromMain.waitOn(page, "the share sheet to close", () -> FromMain.shownText(page, page.getString(R.string.share_wx)) == null);
    }

    /**
     * From a web page: the 活动 page's world activity (worldActivity of type 1, 植物王国) opens 上传作品, whose words' hint
     * asks for them in words; its works (viewWorldActivity) are titled in words.
     */
    @Test
    public void worldActivityReadsInWords() throws Exception {
        AppHarness.signIn(mobile(), "PARENT");
        Activity page = activityPage();
        script(page, "worldActivity", "6", "1", 0);
        Activity upload = FromMain.openStarted(WeeklyActivityAddActivity.class);
        FromMain.waitOn((FragmentActivity) upload, "the ecosystem's tag", () -> FromMain.shownText((FragmentActivity) upload, upload.getString(R.string.plant_kingdom)) != null);
        assertEquals("说说你的作品里有哪些动植物吧", onMain(() -> String.valueOf(((TextView) upload.findViewById(R.id.etContent)).getHint())));
        click(() -> ((TitleView) upload.findViewById(R.id.title_view)).getBackBtn());
        waitFor("上传作品 closed", upload::isFinishing);
        script(page, "viewWorldActivity", "6", 0);
        Activity works = FromMain.openStarted(WeeklyActivityActivity.class);
        assertEquals("自然世界活动", onMain(() -> ((TitleView) works.findViewById(R.id.layout_title)).getTitleText()));
    }

    static View shownWithId(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shownWithId(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * From the main screen: a parent taps the live card on the Messages tab, allows what the app asks for (its tip,
     * then the system's prompt) and enters the live; the stand-in gives the parent an RTC seat and tells the teacher.
     */
    @Test
    public void parentJoinsLive() throws Exception {
        Store.User teacher = store.register(mobile(), "TEACHER");
        teacher.realname = "王老师";
        Store.User parent = store.register(mobile(), "PARENT");
        Classes.Room room = classWith(teacher, parent);
        long start = System.currentTimeMillis() - 60_000L;
        JsonObject body = JsonParser.parseString("{\"live\":{\"title\":\"分数的加法\",\"subject\":\"数学\",\"startTime\":" + start
                + ",\"endTime\":" + (start + 2_700_000L) + ",\"teacherId\":\"" + teacher.id + "\",\"status\":0},"
                + "\"receivers\":[{\"classroomId\":\"" + room.id + "\",\"type\":\"ALL\"}]}").getAsJsonObject();
        Messages.Message live = store.classes.messages.publish(store, teacher.id, body, "live", "LIVE_MESSAGE").get(0);
        store.personal.lives.put(live.id, new LiveApi.Session());  // as live/publish/pack keeps it
        AppHarness.signIn(parent);
        FragmentActivity screen = enterLive();
        LiveApi.Session session = store.personal.lives.get(live.id);
        // the stand-in tells the teacher (NEW_AUDIENCE_JOIN) just after it seats the parent
        waitFor("the parent's seat in the live, told to the teacher", () -> session.tokens.containsKey(parent.id) && store.pendingCount(teacher.id) > 0);
        assertTrue(session.uids.containsKey(parent.id));
        assertFalse(screen.isFinishing());
        // the live's page: its subject, its teacher and the class it is for
        FromMain.waitOn(screen, "the live's page", () -> FromMain.shownText(screen, screen.getString(R.string.live_class_details_data_subject, "数学")) != null);
        assertTrue(FromMain.shownText(screen, "王老师  " + room.name) != null);
        assertEquals(new ArrayList<String>(), FromMain.wordless(screen.getWindow().getDecorView()));
        // back on the live that starts soon asks first; 取消 keeps the live, 退出直播间 leaves it
        onMain(screen::onBackPressed);
        quitDialogRows(screen);
        FromMain.tapText(screen, screen.getString(R.string.common_cancel));
        waitFor("the quit dialog closed", () -> screen.getSupportFragmentManager().findFragmentByTag("QuitLiveDialog") == null);
        assertFalse(screen.isFinishing());
        onMain(screen::onBackPressed);
        quitDialogRows(screen);
        FromMain.tapText(screen, screen.getString(R.string.live_quit_room));
        waitFor("the live left", screen::isFinishing);
    }

    /** The live's quit dialog: 后台运行, 退出直播间 and 取消, each a row across the dialog with its word, one under another. */
    static void quitDialogRows(FragmentActivity screen) throws InterruptedException {
        int[] words = {R.string.live_quit_to_background, R.string.live_quit_room, R.string.common_cancel};
        View[] rows = new View[words.length];
        FromMain.waitOn(screen, "the quit dialog's rows", () -> {
            for (int i = 0; i < words.length; i++) {
                rows[i] = FromMain.shownText(screen, screen.getString(words[i]));
                if (rows[i] == null || rows[i].getWidth() == 0) {
                    return false;
                }
            }
            return true;
        });
        onMain(() -> {
            int[] above = new int[2];
            int[] at = new int[2];
            for (int i = 0; i < rows.length; i++) {
                rows[i].getLocationOnScreen(at);
                assertTrue(screen.getString(words[i]) + " across the dialog", rows[i].getWidth() * 2 > rows[i].getRootView().getWidth());
                assertTrue(screen.getString(words[i]) + " under the row above", i == 0 || at[1] >= above[1] + rows[i - 1].getHeight());
                above[1] = at[1];
            }
        });
    }

    /** From the main screen: the Messages tab's live card (a tap on its row, not on its 未开始), the app's tip, the system's prompt (the user allows what the app asks for), the live. */
    static FragmentActivity enterLive() throws Exception {
        FragmentActivity main = FromMain.mainTab(0);
        AppHarness.waitForRequests();  // the feed as the stand-in's answers leave it: a card rebound after the tap drops its click
        FromMain.tapRow(main, main.getString(R.string.msg_live_waiting));
        allowWhatTheAppAsks(main);
        return (FragmentActivity) FromMain.openStarted(LiveActivity.class);
    }

    /** The app's tip on the screen (去授权), then the system's prompt, answered as a user who allows what the app asks for. */
    static void allowWhatTheAppAsks(FragmentActivity screen) throws Exception {
        FromMain.tapText(screen, screen.getString(R.string.permission_tips_confirm));
        allowInPrompt();
    }

    /**
     * Records a voice clip in the record view under root: its button, the system's prompt answered as a user who
     * allows it, three seconds of speech (the view counts the time left down to 9:57), its button again; the clip's
     * player shows. Every control shows its word before and after.
     */
    static void recordVoice(View root) throws Exception {
        assertEquals(new ArrayList<String>(), FromMain.wordless(root));
        View button = root.findViewById(R.id.cpv);
        click(button);
        allowInPrompt();
        waitFor("the recording", () -> AppHarness.withText(root, root.getContext().getString(R.string.msg_add_record_in)) != null);
        // the user speaks two and a half seconds from the microphone's start, in the middle of 9:57 on the view's
        // countdown: the recorder's clock (Robolectric's) runs on at once, as it also runs on a little by itself
        onMain(() -> shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(
                Math.max(0, ShadowMicrophone.started + 2500 - android.os.SystemClock.elapsedRealtime()))));
        String left = root.getContext().getString(R.string.recorded_info, 9, "57");
        waitFor("three seconds recorded", () -> AppHarness.withText(root, left) != null);
        click(button);
        waitFor("the clip's player", () -> root.findViewById(R.id.layout_after).isShown());
        assertEquals(new ArrayList<String>(), FromMain.wordless(root));
    }

    /** The system's prompt for what the app asks (PermissionActivity's request), answered as a user who allows it. */
    static void allowInPrompt() throws Exception {
        Activity ask = FromMain.openStarted(PermissionActivity.class);
        ShadowActivity.PermissionsRequest[] request = new ShadowActivity.PermissionsRequest[1];
        waitFor("the system's permission prompt", () -> (request[0] = shadowOf(ask).getLastRequestedPermission()) != null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request[0].requestedPermissions);
        int[] allowed = new int[request[0].requestedPermissions.length];
        java.util.Arrays.fill(allowed, PackageManager.PERMISSION_GRANTED);
        onMain(() -> ask.onRequestPermissionsResult(request[0].requestCode, request[0].requestedPermissions, allowed));
    }

    /**
     * A live's host: the teacher enters its live from the Messages tab and starts it (开始直播); the stand-in holds it running.
     * The teacher records twice (the first saved in the app's dialog under its default name, the second saved by 结束直播)
     * and ends the live; a parent of the class opens the replay from the Messages tab (看回放), which lists both
     * recordings under 直播回放(2) below the first one's player, and picks the second.
     */
    @Test
    public void teacherStartsLive() throws Exception {
        Store.User teacher = store.register(mobile(), "TEACHER");
        teacher.realname = "王老师";
        Store.User parent = store.register(mobile(), "PARENT");
        Classes.Room room = classWith(teacher, parent);
        long start = System.currentTimeMillis() + 60_000L;
        JsonObject body = JsonParser.parseString("{\"live\":{\"title\":\"分数的加法\",\"subject\":\"数学\",\"startTime\":" + start
                + ",\"endTime\":" + (start + 2_700_000L) + ",\"teacherId\":\"" + teacher.id + "\",\"status\":0},"
                + "\"receivers\":[{\"classroomId\":\"" + room.id + "\",\"type\":\"ALL\"}]}").getAsJsonObject();
        Messages.Message live = store.classes.messages.publish(store, teacher.id, body, "live", "LIVE_MESSAGE").get(0);
        store.personal.lives.put(live.id, new LiveApi.Session());  // as live/publish/pack keeps it
        AppHarness.signIn(teacher);
        FragmentActivity screen = enterLive();
        FromMain.tapText(screen, screen.getString(R.string.live_start_live));
        // the stand-in sets the status before the running state; the screen shows the record button once it has the answer
        waitFor("the live running on the stand-in and the record button", () -> live.content.get("status").getAsInt() == 1
                && "running".equals(Messages.string(live.content, "runningStatus")) && screen.findViewById(R.id.liveRecordBtn).isShown());
        assertEquals(new ArrayList<String>(), FromMain.wordless(screen.getWindow().getDecorView()));

        LiveApi.Session session = store.personal.lives.get(live.id);
        tapRecord(screen);
        waitFor("the recording", () -> session.recording != null && screen.findViewById(R.id.record_activated).isShown());
        tapRecord(screen);
        FromMain.tapText(screen, screen.getString(R.string.live_save_video));
        waitFor("the first recording saved", () -> session.backVideos.size() == 1 && session.recording == null
                && screen.findViewById(R.id.record_not_activated).isShown());
        tapRecord(screen);
        waitFor("the second recording", () -> session.recording != null && screen.findViewById(R.id.record_activated).isShown());
        click(screen, R.id.iv_quit);
        FromMain.tapText(screen, screen.getString(R.string.dialog_confirm));
        waitFor("the live ended", () -> screen.isFinishing() && live.content.get("status").getAsInt() == 2);
        assertEquals(2, session.backVideos.size());

        AppHarness.signIn(parent);
        FragmentActivity main = FromMain.mainTab(0);
        AppHarness.waitForRequests();  // the feed as the stand-in's answers leave it: a card rebound after the tap drops its click
        FromMain.tapText(main, main.getString(R.string.msg_live_replay));
        FragmentActivity replay = (FragmentActivity) FromMain.openStarted(ReplayLiveActivity.class);
        FromMain.waitOn(replay, "the replays and the live's details", () -> FromMain.shownText(replay, "直播回放(2)") != null
                && FromMain.shownText(replay, "回放视频2") != null
                && FromMain.shownText(replay, replay.getString(R.string.live_class_details_data_subject, "数学")) != null);
        assertEquals("回放视频1", onMain(() -> ((TextView) replay.findViewById(R.id.tv_live_title)).getText().toString()));
        assertEquals(new ArrayList<String>(), FromMain.wordless(replay.getWindow().getDecorView()));
        FromMain.tapRow(replay, "回放视频2");
        waitFor("the second recording playing", () -> ((TextView) replay.findViewById(R.id.tv_live_title)).getText().toString().equals("回放视频2")
                && ((ReplayLiveView) replay.findViewById(R.id.replay_live_view)).isPlaying());
    }

    /** The live's record button, which takes one tap in 500 ms (ViewClickHelper). */
    private static void tapRecord(FragmentActivity screen) throws InterruptedException {
        long tapped = android.os.SystemClock.elapsedRealtime();
        click(screen, R.id.liveRecordBtn);
        waitFor("the user to tap again", () -> android.os.SystemClock.elapsedRealtime() > tapped + 500);
    }

    /**
     * From the main screen: the teacher publishes a punch card from the class home, allowing make-up days in its
     * 设置 (允许补卡, the count's wheel, 确定: its first count, 1 day) and a label (添加标签: the label picker's own 添加标签
     * makes 阅读; a finger held on it only asks to delete it, 取消 keeps it, and the teacher picks it, its chip's word
     * readable); every control on the way shows a word. The stand-in
     * keeps both on the card.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the label's chip drawn
    public void punchCardFromTheMainScreen() throws Exception {
        Store.User parent = store.register(mobile(), "PARENT");
        Store.User teacher = store.register(mobile(), "TEACHER");
        Classes.Room room = classWith(teacher, parent);
        AppHarness.signIn(teacher);
        FragmentActivity screen = FromMain.publishScreen(room, R.string.msg_category_punch_title, SendPunchActivity.class);
        FromMain.passGuide(screen);
        switchMode(screen, R.string.selection_punch_mode);
        FromMain.waitOn(screen, "the selection card's form under its title", () -> form(screen) instanceof ReleaseSelectionPunchFragment
                && FromMain.shownText(screen, screen.getString(R.string.selection_punch_mode)) != null);
        switchMode(screen, R.string.msg_category_punch_title);
        FromMain.waitOn(screen, "the common card's form under its title", () -> form(screen) instanceof ReleaseCommonPunchFragment
                && FromMain.shownText(screen, screen.getString(R.string.send_punch_task)) != null);
        type(screen, R.id.et_msg_title, "每日阅读");
        type(screen, R.id.et_msg_content, "读书二十分钟");
        FromMain.tapText(screen, screen.getString(R.string.common_setup));
        FromMain.tapText(screen, screen.getString(R.string.allow_replenish_punch_card));
        ViewGroup[] counts = new ViewGroup[1];  // the wheel tells the dialog its first count after its layout: its row grows
        waitFor("the count's wheel on its first count", () -> dialogView(screen, R.id.wheel) != null
                && (counts[0] = dialogView(screen, R.id.wheel).findViewById(R.id.wheel)).getChildCount() > 1
                && ((TextView) counts[0].getChildAt(0)).getTextSize() > ((TextView) counts[0].getChildAt(1)).getTextSize());
        clickInDialog(screen, R.string.confirm);
        FromMain.waitOn(screen, "the make-up days in the settings", () -> FromMain.shownText(screen, "1" + screen.getString(R.string.day)) != null);
        // 添加标签: the label picker's own 添加标签 makes 阅读, which the list then shows and the teacher picks
        FromMain.tapText(screen, screen.getString(R.string.add_label_2));
        FragmentActivity labels = (FragmentActivity) FromMain.openStarted(AddPunchTagActivity.class);
        FromMain.tapText(labels, labels.getString(R.string.add_label));
        Activity create = FromMain.openStarted(org.ixnozo.blackboard.android.features.growth.activity.CreateLabelActivity.class);
        type(create, R.id.et_label_name, "阅读");
        click(create, R.id.right_btn);
        waitFor("the label made", () -> create.isFinishing() && store.personal.growthTags.toString().contains("阅读"));
        onMain(() -> shadowOf(labels).receiveResult(create.getIntent(), shadowOf(create).getResultCode(), shadowOf(create).getResultIntent()));
        // a finger held on 阅读 asks only to delete it: the picker stays open, and 取消 keeps the label
        hold(labels, "阅读");
        assertFalse("the held label picked and the picker closed", onMain(labels::isFinishing));
        clickInDialog(labels, R.string.cancel);
        FromMain.tapRow(labels, "阅读");
        waitFor("the label picked", labels::isFinishing);
        onMain(() -> shadowOf(screen).receiveResult(labels.getIntent(), shadowOf(labels).getResultCode(), shadowOf(labels).getResultIntent()));
        FromMain.waitOn(screen, "the label in the settings", () -> FromMain.shownText(screen, "阅读") != null);
        assertEquals(new ArrayList<String>(), FromMain.wordless(settingsPanel(screen)));
        assertEquals(null, onMain(() -> AppHarness.unreadable((TextView) AppHarness.withText(screen.findViewById(R.id.parent_label_container), "阅读"))));
        boolean firstRelease = AppPreferences.getInstance(screen).isFirstReleaseMsg();
        click(() -> ((TitleView) screen.findViewById(R.id.title_view)).getRightBtn());
        confirmFirstRelease(screen, firstRelease);
        clickInDialog(screen, R.string.release);
        waitFor("the card on the stand-in", () -> store.classes.messages.feed(parent.id, System.currentTimeMillis()).stream()
                .anyMatch(m -> m.category.equals("PUNCHCARD") && m.classroomId.equals(room.id)));
        Messages.Message card = store.classes.messages.feed(parent.id, System.currentTimeMillis()).get(0);
        assertEquals("每日阅读", card.content.get("title").getAsString());
        assertEquals(1, card.content.get("replenishDays").getAsInt());
        assertEquals("阅读", card.content.get("tag").getAsString());
    }

    /**
     * From the main screen, a selection card: on the class home's publish screen in 选择题打卡 the teacher adds the
     * question (添加: its stem and two options, 确定) and publishes the card; the stand-in keeps the question. The parent
     * checks in from the Messages tab (the card's page, 去打卡) with the second option; the stand-in keeps the answer.
     */
    @Test
    public void selectionCardFromTheMainScreen() throws Exception {
        Store.User parent = store.register(mobile(), "PARENT");
        Store.User teacher = store.register(mobile(), "TEACHER");
        Classes.Room room = classWith(teacher, parent);
        AppHarness.signIn(teacher);
        FragmentActivity screen = FromMain.publishScreen(room, R.string.msg_category_punch_title, SendPunchActivity.class);
        FromMain.passGuide(screen);
        switchMode(screen, R.string.selection_punch_mode);
        FromMain.waitOn(screen, "the selection card's form", () -> form(screen) instanceof ReleaseSelectionPunchFragment);
        type(screen, R.id.et_msg_title, "每日阅读");
        type(screen, R.id.et_msg_content, "读书二十分钟");
        click(screen, R.id.btn_add_option);
        FragmentActivity question = (FragmentActivity) FromMain.openStarted(PunchQuestionSelectionActivity.class);
        type(question, R.id.et_content, "今天读了多久");
        ViewGroup options = question.findViewById(R.id.option_manager_view);
        onMain(() -> ((TextView) options.getChildAt(0).findViewById(R.id.edit_view)).setText("十分钟"));
        onMain(() -> ((TextView) options.getChildAt(1).findViewById(R.id.edit_view)).setText("二十分钟"));
        assertEquals(new ArrayList<String>(), FromMain.wordless(question.getWindow().getDecorView()));
        click(() -> ((TitleView) question.findViewById(R.id.title_view)).getRightTextBtn());
        waitFor("the question screen to close", question::isFinishing);
        onMain(() -> shadowOf(screen).receiveResult(question.getIntent(), shadowOf(question).getResultCode(), shadowOf(question).getResultIntent()));
        FromMain.waitOn(screen, "the question on the form", () -> FromMain.shownText(screen, "今天读了多久") != null);
        boolean firstRelease = AppPreferences.getInstance(screen).isFirstReleaseMsg();
        click(() -> ((TitleView) screen.findViewById(R.id.title_view)).getRightBtn());
        confirmFirstRelease(screen, firstRelease);
        // the send hint lists the class the card goes to, with its running cards, as a common card's does
        waitFor("the class in the send hint", () -> dialogView(screen, R.id.parent_tasks) != null
                && AppHarness.withText(dialogView(screen, R.id.parent_tasks), room.name) != null);
        clickInDialog(screen, R.string.release);
        waitFor("the card on the stand-in", () -> store.classes.messages.feed(parent.id, System.currentTimeMillis()).stream()
                .anyMatch(m -> m.category.equals("SELECT_PUNCHCARD")));
        JsonObject stem = store.classes.messages.feed(parent.id, System.currentTimeMillis()).get(0).content.getAsJsonObject("punchStem");
        assertEquals("今天读了多久", stem.get("stem").getAsString());
        assertEquals("[\"十分钟\",\"二十分钟\"]", stem.get("options").toString());
        FragmentActivity home = punchPage(parent, RuntimeEnvironment.getApplication().getString(R.string.msg_go_to_punch));
        FromMain.passGuide(home);  // the page's guide on a first visit
        FromMain.tapText(home, home.getString(R.string.punch_card_to_punch));
        FragmentActivity checkIn = (FragmentActivity) FromMain.openStarted(PartakeSurveyPunchActivity.class);
        FromMain.waitOn(checkIn, "the question's options", () -> FromMain.shownText(checkIn, "二十分钟") != null);
        assertEquals(new ArrayList<String>(), FromMain.wordless(checkIn.getWindow().getDecorView()));
        FromMain.tapText(checkIn, "二十分钟");
        click(() -> ((TitleView) checkIn.findViewById(R.id.title_view)).getRightBtn());
        waitFor("the check-in on the stand-in", () -> store.personal.punchResults.values().stream()
                .anyMatch(result -> result.get("senderId").getAsString().equals(parent.id)));
        JsonObject result = store.personal.punchResults.values().stream()
                .filter(r -> r.get("senderId").getAsString().equals(parent.id)).findFirst().get();
        assertEquals("1", result.get("value").getAsString());  // the second option
    }

    /**
     * The publish screen in 选择题打卡, turned (the screen made anew), keeps one form, the selection card's, under its
     * mode's title, with the title typed.
     */
    @Test
    public void selectionFormStaysWhenTheScreenTurns() throws Exception {
        Store.User parent = store.register(mobile(), "PARENT");
        Store.User teacher = store.register(mobile(), "TEACHER");
        Classes.Room room = classWith(teacher, parent);
        AppHarness.signIn(teacher);
        FragmentActivity screen = FromMain.publishScreen(room, R.string.msg_category_punch_title, SendPunchActivity.class);
        FromMain.passGuide(screen);
        switchMode(screen, R.string.selection_punch_mode);
        FromMain.waitOn(screen, "the selection card's form", () -> form(screen) instanceof ReleaseSelectionPunchFragment);
        type(screen, R.id.et_msg_title, "每日阅读");
        FragmentActivity turned = (FragmentActivity) AppHarness.turn(screen);
        FromMain.waitOn(turned, "the selection card's form alone, under its title, with the title typed", () -> form(turned) instanceof ReleaseSelectionPunchFragment
                && turned.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof BaseReleaseMsgFragment).count() == 1
                && turned.getString(R.string.selection_punch_mode).equals(((TitleView) turned.findViewById(R.id.title_view)).getTitleText())
                && "每日阅读".contentEquals(((TextView) form(turned).getView().findViewById(R.id.et_msg_title)).getText()));
    }

    /**
     * A card of a question with nine photos, from the teacher's other phone: the family's 查看详情 on the card's page shows
     * the photos in pages (the first page's drawn), the question after its kind (【选择题】), each option a row, its letter
     * before its words.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the photos decoded and drawn
    public void selectionCardsDetailShowsItsPhotosAndQuestion() throws Exception {
        Store.User parent = store.register(mobile(), "PARENT");
        Store.User teacher = store.register(mobile(), "TEACHER");
        Classes.Room room = classWith(teacher, parent);
        StringBuilder images = new StringBuilder();
        for (int i = 0; i < 9; i++) {
            store.objects.put("image/reading" + i + ".jpg", java.nio.file.Files.readAllBytes(AppHarness.photo(64, 48, 0x2E7D32).toPath()));
            images.append(i == 0 ? "" : ",").append("{\"original\":\"").append(AppHarness.server().baseUrl()).append("/files/image/reading").append(i)
                    .append(".jpg\",\"width\":64,\"height\":48}");
        }
        HwJobsTest.fromPhone(teacher, "punchcard/select/publish", "{\"punchcard\":{\"title\":\"每日阅读\",\"content\":\"读书二十分钟\",\"lastDays\":21,"
                + "\"endTime\":" + (System.currentTimeMillis() + 21 * 86_400_000L) + ",\"punchType\":\"select-punch\",\"images\":[" + images
                + "],\"punchStem\":{\"stem\":\"今天读了多久\",\"options\":[\"十分钟\",\"二十分钟\"]}},"
                + "\"receivers\":[{\"classroomId\":\"" + room.id + "\",\"type\":\"ALL\"}]}");
        FragmentActivity home = punchPage(parent, RuntimeEnvironment.getApplication().getString(R.string.msg_go_to_punch));
        FromMain.passGuide(home);
        click(home, R.id.moreTv);  // 查看详情 (a finger's tap: the tab pages the photos' pager takes in never lay out their lists)
        FragmentActivity detail = (FragmentActivity) FromMain.openStarted(
                org.ixnozo.blackboard.android.features.message.punchcard.activity.PunchCardDetailActivity.class);
        FromMain.waitOn(detail, "the first page of photos", () -> detail.findViewById(R.id.viewPager) != null && HwJobsTest.findView(detail.findViewById(R.id.viewPager),
                v -> v instanceof android.widget.ImageView && AppHarness.showsPhoto(v, 0x2E7D32)) != null);
        FromMain.waitOn(detail, "the question after its kind", () -> FromMain.shownText(detail, "今天读了多久") != null
                && GrowthJobsTest.inRow((View) FromMain.shownText(detail, "今天读了多久").getParent(), R.id.tv_type, R.id.tv_stem));
        String[] options = {"十分钟", "二十分钟"};
        for (int i = 0; i < 2; i++) {
            String option = options[i], letter = String.valueOf((char) ('A' + i));
            FromMain.waitOn(detail, option + " a row after " + letter, () -> FromMain.shownText(detail, option) != null && GrowthJobsTest.inRow(
                    (View) FromMain.shownText(detail, option).getParent(), R.id.tv_option, R.id.tv_content) && letter.contentEquals(((TextView)
                    ((View) FromMain.shownText(detail, option).getParent()).findViewById(R.id.tv_option)).getText()));
        }
        assertEquals(new ArrayList<String>(), FromMain.wordless(detail.getWindow().getDecorView()));
    }

    /** The publish screen's 设置, 切换打卡模式 and the mode's row (each of the three modes shows its word); the pick goes back to the publish screen. */
    static void switchMode(FragmentActivity screen, int mode) throws Exception {
        FromMain.tapText(screen, screen.getString(R.string.common_setup));
        FromMain.tapText(screen, screen.getString(R.string.switch_punch_mode));
        FragmentActivity modes = (FragmentActivity) FromMain.openStarted(SwitchPunchModeActivity.class);
        for (int word : new int[] {R.string.msg_category_punch_title, R.string.selection_punch_mode, R.string.blank_punch_mode}) {
            FromMain.waitOn(modes, modes.getString(word), () -> FromMain.shownText(modes, modes.getString(word)) != null);
        }
        assertEquals(new ArrayList<String>(), FromMain.wordless(modes.getWindow().getDecorView()));
        FromMain.tapText(modes, modes.getString(mode));
        waitFor("the mode screen to close", modes::isFinishing);
        onMain(() -> shadowOf(screen).receiveResult(modes.getIntent(), shadowOf(modes).getResultCode(), shadowOf(modes).getResultIntent()));
    }

    /** The publish screen's form (the fragment it shows), or null while none shows. */
    static Fragment form(FragmentActivity screen) {
        Fragment form = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return form != null && form.getView() != null && form.getView().isShown() ? form : null;
    }

    /** The publish screen's open settings panel (the scrolling panel that holds 定时发送). */
    static View settingsPanel(FragmentActivity screen) {
        View panel = onMain(() -> FromMain.shownText(screen, screen.getString(R.string.msg_add_time_send)));
        while (!(panel instanceof android.widget.ScrollView)) {
            panel = (View) panel.getParent();
        }
        return panel;
    }

    /**
     * Every publish screen's 设置 (the bottom bar's settings) opens its kind's settings, each with its word; the receivers'
     * chip (the class) reads plainly on each.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the chip drawn
    public void settingsOnEveryPublishScreen() throws Exception {
        Store.User parent = store.register(mobile(), "PARENT");
        Store.User teacher = store.register(mobile(), "TEACHER");
        Classes.Room room = classWith(teacher, parent);
        AppHarness.signIn(teacher);
        Object[][] kinds = {
                {R.string.msg_category_notice, org.ixnozo.blackboard.android.features.message.notice.activity.SendNoticeActivity.class, R.string.notice_wechat_group},
                {R.string.msg_category_topic, org.ixnozo.blackboard.android.features.message.topic.activity.SendDiscussActivity.class, R.string.chat_is_public},
                {R.string.msg_category_survey, org.ixnozo.blackboard.android.features.message.survey.activity.SendSurveyActivity.class, R.string.survey_anonymous},
                {R.string.msg_category_activity, org.ixnozo.blackboard.android.features.message.activity.activity.SendActivityActivity.class, R.string.msg_result_public},
                {R.string.homework, org.ixnozo.blackboard.android.features.message.homework.activity.SendHomeworkActivity.class, R.string.homework_need_join},
        };
        for (Object[] kind : kinds) {
            @SuppressWarnings("unchecked")
            FragmentActivity screen = FromMain.publishScreen(room, (Integer) kind[0], (Class<? extends Activity>) kind[1]);
            FromMain.waitOn(screen, "the receivers' chip reading plainly", () -> screen.findViewById(R.id.parent_receiver_container) != null
                    && AppHarness.withText(screen.findViewById(R.id.parent_receiver_container), room.name) != null
                    && readsOnItsGround((TextView) AppHarness.withText(screen.findViewById(R.id.parent_receiver_container), room.name)));
            FromMain.tapText(screen, screen.getString(R.string.common_setup));
            FromMain.waitOn(screen, "the settings of " + screen.getString((Integer) kind[0]), () -> FromMain.shownText(screen, screen.getString((Integer) kind[2])) != null
                    && FromMain.shownText(screen, screen.getString(R.string.msg_add_time_send)) != null);
            assertEquals(screen.getString((Integer) kind[0]), new ArrayList<String>(), FromMain.wordless(settingsPanel(screen)));
            onMain(screen::finish);
        }
    }

    /**
     * Whether the words read on the ground their view draws under them (its background: the commonest colour it draws, far
     * from the words'), the view drawn alone, as no guide over the screen dims it: under NATIVE graphics, on the main thread.
     */
    static boolean readsOnItsGround(TextView words) {
        if (!words.isShown() || words.length() == 0 || words.getWidth() == 0 || words.getHeight() == 0) {
            return false;
        }
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(words.getWidth(), words.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        words.draw(new android.graphics.Canvas(shot));
        java.util.Map<Integer, Integer> colours = new java.util.HashMap<>();
        for (int x = 0; x < shot.getWidth(); x++) {
            for (int y = 0; y < shot.getHeight(); y++) {
                colours.merge(shot.getPixel(x, y), 1, Integer::sum);
            }
        }
        int ground = colours.entrySet().stream().max(java.util.Map.Entry.comparingByValue()).get().getKey();
        java.util.function.IntUnaryOperator luma = c -> (299 * (c >> 16 & 0xFF) + 587 * (c >> 8 & 0xFF) + 114 * (c & 0xFF)) / 1000;
        return (ground >>> 24) == 0xFF && Math.abs(luma.applyAsInt(ground) - luma.applyAsInt(words.getCurrentTextColor())) > 100;
    }

    /** From the main screen: the teacher publishes a live from the class home. */
    @Test
    public void liveFromTheMainScreen() throws Exception {
        Store.User parent = store.register(mobile(), "PARENT");
        Store.User teacher = store.register(mobile(), "TEACHER");
        Classes.Room room = classWith(teacher, parent);
        AppHarness.signIn(teacher);
        FragmentActivity screen = FromMain.publishScreen(room, R.string.msg_category_live, SendLiveActivity.class);
        type(screen, R.id.et_msg_title, "分数的加法");
        type(screen, R.id.et_msg_content, "请准时进入直播间");
        long start = System.currentTimeMillis() + 3_600_000L;
        // What the subject list and the start and end time pickers hand on when the teacher picks.
        onMain(() -> ((LivePublishPresenter) releasePresenter(screen)).md5OfUrl("数学"));
        onMain(() -> ((LivePublishPresenter) releasePresenter(screen)).setTimeRange(start, start + 2_700_000L));
        boolean firstRelease = AppPreferences.getInstance(screen).isFirstReleaseMsg();
        click(() -> ((TitleView) screen.findViewById(R.id.title_view)).getRightBtn());
        confirmFirstRelease(screen, firstRelease);
        waitFor("the live on the stand-in", () -> store.classes.messages.feed(parent.id, System.currentTimeMillis()).stream()
                .anyMatch(m -> m.category.equals("LIVE_MESSAGE") && m.classroomId.equals(room.id)));
        assertEquals(teacher.id, store.classes.messages.feed(parent.id, System.currentTimeMillis()).get(0).content.get("teacherId").getAsString());
    }

    /**
     * A punch card's review: the teacher comments on a parent's check-in from the day's check-ins with the comment bar's quick comments
     * (快捷评语): saves one (添加评语), picks it from their list and sends it; the stand-in keeps the template and the comment on
     * the check-in. A voice comment from the bar's voice icon reads as a row and its voice control plays it.
     */
    @Test
    public void teacherCommentsOnCheckIn() throws Exception {
        Store.User parent = store.register(mobile(), "PARENT");
        Store.User teacher = store.register(mobile(), "TEACHER");
        teacher.realname = "王老师";
        Messages.Message card = card(teacher, classWith(teacher, parent));
        JsonObject result = checkIn(card, parent, "今天读了西游记");
        FragmentActivity screen = todaysCheckIns(teacher);
        FromMain.waitOn(screen, "the check-in's comment button", () -> actionOfType(screen.getWindow().getDecorView(), 1) != null);
        click(() -> actionOfType(screen.getWindow().getDecorView(), 1));  // found again: the list may bind its rows anew
        android.app.Dialog[] bar = new android.app.Dialog[1];
        waitFor("the comment bar", () -> (bar[0] = org.robolectric.shadows.ShadowDialog.getLatestDialog()) != null && bar[0].isShowing()
                && bar[0].findViewById(R.id.et_sendmessage) != null);
        java.util.List<JsonObject> templates = store.classes.commentTemplates.computeIfAbsent(teacher.id, k -> new java.util.concurrent.CopyOnWriteArrayList<>());
        FromMain.waitOn(screen, "the quick comments' label", () -> AppHarness.withText(bar[0].findViewById(R.id.quickReviewFl),
                screen.getString(R.string.quick_comments_message_button)) != null);
        click(() -> bar[0].findViewById(R.id.quickReviewFl));
        waitFor("the quick comments' panel", () -> bar[0].findViewById(R.id.quickReviewRl).isShown()
                && AppHarness.withText(bar[0].findViewById(R.id.addCommonWordsFl), screen.getString(R.string.chat_quick_review_add_comment_text)) != null);
        click(() -> bar[0].findViewById(R.id.addCommonWordsFl));
        com.common.module.view.dialog.InputDialog[] input = new com.common.module.view.dialog.InputDialog[1];
        waitFor("the add dialog", () -> screen.getSupportFragmentManager().findFragmentByTag("QuickReviewEditDialogFragment_add") instanceof com.common.module.view.dialog.InputDialog
                && (input[0] = (com.common.module.view.dialog.InputDialog) screen.getSupportFragmentManager().findFragmentByTag("QuickReviewEditDialogFragment_add")).getEditText() != null);
        onMain(() -> input[0].getEditText().setText("读得很好"));
        click(() -> FromMain.shownText(screen, screen.getString(R.string.chat_quick_review_save)));
        waitFor("the template on the stand-in", () -> templates.size() == 1 && "读得很好".equals(Messages.string(templates.get(0), "comment")));
        assertEquals("PUNCHCARD", Messages.string(templates.get(0), "type"));
        waitFor("the panel closed after the save", () -> !bar[0].findViewById(R.id.quickReviewRl).isShown());
        click(() -> bar[0].findViewById(R.id.quickReviewFl));
        View[] saved = new View[1];
        waitFor("the saved comment in the panel's list", () -> bar[0].findViewById(R.id.quickReviewRl).isShown()
                && (saved[0] = AppHarness.withText(bar[0].findViewById(R.id.addCommonWordsRv), "读得很好")) != null && saved[0].getHeight() > 0);
        click(() -> ((View) saved[0].getParent()));
        waitFor("the picked comment in the bar", () -> "读得很好".equals(((android.widget.TextView) bar[0].findViewById(R.id.et_sendmessage)).getText().toString()));
        click(() -> bar[0].findViewById(R.id.tv_send));
        waitFor("the comment on the stand-in", () -> result.getAsJsonArray("commentList").size() == 1);
        assertEquals("读得很好", result.getAsJsonArray("commentList").get(0).getAsJsonObject().getAsJsonObject("comment").get("content").getAsString());
        // a voice comment: the check-in's 评论 again, the bar's voice icon, the recorder, its send control (删除, which this
        // recorder sends with); the comment reads as a row and its voice control plays it
        click(() -> actionOfType(screen.getWindow().getDecorView(), 1));
        waitFor("the comment bar again", () -> (bar[0] = org.robolectric.shadows.ShadowDialog.getLatestDialog()) != null && bar[0].isShowing()
                && bar[0].findViewById(R.id.iv_open_voice_input) != null);
        click(() -> bar[0].findViewById(R.id.iv_open_voice_input));
        android.app.Dialog recorder = recorder();
        recordVoice(recorder.getWindow().getDecorView());
        click(() -> recorder.findViewById(R.id.tv_del));
        waitFor("the voice comment on the stand-in", () -> result.getAsJsonArray("commentList").size() == 2);
        JsonObject voice = result.getAsJsonArray("commentList").get(1).getAsJsonObject().getAsJsonObject("comment");
        voiceCommentPlays(screen, voice.get("id").getAsString(), voice.getAsJsonObject("audio").get("id").getAsString());
        // the parent's card page tells of it (条新消息), which opens 打卡通知 listing the comment
        FragmentActivity home = punchPage(parent, "每日阅读");
        FromMain.passGuide(home);
        FromMain.tapText(home, home.getString(R.string.punch_card_home_new_message_top));
        FragmentActivity notices = (FragmentActivity) FromMain.openStarted(
                org.ixnozo.blackboard.android.features.message.punchcard.activity.PunchNoticeMsgActivity.class);
        View[] row = new View[1];
        FromMain.waitOn(notices, "the comment in the list", () -> {
            View words = FromMain.shownText(notices, "读得很好");
            for (View v = words; v != null && row[0] == null; v = (View) v.getParent()) {
                row[0] = v.getParent() instanceof android.widget.ListView ? v : null;
            }
            return words != null && AppHarness.untappable(words) == null;
        });
        // a row: the avatar beside the name and the time, the words under the name; it reads as a comment on the check-in, not a reply
        onMain(() -> {
            View name = row[0].findViewById(R.id.tv_user_name);
            int[] n = new int[2], w = new int[2];
            name.getLocationOnScreen(n);
            row[0].findViewById(R.id.tv_reply_message).getLocationOnScreen(w);
            assertTrue(GrowthJobsTest.inRow(row[0], R.id.iv_avatar, R.id.tv_user_name, R.id.tv_time) && w[0] == n[0] && w[1] >= n[1] + name.getHeight());
            assertEquals(notices.getString(R.string.punch_comment_me) + "今天读了西游记", ((TextView) row[0].findViewById(R.id.tv_record)).getText().toString());
            assertEquals("读得很好", ((TextView) row[0].findViewById(R.id.tv_reply_message)).getText().toString());
        });
        // the list's footer: 点击查看更多 pages on, to the list's end
        FromMain.tapText(notices, notices.getString(R.string.click_to_show_more));
        FromMain.waitOn(notices, "the list's end in the footer", () -> FromMain.shownText(notices, notices.getString(R.string.growth_no_data)) != null);
    }

    /**
     * The card's last day: after another family checked in, a parent and then a teacher of the class check in on a
     * card of one day from its page; the completion dialog shows its words and its counts apart, the counts as its words
     * name them (the parent's days and own check-ins, 1 and 1; the teacher's three who checked in and own one), and its
     * close closes it.
     */
    @Test
    public void parentCompletesACardOnItsLastDay() throws Exception {
        Store.User teacher = store.register(mobile(), "TEACHER");
        Store.User parent = store.register(mobile(), "PARENT");
        Store.User colleague = store.register(mobile(), "TEACHER");
        Store.User other = store.register(mobile(), "PARENT");
        Classes.Room room = classWith(teacher, parent);
        room.members.put(colleague.id, new Classes.Member(colleague.id, "杨老师", Classes.ADMIN));
        room.members.put(other.id, new Classes.Member(other.id, "小红妈妈", Classes.COMMON));
        Messages.Message card = card(teacher, room);
        card.content.addProperty("lastDays", 1);  // a card of today alone (the publish screen's end: its day's 24 h on)
        card.content.addProperty("endTime", card.createTime + 86_400_000L);
        checkIn(card, other, "读了一本绘本");
        for (Store.User user : new Store.User[] {parent, colleague}) {
            boolean isTeacher = user == colleague;
            FragmentActivity home = punchPage(user, RuntimeEnvironment.getApplication().getString(R.string.msg_go_to_punch));
            if (!isTeacher) {
                FromMain.passGuide(home);  // the guide of a first visit on this phone
            }
            FromMain.tapText(home, home.getString(R.string.punch_card_to_punch));
            Activity screen = FromMain.openStarted(PartakeMessageActivity.class);
            type(screen, R.id.et_content, "读完了");
            click(() -> ((TitleView) screen.findViewById(R.id.title_view)).getRightBtn());
            android.app.Dialog[] done = new android.app.Dialog[1];
            int[] parts = {R.id.iv_avatar, R.id.tv_congratulations, R.id.tv_description, R.id.tv_day_num, R.id.tv_day_num_subtitle,
                    R.id.tv_complete_num, R.id.tv_complete_num_subtitle, R.id.btn_view_my_progress, R.id.btn_close};
            FromMain.waitOn(home, "the completion dialog, its words and counts apart", () -> (done[0] = ShadowDialog.getShownDialogs().stream()
                    .filter(d -> d.isShowing() && d.findViewById(R.id.tv_congratulations) != null).findFirst().orElse(null)) != null
                    && apart(done[0].getWindow().getDecorView(), parts));
            onMain(() -> {
                for (int[] word : new int[][] {{R.id.tv_congratulations, isTeacher ? R.string.punch_teacher_congratulations : R.string.punch_parent_congratulations},
                        {R.id.tv_day_num_subtitle, isTeacher ? R.string.punch_teacher_day_num_subtitle : R.string.punch_parent_day_num_subtitle},
                        {R.id.tv_complete_num_subtitle, R.string.punch_complete_num_subtitle},
                        {R.id.btn_view_my_progress, isTeacher ? R.string.punch_view_student_progress : R.string.punch_view_my_progress}}) {
                    assertEquals(home.getString(word[1]), ((TextView) done[0].findViewById(word[0])).getText().toString());
                }
                assertEquals(isTeacher ? "3" : "1", ((TextView) done[0].findViewById(R.id.tv_day_num)).getText().toString());
                assertEquals("1", ((TextView) done[0].findViewById(R.id.tv_complete_num)).getText().toString());
                assertTrue(((android.widget.ImageView) done[0].findViewById(R.id.btn_close)).getDrawable() != null);
            });
            assertEquals(new ArrayList<String>(), FromMain.wordless(done[0].getWindow().getDecorView()));
            click(() -> done[0].findViewById(R.id.btn_close));
            waitFor("the completion dialog closed", () -> !done[0].isShowing());
        }
        assertEquals(3, checkIns(card));
    }

    /**
     * A card of week days (a week from yesterday, every day but today's day of the week): on its day off the parent's
     * card in the Messages tab reads 无需打卡, a check-in from the parent's phone is refused, and the card's page reads
     * 无需打卡 and counts its six days (打卡天数 1/6, yesterday's); the teacher's 排行榜 counts no missed day for the family.
     */
    @Test
    public void weekCardSkipsItsDaysOff() throws Exception {
        Store.User teacher = store.register(mobile(), "TEACHER");
        Store.User parent = store.register(mobile(), "PARENT");
        Messages.Message card = card(teacher, classWith(teacher, parent));
        card.createTime -= 86_400_000L;  // the card went out yesterday, for a week
        card.content.addProperty("lastDays", 7);
        card.content.addProperty("endTime", card.createTime + 7 * 86_400_000L);
        com.google.gson.JsonArray week = new com.google.gson.JsonArray();
        for (java.time.DayOfWeek day : java.time.DayOfWeek.values()) {
            if (day != PunchApi.day(System.currentTimeMillis()).getDayOfWeek()) {  // as the app sends the days
                week.add(day.getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.ENGLISH));
            }
        }
        card.content.add("punchcardWeek", week);
        checkIn(card, parent, "昨天读了三国").addProperty("createTime", card.createTime);
        AppHarness.signIn(parent);
        FragmentActivity main = FromMain.mainTab(0);
        AppHarness.waitForRequests();  // the feed as the stand-in's answers leave it: a card rebound after the tap drops its click
        FromMain.waitOn(main, "无需打卡 on the card", () -> FromMain.shownText(main, main.getString(R.string.punch_not_need)) != null);
        assertEquals(400, HwJobsTest.sendFromPhone(parent, "punchcard/join/{token}/" + card.id, "{\"result\":{\"content\":\"今天也读了\"}}").getResponseCode());
        assertEquals(1, checkIns(card));
        FromMain.tapText(main, "每日阅读");
        FragmentActivity home = (FragmentActivity) FromMain.openStarted(PunchCardHomeActivity.class);
        FromMain.waitOn(home, "无需打卡 and the card's six days beside 打卡天数", () -> FromMain.shownText(home, home.getString(R.string.punch_not_need)) != null
                && "1/6".contentEquals(((TextView) home.findViewById(R.id.fullNumberContentTv)).getText()));
        FragmentActivity ranking = punchPage(teacher, "每日阅读");
        FromMain.tapText(ranking, ranking.getResources().getStringArray(R.array.punch_card_home_tab)[1]);
        FromMain.waitOn(ranking, "the family's row in the ranking: one day, none missed", () -> FromMain.shownText(ranking, "小明") != null
                && FromMain.shownText(ranking, ranking.getString(R.string.punch_days_info, "1", "0")) != null);
    }
}
