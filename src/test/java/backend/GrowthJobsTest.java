package backend;

import static backend.AppHarness.click;
import static backend.AppHarness.onMain;
import static backend.AppHarness.open;
import static backend.AppHarness.signIn;
import static backend.AppHarness.store;
import static backend.AppHarness.type;
import static backend.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static backend.AppHarness.follow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.common.module.view.dialog.InputDialog;
import io.flutter.embedding.android.BaseFlutterActivity;
import io.flutter.embedding.engine.FlutterEngineCache;
import com.google.gson.JsonObject;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.ClassroomFacade;
import com.ixravel.logic.facade.MiscFacade;
import com.ixravel.logic.model.Classroom;
import com.ixravel.logic.model.FeedbackAdvice;
import com.ixravel.logic.http.response.TrashResponse;
import com.ixravel.logic.model.media.FileDescriber;
import com.ixravel.logic.model.User;
import com.ixravel.logic.http.packet.classroom.FetchAllClassroomsPacket;
import com.ixravel.logic.http.packet.classroom.UpdateClassroomMembersPacket;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.chat.activity.PrivateChatRoomActivity;
import org.ixnozo.blackboard.android.features.classroom.activity.ClassOCRActivity;
import org.ixnozo.blackboard.android.features.growth.activity.AddGrowthRecorderActivity;
import org.ixnozo.blackboard.android.features.growth.adapter.GrowthRecordAdapter;
import org.ixnozo.blackboard.android.features.main.activity.MainActivity;
import org.ixnozo.blackboard.android.features.main.fragment.MainFragment;
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.ImageFunction;
import org.ixnozo.blackboard.android.features.user.activity.FeedbackAdviceActivity;
import org.ixnozo.blackboard.android.features.user.activity.GenerateInviteCodeActivity;
import org.ixnozo.blackboard.android.features.user.activity.LectureActivity;
import org.ixnozo.blackboard.android.features.user.activity.TranshActivity;
import org.ixnozo.blackboard.android.support.attachment.FileOpenChooserActivity;
import org.ixnozo.blackboard.android.support.file.fileAction.ClassShareActivity;
import org.ixnozo.blackboard.android.support.file.fileAction.FileExplorerActivity;
import org.ixnozo.blackboard.android.support.file.fileAction.SmallBagActivity;
import org.ixnozo.blackboard.android.support.file.fileAction.UploadAttachmentActivity;
import org.ixnozo.blackboard.android.ui.dialog.FileHandleDialog;
import org.ixnozo.blackboard.android.ui.dialog.MoveFilesFailedDialog;
import org.ixnozo.blackboard.android.ui.dialog.UploadProgressDialog;
import org.ixnozo.blackboard.android.ui.widget.TitleView;
import org.ixnozo.blackboard.android.utils.ContentUtils;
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

/** Growth, chat and me-tab jobs: growth records, private and customer-service chat, files, profile, settings, feedback, notices, invite code, scores, web pages; from the growth, chat and me tabs and the class home. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class GrowthJobsTest {

    private static final AtomicLong mobiles = new AtomicLong(13760000000L + (System.currentTimeMillis() % 9000) * 100);

    @BeforeClass
    public static void startServer() throws Exception {
        AppHarness.startServer();
    }

    @After
    public void closeScreens() throws Exception {
        AppHarness.closeScreens();
        AppHarness.lightSkin();  // the next tests start in the light skin
    }

    @AfterClass
    public static void stopServer() {
        AppHarness.stopServer();
    }

    private static String mobile() {
        return String.valueOf(mobiles.incrementAndGet());
    }

    /** Signs in (AppHarness.signIn: the user of the test before logs out once the app's requests are back). */
    private static Store.User logIn(String mobile, String role) throws InterruptedException {
        return signIn(mobile, role);
    }

    /** A class taught by the user, as the app's class list has it after the session start (signed in again). */
    private static Classes.Room classOf(Store.User teacher, String name) throws InterruptedException {
        Classes.Room room = store.classes.create(teacher.id, name);
        room.name = name;
        AppHarness.signInAgain();
        waitFor("the class in the app", () -> ClassroomFacade.getInstance().getClassroom(room.id, true) != null);
        return room;
    }

    /** Growth records' rule: a growth record without content is refused on the compose screen, and nothing reaches the server. */
    @Test
    public void emptyGrowthRecordIsRefused() throws Exception {
        Store.User teacher = logIn(mobile(), "TEACHER");
        Classes.Room room = classOf(teacher, "三年二班");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddGrowthRecorderActivity.class);
        intent.putExtra("classroom_id", room.id);
        Activity screen = open(intent);
        click(screen, R.id.right_btn);
        waitFor("the refusal", () -> getString(R.string.send_msg_empty_content_waring).equals(ShadowToast.getTextOfLatestToast()));
        AppHarness.waitForRequests();
        assertTrue(store.personal.growthRecords.values().stream().noneMatch(r -> r.toString().contains(teacher.id)));
        assertTrue(!screen.isFinishing());
    }

    /**
     * From the class home's 班级成长记录: a growth record with a picture picked in the album; the picture reaches the
     * storage and the record that names it the stand-in, and the class's records show it (loaded from where the app uploaded it).
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // pictures decoded and drawn
    public void growthRecordCarriesAPicture() throws Exception {
        Store.User teacher = logIn(mobile(), "TEACHER");
        Classes.Room room = classOf(teacher, "三年三班");
        click(FromMain.classHome(room), R.id.fl_growth);
        Activity records = follow();
        click(records, R.id.tv_growth_add);
        Activity screen = follow();
        assertEquals(AddGrowthRecorderActivity.class, screen.getClass());
        View pictureButton = onMain(() -> HwJobsTest.findView(screen.getWindow().getDecorView(), v -> v.getTag() instanceof ImageFunction));
        click(pictureButton);
        AppHarness.pickInAlbum(screen, AppHarness.photo(240, 160, HwJobsTest.PHOTO));
        // the picture tapped opens its pager: its title bar's 1/1 and 删除 read there, 预览 under it opens the preview
        click(() -> ClassJobsTest.clickable(HwJobsTest.findView(screen.getWindow().getDecorView(), v -> v.getId() == R.id.iv_picture && AppHarness.showsPhoto(v, HwJobsTest.PHOTO))));
        Activity pager = follow();
        TitleView bar = pager.findViewById(R.id.titleView);
        waitFor("the pager's title bar", () -> "1/1".equals(bar.getTitleText()) && readable(bar.getMiddleTitle()) && readable(bar.getRightTextBtn()));
        assertEquals(getString(R.string.delete), bar.getRightTextBtn().getText().toString());
        assertEquals(getString(R.string.image_pager_preview), ((TextView) pager.findViewById(R.id.btn_add)).getText().toString());
        click(pager, R.id.btn_add);
        waitFor("the preview", () -> { Intent next = AppHarness.nextStarted(); return next != null && next.getComponent().getClassName().endsWith(".PreviewImageActivity"); });
        onMain(pager::finish);
        type(screen, R.id.et_content, "运动会");
        click(screen, R.id.right_btn);
        waitFor("the record on the server", () -> store.personal.growthRecords.values().stream().anyMatch(r -> r.toString().contains(teacher.id)));
        JsonObject record = store.personal.growthRecords.values().stream().filter(r -> r.toString().contains(teacher.id)).findFirst().get();
        assertTrue(AppHarness.fetch(AppHarness.urlIn(record.get("growthRecordImageList"))).length > 0);
        waitFor("the screen to close", screen::isFinishing);
        waitFor("the record's picture in the class's records", () -> shownText(records, "运动会") != null && HwJobsTest.findView(
                records.getWindow().getDecorView(), v -> v instanceof android.widget.ImageView && AppHarness.showsPhoto(v, HwJobsTest.PHOTO)) != null);
    }

    /**
     * A teacher writes a paper slip to a parent of the class: the chat tab's + picks the class's row (its arrow at its end),
     * opened to its members. A slip with two web addresses, tapped, opens the links' chooser, where one opens; the first slip,
     * held, is taken back (撤回, 确定): its line reads in the middle under its time. The teacher has 深色模式 ticked on the me tab:
     * the slip's state 未读 reads on its row.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the slip's state as drawn
    public void privateMessageReachesTheParent() throws Exception {
        Store.User parent = store.register(mobile(), "PARENT");
        Store.User teacher = store.register(mobile(), "TEACHER");
        Classes.Room room = store.classes.create(teacher.id, "四年一班");
        room.name = "四年一班";
        room.members.put(parent.id, new Classes.Member(parent.id, "小明妈妈", Classes.COMMON));
        signInAnew(teacher);
        skin(mainTab(4), true);
        FragmentActivity main = mainTab(3);
        tapIcon(() -> HwJobsTest.findView(main.getWindow().getDecorView(), v -> v instanceof TitleView && v.isShown()
                && getString(R.string.tab_slip).equals(((TitleView) v).getTitleText())).findViewById(R.id.iv_right));  // the tab's +
        float dp = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        waitFor("the picker's class row, its arrow at its end", () -> {
            View row = shownText(main, "四年一班") == null ? null : ClassJobsTest.clickable(shownText(main, "四年一班"));
            android.widget.ImageView arrow = row == null ? null : row.findViewById(R.id.expand);
            return inRow(row, R.id.badge_img, R.id.expand) && arrow.getDrawable() != null && arrow.getWidth() >= 12 * dp && arrow.getHeight() >= 12 * dp;
        });
        tap(main, "四年一班");  // opens the class's members under its row
        waitFor("the class's member under its row", () -> AppHarness.withText(main.findViewById(R.id.rooms_list), "小明妈妈") != null);
        click(() -> ClassJobsTest.clickable(AppHarness.withText(main.findViewById(R.id.rooms_list), "小明妈妈")));
        Activity screen = follow();
        waitFor("the chat room", () -> screen.findViewById(R.id.btn_chat_send) != null);
        type(screen, R.id.et_message, "明天记得带画笔");
        click(screen, R.id.btn_chat_send);
        waitFor("the slip on the server", () -> String.valueOf(store.personal.chats.get(ChatApi.key(teacher.id, parent.id))).contains("明天记得带画笔"));
        AppHarness.waitForRequests();  // the room's first history page too, which may come back after the send
        RecyclerView messages = waitForRows(screen, 1);  // one row: the slip (an empty room's note counts as one too)
        assertEquals("明天记得带画笔", ((com.ixravel.logic.model.privatechat.PrivateChatMessage)
                ((org.ixnozo.blackboard.android.features.chat.adapter.ChatAdapter) messages.getAdapter()).getData().get(0)).getContent());
        waitFor("the slip's state 未读", () -> getString(R.string.unread).equals(((TextView) messages.getLayoutManager().findViewByPosition(0)
                .findViewById(R.id.tv_state_desc)).getText().toString()));
        assertEquals(null, onMain(() -> AppHarness.unreadable(messages.getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_state_desc))));
        // a slip with two addresses, tapped, opens the chooser, a row of 50dp each; the address tapped there opens
        String trip = "https://www.example.invalid/trip", park = "https://map.example.invalid/park";
        type(screen, R.id.et_message, "春游路线 " + trip + " 停车 " + park);
        click(screen, R.id.btn_chat_send);
        waitForRows(screen, 2);
        click(() -> shownText(screen, "春游路线"));
        android.widget.ListView[] links = new android.widget.ListView[1];
        waitFor("the links' chooser", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof org.ixnozo.blackboard.android.utils.LinkUtils.LinkChooserDialog
                && d.isShowing() && (links[0] = (android.widget.ListView) HwJobsTest.findView(d.getWindow().getDecorView(), v -> v instanceof android.widget.ListView)) != null
                && links[0].getChildCount() == 2));
        assertTrue(onMain(() -> trip.equals(((TextView) links[0].getChildAt(0).findViewById(R.id.tv)).getText().toString())
                && under(links[0].getChildAt(0), links[0].getChildAt(1)) && links[0].getChildAt(1).getHeight() >= 50 * dp - 1));
        click(() -> links[0].getChildAt(1).findViewById(R.id.tv));
        waitFor("the address opened", () -> { Intent next = AppHarness.nextStarted(); return next != null && String.valueOf(next.getDataString()).endsWith(park); });
        // the first slip held, 撤回 and 确定 take it back: its place reads 你撤回了一条消息 in the middle, under its time
        onMain(() -> shownText(screen, "明天记得带画笔").performLongClick());
        tapInPopup(getString(R.string.msg_delete));
        tapInDialog((FragmentActivity) screen, "WithdrawConfirmDialog", getString(R.string.dialog_confirm));
        waitFor("the slip taken back on the stand-in", () -> String.valueOf(store.personal.chats.get(ChatApi.key(teacher.id, parent.id))).contains("\"revoked\":true"));
        waitFor("the taken-back line", () -> shownText(screen, getString(R.string.slip_revoke_myself_tips)) != null && !rowsMoving(screen.getWindow().getDecorView()));
        assertTrue(onMain(() -> {
            View line = shownText(screen, getString(R.string.slip_revoke_myself_tips));
            View row = rowOf(line);
            TextView time = row.findViewById(R.id.tv_time);
            return Math.abs(bounds(line).centerX() - bounds(row).centerX()) <= 1 && under(time, line) && time.length() > 0
                    && Math.abs(bounds(time).centerX() - bounds(row).centerX()) <= 1;
        }));
    }

    /** A parent writing to a teacher sees the teacher's working hours, a reversed morning put in order. */
    @Test
    public void chatWithTeacherShowsWorkingHours() throws Exception {
        Store.User teacher = store.register(mobile(), "TEACHER");
        JsonObject setting = new JsonObject();
        setting.addProperty("enableWokingTime", true);
        com.google.gson.JsonArray week = new com.google.gson.JsonArray();
        for (String day : new String[] {"Sun", "Mon", "Tues", "Wed", "Thur", "Fri", "Sat"}) {
            week.add(day);
        }
        setting.add("week", week);
        setting.add("amStartTime", time(11, 30));
        setting.add("amEndTime", time(8, 0));
        setting.add("pmStartTime", time(14, 0));
        setting.add("pmEndTime", time(17, 30));
        store.personal.slipSettings.put(teacher.id, setting);
        Store.User parent = logIn(mobile(), "PARENT");
        Classes.Room room = store.classes.create(teacher.id, "五年三班");
        room.name = "五年三班";
        room.members.put(parent.id, new Classes.Member(parent.id, "小红爸爸", Classes.COMMON));
        Activity screen = open(chatWith(classMember(room, teacher.id)));
        TextView hours = screen.findViewById(R.id.tv_teacher_working_hours);
        waitFor("the working hours", () -> hours.getVisibility() == View.VISIBLE && hours.getText().length() > 0);
        assertEquals(getString(R.string.slip_work_time_tips, "08:00", "11:30", "14:00", "17:30"), hours.getText().toString());
    }

    /** Words typed in a chat and left unsent are there again when the chat is opened anew. */
    @Test
    public void chatKeepsItsUnsentWords() throws Exception {
        Store.User teacher = store.register(mobile(), "TEACHER");
        Store.User parent = logIn(mobile(), "PARENT");
        Classes.Room room = store.classes.create(teacher.id, "五年二班");
        room.name = "五年二班";
        room.members.put(parent.id, new Classes.Member(parent.id, "小兰妈妈", Classes.COMMON));
        User receiver = classMember(room, teacher.id);
        Activity chat = open(chatWith(receiver));
        waitFor("the chat room", () -> chat.findViewById(R.id.btn_chat_send) != null);
        type(chat, R.id.et_message, "明天请假一天");
        AppHarness.closeScreens();  // the chat left: paused, stopped and closed
        Activity again = open(chatWith(receiver));
        waitFor("the unsent words in the input", () -> "明天请假一天".equals(((TextView) again.findViewById(R.id.et_message)).getText().toString()));
    }

    private static JsonObject time(int hour, int minute) {
        JsonObject time = new JsonObject();
        time.addProperty("hour", hour);
        time.addProperty("minute", minute);
        return time;
    }

    /** From the me tab's settings, feedback with a picked type is sent; without text it is refused on the screen. */
    @Test
    public void feedbackIsSentWithItsType() throws Exception {
        Store.User user = logIn(mobile(), "PARENT");
        FragmentActivity main = mainTab(4);
        tap(main, getString(R.string.common_setup));
        Activity settings = follow();
        tap(settings, getString(R.string.me_setting_advice));
        Activity refused = follow();
        assertEquals(FeedbackAdviceActivity.class, refused.getClass());
        click(refused, R.id.right_text_btn);
        waitFor("the refusal", () -> getString(R.string.me_advice_error).equals(ShadowToast.getTextOfLatestToast()));
        onMain(refused::onBackPressed);
        waitFor("the refused screen to close", refused::isFinishing);
        tap(settings, getString(R.string.me_setting_advice));
        Activity screen = follow();
        type(screen, R.id.et_content, "  希望能导出成绩  ");
        click(screen, R.id.ll_type);
        waitFor("the type picker", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_save) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(() -> dialog.findViewById(R.id.tv_save));
        click(screen, R.id.right_text_btn);
        waitFor("the feedback on the server", () -> !PersonalState.list(store.personal.feedback, user.id).isEmpty());
        JsonObject sent = store.personal.feedback.get(user.id).get(0);
        assertEquals("希望能导出成绩", sent.get("content").getAsString());
        assertEquals(FeedbackAdvice.Type.getValues().get(0), sent.get("questionType").getAsString());
        waitFor("the screen to close", screen::isFinishing);
        assertEquals(4393, shadowOf(screen).getResultCode());
    }

    /** A teacher's invite code is shown from the me tab's row; a parent gets none. */
    @Test
    public void teacherSeesTheirInviteCode() throws Exception {
        Store.User teacher = logIn(mobile(), "TEACHER");
        tap(mainTab(4), getString(R.string.me_setting_generate));
        Activity screen = follow();
        assertEquals(GenerateInviteCodeActivity.class, screen.getClass());
        waitFor("the code", () -> ((TextView) screen.findViewById(R.id.tv_inviteCode)).getText().length() > 0);
        assertEquals(store.personal.inviteCodes.get(teacher.id), ((TextView) screen.findViewById(R.id.tv_inviteCode)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_shareview).getVisibility());
        // the title bar at the top, then the code under its label, then the share row, 短信 whole within the screen
        int[] title = onMain(() -> span(screen.findViewById(R.id.tv_featuretitle)));
        int[] label = onMain(() -> span(AppHarness.withText(screen.getWindow().getDecorView(), getString(R.string.btn_me_invite_code))));
        int[] code = onMain(() -> span(screen.findViewById(R.id.tv_inviteCode)));
        int[] sms = onMain(() -> span(AppHarness.withText(screen.getWindow().getDecorView(), getString(R.string.sms))));
        assertTrue(title[0] < label[0] && label[1] <= code[0] && code[1] <= sms[0]);
        assertEquals("短信 cut", sms[1] - sms[0], onMain(() -> {
            android.graphics.Rect shown = new android.graphics.Rect();
            AppHarness.withText(screen.getWindow().getDecorView(), getString(R.string.sms)).getGlobalVisibleRect(shown);
            return shown.height();
        }).intValue());
        click(((TitleView) screen.findViewById(R.id.tv_featuretitle)).getBackBtn());
        waitFor("the back arrow to close the screen", screen::isFinishing);

        logIn(mobile(), "PARENT");
        int toasts = ShadowToast.shownToastCount();
        Activity refused = open(GenerateInviteCodeActivity.class);
        waitFor("the failure", () -> ShadowToast.shownToastCount() > toasts && !refused.isFinishing());
        assertEquals(View.GONE, refused.findViewById(R.id.rl_shareview).getVisibility());
    }

    /** The top and bottom of the shown view in its window (on the main thread). */
    private static int[] span(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        assertTrue(view + " shown with a height", view.isShown() && view.getHeight() > 0);
        return new int[] {at[1], at[1] + view.getHeight()};
    }

    /**
     * From the me tab a teacher applies for a lecture (the banner's words read on it, 提交 a button); province and city
     * come from the wheel pickers (one up when the phone turns closes, its buttons gone with the old screen).
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the banner and 提交 drawn
    public void lectureApplicationIsFiled() throws Exception {
        Store.User teacher = logIn(mobile(), "TEACHER");
        tap(mainTab(4), getString(R.string.me_setting_lecture));
        FragmentActivity before = (FragmentActivity) follow();
        assertEquals(LectureActivity.class, before.getClass());
        // the phone turned with a picker up: the screen comes back with no picker left without its buttons
        click(before, R.id.provinceFl);
        waitFor("the picker", () -> before.getSupportFragmentManager().findFragmentByTag("wheel_dialog") != null);
        FragmentActivity screen = (FragmentActivity) AppHarness.turn(before);
        waitFor("no picker without its buttons", () -> screen.getSupportFragmentManager().findFragmentByTag("wheel_dialog") == null);
        waitFor("the application form", () -> screen.findViewById(R.id.applyListLl).getVisibility() == View.VISIBLE);
        // the banner's words read on its picture (drawn at its corner, beside the words), and 提交 is a button: its words on
        // its own colour (drawn at its left end)
        android.widget.ImageView banner = screen.findViewById(R.id.aboutLectureIv);
        waitFor("the banner's picture", () -> banner.getDrawable() != null && banner.getHeight() > 0);
        onMain(() -> {
            TextView words = (TextView) AppHarness.withText(screen.findViewById(R.id.aboutLectureFl), getString(R.string.me_setting_lecture));
            TextView apply = screen.findViewById(R.id.applyTv);
            int button = AppHarness.shownColor(apply, 0.02f, 0.5f), picture = AppHarness.shownColor(banner, 0.02f, 0.1f);
            assertTrue("the banner's words on its picture " + Integer.toHexString(picture), android.graphics.Color.alpha(picture) == 255
                    && AppHarness.contrast(words.getCurrentTextColor(), picture) >= 4.5);
            assertTrue("提交's words on its button " + Integer.toHexString(button), android.graphics.Color.alpha(button) == 255
                    && AppHarness.contrast(apply.getCurrentTextColor(), button) >= 4.5);
        });
        click(screen, R.id.applyTv);
        waitFor("the refusal", () -> getString(R.string.lecture_apply_input_province).equals(ShadowToast.getTextOfLatestToast()));
        for (int picker : new int[] {R.id.provinceFl, R.id.cityFl}) {
            click(screen, picker);
            waitFor("the picker", () -> screen.getSupportFragmentManager().findFragmentByTag("wheel_dialog") != null
                    && screen.getSupportFragmentManager().findFragmentByTag("wheel_dialog").getView() != null);
            click(() -> screen.getSupportFragmentManager().findFragmentByTag("wheel_dialog").requireView().findViewById(R.id.tv_right));
            waitFor("the picker to close", () -> screen.getSupportFragmentManager().findFragmentByTag("wheel_dialog") == null);
        }
        type(screen, R.id.schoolEt, "实验小学");
        type(screen, R.id.contactEt, "李老师");
        type(screen, R.id.contactPositionEt, "教务主任");
        click(screen, R.id.applyTv);
        waitFor("the application on the server", () -> store.personal.lectures.containsKey(teacher.mobile));
        JsonObject application = store.personal.lectures.get(teacher.mobile);
        assertEquals("实验小学", application.get("school").getAsString());
        assertEquals(((TextView) screen.findViewById(R.id.provinceRightTv)).getText().toString(), application.get("province").getAsString());
        assertEquals(((TextView) screen.findViewById(R.id.cityRightTv)).getText().toString(), application.get("city").getAsString());
        waitFor("the success dialog", () -> screen.getSupportFragmentManager().findFragmentByTag("InviteCodeSuccessDialog") != null
                && screen.getSupportFragmentManager().findFragmentByTag("InviteCodeSuccessDialog").isResumed());
        // reopened, the page names the date thirty days on by which the school hears back
        tap(mainTab(4), getString(R.string.me_setting_lecture));
        Activity again = follow();
        String date = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(application.get("createTime").getAsLong() + Duration.ofDays(30).toMillis()));
        waitFor("the date of the answer", () -> again.findViewById(R.id.applyDescTv).isShown()
                && getString(R.string.lecture_apply_contact_desc, date).contentEquals(((TextView) again.findViewById(R.id.applyDescTv)).getText()));
    }

    /**
     * The me tab's bag lists the user's files (its empty note only once none is left), a file's size apart from its time, a
     * folder's row laid out as a file's; a file opens its chooser (在线预览, 下载并打开), which its back arrow closes; a file and
     * a folder deleted from the bag (the folder's with the warning that a folder is among them) go to the trash, whose rows read as
     * the bag's and name their source and deleter, and the tab's trash row recovers the file.
     */
    @Test
    public void bagListsFilesAndTrashRecoversThem() throws Exception {
        Store.User teacher = logIn(mobile(), "TEACHER");
        teacher.realname = "周老师";
        String fileId = bagFile(teacher, "教案.pdf");
        String folderId = bagFile(teacher, "备课");
        store.personal.files.get(folderId).addProperty("folder", true);
        store.personal.files.get(folderId).addProperty("fileExtension", "");
        FragmentActivity main = mainTab(4);
        tap(main, getString(R.string.small_bag));
        FragmentActivity bag = (FragmentActivity) follow();
        assertEquals(SmallBagActivity.class, bag.getClass());
        waitFor("the file in the bag", () -> shownText(bag, "教案.pdf") != null);
        assertTrue(shownText(bag, getString(R.string.small_bag_empty_hint)) == null);
        // the folder's row reads as the file's: its icon and name where the file's are, the name by the icon's middle, 64 dp high
        float dp = bag.getResources().getDisplayMetrics().density;
        int[] fileRow = new int[2];  // where the file's row has its icon and its name
        waitFor("the folder's row laid out as the file's", () -> {
            View folder = listRow(shownText(bag, "备课"));
            View file = listRow(shownText(bag, "教案.pdf"));
            if (folder == null || file == null) {
                return false;
            }
            fileRow[0] = bounds(file.findViewById(R.id.iv_file_logo)).left;
            fileRow[1] = bounds(file.findViewById(R.id.tv_file_name)).left;
            android.graphics.Rect icon = bounds(folder.findViewById(R.id.iv_file_logo));
            android.graphics.Rect name = bounds(folder.findViewById(R.id.tv_file_name));
            return fileRow[0] > bounds(file).left && icon.left == fileRow[0] && name.left == fileRow[1] && icon.width() > 0
                    && Math.abs(name.centerY() - icon.centerY()) <= 1 && folder.findViewById(R.id.item_layout).getHeight() >= 64 * dp;
        });
        assertTrue("the file's size apart from its time", onMain(() -> {  // 12B, then its time
            View row = shownText(bag, "教案.pdf");
            while (row.findViewById(R.id.tv_file_size) == null) {
                row = (View) row.getParent();
            }
            return bounds(row.findViewById(R.id.tv_file_time)).left - bounds(row.findViewById(R.id.tv_file_size)).right >= 4 * row.getResources().getDisplayMetrics().density;
        }));
        assertEquals(Collections.emptyList(), FromMain.wordless(bag.getWindow().getDecorView()));
        tap(bag, "教案.pdf");
        FragmentActivity chooser = (FragmentActivity) follow();
        assertEquals(FileOpenChooserActivity.class, chooser.getClass());
        waitFor("the file's name on the chooser", () -> shownText(chooser, "教案.pdf") != null);
        assertTrue(shownText(chooser, getString(R.string.file_open_scan_online)) != null && shownText(chooser, getString(R.string.file_open_download)) != null);
        assertEquals(Collections.emptyList(), FromMain.wordless(chooser.getWindow().getDecorView()));
        click(chooser, R.id.iv_back);
        waitFor("the chooser closed", chooser::isFinishing);
        longPress(bag, "教案.pdf");
        tapInPopup(getString(R.string.delete));
        tapInDialog(bag, "ConfirmDeleteDialog", getString(R.string.confirm));
        waitFor("the file in the trash", () -> store.personal.trash.containsKey(fileId) && !store.personal.files.containsKey(fileId));
        waitFor("the file gone from the bag", () -> !lists(bag, "教案.pdf"));
        onMain(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)));  // a moment on: 删除 takes one tap in half a second
        longPress(bag, "备课");
        tapInPopup(getString(R.string.delete));
        waitFor("the warning of a folder among the deleted", () -> bag.getSupportFragmentManager().findFragmentByTag("ConfirmDeleteDialog") != null
                && bag.getSupportFragmentManager().findFragmentByTag("ConfirmDeleteDialog").getView() != null
                && AppHarness.withText(bag.getSupportFragmentManager().findFragmentByTag("ConfirmDeleteDialog").getView(), getString(R.string.delete_include_folder)) != null);
        tapInDialog(bag, "ConfirmDeleteDialog", getString(R.string.confirm));
        waitFor("the folder in the trash", () -> store.personal.trash.containsKey(folderId) && !store.personal.files.containsKey(folderId));
        waitFor("the bag's empty note", () -> shownText(bag, getString(R.string.small_bag_empty_hint)) != null);

        tap(main, getString(R.string.system_transh));
        FragmentActivity trash = (FragmentActivity) follow();
        assertEquals(TranshActivity.class, trash.getClass());
        waitFor("the file in the trash list", () -> shownText(trash, "教案.pdf") != null);
        assertTrue(shownText(trash, "来源 : " + getString(R.string.small_bag)) != null);
        assertTrue(shownText(trash, "删除人 : 周老师") != null);
        // each trash row reads as the bag's: its icon and name where a file row has them, its source beside its deleter under the name
        for (String name : new String[] {"教案.pdf", "备课"}) {
            waitFor(name + "'s trash row laid out as the bag's", () -> {
                View row = listRow(shownText(trash, name));
                return row != null && bounds(row.findViewById(R.id.imgv_pic)).left == fileRow[0] && bounds(row.findViewById(R.id.tv_name)).left == fileRow[1]
                        && under(row, R.id.tv_name, R.id.tv_source) && inRow(row, R.id.tv_source, R.id.tv_del_name)
                        && bounds(row.findViewById(R.id.tv_del_name)).left - bounds(row.findViewById(R.id.tv_source)).right >= 4 * dp
                        && row.getHeight() >= 64 * dp;
            });
        }
        assertEquals(Collections.emptyList(), FromMain.wordless(trash.getWindow().getDecorView()));
        longPress(trash, "教案.pdf");
        tapInPopup(getString(R.string.reverse_data));
        tapInDialog(trash, "ReversePop", getString(R.string.confirm));
        waitFor("the file back in the bag", () -> store.personal.files.containsKey(fileId) && !store.personal.trash.containsKey(fileId));
        waitFor("the file gone from the trash list", () -> !lists(trash, "教案.pdf"));
        assertEquals(getString(R.string.common_reverse_success), ShadowToast.getTextOfLatestToast());
    }

    /**
     * From the class home: the files tile opens the class files, where a teacher adds a photo to the class's storage
     * and, 从小书包选择, two files of the bag; the class's parent sees them there, with no add in the title after a file held, and a
     * file's chooser closes by its back arrow.
     */
    @Test
    public void classFilesTakeAPhoto() throws Exception {
        Store.User parent = store.register(mobile(), "PARENT");
        Store.User teacher = logIn(mobile(), "TEACHER");
        bagFile(teacher, "教案.pdf");
        bagFile(teacher, "课表.pdf");
        Classes.Room room = classOf(teacher, "二年一班");
        room.members.put(parent.id, new Classes.Member(parent.id, "小明妈妈", Classes.COMMON));
        FragmentActivity home = FromMain.classHome(room);
        click(home, R.id.fl_file);
        FragmentActivity files = (FragmentActivity) FromMain.openStarted(ClassShareActivity.class);
        waitFor("the class files' title", () -> shownText(files, getString(R.string.class_file)) != null);
        waitFor("the empty note", () -> shownText(files, getString(R.string.class_file_empty_hint)) != null);
        assertEquals(Collections.emptyList(), FromMain.wordless(files.getWindow().getDecorView()));
        waitFor("the class's storage bar", () -> files.findViewById(R.id.parentStorageView) != null && files.findViewById(R.id.parentStorageView).isShown());
        Activity chooser = uploadChooser(files);
        click(chooser, R.id.tv_pic);
        AppHarness.pickInAlbum(chooser, AppHarness.photo());
        waitFor("the file in the class on the stand-in", () -> store.personal.files.values().stream()
                .anyMatch(f -> room.id.equals(f.get("classroomId").getAsString()) && f.get("url").getAsString().startsWith("http")));
        JsonObject file = store.personal.files.values().stream().filter(f -> room.id.equals(f.get("classroomId").getAsString())).findFirst().get();
        assertEquals("CLASSROOM", file.get("storageType").getAsString());
        assertTrue(AppHarness.fetch(file.get("url").getAsString()).length > 0);
        waitFor("the file in the class files", () -> shownText(files, file.get("name").getAsString()) != null);
        assertTrue(shownText(files, getString(R.string.class_file_empty_hint)) == null);

        // 从小书包选择: the bag's list (not the class's) picks both files, which go into the class
        tapIcon(() -> ((TitleView) files.findViewById(R.id.titleView)).getRightIconBtn());
        View fromBag = onMain(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_choose_from_small_bag));
        click(fromBag);
        FragmentActivity picker = (FragmentActivity) follow();
        assertEquals(SmallBagActivity.class, picker.getClass());
        tap(picker, "教案.pdf");
        tap(picker, "课表.pdf");
        click(picker, R.id.tvConfirm);
        waitFor("the bag's files in the class on the stand-in", () -> store.personal.files.values().stream()
                .filter(f -> room.id.equals(f.get("classroomId").getAsString()) && "CLASSROOM".equals(f.get("storageType").getAsString())
                        && f.get("parentDirectory").getAsString().isEmpty())
                .map(f -> f.get("name").getAsString()).collect(java.util.stream.Collectors.toSet()).containsAll(Arrays.asList("教案.pdf", "课表.pdf")));
        waitFor("the bag's files in the class files", () -> shownText(files, "教案.pdf") != null && shownText(files, "课表.pdf") != null);

        // the class's parent sees them in the class files; a file opens its chooser, which its back arrow closes
        AppHarness.signIn(parent);
        FragmentActivity parentHome = FromMain.classHome(room);
        click(parentHome, R.id.fl_file);
        FragmentActivity parentFiles = (FragmentActivity) FromMain.openStarted(ClassShareActivity.class);
        waitFor("the bag's files in the parent's class files", () -> shownText(parentFiles, "教案.pdf") != null && shownText(parentFiles, "课表.pdf") != null);
        // a file held and let go by back: the parent's title still has no add
        longPress(parentFiles, "课表.pdf");
        onMain(parentFiles::onBackPressed);
        assertTrue("no add for the parent", onMain(() -> !((TitleView) parentFiles.findViewById(R.id.titleView)).getRightIconBtn().isShown()));
        tap(parentFiles, "课表.pdf");
        FragmentActivity opening = (FragmentActivity) follow();
        assertEquals(FileOpenChooserActivity.class, opening.getClass());
        waitFor("the file's name on the chooser", () -> shownText(opening, "课表.pdf") != null);
        click(opening, R.id.iv_back);
        waitFor("the chooser closed", opening::isFinishing);
    }

    /**
     * From the class home: a parent moves the teacher's class file into the class's folder (long press → 移动, the folder,
     * 移动); the stand-in leaves it where it was, and the dialog names the file under its title and words, 忽略 and 重试 a
     * finger's size; 忽略 closes it and the move screen.
     */
    @Test
    public void parentsFailedMoveIsShownAndIgnored() throws Exception {
        Store.User parent = store.register(mobile(), "PARENT");
        Store.User teacher = store.register(mobile(), "TEACHER");
        Classes.Room room = store.classes.create(teacher.id, "孙老师");
        room.name = "三年二班";
        room.members.put(parent.id, new Classes.Member(parent.id, "小林妈妈", Classes.COMMON));
        JsonObject file = classFile(teacher, room, "教案.pdf", false);
        classFile(teacher, room, "备课", true);
        signInAnew(parent);
        FragmentActivity home = FromMain.classHome(room);
        click(home, R.id.fl_file);
        FragmentActivity files = (FragmentActivity) FromMain.openStarted(ClassShareActivity.class);
        waitFor("the teacher's file in the class files", () -> shownText(files, "教案.pdf") != null);
        longPress(files, "教案.pdf");
        tapInPopup(getString(R.string.bag_move));
        FragmentActivity move = (FragmentActivity) follow();
        tap(move, "备课");
        waitFor("the folder opened", () -> move.getSupportFragmentManager().getBackStackEntryCount() == 1);
        click(move, R.id.tvMove);
        androidx.fragment.app.DialogFragment[] dialog = new androidx.fragment.app.DialogFragment[1];
        waitFor("the failed move's dialog", () -> (dialog[0] = shownDialog(move.getSupportFragmentManager(), MoveFilesFailedDialog.class)) != null);
        View window = onMain(() -> dialog[0].getDialog().getWindow().getDecorView());
        waitFor("the file in the dialog", () -> shownText(window, "教案.pdf") != null);
        assertTrue(onMain(() -> shownText(window, getString(R.string.move_files_failed_title)) != null
                && shownText(window, getString(R.string.move_files_failed_hint)) != null));
        assertEquals(Collections.emptyList(), FromMain.wordless(window));
        float dp = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        assertTrue("忽略 and 重试 a finger's size, side by side", onMain(() -> inRow(window, R.id.btn_ignore, R.id.btn_retry)
                && window.findViewById(R.id.btn_ignore).getHeight() >= 44 * dp && window.findViewById(R.id.btn_retry).getWidth() >= 44 * dp));
        click(() -> window.findViewById(R.id.btn_ignore));
        waitFor("the dialog closed", () -> shownDialog(move.getSupportFragmentManager(), MoveFilesFailedDialog.class) == null);
        waitFor("the move screen closed", move::isFinishing);
        assertEquals("", file.get("parentDirectory").getAsString());
    }

    /** The phone turned while the move screen shows a folder: 移动 puts the file into that folder. */
    @Test
    public void turnedMoveScreenMovesIntoTheOpenFolder() throws Exception {
        Store.User teacher = logIn(mobile(), "TEACHER");
        String fileId = bagFile(teacher, "教案.pdf");
        String folderId = bagFile(teacher, "周计划");
        store.personal.files.get(folderId).addProperty("folder", true);
        store.personal.files.get(folderId).addProperty("fileExtension", "");
        Activity bag = bag(mainTab(4));
        longPress(bag, "教案.pdf");
        tapInPopup(getString(R.string.bag_move));
        FragmentActivity move = (FragmentActivity) follow();
        tap(move, "周计划");
        waitFor("the folder opened", () -> move.getSupportFragmentManager().getBackStackEntryCount() == 1);
        FragmentActivity turned = (FragmentActivity) AppHarness.turn(move);
        click(turned, R.id.tvMove);
        waitFor("the file in 周计划 on the stand-in", () -> folderId.equals(store.personal.files.get(fileId).get("parentDirectory").getAsString()));
    }

    /** From the class home: the scores tile asks whether the teacher has exams, then opens the class's Flutter score page (a stand-in engine: the page's start). */
    @Test
    public void classScoresTileOpensTheScorePage() throws Exception {
        Store.User teacher = logIn(mobile(), "TEACHER");
        Classes.Room room = classOf(teacher, "二年二班");
        FragmentActivity home = FromMain.classHome(room);
        click(home, R.id.fl_achievement);
        Intent[] page = new Intent[1];
        waitFor("the score page started", () -> {
            for (Intent started; (started = AppHarness.nextStarted()) != null; ) {
                page[0] = BaseFlutterActivity.class.getName().equals(started.getComponent().getClassName()) ? started : page[0];
            }
            return page[0] != null;
        });
        assertEquals("achievement_home", page[0].getStringExtra("cached_engine_id"));
        assertTrue(FlutterEngineCache.getInstance().get("achievement_home") != null);
    }

    /**
     * A photo picked from the bag's "add file" goes up to the storage and into the bag on the stand-in, and so does a document
     * of the phone's downloads checked in the file chooser (上传文件); 搜索 finds the photo
     * by its name under 图片; 移动 puts it into a
     * folder made on the move screen: the bag opened again lists it in that folder, not at its top level. There 新建文件夹 makes
     * 备课课件, which opens over the folder and, empty, shows the KB the bag holds; the photo opens in the viewer, its page
     * indicator over the photo, whose download control saves it.
     */
    @Test
    public void bagUploadsAPickedPhoto() throws Exception {
        Store.User teacher = logIn(mobile(), "TEACHER");
        FragmentActivity main = mainTab(4);
        Activity bag = bag(main);
        Activity chooser = uploadChooser(bag);
        click(chooser, R.id.tv_pic);
        AppHarness.pickInAlbum(chooser, AppHarness.photo());
        waitFor("the file in the bag on the stand-in", () -> store.personal.files.values().stream()
                .anyMatch(f -> teacher.id.equals(f.get("sender").getAsString()) && f.get("url").getAsString().startsWith("http")));
        JsonObject file = store.personal.files.values().stream().filter(f -> teacher.id.equals(f.get("sender").getAsString())).findFirst().get();
        assertTrue(AppHarness.fetch(file.get("url").getAsString()).length > 0);
        // the bag's page shows the photo's size as used (it read 0KB beside the new photo)
        String usage = ContentUtils.formatFileSize(file.get("size").getAsLong()) + "/" + ContentUtils.formatFileSize(FileApi.MAX_SIZE);
        assertTrue(file.get("size").getAsLong() > 0);
        waitFor("the bag's used size " + usage, () -> usage.contentEquals(((TextView) bag.findViewById(R.id.tvUsage)).getText()));

        // 上传文件 with a document in the phone's downloads: the chooser lists it, a tap checks it, its 确定(1) uploads it into the bag
        java.io.File downloads = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        byte[] doc = "周一 语文 数学".getBytes(java.nio.charset.StandardCharsets.UTF_8);
        java.nio.file.Files.write(new java.io.File(downloads, "课程表.docx").toPath(), doc);
        Activity files = uploadChooser(bag);
        tap(files, "课程表.docx");
        tap(files, getString(R.string.OkOfNumber, "1"));
        waitFor("the document in the bag on the stand-in", () -> store.personal.files.values().stream()
                .anyMatch(f -> "课程表.docx".equals(f.get("name").getAsString()) && f.get("url").getAsString().startsWith("http")));
        String docUrl = store.personal.files.values().stream().filter(f -> "课程表.docx".equals(f.get("name").getAsString())).findFirst().get().get("url").getAsString();
        assertTrue(Arrays.equals(doc, AppHarness.fetch(docUrl)));
        waitFor("the document in the bag", () -> shownText(bag, "课程表.docx") != null);
        // each of the two uploads showed its progress dialog, the ring over its words, and closed it
        List<Dialog> uploads = onMain(() -> ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof UploadProgressDialog).distinct()
                .collect(java.util.stream.Collectors.toList()));
        assertEquals(2, uploads.size());
        for (Dialog upload : uploads) {
            waitFor("the upload's dialog closed", () -> !upload.isShowing());
            assertTrue(onMain(() -> underEachOther(upload, R.id.progressbar, R.id.tv_message)));
            assertEquals(getString(R.string.upload_progress_uploading), onMain(() -> ((TextView) upload.findViewById(R.id.tv_message)).getText().toString()));
        }

        // 搜索: the photo's name with the picture filter (图片) finds it, listed under the search box
        String name = file.get("name").getAsString();
        tap(bag, getString(R.string.search));
        Activity search = follow();
        assertEquals(Collections.emptyList(), FromMain.wordless(search.getWindow().getDecorView()));
        type(search, R.id.edit_search_input, name);
        click(search, R.id.tvPic);
        waitFor("the photo found", () -> lists(search, name) && shownText(search.findViewById(R.id.recyclerView), name) != null);
        assertTrue(onMain(() -> bounds(search.findViewById(R.id.recyclerView)).top >= bounds(search.findViewById(R.id.editSearchView)).bottom));
        onMain(search::onBackPressed);
        waitFor("the search closed", search::isFinishing);

        // 移动 from the photo's long press: a folder made on the move screen (新建文件夹), opened, takes the photo
        longPress(bag, name);
        tapInPopup(getString(R.string.bag_move));
        FragmentActivity move = (FragmentActivity) follow();
        click(move, R.id.tvCreateFolder);
        waitFor("the folder's name box", () -> move.getSupportFragmentManager().findFragmentByTag("CreateFolderDialog") instanceof InputDialog
                && ((InputDialog) move.getSupportFragmentManager().findFragmentByTag("CreateFolderDialog")).getEditText() != null);
        onMain(() -> ((InputDialog) move.getSupportFragmentManager().findFragmentByTag("CreateFolderDialog")).getEditText().setText("备课"));
        tapInDialog(move, "CreateFolderDialog", getString(R.string.create_new_folder2));
        waitFor("the folder on the stand-in", () -> store.personal.files.values().stream().anyMatch(f -> "备课".equals(f.get("name").getAsString())));
        String folder = store.personal.files.values().stream().filter(f -> "备课".equals(f.get("name").getAsString())).findFirst().get().get("id").getAsString();
        tap(move, "备课");
        waitFor("the folder opened", () -> move.getSupportFragmentManager().getBackStackEntryCount() == 1);
        assertTrue("备课's page covers the top level's", coversFoldersBelow(move));
        click(move, R.id.tvMove);
        waitFor("the photo in the folder on the stand-in", () -> folder.equals(file.get("parentDirectory").getAsString()));
        waitFor("the move screen to close", move::isFinishing);
        onMain(() -> shadowOf(bag).receiveResult(shadowOf(bag).getNextStartedActivityForResult().intent,
                shadowOf(move).getResultCode(), shadowOf(move).getResultIntent()));
        waitFor("the photo gone from the bag's top level", () -> !lists(bag, name));
        click(bag, R.id.iv_back);
        waitFor("the bag closed", bag::isFinishing);
        tap(main, getString(R.string.small_bag));
        Activity again = follow();
        waitFor("the folder in the bag opened again", () -> lists(again, "备课"));
        assertTrue(!lists(again, name));
        tap(again, "备课");
        waitFor("the photo in the folder", () -> shownText(again, name) != null);

        // 新建文件夹 in the folder keeps the name whole; opened, 备课课件's page covers the folder below, whose photo no longer shows through
        FragmentActivity bagAgain = (FragmentActivity) again;
        tapIcon(() -> ((TitleView) again.findViewById(R.id.titleView)).getRightIconBtn());
        View newFolder = onMain(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_new_folder));
        click(newFolder);
        waitFor("the folder's name box", () -> bagAgain.getSupportFragmentManager().findFragmentByTag("input_dialog") instanceof InputDialog
                && ((InputDialog) bagAgain.getSupportFragmentManager().findFragmentByTag("input_dialog")).getEditText() != null);
        onMain(() -> ((InputDialog) bagAgain.getSupportFragmentManager().findFragmentByTag("input_dialog")).getEditText().setText("备课课件"));
        tapInDialog(bagAgain, "input_dialog", getString(R.string.create_new_folder2));
        waitFor("备课课件 in the folder on the stand-in", () -> store.personal.files.values().stream()
                .anyMatch(f -> "备课课件".equals(f.get("name").getAsString()) && folder.equals(f.get("parentDirectory").getAsString())));
        tap(again, "备课课件");
        waitFor("备课课件 opened", () -> bagAgain.getSupportFragmentManager().getBackStackEntryCount() == 2);
        assertTrue("备课课件's page covers 备课's", coversFoldersBelow(bagAgain));
        long used = store.personal.files.values().stream().filter(f -> teacher.id.equals(f.get("sender").getAsString()))
                .mapToLong(f -> f.get("size").getAsLong()).sum();
        assertTrue(used > 0);
        waitFor("the empty 备课课件 shows the KB the bag holds", () -> (ContentUtils.formatFileSize(used) + "/" + ContentUtils.formatFileSize(FileApi.MAX_SIZE))
                .contentEquals(((TextView) pages(bagAgain).get(pages(bagAgain).size() - 1).requireView().findViewById(R.id.tvUsage)).getText()));

        // the photo opens in the viewer, its page indicator (1/1) in light words over the photo; a finger taps its download control: the photo saved
        click(again, R.id.iv_back);
        waitFor("back in 备课", () -> bagAgain.getSupportFragmentManager().getBackStackEntryCount() == 1);
        tap(again, name);
        Activity viewer = follow();
        waitFor("the indicator over the photo", () -> {
            TextView indicator = viewer.findViewById(R.id.indicator);
            android.view.ViewGroup frame = (android.view.ViewGroup) indicator.getParent();
            return indicator.isShown() && frame.indexOfChild(viewer.findViewById(R.id.pager)) >= 0 && frame.getChildAt(frame.getChildCount() - 1) == indicator
                    && getString(R.string.viewpager_indicator, 1, 1).contentEquals(indicator.getText())
                    && android.graphics.Color.luminance(indicator.getCurrentTextColor()) > 0.5f;  // light words on the viewer's black page
        });
        click(viewer, R.id.mDownload);
        PunchJobsTest.allowWhatTheAppAsks((FragmentActivity) viewer);
        waitFor("the photo saved", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(getString(R.string.image_save_success, "")));
        String savedTo = String.valueOf(ShadowToast.getTextOfLatestToast()).substring(getString(R.string.image_save_success, "").length());
        assertTrue("the toast names the file the photo was saved to: " + savedTo, new java.io.File(savedTo).isFile());

        // a finger held on the photo: its sheet reads 下载 over 取消, rows of the sheet's width; 取消 closes it, 下载 saves the
        // photo as the storage holds it among the downloaded pictures
        Dialog sheet = holdOnPhoto(viewer);
        PunchJobsTest.allowWhatTheAppAsks((FragmentActivity) viewer);  // the storage, to read a code in the picture
        assertTrue(onMain(() -> underEachOther(sheet, R.id.layout_download, R.id.cancel)
                && sheet.findViewById(R.id.cancel).getWidth() == sheet.getWindow().getDecorView().getWidth()
                && sheet.findViewById(R.id.layout_download).getWidth() == sheet.getWindow().getDecorView().getWidth()));
        assertEquals(Collections.emptyList(), FromMain.wordless(sheet.getWindow().getDecorView()));
        assertEquals(Arrays.asList(getString(R.string.download), getString(R.string.common_cancel)), onMain(() -> shownWords(sheet.getWindow().getDecorView())));
        click(() -> sheet.findViewById(R.id.cancel));
        waitFor("the sheet closed", () -> !sheet.isShowing());
        Dialog held = holdOnPhoto(viewer);
        click(() -> held.findViewById(R.id.layout_download));
        waitFor("the photo downloaded", () -> getString(R.string.save_success).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        byte[] stored = AppHarness.fetch(file.get("url").getAsString());
        java.io.File[] saved = org.ixnozo.blackboard.android.utils.BlackboardFileUtils.getInstance().getDownloadImageDir().listFiles();
        assertTrue(Arrays.stream(saved).anyMatch(f -> { try { return Arrays.equals(stored, java.nio.file.Files.readAllBytes(f.toPath())); } catch (java.io.IOException e) { throw new AssertionError(e); } }));

        // the phone turned: the viewer is made anew and still shows the photo under its indicator (1/1)
        Activity turned = AppHarness.turn(viewer);
        waitFor("the turned viewer's indicator", () -> !turned.isFinishing()
                && getString(R.string.viewpager_indicator, 1, 1).contentEquals(((TextView) turned.findViewById(R.id.indicator)).getText()));
    }

    /**
     * The bag's 上传文件 → 图片 opens the album; a photo ticked there shows its size beside the bar's button, which
     * counts the pick (已选1个).
     */
    @Test
    public void bagAlbumShowsThePickedPhotosSize() throws Exception {
        logIn(mobile(), "TEACHER");
        Activity chooser = uploadChooser(bag(mainTab(4)));
        java.io.File photo = AppHarness.photo();
        MsgJobsTest.MediaStand.photo = photo;
        MsgJobsTest.MediaStand.video = null;
        onMain(() -> org.robolectric.Robolectric.setupContentProvider(MsgJobsTest.MediaStand.class, "media"));
        boolean asks = onMain(() -> chooser.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != android.content.pm.PackageManager.PERMISSION_GRANTED);
        click(chooser, R.id.tv_pic);
        FragmentActivity album = (FragmentActivity) FromMain.openStarted(org.ixnozo.blackboard.android.support.album.AlbumActivity.class);
        if (asks) {
            PunchJobsTest.allowWhatTheAppAsks(album);
        }
        android.widget.GridView grid = album.findViewById(R.id.gv_photo);
        View[] toggle = new View[1];
        FromMain.waitOn(album, "the photo in the album's grid", () -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                View cell = grid.getChildAt(i).findViewById(R.id.tb_btn);
                if (cell.isShown()) {
                    toggle[0] = cell;
                    return true;
                }
            }
            return false;
        });
        click(toggle[0]);
        String size = String.format("(%.2fKB)", photo.length() / 1024.0);
        waitFor("the photo's size " + size + " beside 已选1个", () -> getString(R.string.selected_count, 1).contentEquals(((TextView) album.findViewById(R.id.bt_send)).getText())
                && album.findViewById(R.id.tv_filesize).isShown() && size.contentEquals(((TextView) album.findViewById(R.id.tv_filesize)).getText()));
    }

    /** The phone turned while the bag shows a folder: 新建文件夹 makes the new folder in that folder, not at the bag's top level. */
    @Test
    public void turnedBagMakesAFolderInTheOpenFolder() throws Exception {
        Store.User teacher = logIn(mobile(), "TEACHER");
        String folderId = bagFile(teacher, "周计划");
        store.personal.files.get(folderId).addProperty("folder", true);
        store.personal.files.get(folderId).addProperty("fileExtension", "");
        Activity bag = bag(mainTab(4));
        tap(bag, "周计划");
        waitFor("the folder opened", () -> ((FragmentActivity) bag).getSupportFragmentManager().getBackStackEntryCount() == 1);
        FragmentActivity turned = (FragmentActivity) AppHarness.turn(bag);
        tapIcon(() -> ((TitleView) turned.findViewById(R.id.titleView)).getRightIconBtn());
        click(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_new_folder));
        waitFor("the folder's name box", () -> turned.getSupportFragmentManager().findFragmentByTag("input_dialog") instanceof InputDialog
                && ((InputDialog) turned.getSupportFragmentManager().findFragmentByTag("input_dialog")).getEditText() != null);
        onMain(() -> ((InputDialog) turned.getSupportFragmentManager().findFragmentByTag("input_dialog")).getEditText().setText("听课记录"));
        tapInDialog(turned, "input_dialog", getString(R.string.create_new_folder2));
        waitFor("听课记录 in 周计划 on the stand-in", () -> store.personal.files.values().stream()
                .anyMatch(f -> "听课记录".equals(f.get("name").getAsString()) && folderId.equals(f.get("parentDirectory").getAsString())));
    }

    /** A finger held on the picture of the viewer (down, held past its long-press time, up): the sheet of its actions (FileHandleDialog), laid out. */
    private static Dialog holdOnPhoto(Activity viewer) throws InterruptedException {
        View photo = AppHarness.shown(viewer, R.id.smoothView);
        // the screen drawn as a device draws it: the viewer loads the photo when drawn, and takes a hold only once it shows
        waitFor("the photo shown", () -> {
            photo.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
            return ((com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView) photo).isReady();
        });
        onMain(() -> {
            org.junit.Assert.assertNull(AppHarness.untappable(photo));
            int[] at = new int[2];
            photo.getLocationInWindow(at);
            long down = android.os.SystemClock.uptimeMillis();
            for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
                android.view.MotionEvent touch = android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action,
                        at[0] + photo.getWidth() / 2f, at[1] + photo.getHeight() / 2f, 0);
                photo.getRootView().dispatchTouchEvent(touch);
                touch.recycle();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
            }
        });
        Dialog[] sheet = new Dialog[1];
        waitFor("the picture's sheet", () -> (sheet[0] = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof FileHandleDialog && d.isShowing())
                .findFirst().orElse(null)) != null && sheet[0].findViewById(R.id.cancel).getWidth() > 0);
        return sheet[0];
    }

    /** Whether the dialog's views (as shown, or last shown: their place in its window) stand one under the other in that order, each of some size. */
    private static boolean underEachOther(Dialog dialog, int... ids) {
        for (int i = 0; i < ids.length; i++) {
            View view = dialog.findViewById(ids[i]);
            View above = i > 0 ? dialog.findViewById(ids[i - 1]) : null;
            if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0
                    || above != null && topInWindow(view) < topInWindow(above) + above.getHeight()) {
                return false;
            }
        }
        return true;
    }

    private static int topInWindow(View view) {
        return view.getTop() + (view.getParent() instanceof View ? topInWindow((View) view.getParent()) : 0);
    }

    /** The words of the shown texts under the view, top to bottom. */
    private static List<String> shownWords(View view) {
        List<String> words = new ArrayList<>();
        if (view.isShown() && view instanceof TextView) {
            words.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            words.addAll(shownWords(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return words;
    }

    /**
     * 小书包's + → 上传文件 → 文档 lists the phone's two documents as rows (name over size and time) between the title and the
     * confirm bar; its 确定 with none ticked says so; one ticked counts on the bar, and confirmed goes up into the bag, which lists
     * it with its size.
     */
    @Test
    public void bagUploadsADocumentOfThePhone() throws Exception {
        Store.User teacher = logIn(mobile(), "TEACHER");
        java.util.Map<String, byte[]> documents = phoneDocuments();
        FragmentActivity main = mainTab(4);
        Activity bag = bag(main);
        Activity chooser = uploadChooser(bag);
        click(chooser, R.id.tv_doc);
        FragmentActivity explorer = phoneFiles();
        assertTrue("the rows between the title and the confirm bar", onMain(() -> bounds(explorer.findViewById(R.id.emptyRecyclerView)).top
                >= bounds(explorer.findViewById(R.id.titleView)).bottom
                && bounds(explorer.findViewById(R.id.emptyRecyclerView)).bottom <= bounds(explorer.findViewById(R.id.fileSelectActionView)).top));
        assertEquals(Collections.emptyList(), FromMain.wordless(explorer.getWindow().getDecorView()));
        click(explorer, R.id.tvConfirm);
        waitFor("the tip that none is ticked", () -> ShadowToast.showedToast(getString(R.string.empty_selection)));
        long tapped = android.os.SystemClock.elapsedRealtime();  // the bar's 确定 takes one tap in 500 ms (ThrottledClickListener)
        tap(explorer, "教学计划.docx");
        tap(explorer, "课程表.pdf");
        waitFor("the ticks counted on the bar", () -> getString(R.string.selected_count, 2).contentEquals(((TextView) explorer.findViewById(R.id.tvConfirm)).getText()));
        waitFor("the user to tap again", () -> android.os.SystemClock.elapsedRealtime() > tapped + 500);
        click(explorer, R.id.tvConfirm);
        for (String document : documents.keySet()) {
            waitFor(document + " in the bag on the stand-in", () -> store.personal.files.values().stream().anyMatch(f -> document.equals(f.get("name").getAsString())
                    && teacher.id.equals(f.get("sender").getAsString()) && f.get("url").getAsString().startsWith("http")));
            JsonObject file = store.personal.files.values().stream().filter(f -> document.equals(f.get("name").getAsString())).findFirst().get();
            assertTrue(Arrays.equals(documents.get(document), AppHarness.fetch(file.get("url").getAsString())));
            assertEquals("DOCUMENT", file.get("fileType").getAsString());
            String size = ContentUtils.formatFileSize(file.get("size").getAsLong());
            waitFor(document + " in the bag with its size " + size, () -> {
                View name = shownText(bag, document);
                return name != null && ((TextView) rowOf(name).findViewById(R.id.tv_file_size)).getText().toString().startsWith(size);
            });
        }

        // a tap on each opens its document screen (在线预览, 下载并打开); the .pdf's back arrow closes it
        tap(bag, "课程表.pdf");
        FragmentActivity pdf = (FragmentActivity) follow();
        assertEquals(FileOpenChooserActivity.class, pdf.getClass());
        waitFor("the .pdf's name on its screen", () -> shownText(pdf, "课程表.pdf") != null);
        click(pdf, R.id.iv_back);
        waitFor("the .pdf's screen closed", pdf::isFinishing);
        tap(bag, "教学计划.docx");
        FragmentActivity docx = (FragmentActivity) follow();
        assertEquals(FileOpenChooserActivity.class, docx.getClass());
        waitFor("the .docx's name on its screen", () -> shownText(docx, "教学计划.docx") != null);

        // its 在线预览, the title's more: the share sheet, its title (转发:教学计划.docx…) above the options and a worded 取消 under
        // them, which closes it; opened again, its 下载 saves the document
        click(docx, R.id.tv_scan_online);
        Intent[] link = new Intent[1];
        waitFor("the preview's link", () -> (link[0] = AppHarness.nextStarted()) != null);
        android.content.pm.ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link[0], 0);
        Activity preview = open(new Intent(link[0]).setClassName(RuntimeEnvironment.getApplication(), target.activityInfo.name));
        Dialog sheet = shareSheet(preview);
        assertTrue(onMain(() -> underEachOther(sheet, R.id.title, R.id.gridView, R.id.cancel_button)));
        assertTrue(onMain(() -> ((TextView) sheet.findViewById(R.id.title)).getText().toString().startsWith(getString(R.string.msg_forward_send) + ":教学计划.docx")));
        assertEquals(getString(R.string.common_cancel), onMain(() -> ((TextView) sheet.findViewById(R.id.cancel_button)).getText().toString()));
        assertEquals(Collections.emptyList(), FromMain.wordless(sheet.getWindow().getDecorView()));
        click(() -> sheet.findViewById(R.id.cancel_button));
        waitFor("the share sheet closed", () -> !sheet.isShowing());
        Dialog again = shareSheet(preview);
        click(() -> ClassJobsTest.clickable(AppHarness.withText(again.findViewById(R.id.gridView), getString(R.string.download))));
        java.io.File saved = new java.io.File(org.ixnozo.blackboard.android.utils.BlackboardFileUtils.getInstance().getAttachmentDir(), "教学计划.docx");
        waitFor("the document saved", () -> getString(R.string.documents_saving).equals(String.valueOf(ShadowToast.getTextOfLatestToast())) && saved.exists());
        assertTrue(Arrays.equals(documents.get("教学计划.docx"), java.nio.file.Files.readAllBytes(saved.toPath())));
        assertTrue(!again.isShowing());
    }

    /** A document in the bag whose name has no extension (课程笔记): its 在线预览's share sheet's 下载 saves it. */
    @Test
    public void bagSavesADocumentWithoutExtension() throws Exception {
        Store.User teacher = logIn(mobile(), "TEACHER");
        byte[] notes = "课程笔记的内容".getBytes(java.nio.charset.StandardCharsets.UTF_8);
        String id = bagFile(teacher, "课程笔记");
        store.objects.put("notes/" + id, notes);
        store.personal.files.get(id).addProperty("fileExtension", "");
        store.personal.files.get(id).addProperty("url", AppHarness.server().baseUrl() + "/files/notes/" + id);
        store.personal.files.get(id).addProperty("size", notes.length);
        Activity bag = bag(mainTab(4));
        waitFor("the document in the bag", () -> shownText(bag, "课程笔记") != null);
        tap(bag, "课程笔记");
        FragmentActivity chooser = (FragmentActivity) follow();
        assertEquals(FileOpenChooserActivity.class, chooser.getClass());
        waitFor("the document's name on its screen", () -> shownText(chooser, "课程笔记") != null);
        click(chooser, R.id.tv_scan_online);
        Intent[] link = new Intent[1];
        waitFor("the preview's link", () -> (link[0] = AppHarness.nextStarted()) != null);
        android.content.pm.ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link[0], 0);
        Activity preview = open(new Intent(link[0]).setClassName(RuntimeEnvironment.getApplication(), target.activityInfo.name));
        Dialog sheet = shareSheet(preview);
        click(() -> ClassJobsTest.clickable(AppHarness.withText(sheet.findViewById(R.id.gridView), getString(R.string.download))));
        java.io.File dir = org.ixnozo.blackboard.android.utils.BlackboardFileUtils.getInstance().getAttachmentDir();
        java.io.File[] saved = new java.io.File[1];
        waitFor("the document saved", () -> getString(R.string.documents_saving).equals(String.valueOf(ShadowToast.getTextOfLatestToast()))
                && (saved[0] = Arrays.stream(dir.listFiles()).filter(f -> f.getName().startsWith("课程笔记")).findFirst().orElse(null)) != null);
        assertTrue(Arrays.equals(notes, java.nio.file.Files.readAllBytes(saved[0].toPath())));
    }

    /**
     * 小书包's + → 上传文件 → 音频 lists the phone's sound files in Download (班歌.mp3, 早操音乐.m4a), not its picture beside
     * them; both ticked go up into the bag, whose 班歌.mp3 opens its player, and the player's 更多 its sheet.
     */
    @Test
    // the player's play reaches its session, as on a phone; in a sandbox of its own (the instrumented package names none of the
    // app's), where no earlier test's app has made the app's one media session under Robolectric's own media shadows
    @org.robolectric.annotation.Config(shadows = {ShadowMediaSessionRoute.class, ShadowMediaSessionRoute.Controller.class,
            ShadowMediaSessionRoute.Controls.class}, instrumentedPackages = "backend.media")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the player's bar as drawn
    public void bagUploadsSoundFilesOfThePhone() throws Exception {
        Store.User teacher = logIn(mobile(), "TEACHER");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        java.io.File downloads = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Download");
        downloads.mkdirs();
        java.util.Map<String, byte[]> sounds = new java.util.LinkedHashMap<>();
        byte[] song = new byte[417 * 40];  // MPEG-1 layer III frames (128 kbps, 44.1 kHz, mono) of silence: a second of sound
        for (int frame = 0; frame < song.length; frame += 417) {
            song[frame] = (byte) 0xFF;
            song[frame + 1] = (byte) 0xFB;
            song[frame + 2] = (byte) 0x90;
            song[frame + 3] = (byte) 0xC4;
        }
        sounds.put("班歌.mp3", song);
        sounds.put("早操音乐.m4a", new byte[2000]);
        for (java.util.Map.Entry<String, byte[]> sound : sounds.entrySet()) {
            java.nio.file.Files.write(new java.io.File(downloads, sound.getKey()).toPath(), sound.getValue());
        }
        java.nio.file.Files.copy(AppHarness.photo().toPath(), new java.io.File(downloads, "运动会.jpg").toPath());
        FragmentActivity main = mainTab(4);
        Activity bag = bag(main);
        Activity chooser = uploadChooser(bag);
        click(chooser, R.id.tv_audio);
        FragmentActivity explorer = (FragmentActivity) FromMain.openStarted(FileExplorerActivity.class);
        PunchJobsTest.allowWhatTheAppAsks(explorer);
        FromMain.waitOn(explorer, "the sound files listed", () -> shownText(explorer, "班歌.mp3") != null && shownText(explorer, "早操音乐.m4a") != null);
        assertTrue(shownText(explorer, "运动会.jpg") == null);
        tap(explorer, "班歌.mp3");
        tap(explorer, "早操音乐.m4a");
        waitFor("the ticks counted on the bar", () -> getString(R.string.selected_count, 2).contentEquals(((TextView) explorer.findViewById(R.id.tvConfirm)).getText()));
        click(explorer, R.id.tvConfirm);
        for (String sound : sounds.keySet()) {
            waitFor(sound + " in the bag on the stand-in", () -> store.personal.files.values().stream().anyMatch(f -> sound.equals(f.get("name").getAsString())
                    && teacher.id.equals(f.get("sender").getAsString()) && f.get("url").getAsString().startsWith("http")));
            JsonObject file = store.personal.files.values().stream().filter(f -> sound.equals(f.get("name").getAsString())).findFirst().get();
            assertTrue(Arrays.equals(sounds.get(sound), AppHarness.fetch(file.get("url").getAsString())));
        }
        tap(bag, "班歌.mp3");
        Dialog[] player = new Dialog[1];
        java.util.function.BooleanSupplier opened = () -> (player[0] = ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
                && d.findViewById(R.id.bt_player_ultimate_close) != null).findFirst().orElse(null)) != null;
        FragmentActivity files = (FragmentActivity) bag;
        waitFor("the mp3's player, or the question about the traffic", () -> opened.getAsBoolean()
                || files.getSupportFragmentManager().findFragmentByTag("NetWorkDialog") != null);
        if (!opened.getAsBoolean()) {  // on a mobile network the first play asks about the traffic: 确定, and the user taps again
            tapInDialog(files, "NetWorkDialog", getString(R.string.dialog_confirm));
            waitFor("the question answered", () -> files.getSupportFragmentManager().findFragmentByTag("NetWorkDialog") == null);
            tap(bag, "班歌.mp3");
            waitFor("the mp3's player", opened);
        }
        assertEquals(null, onMain(() -> AppHarness.levelFault(player[0].findViewById(R.id.sb_voice_progress))));  // its bar shows its level
        // the song plays as on a phone, its time running on (Robolectric's clock): the player shows its 更多
        waitFor("the player's 更多", () -> onMain(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return player[0].findViewById(R.id.iv_more).isShown();
        }));
        click(() -> player[0].findViewById(R.id.iv_more));
        Dialog[] sheet = new Dialog[1];
        waitFor("the player's sheet", () -> (sheet[0] = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof FileHandleDialog && d.isShowing())
                .findFirst().orElse(null)) != null && sheet[0].findViewById(R.id.cancel).getWidth() > 0);
        assertTrue(onMain(() -> shownWords(sheet[0].getWindow().getDecorView())).containsAll(Arrays.asList(getString(R.string.download), getString(R.string.common_cancel))));
    }

    /** The share sheet that the title's more button of the document's preview opens, once laid out. */
    private static Dialog shareSheet(Activity preview) throws Exception {
        tapIcon(() -> ((TitleView) preview.findViewById(R.id.titleView)).getRightIconBtn());
        Dialog[] sheet = new Dialog[1];
        waitFor("the share sheet", () -> (sheet[0] = ShadowDialog.getLatestDialog()) != null && sheet[0].isShowing()
                && sheet[0].findViewById(R.id.cancel_button) != null && sheet[0].findViewById(R.id.cancel_button).getWidth() > 0);
        return sheet[0];
    }

    /**
     * 成长档案's 筛选 lists three of the teacher's four classes and under them 显示全部 4 个班级, its words across a row of a
     * finger's height, which shows the fourth.
     */
    @Test
    public void filterShowsAllClassesOnRequest() throws Exception {
        Store.User teacher = logIn(mobile(), "TEACHER");
        String[] names = {"一年一班", "一年二班", "一年三班", "一年四班"};
        for (String name : names) {
            store.classes.create(teacher.id, name).name = name;
        }
        AppHarness.signInAgain();
        tap(mainTab(2), "成长档案");
        Activity list = follow();
        click(list, R.id.filterIv);
        Activity filter = follow();
        String all = getString(R.string.show_all_classroom1) + " 4 " + getString(R.string.show_all_classroom2);
        waitFor("three classes and " + all, () -> shownText(filter, all) != null
                && Arrays.stream(names).filter(name -> shownText(filter, name) != null).count() == 3);
        float dp = filter.getResources().getDisplayMetrics().density;
        assertTrue(all + ": its words on one line across a row of a finger's height", onMain(() -> {
            TextView words = (TextView) shownText(filter, all);
            View row = rowOf(words);
            return row.getWidth() == ((View) row.getParent()).getWidth() && words.getHeight() >= 44 * dp && words.getLineCount() == 1
                    && words.getWidth() == row.getWidth();
        }));
        tap(filter, all);
        waitFor("the four classes", () -> Arrays.stream(names).allMatch(name -> shownText(filter, name) != null) && shownText(filter, all) == null);
    }

    /** A parent's question to customer service gets the stored answer back in the chat room. */
    @Test
    public void customerServiceAnswersAQuestion() throws Exception {
        Store.User parent = logIn(mobile(), "PARENT");
        Activity help = open(ClassOCRActivity.class);
        click(help, R.id.tv_chat_officer);
        Activity chat = follow();
        assertEquals(PrivateChatRoomActivity.class, chat.getClass());
        User service = (User) chat.getIntent().getSerializableExtra("INTENT_RECEIVER_USER");
        waitFor("the chat room", () -> chat.findViewById(R.id.btn_chat_send) != null);
        type(chat, R.id.et_message, "忘记密码怎么办？");
        click(chat, R.id.btn_chat_send);
        RecyclerView messages = chat.findViewById(R.id.message_list);
        // the question's row, not a count of rows: the service's answer may come right behind it (and an empty room's note counts as one)
        waitFor("the question in the chat room", () -> ((org.ixnozo.blackboard.android.features.chat.adapter.ChatAdapter) messages.getAdapter()).getData()
                .stream().anyMatch(message -> "忘记密码怎么办？".equals(((com.ixravel.logic.model.privatechat.PrivateChatMessage) message).getContent())));
        waitFor("the service's answer", () -> String.valueOf(store.personal.chats.get(ChatApi.key(parent.id, service.getId())))
                .contains(ChatApi.ANSWERS.get("忘记密码怎么办？")));
        // a question like three stored ones: the answer offers them in the service's order
        type(chat, R.id.et_message, "如何做？");
        click(chat, R.id.btn_chat_send);
        List<String> similar = Arrays.asList("如何加入班级？", "如何修改手机号？", "如何提交作业？");
        waitFor("the similar questions in the service's order", () -> {
            View offered = HwJobsTest.findView(chat.getWindow().getDecorView(), v -> v.getId() == R.id.rv_recommended_question);
            return offered != null && similar.equals(shownWords(offered));
        });
    }

    /**
     * From tab 2: the tab's columns show their pictures (the stand-in's storage) beside their titles; then, 深色模式 ticked
     * on the me tab, the growth-record column opens the record list, whose add button writes a
     * record to a class with a label the teacher makes and picks (设置, 添加标签, the personal labels'
     * 从成长记录创建标签, whose name box's hint reads on the dark page); the list shows it at once, sent to the class with its label, and there the teacher lights
     * it up (the praisers' avatars open the praise list) and comments on it; the record's page lists the comment (its 撤回 asks
     * about withdrawing). 筛选 by the class leaves out another class's
     * record, whose label lists the records that carry it, and which that class's home lists alone
     * (班级成长记录). The class's parent finds it in their own record list, the praise counted under it.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the label's box drawn
    public void growthTabRecordIsWrittenPraisedAndCommented() throws Exception {
        Store.User parent = store.register(mobile(), "PARENT");
        Store.User teacher = logIn(mobile(), "TEACHER");
        teacher.realname = "周老师";
        Classes.Room room = classOf(teacher, "二年三班");
        room.members.put(parent.id, new Classes.Member(parent.id, "小明妈妈", Classes.COMMON));
        Classes.Room other = store.classes.create(teacher.id, "二年四班");
        other.name = "二年四班";
        AppHarness.signInAgain();  // the teacher's app knows the class's parent and the other class
        // an earlier record of the other class with a label, from the teacher's other phone
        HwJobsTest.fromPhone(teacher, "growthRecord/v1/insertGrowthRecord", "{\"growthRecord\":{\"content\":\"学会了跳绳\",\"classroomIds\":\"" + other.id + "\"},\"tag\":\"体育\"}");
        FragmentActivity main = mainTab(2);
        for (String column : new String[] {"成长档案", "老师点评", "打卡", "活动"}) {
            waitFor(column + "'s picture beside its title", () -> {
                View title = HwJobsTest.findView(main.getWindow().getDecorView(), v -> v.getId() == R.id.tv_growth_column_title
                        && column.contentEquals(((TextView) v).getText()));
                View row = title == null ? null : (View) title.getParent().getParent();
                android.widget.ImageView icon = row == null ? null : row.findViewById(R.id.iv_growth_column_icon);
                return icon != null && icon.getDrawable() != null && icon.getDrawable().getIntrinsicWidth() > 0 && beside(icon, title);
            });
        }
        MsgJobsTest.darkSkin(main);  // 深色模式 ticked on the me tab: the label's box is seen in the dark skin
        click(main, R.id.box_main_tab_2);
        tap(main, "成长档案");
        Activity records = follow();
        tap(records, getString(R.string.growth_add_record));
        Activity compose = follow();
        assertEquals(AddGrowthRecorderActivity.class, compose.getClass());
        tap(compose, getString(R.string.release_no_receiver_hint));
        Activity contacts = follow();
        // the class's arrow, of a finger's size, opens its children, where the teacher picks the one child
        View[] arrow = new View[1];
        click(() -> {
            View row = ClassJobsTest.clickable(shownText(contacts, "二年三班"));
            return arrow[0] = row == null ? null : row.findViewById(R.id.iv_arrow);
        });
        float dp = contacts.getResources().getDisplayMetrics().density;
        assertTrue("the arrow " + arrow[0].getWidth() + "x" + arrow[0].getHeight(), arrow[0].getWidth() >= 48 * dp && arrow[0].getHeight() >= 48 * dp);
        // the class reads as a row: its box, badge and name, then its counts (学生 over 老师) and the arrow, side by side
        waitFor("二年三班's row: box, badge, name, counts, arrow side by side", () -> {
            View row = ClassJobsTest.clickable(shownText(contacts, "二年三班"));
            return inRow(row, R.id.iv_chooseStatus, R.id.iv_classBadge, R.id.tv_class_name, R.id.tv_student_count, R.id.iv_arrow)
                    && inRow(row, R.id.tv_class_name, R.id.tv_teacher_count, R.id.iv_arrow);
        });
        tap(contacts, "小明妈妈");
        click(contacts, R.id.right_btn);
        waitFor("the receivers chosen", contacts::isFinishing);
        onMain(() -> shadowOf(compose).receiveResult(shadowOf(compose).getNextStartedActivityForResult().intent,
                shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent()));
        type(compose, R.id.et_content, "学会了系鞋带");
        // 设置, 添加标签: the personal labels' 从成长记录创建标签 makes 自理能力, which the list then shows and the teacher picks
        tap(compose, getString(R.string.common_setup));
        tap(compose, getString(R.string.add_label_2));
        Activity labels = follow();
        assertEquals(org.ixnozo.blackboard.android.features.growth.activity.AddLabelActivity.class, labels.getClass());
        click(labels, R.id.tv_personal);
        tap(labels, getString(R.string.create_label_from_growth));
        Activity create = follow();
        waitFor("the label's box", () -> create.findViewById(R.id.et_label_name) != null && create.findViewById(R.id.et_label_name).isShown());
        assertEquals(null, onMain(() -> AppHarness.unreadableHint(create.findViewById(R.id.et_label_name))));  // 请输入标签名称 reads on the dark page
        type(create, R.id.et_label_name, "自理能力");
        click(create, R.id.right_btn);
        waitFor("the label made", () -> create.isFinishing() && store.personal.growthTags.toString().contains("自理能力"));
        onMain(() -> shadowOf(labels).receiveResult(create.getIntent(), shadowOf(create).getResultCode(), shadowOf(create).getResultIntent()));
        click(() -> {  // the label's row in the list
            View row = shownText(labels, "自理能力");
            while (row != null && !(row.getParent() instanceof android.widget.ListView)) {
                row = row.getParent() instanceof View ? (View) row.getParent() : null;
            }
            return row;
        });
        waitFor("the label picked", labels::isFinishing);
        onMain(() -> shadowOf(compose).receiveResult(labels.getIntent(), shadowOf(labels).getResultCode(), shadowOf(labels).getResultIntent()));
        waitFor("the label on the record", () -> shownText(compose, "自理能力") != null);
        click(compose, R.id.right_btn);
        waitFor("the record on the server", () -> store.personal.growthRecords.values().stream().anyMatch(r -> r.toString().contains("学会了系鞋带")));
        JsonObject record = store.personal.growthRecords.values().stream().filter(r -> r.toString().contains("学会了系鞋带")).findFirst().get();
        assertEquals(room.id, record.get("classroomIds").getAsString());
        assertEquals("自理能力", record.get("tag").getAsString());
        waitFor("the compose screen to close", compose::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(compose).getResultCode());

        Activity list = records;  // the list it was written from
        waitFor("the new record in the list, sent to its class, with its label", () -> shownText(list, "学会了系鞋带") != null && shownText(list, "二年三班") != null
                && shownText(list, "自理能力") != null
                && records(list).contains("学会了跳绳"));
        for (String words : new String[] {"学会了跳绳", "学会了系鞋带"}) {  // each record's words under its header, the list scrolled to it
            int[] position = {0};
            waitFor("the words " + words + " within the screen, under their record's header", () -> {
                if (wordsUnderHeader(list, words)) {
                    return true;
                }
                scroll(list.getWindow().getDecorView(), position[0]++);
                return false;
            });
        }
        onMain(() -> scroll(list.getWindow().getDecorView(), 0));  // and back up
        // the records read as rows, the avatar beside the name, and their actions stand apart, each word on one line
        waitFor("a record and its actions", () -> HwJobsTest.findView(list.getWindow().getDecorView(), v -> v.getId() == R.id.avatarIv) != null
                && HwJobsTest.findView(list.getWindow().getDecorView(), v -> v.getId() == R.id.avFunctionLl && ((android.view.ViewGroup) v).getChildCount() > 1) != null);
        assertEquals("[]", onMain(() -> rowFaults(list.getWindow().getDecorView())).toString());
        assertTrue(shownText(list, getString(R.string.only_self)) == null);
        tap(list, getString(R.string.light_up));
        waitFor("the praise on the server", () -> record.getAsJsonArray("praiseList").toString().contains(teacher.id));
        // the praisers' avatars under the record open the praise list
        waitFor("the praisers' avatars", () -> HwJobsTest.findView(list.getWindow().getDecorView(), v -> v.getId() == R.id.multiAvatar && v.getHeight() > 0) != null);
        click(() -> HwJobsTest.findView(list.getWindow().getDecorView(), v -> v.getId() == R.id.multiAvatar));
        FragmentActivity praisers = (FragmentActivity) FromMain.openStarted(org.ixnozo.blackboard.android.features.message.notice.activity.UserPraiseListActivity.class);
        FromMain.waitOn(praisers, "the teacher in the praise list", () -> FromMain.shownText(praisers, "周老师") != null);
        onMain(praisers::finish);
        tap(list, getString(R.string.person_comment));
        waitFor("the comment box", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.et_sendmessage) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        onMain(() -> ((TextView) dialog.findViewById(R.id.et_sendmessage)).setText("真棒"));
        click(() -> dialog.findViewById(R.id.tv_send));
        waitFor("the comment on the server", () -> record.toString().contains("真棒"));
        // the record's words open its page: its comment listed; its list and its input bar across the page, the bar at its bottom
        tap(list, "学会了系鞋带");
        FragmentActivity details = (FragmentActivity) follow();
        int[] row = {0};
        FromMain.waitOn(details, "the comment on the record's page", () -> {
            if (shownText(details, "真棒") != null && ((com.common.module.view.LoadingLayout) details.findViewById(R.id.loadingLayout)).getStatus() == 0) {
                return true;
            }
            scroll(details.getWindow().getDecorView(), row[0]++);  // the user scrolls down to it
            return false;
        });
        android.graphics.Rect page = onMain(() -> bounds(details.findViewById(android.R.id.content)));
        android.graphics.Rect bar = onMain(() -> bounds(details.findViewById(R.id.text_chat_bar)));
        assertTrue(onMain(() -> bounds(details.findViewById(R.id.recyclerViewDetail)).width() == page.width()) && bar.width() == page.width() && bar.bottom == page.bottom);
        assertEquals("[]", onMain(() -> rowFaults(details.getWindow().getDecorView())).toString());
        tap(details, getString(R.string.msg_delete));  // 撤回 asks about withdrawing; 取消 keeps the record
        waitFor("the withdraw question", () -> details.getSupportFragmentManager().findFragmentByTag("NewGrowthRecordDelegateWithdrawDialog") != null
                && shownText(details.getSupportFragmentManager().findFragmentByTag("NewGrowthRecordDelegateWithdrawDialog").getView(), getString(R.string.msg_delete)) != null);
        tapInDialog(details, "NewGrowthRecordDelegateWithdrawDialog", getString(R.string.cancel));
        onMain(details::onBackPressed);
        waitFor("the record's page closed", details::isFinishing);
        // 筛选 by the class lists that class's records only, and the other class's home lists its own (班级成长记录)
        click(list, R.id.filterIv);
        Activity filter = follow();
        for (int title : new int[] {R.string.select_the_record_class, R.string.growth_can_send_class}) {  // its section titles: their words alone, no box
            waitFor("the title " + getString(title), () -> shownText(filter, getString(title)) != null);
            assertTrue(onMain(() -> HwJobsTest.findView((View) shownText(filter, getString(title)).getParent(), v -> v instanceof android.widget.CheckBox) == null));
        }
        tap(filter, "二年三班");
        tap(filter, getString(R.string.confirm));
        waitFor("the class's records only", () -> records(list).equals(Collections.singletonList("学会了系鞋带")));
        click(list, R.id.filterIv);  // and back to every class
        Activity again = follow();
        tap(again, getString(R.string.all_classes_growth));
        tap(again, getString(R.string.confirm));
        waitFor("every class's records again", () -> records(list).containsAll(Arrays.asList("学会了系鞋带", "学会了跳绳")));
        // a record's label lists the records that carry it
        tap(list, "体育");
        Activity labelled = follow();
        assertEquals(org.ixnozo.blackboard.android.features.growth.activity.SearchGrowthActivity.class, labelled.getClass());
        waitFor("the label's records, its row shown", () -> records(labelled).equals(Collections.singletonList("学会了跳绳"))
                && shownText(labelled, "学会了跳绳") != null);
        click(FromMain.classHome(other), R.id.fl_growth);
        Activity classRecords = follow();
        waitFor("the other class's records only", () -> records(classRecords).equals(Collections.singletonList("学会了跳绳")));

        signInAnew(parent);
        FragmentActivity parentsTab = mainTab(2);
        tap(parentsTab, "成长档案");
        Activity parentsList = follow();
        waitFor("the class's record in the parent's list", () -> shownText(parentsList, "学会了系鞋带") != null);
        int[] position = {0};
        waitFor("the teacher's praise counted under it", () -> {
            if (shownText(parentsList, "1人赞了") != null) {
                return true;
            }
            scroll(parentsList.getWindow().getDecorView(), position[0]++);  // the parent scrolls down the record
            return false;
        });
    }

    /**
     * The teacher comments on a class's growth record with a voice clip from the record list (评论, the box's voice
     * icon, the recorder, its send control); the stand-in takes the clip alone, without words, and the list shows the
     * comment as a row whose voice control plays it.
     */
    @Test
    public void voiceCommentOnAGrowthRecord() throws Exception {
        Store.User teacher = logIn(mobile(), "TEACHER");
        teacher.realname = "周老师";
        Classes.Room room = classOf(teacher, "二年三班");
        HwJobsTest.fromPhone(teacher, "growthRecord/v1/insertGrowthRecord", "{\"growthRecord\":{\"content\":\"学会了跳绳\",\"classroomIds\":\"" + room.id + "\"}}");
        JsonObject record = store.personal.growthRecords.values().stream().filter(r -> r.toString().contains("学会了跳绳")).findFirst().get();
        FragmentActivity main = mainTab(2);
        tap(main, "成长档案");
        FragmentActivity list = (FragmentActivity) follow();
        waitFor("the record in the list", () -> shownText(list, "学会了跳绳") != null);
        tap(list, getString(R.string.person_comment));
        Dialog[] box = new Dialog[1];
        waitFor("the comment box", () -> (box[0] = ShadowDialog.getLatestDialog()) != null && box[0].isShowing()
                && box[0].findViewById(R.id.iv_open_voice_input) != null);
        click(() -> box[0].findViewById(R.id.iv_open_voice_input));
        Dialog recorder = PunchJobsTest.recorder();
        PunchJobsTest.recordVoice(recorder.getWindow().getDecorView());
        click(() -> recorder.findViewById(R.id.tv_del));
        waitFor("the voice comment on the stand-in", () -> record.getAsJsonArray("commentList").size() == 1);
        JsonObject comment = record.getAsJsonArray("commentList").get(0).getAsJsonObject().getAsJsonObject("growthRecordComment");
        assertEquals("", comment.get("content").getAsString());
        PunchJobsTest.voiceCommentPlays(list, comment.get("commentId").getAsString(), comment.getAsJsonObject("audio").get("id").getAsString());
        // the list opened again while the clip plays: the voice row plays its icon
        onMain(list::onBackPressed);
        tap(main, "成长档案");
        Activity again = follow();
        int[] position = {0};
        waitFor("the playing icon of the voice row", () -> onMain(() -> {
            View icon = HwJobsTest.findView(again.getWindow().getDecorView(), v -> v.getId() == R.id.audioIv && AppHarness.untappable(v) == null);
            if (icon == null) {
                scroll(again.getWindow().getDecorView(), position[0]++);  // the user scrolls down to the comment
            }
            return icon != null && ((android.widget.ImageView) icon).getDrawable() instanceof android.graphics.drawable.AnimationDrawable
                    && ((android.graphics.drawable.AnimationDrawable) ((android.widget.ImageView) icon).getDrawable()).isRunning();
        }));
    }

    /**
     * A web page the teacher shared to the class's growth (the record WebActivity's share sends, GrowthShareViewModel: a
     * common record holding the page's link; here from the teacher's other phone) reads in 成长档案, for the teacher and for
     * the class's parent, as the teacher's record: the page's picture beside its title, the record's actions side by side;
     * a tap on the title opens the page. Praised by more of the class than its strip of avatars holds (nine), the record
     * says 更多 beside the last one, which reads on it as drawn, and again with 深色模式 on.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the page's picture drawn
    public void sharedWebPageReadsAsARecord() throws Exception {
        Store.User parent = store.register(mobile(), "PARENT");
        Store.User teacher = logIn(mobile(), "TEACHER");
        teacher.realname = "周老师";
        Classes.Room room = classOf(teacher, "二年三班");
        room.members.put(parent.id, new Classes.Member(parent.id, "小明妈妈", Classes.COMMON));
        store.objects.put("share/sports.jpg", java.nio.file.Files.readAllBytes(AppHarness.photo(64, 64, HwJobsTest.PHOTO).toPath()));
        String page = "https://news.example.invalid/sports-day.html";
        HwJobsTest.fromPhone(teacher, "growthRecord/v1/insertGrowthRecord", "{\"growthRecord\":{\"classroomids\":\"" + room.id + "\",\"permissions\":\"ALL\","
                + "\"createBy\":\"" + teacher.id + "\"},\"growthRecordLink\":{\"url\":\"" + page + "\",\"title\":\"春季运动会开幕啦\",\"image\":\""
                + AppHarness.server().baseUrl() + "/files/share/sports.jpg\",\"type\":\"LINK\"}}");
        String recordId = store.personal.growthRecords.values().stream().filter(r -> r.toString().contains("春季运动会开幕啦")).findFirst().get()
                .getAsJsonObject("growthRecord").get("recordId").getAsString();
        for (int i = 1; i <= 10; i++) {  // ten of the class's families praise it from their phones
            Store.User praiser = store.register(mobile(), "PARENT");
            room.members.put(praiser.id, new Classes.Member(praiser.id, "家长" + i, Classes.COMMON));
            HwJobsTest.fromPhone(praiser, "growthRecord/v1/praise", "{\"recordId\":\"" + recordId + "\"}");
        }
        for (Store.User user : new Store.User[] {teacher, parent}) {
            if (user == parent) {
                signInAnew(parent);
            }
            tap(mainTab(2), "成长档案");
            Activity list = follow();
            View[] record = new View[1];
            waitFor("the teacher's record: the page's picture beside its title, the actions side by side", () -> onMain(() -> {
                View title = shownText(list, "春季运动会开幕啦");
                record[0] = title == null ? null : rowOf(title);
                return record[0] != null && "周老师".contentEquals(((TextView) record[0].findViewById(R.id.userNameTv)).getText())
                        && inRow((View) title.getParent(), R.id.imageIv, R.id.contentTv) && AppHarness.showsPhoto(record[0].findViewById(R.id.imageIv), HwJobsTest.PHOTO)
                        && bounds(record[0].findViewById(R.id.userNameTv)).bottom <= bounds(title).top
                        && inRow(record[0], R.id.parentLikeLl, R.id.commentLl, R.id.shareTv) && bounds(title).bottom <= bounds(record[0].findViewById(R.id.shareTv)).top;
            }));
            assertEquals("[]", onMain(() -> rowFaults(list.getWindow().getDecorView())).toString());
            tap(list, "春季运动会开幕啦");
            Intent[] link = new Intent[1];
            waitFor("the page's link", () -> (link[0] = AppHarness.nextStarted()) != null);
            android.content.pm.ResolveInfo target = list.getPackageManager().resolveActivity(link[0], 0);
            assertEquals(org.ixnozo.blackboard.android.features.web.WebActivity.class.getName(), target.activityInfo.name);
            Activity web = onMain(() -> org.robolectric.Robolectric.buildActivity(org.ixnozo.blackboard.android.features.web.WebActivity.class,
                    new Intent(link[0]).setClassName(list, target.activityInfo.name)).create().get());
            assertEquals(page, shadowOf((android.webkit.WebView) web.findViewById(R.id.wb_content)).getLastLoadedUrl());
            if (user == teacher) {
                moreReads(list);
            }
        }
        MsgJobsTest.darkSkin(mainTab(0));
        tap(mainTab(2), "成长档案");
        moreReads(follow());
    }

    /**
     * The link record's 更多 beside the last of its praisers' avatars (item_new_round_avatar's avatar_max_tv) at 3:1 or more
     * on what the record list draws behind it (NATIVE graphics).
     */
    private static void moreReads(Activity list) throws InterruptedException {
        String more = getString(R.string.growth_body_avatar_more);
        String[] fault = {null};
        int[] position = {0};
        waitFor("更多 beside the praisers' avatars", () -> {
            View words = HwJobsTest.findView(list.getWindow().getDecorView(), v -> v.getId() == R.id.avatar_max_tv && v.isShown() && v.getHeight() > 0);
            if (words == null) {
                scroll(list.getWindow().getDecorView(), position[0]++);  // the user scrolls down to it
                return false;
            }
            int ground = AppHarness.ground(words), ink = ((TextView) words).getCurrentTextColor();
            double ratio = AppHarness.contrast(androidx.core.graphics.ColorUtils.compositeColors(ink, ground), ground);
            fault[0] = ratio >= 3 && more.contentEquals(((TextView) words).getText()) ? null
                    : String.format("\"%s\" #%08X on #%06X: %.1f:1", ((TextView) words).getText(), ink, ground & 0xFFFFFF, ratio);
            return true;
        });
        assertEquals(null, fault[0]);
    }

    /**
     * A record the class's parent commented on twelve times shows its first ten comments in 成长档案 and under them
     * 共12条消息, a row of a finger's height across the list, which opens the record's page; there each comment reads with
     * its sender's name and avatar.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the avatars drawn
    public void recordsCommentsReadWithTheirSenders() throws Exception {
        Store.User teacher = logIn(mobile(), "TEACHER");
        Store.User parent = store.register(mobile(), "PARENT");
        parent.realname = "小刚妈妈";
        store.objects.put("avatar/" + parent.id + ".jpg", java.nio.file.Files.readAllBytes(AppHarness.photo(64, 64, HwJobsTest.PHOTO).toPath()));
        parent.avatar = AppHarness.server().baseUrl() + "/files/avatar/" + parent.id + ".jpg";
        Classes.Room room = classOf(teacher, "二年三班");
        room.members.put(parent.id, new Classes.Member(parent.id, "小刚妈妈", Classes.COMMON));
        HwJobsTest.fromPhone(teacher, "growthRecord/v1/insertGrowthRecord", "{\"growthRecord\":{\"content\":\"学会了游泳\",\"classroomIds\":\"" + room.id + "\"}}");
        String record = "{\"recordId\":\"" + store.personal.growthRecords.values().stream().filter(r -> r.toString().contains("学会了游泳")).findFirst().get()
                .getAsJsonObject("growthRecord").get("recordId").getAsString();
        for (int i = 1; i <= 12; i++) {
            HwJobsTest.fromPhone(parent, "growthRecord/v1/comment", record + "\",\"content\":\"加油" + i + "次\"}");
        }
        tap(mainTab(2), "成长档案");
        Activity list = follow();
        String more = getString(R.string.total_message_num, 12);
        int[] position = {0};
        waitFor("共12条消息 under the comments", () -> {
            if (shownText(list, more) != null) {
                return true;
            }
            scroll(list.getWindow().getDecorView(), position[0]++);  // the user scrolls down to it
            return false;
        });
        float dp = list.getResources().getDisplayMetrics().density;
        assertTrue("共12条消息: a row across the list, a finger's height, its words on one line", onMain(() -> {
            TextView words = (TextView) shownText(list, more);
            View row = rowOf(words);
            return row.getWidth() == ((View) row.getParent()).getWidth() && row.getHeight() >= 44 * dp && words.getLineCount() == 1
                    && bounds(rowOf(shownText(list, "加油10次"))).bottom <= bounds(row).top;
        }));
        tap(list, more);
        FragmentActivity details = (FragmentActivity) follow();
        for (String words : new String[] {"加油1次", "加油12次"}) {
            int[] row = {0};
            FromMain.waitOn(details, words + " with its sender's name and avatar", () -> {
                View comment = shownText(details, words);
                if (comment == null || comment.getId() != R.id.tv_target) {
                    scroll(details.getWindow().getDecorView(), row[0]++);  // the user scrolls down to it
                    return false;
                }
                return ((TextView) comment).getText().toString().startsWith("小刚妈妈")
                        && AppHarness.showsPhoto(((View) comment.getParent()).findViewById(R.id.iv_head), HwJobsTest.PHOTO);
            });
        }
    }

    /**
     * A parent comments on the teacher's growth record and praises it while the teacher's 成长档案 is open; its bar
     * reads 2条新回复 and opens the replies, each a row across the page: the avatar, beside it the name and the time on one
     * line, the comment's words (a praise: its thumb) under the name, the record's box at the row's end; the footer tells
     * the list's end.
     */
    @Test
    public void repliesToARecordReadAsRows() throws Exception {
        Store.User teacher = logIn(mobile(), "TEACHER");
        Store.User parent = store.register(mobile(), "PARENT");
        parent.realname = "小刚妈妈";
        Classes.Room room = classOf(teacher, "二年三班");
        room.members.put(parent.id, new Classes.Member(parent.id, "小刚妈妈", Classes.COMMON));
        HwJobsTest.fromPhone(teacher, "growthRecord/v1/insertGrowthRecord", "{\"growthRecord\":{\"content\":\"学会了骑自行车\",\"classroomIds\":\"" + room.id + "\"}}");
        String record = "{\"recordId\":\"" + store.personal.growthRecords.values().stream().filter(r -> r.toString().contains("学会了骑自行车")).findFirst().get()
                .getAsJsonObject("growthRecord").get("recordId").getAsString();
        FragmentActivity main = mainTab(2);
        tap(main, "成长档案");
        Activity list = follow();
        waitFor("the record in the list", () -> shownText(list, "学会了骑自行车") != null);
        HwJobsTest.fromPhone(parent, "growthRecord/v1/comment", record + "\",\"content\":\"真厉害\"}");
        HwJobsTest.fromPhone(parent, "growthRecord/v1/praise", record + "\"}");
        tap(list, getString(R.string.growth_new_reply_count, 2));
        Activity replies = follow();
        android.widget.ListView rows = replies.findViewById(R.id.replyList);
        waitFor("the praise's row and the comment's", () -> onMain(() -> rows.getChildCount() == 3 && !rows.isLayoutRequested()
                && "真厉害".equals(((TextView) rows.getChildAt(1).findViewById(R.id.tv_reply_message)).getText().toString())));
        onMain(() -> {
            for (int i = 0; i < 2; i++) {
                View row = rows.getChildAt(i);
                TextView name = row.findViewById(R.id.tv_user_name);
                android.graphics.Rect at = bounds(name), words = bounds(row.findViewById(i == 0 ? R.id.iv_like : R.id.tv_reply_message));
                assertTrue("row " + i + " " + bounds(row) + ": the avatar, the name " + at + " and the time, the words " + words + " under the name, the box "
                        + bounds(row.findViewById(R.id.tv_record)) + " at the end", row.getWidth() == replies.getWindow().getDecorView().getWidth()
                        && inRow(row, R.id.icon, R.id.tv_user_name, R.id.tv_time, R.id.tv_record) && "小刚妈妈".contentEquals(name.getText())
                        && name.getWidth() >= name.getPaint().measureText("小刚妈妈") && ((TextView) row.findViewById(R.id.tv_time)).getLineCount() == 1
                        && words.left == at.left && words.top >= at.bottom && bounds(row.findViewById(R.id.tv_record)).right == bounds(row).right - row.getPaddingEnd());
            }
        });
        assertEquals(2, PersonalState.list(store.personal.growthReplies, teacher.id).size());
        waitFor("the list's end in the footer (one page)", () -> shownText(replies, getString(R.string.growth_no_data)) != null);
    }

    /**
     * A new growth record's receivers: the teacher ticks a class, opens 显示全部 of the four classes and taps the
     * class again, which unticks it: the record is back to no receiver.
     */
    @Test
    public void growthReceiverClassIsUntickedAfterShowAll() throws Exception {
        Store.User teacher = logIn(mobile(), "TEACHER");
        Store.User parent = store.register(mobile(), "PARENT");
        for (int i = 1; i <= 4; i++) {
            Classes.Room room = store.classes.create(teacher.id, "二年" + i + "班");
            room.name = "二年" + i + "班";
            room.members.put(parent.id, new Classes.Member(parent.id, "小刚妈妈", Classes.COMMON));
        }
        AppHarness.signInAgain();  // the teacher's app knows the four classes and their parent
        tap(mainTab(2), "成长档案");
        Activity records = follow();
        tap(records, getString(R.string.growth_add_record));
        Activity compose = follow();
        tap(compose, getString(R.string.release_no_receiver_hint));
        Activity contacts = follow();
        String[] name = new String[1];
        waitFor("a class in the list", () -> onMain(() -> {
            View shown = HwJobsTest.findView(contacts.getWindow().getDecorView(), v -> v.getId() == R.id.tv_class_name && v.isShown());
            return shown != null && (name[0] = ((TextView) shown).getText().toString()).startsWith("二年");
        }));
        tap(contacts, name[0]);
        tap(contacts, getString(R.string.show_all_classroom1));
        tap(contacts, name[0]);
        click(contacts, R.id.right_btn);
        waitFor("the receivers chosen", contacts::isFinishing);
        onMain(() -> shadowOf(compose).receiveResult(shadowOf(compose).getNextStartedActivityForResult().intent,
                shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent()));
        waitFor("no receiver on the record", () -> shownText(compose, getString(R.string.release_no_receiver_hint)) != null && shownText(compose, name[0]) == null);
    }

    /**
     * 41 replies to the teacher's growth record: the replies open with the newest 20, and the footer's 点击查看更多
     * brings the next 20, then the last one; each reply is listed once, and the footer then tells the list's end.
     */
    @Test
    public void repliesShowMoreBringsTheNextPage() throws Exception {
        Store.User teacher = logIn(mobile(), "TEACHER");
        Store.User parent = store.register(mobile(), "PARENT");
        Classes.Room room = classOf(teacher, "二年三班");
        room.members.put(parent.id, new Classes.Member(parent.id, "小刚妈妈", Classes.COMMON));
        HwJobsTest.fromPhone(teacher, "growthRecord/v1/insertGrowthRecord", "{\"growthRecord\":{\"content\":\"学会了跳远\",\"classroomIds\":\"" + room.id + "\"}}");
        String record = "{\"recordId\":\"" + store.personal.growthRecords.values().stream().filter(r -> r.toString().contains("学会了跳远")).findFirst().get()
                .getAsJsonObject("growthRecord").get("recordId").getAsString();
        tap(mainTab(2), "成长档案");
        Activity list = follow();
        waitFor("the record in the list", () -> shownText(list, "学会了跳远") != null);
        for (int i = 1; i <= 41; i++) {
            HwJobsTest.fromPhone(parent, "growthRecord/v1/comment", record + "\",\"content\":\"第" + i + "条\"}");
        }
        long time = System.currentTimeMillis();
        for (JsonObject reply : PersonalState.list(store.personal.growthReplies, teacher.id)) {  // newest first, each a time of its own
            reply.getAsJsonObject("growthRecordReplyMessage").addProperty("createTime", time--);
        }
        tap(list, "条新回复");
        Activity replies = follow();
        android.widget.ListView rows = replies.findViewById(R.id.replyList);
        for (int shown : new int[] {20, 40}) {
            waitFor(shown + " replies", () -> onMain(() -> rows.getAdapter().getCount() - rows.getFooterViewsCount()) == shown);
            tap(replies, getString(R.string.click_to_show_more));
        }
        waitFor("the 41 replies, each once", () -> onMain(() -> rows.getAdapter().getCount() - rows.getFooterViewsCount()) == 41);
        int[] position = {0};
        waitFor("the list's end in the footer", () -> {
            if (shownText(replies, getString(R.string.growth_no_data)) != null) {
                return true;
            }
            scroll(replies.getWindow().getDecorView(), position[0]++);  // the user scrolls down to it
            return false;
        });
    }

    /**
     * From tab 3: with no conversation the chat tab (titled as its tab) shows its empty state, which opens the
     * receiver picker (its search row reads 搜索); the parent picks the class teacher there and writes a slip with a face
     * picked in 表情, the slip reaches the teacher and reads as the parent's own (at the right, its state on its left), and
     * the conversation then shows on the tab, whose + (a finger's size) opens the picker again; the face grid's delete key is as tall as a face.
     * The tab's search reads one 取消, which leaves, and its box's clear empties it.
     */
    @Test
    public void chatTabStartsAChatWithAClassTeacher() throws Exception {
        Store.User teacher = store.register(mobile(), "TEACHER");
        Store.User parent = store.register(mobile(), "PARENT");
        Classes.Room room = store.classes.create(teacher.id, "李老师");
        room.name = "六年一班";
        room.members.put(parent.id, new Classes.Member(parent.id, "小刚妈妈", Classes.COMMON));
        signInAnew(parent);
        FragmentActivity main = mainTab(3);
        waitFor("the empty chat list", () -> shownText(main, getString(R.string.empty_slip_content)) != null);
        assertTrue(onMain(() -> HwJobsTest.findView(main.getWindow().getDecorView(), v -> v instanceof TitleView
                && getString(R.string.tab_slip).equals(((TitleView) v).getTitleText()))) != null);  // the tab's title
        tapIcon(() -> HwJobsTest.findView(main.getWindow().getDecorView(), v -> v instanceof TitleView && v.isShown()
                && getString(R.string.tab_slip).equals(((TitleView) v).getTitleText())).findViewById(R.id.iv_right));  // the tab's +
        waitFor("the receiver picker", () -> shownText(main, getString(R.string.note_reclpient_xuan)) != null);
        View searchRow = onMain(() -> shownText(main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof
                org.ixnozo.blackboard.android.features.chat.fragment.PrivateReceiverFragment).findFirst().get().requireView(), getString(R.string.search)));
        assertEquals(java.util.Collections.singletonList(getString(R.string.search)), MsgJobsTest.texts(ClassJobsTest.clickable(searchRow)));  // its search row's word, once
        click(ClassJobsTest.clickable(searchRow));  // opens the picker's search, whose 取消 goes back
        waitFor("the picker's search", () -> shows(main, org.ixnozo.blackboard.android.features.chat.fragment.PrivateReceiverSearchFragment.class));
        click(() -> ClassJobsTest.lastShown(main, R.id.tv_search_cancel));
        waitFor("the picker again", () -> !shows(main, org.ixnozo.blackboard.android.features.chat.fragment.PrivateReceiverSearchFragment.class));
        tap(main, "李老师");
        Activity chat = follow();
        assertEquals(PrivateChatRoomActivity.class, chat.getClass());
        waitFor("the chat room", () -> chat.findViewById(R.id.btn_chat_send) != null);
        type(chat, R.id.et_message, "孩子今天发烧请假");
        click(chat, R.id.iv_send_face);  // 表情: a face picked in its panel goes into the slip
        click(() -> firstFace(chat));
        waitFor("the face in the input", () -> ((TextView) chat.findViewById(R.id.et_message)).getText().toString().contains("[微笑]"));
        assertTrue("the faces' delete key as tall as a face, within the faces' page", onMain(() -> {
            android.widget.GridView faces = (android.widget.GridView) firstFace(chat).getParent();
            View delete = faces.getChildAt(27 - faces.getFirstVisiblePosition());
            return delete.getHeight() >= faces.getChildAt(0).getHeight() && bounds(delete).bottom <= bounds((View) faces.getParent()).bottom;
        }));
        click(chat, R.id.btn_chat_send);
        waitFor("the slip with the teacher", () -> String.valueOf(store.personal.chats.get(ChatApi.key(teacher.id, parent.id))).contains("[微笑]孩子今天发烧请假"));
        View row = waitForRows(chat, 1).getChildAt(0);  // the own slip reads as sent: at the right, its state on its left
        assertTrue(onMain(() -> inRow(row, R.id.tv_state_desc, R.id.tv_text) && bounds(row.findViewById(R.id.tv_text)).right > bounds(row).centerX()));

        FragmentActivity again = mainTab(3);
        waitFor("the conversation on the chat tab", () -> shownText(again, "孩子今天发烧请假") != null);
        float dp = again.getResources().getDisplayMetrics().density;
        assertTrue("the conversation's name apart from its time", onMain(() -> {  // 李老师, then 刚刚
            View conversation = listRow(shownText(again, "孩子今天发烧请假"));
            TextView time = conversation.findViewById(R.id.tv_time);
            return inRow(conversation, R.id.tv_nick_name, R.id.tv_time) && time.length() > 0
                    && bounds(time).left - bounds(conversation.findViewById(R.id.tv_nick_name)).right >= 8 * dp;
        }));
        // the list's search row reads 搜索 once and opens the chat search
        RecyclerView list = onMain(() -> (RecyclerView) ClassJobsTest.lastShown(again, R.id.recyclerView));
        assertEquals(java.util.Collections.singletonList(getString(R.string.search)), MsgJobsTest.texts(onMain(() -> list.getLayoutManager().findViewByPosition(0))));
        click(() -> ClassJobsTest.clickable(AppHarness.withText(list, getString(R.string.search))));  // found at the tap: the list may bind its rows anew
        waitFor("the chat search", () -> shows(again, org.ixnozo.blackboard.android.features.chat.fragment.PrivateChattingUserSearchFragment.class));
        // the search reads 取消 once, which leaves; the box's own clear, shown once it holds words, empties it
        View search = onMain(() -> again.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof
                org.ixnozo.blackboard.android.features.chat.fragment.PrivateChattingUserSearchFragment).findFirst().get().requireView());
        List<String> words = MsgJobsTest.texts(search);
        assertEquals(words.toString(), 1, words.stream().filter(getString(R.string.cancel)::equals).count());
        assertTrue(words.toString(), !words.contains(getString(R.string.clear)));
        TextView box = search.findViewById(R.id.edit_search_input);
        onMain(() -> box.setText("李"));
        click((View) search.findViewById(R.id.edit_search_clear));
        waitFor("the box emptied", () -> box.getText().length() == 0 && !search.findViewById(R.id.edit_search_clear).isShown());
        click(() -> ClassJobsTest.clickable(AppHarness.withText(search, getString(R.string.cancel))));
        waitFor("the chat list again", () -> !shows(again, org.ixnozo.blackboard.android.features.chat.fragment.PrivateChattingUserSearchFragment.class));
    }

    /** Whether the screen shows a fragment of the type. */
    private static boolean shows(FragmentActivity screen, Class<?> type) {
        return screen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> type.isInstance(f) && f.isVisible());
    }

    /** From tab 3: a conversation whose slips are only on the server (written before this phone signed in) shows them when its row is opened; its input's hint fits its line. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // text measured with real fonts
    public void chatHistoryComesFromTheServer() throws Exception {
        Store.User teacher = store.register(mobile(), "TEACHER");
        Store.User parent = store.register(mobile(), "PARENT");
        Classes.Room room = store.classes.create(teacher.id, "王老师");
        room.name = "三年一班";
        room.members.put(parent.id, new Classes.Member(parent.id, "小丽妈妈", Classes.COMMON));
        java.util.List<JsonObject> chat = PersonalState.list(store.personal.chats, ChatApi.key(teacher.id, parent.id));
        long now = System.currentTimeMillis();
        chat.add(slip(teacher, parent, "周五交美术作业", now - 60_000));
        chat.add(slip(teacher, parent, "记得带调色盘", now - 30_000));
        signInAnew(parent);
        tap(mainTab(3), "记得带调色盘");
        Activity screen = follow();
        assertEquals(PrivateChatRoomActivity.class, screen.getClass());
        RecyclerView messages = waitForRows(screen, 2);
        android.widget.EditText input = screen.findViewById(R.id.et_message);  // its hint 点击发私聊 on one line, in real fonts
        assertTrue(onMain(() -> input.getPaint().measureText(input.getHint().toString()) <= input.getWidth() - input.getTotalPaddingLeft() - input.getTotalPaddingRight()));
        java.util.List<String> shown = new java.util.ArrayList<>();
        for (Object message : ((org.ixnozo.blackboard.android.features.chat.adapter.ChatAdapter) messages.getAdapter()).getData()) {
            shown.add(((com.ixravel.logic.model.privatechat.PrivateChatMessage) message).getContent());
        }
        assertEquals(java.util.Arrays.asList("周五交美术作业", "记得带调色盘"), shown);
    }

    /**
     * From tab 3: the tab's + opens the receiver picker, whose class row reads its member count; a teacher opens a parent's
     * conversation and sends a picture picked in the album (the more panel's buttons show their words); the picture reaches
     * the storage and the slip that names it the stand-in, then words with a picture. Then 视频 sends a video of the phone through
     * its send screen. Each reads as the teacher's own (at the right, its state on its left); the parent's chat shows each with the
     * teacher's avatar and its time, a picture opens the viewer and the video's cover (its play mark on it) the player.
     */
    @Test
    public void chatPictureReachesTheStorage() throws Exception {
        Store.User parent = store.register(mobile(), "PARENT");
        Store.User teacher = store.register(mobile(), "TEACHER");
        Classes.Room room = store.classes.create(teacher.id, "张老师");
        room.name = "四年二班";
        room.members.put(parent.id, new Classes.Member(parent.id, "小刚妈妈", Classes.COMMON));
        PersonalState.list(store.personal.chats, ChatApi.key(teacher.id, parent.id)).add(slip(parent, teacher, "老师，画画作业交在哪里", System.currentTimeMillis()));
        signInAnew(teacher);
        // the tab's + opens the receiver picker, whose class row reads the class's member count (but the teacher)
        FragmentActivity main = mainTab(3);
        tapIcon(() -> HwJobsTest.findView(main.getWindow().getDecorView(), v -> v instanceof TitleView && v.isShown()
                && getString(R.string.tab_slip).equals(((TitleView) v).getTitleText())).findViewById(R.id.iv_right));
        String count = getString(R.string.number_of_people, room.members.size() - 1);
        assertTrue(count, count.contains(String.valueOf(room.members.size() - 1)));
        FromMain.waitOn(main, "the class row's member count", () -> shownText(main, "四年二班") != null && shownText(main, count) != null);
        tap(mainTab(3), "老师，画画作业交在哪里");
        Activity screen = follow();
        assertEquals(PrivateChatRoomActivity.class, screen.getClass());
        click(screen, R.id.iv_more_func);
        waitFor("the more panel", () -> screen.findViewById(R.id.iv_picture) != null && screen.findViewById(R.id.iv_picture).isShown());
        for (int id : new int[] {R.id.iv_audio, R.id.iv_file, R.id.iv_picture, R.id.iv_video}) {  // each button's word shows with it
            View button = screen.findViewById(id);
            assertTrue(onMain(() -> shownText((View) button.getParent(), String.valueOf(button.getContentDescription())) != null));
        }
        click(screen, R.id.iv_picture);
        AppHarness.pickInAlbum(screen, AppHarness.photo());
        click(screen, R.id.btn_chat_send);
        waitFor("the slip on the server", () -> AppHarness.urlIn(store.personal.chats.get(ChatApi.key(teacher.id, parent.id))) != null);
        assertTrue(AppHarness.fetch(AppHarness.urlIn(store.personal.chats.get(ChatApi.key(teacher.id, parent.id)))).length > 0);
        waitForRows(screen, 2);
        // words with a picture: the picture and the words go out in one slip
        type(screen, R.id.et_message, "画在这张纸上");
        click(screen, R.id.iv_picture);
        AppHarness.pickInAlbum(screen, AppHarness.photo());
        click(screen, R.id.btn_chat_send);
        waitFor("the words with their picture on the server", () -> String.valueOf(store.personal.chats.get(ChatApi.key(teacher.id, parent.id))).contains("画在这张纸上"));
        RecyclerView messages = screen.findViewById(R.id.message_list);
        rowReads(messages, 2, "as sent, the words under their picture", row -> sentRow(row, R.id.tv_status, R.id.ll_content) && under(row, R.id.gv_image, R.id.tv_text));
        rowReads(messages, 1, "as sent", row -> sentRow(row, R.id.tv_status, R.id.fl_content));
        // 视频: the video chooser's album picks a video of the phone; the send screen shows its cover and play button, 重录,
        // the words box and the bar apart, and its 发送 sends the video
        java.io.File clip = MsgJobsTest.clip(0x1565C0);
        click(screen, R.id.iv_video);
        Activity chooser = MsgJobsTest.pickVideoByTaps(clip);
        FragmentActivity edit = (FragmentActivity) FromMain.openStarted(org.ixnozo.blackboard.android.support.video.fragment.VideoEditActivity.class);
        waitFor("the send screen laid out", () -> PunchJobsTest.apart(edit.getWindow().getDecorView(), R.id.titleView, R.id.et_content,
                R.id.center_scale_iv, R.id.tv_re_recorder, R.id.bottom_select_view) && edit.findViewById(R.id.ib_play).isShown()
                && HwJobsTest.place(edit.findViewById(R.id.center_scale_iv)).contains(HwJobsTest.place(edit.findViewById(R.id.ib_play))));
        assertEquals(Collections.emptyList(), FromMain.wordless(edit.getWindow().getDecorView()));
        click(() -> ((TitleView) edit.findViewById(R.id.titleView)).getRightBtn());  // 发送
        waitFor("the send screen to close", edit::isFinishing);
        onMain(() -> org.robolectric.Shadows.shadowOf(chooser).receiveResult(edit.getIntent(), org.robolectric.Shadows.shadowOf(edit).getResultCode(),
                org.robolectric.Shadows.shadowOf(edit).getResultIntent()));
        java.util.regex.Matcher sent = java.util.regex.Pattern.compile("https?://[^\"\\\\/]+/video/[^\"\\\\]+").matcher("");
        waitFor("the video's slip on the stand-in", () -> sent.reset(String.valueOf(store.personal.chats.get(ChatApi.key(teacher.id, parent.id)))).find());
        assertTrue(Arrays.equals(java.nio.file.Files.readAllBytes(clip.toPath()), AppHarness.fetch(sent.group())));
        rowReads(messages, 3, "as sent, its cover's play mark on it", row -> sentRow(row, R.id.tv_state_desc, R.id.ll_content) && playMarkOn(row));

        // the parent's side: each with the teacher's avatar and its time; a picture opens the viewer, the video the player
        signInAnew(parent);
        tap(mainTab(3), "张老师");
        Activity parents = follow();
        RecyclerView received = parents.findViewById(R.id.message_list);
        rowReads(received, 2, "with the avatar and time, the words under their picture", row -> receivedRow(row, R.id.ll_content) && under(row, R.id.grid_view, R.id.tv_content));
        rowReads(received, 3, "with the avatar and time, its cover's play mark on it", row -> receivedRow(row, R.id.ll_content) && playMarkOn(row));
        rowReads(received, 1, "with the avatar and time", row -> receivedRow(row, R.id.fl_content));
        click(() -> ((android.view.ViewGroup) received.getLayoutManager().findViewByPosition(1).findViewById(R.id.gv_image_preview)).getChildAt(0));
        Activity viewer = follow();
        assertEquals(org.ixnozo.blackboard.android.support.media.activity.ImagePagerActivity.class, viewer.getClass());
        onMain(viewer::finish);
        click(() -> received.getLayoutManager().findViewByPosition(3).findViewById(R.id.iv_cover));
        FromMain.tapText((FragmentActivity) parents, getString(R.string.play_again));
        FromMain.openStarted(org.ixnozo.blackboard.android.support.video.activity.VideoPlayActivity.class);
    }

    /**
     * From tab 3: the chat bar's 语音 (the recorder's circle, then 发送) sends a voice, and then words with a voice; each
     * reads as the teacher's own (at the right, its state on its left), the words over the voice's bubble. The parent's chat
     * shows them with the teacher's avatar and their time, and a voice's bubble plays it.
     */
    @Test
    public void chatVoiceReachesTheParent() throws Exception {
        Store.User parent = store.register(mobile(), "PARENT");
        Store.User teacher = store.register(mobile(), "TEACHER");
        Classes.Room room = store.classes.create(teacher.id, "陈老师");
        room.name = "二年一班";
        room.members.put(parent.id, new Classes.Member(parent.id, "小军妈妈", Classes.COMMON));
        PersonalState.list(store.personal.chats, ChatApi.key(teacher.id, parent.id)).add(slip(parent, teacher, "老师，孩子的朗读怎么样", System.currentTimeMillis()));
        signInAnew(teacher);
        tap(mainTab(3), "老师，孩子的朗读怎么样");
        Activity chat = follow();
        click(chat, R.id.iv_send_voice);
        View[] recorder = new View[1];  // the panel stays open after a send
        waitFor("the bar's voice panel", () -> (recorder[0] = chat.findViewById(R.id.add_record_bottom_view)) != null && recorder[0].isShown());
        PunchJobsTest.recordVoice(recorder[0]);
        click(chat, R.id.btn_chat_send);
        RecyclerView sent = chat.findViewById(R.id.message_list);
        rowReads(sent, 1, "as sent", row -> sentRow(row, R.id.tv_unread_status, R.id.ll_content));
        waitFor("the voice on the stand-in", () -> PersonalState.list(store.personal.chats, ChatApi.key(teacher.id, parent.id)).size() == 2);  // the chat is in the stand-in's order
        type(chat, R.id.et_message, "读得很流利");
        PunchJobsTest.recordVoice(recorder[0]);  // the app asks for the microphone again: its check of the recorder fails under Robolectric
        click(chat, R.id.btn_chat_send);
        waitFor("the words with their voice on the stand-in", () -> String.valueOf(store.personal.chats.get(ChatApi.key(teacher.id, parent.id))).contains("读得很流利"));
        rowReads(sent, 2, "as sent, the words over the voice", row -> sentRow(row, R.id.tv_state_desc, R.id.ll_content) && under(row, R.id.tv_text, R.id.ll_voice));

        signInAnew(parent);
        tap(mainTab(3), "读得很流利");
        Activity parents = follow();
        RecyclerView received = parents.findViewById(R.id.message_list);
        rowReads(received, 2, "with the avatar and time, the words over the voice", row -> receivedRow(row, R.id.ll_content) && under(row, R.id.tv_content, R.id.ll_play));
        rowReads(received, 1, "with the avatar and time", row -> receivedRow(row, R.id.fl_content));
        java.util.List<?> slips = ((org.ixnozo.blackboard.android.features.chat.adapter.ChatAdapter) received.getAdapter()).getData();
        int[][] bubbles = {{1, R.id.ll_play_audio}, {2, R.id.ll_play}};
        for (int[] bubble : bubbles) {
            click(() -> received.getLayoutManager().findViewByPosition(bubble[0]).findViewById(bubble[1]));
            String key = org.ixnozo.blackboard.android.support.audio.audioitems.AudioHelper.buildCacheKey(parents,
                    ((com.ixravel.logic.model.privatechat.PrivateChatMessage) slips.get(bubble[0])).getId());
            waitFor("the voice playing", () -> key.equals(org.ixnozo.blackboard.android.support.audio.AudioPlayerManager.getInstance().getPlayingStatus().getSource()));
        }
    }

    /**
     * From tab 3: a chat's 更多 → 文件 lists the phone's documents; a tap on one opens the send screen with the file, whose
     * 发送 (the title's) sends it with the words typed there: the teacher's chat shows the file, and so does the parent's.
     */
    @Test
    public void chatSendsADocumentOfThePhone() throws Exception {
        Store.User parent = store.register(mobile(), "PARENT");
        Store.User teacher = store.register(mobile(), "TEACHER");
        Classes.Room room = store.classes.create(teacher.id, "刘老师");
        room.name = "五年一班";
        room.members.put(parent.id, new Classes.Member(parent.id, "小华妈妈", Classes.COMMON));
        PersonalState.list(store.personal.chats, ChatApi.key(teacher.id, parent.id)).add(slip(parent, teacher, "老师，下周的课表有吗", System.currentTimeMillis()));
        java.util.Map<String, byte[]> documents = phoneDocuments();
        signInAnew(teacher);
        tap(mainTab(3), "老师，下周的课表有吗");
        Activity chat = follow();
        assertEquals(PrivateChatRoomActivity.class, chat.getClass());
        click(chat, R.id.iv_more_func);
        waitFor("the more panel", () -> chat.findViewById(R.id.iv_file) != null && chat.findViewById(R.id.iv_file).isShown());
        click(chat, R.id.iv_file);
        FragmentActivity explorer = phoneFiles();
        tap(explorer, "课程表.pdf");
        FragmentActivity send = (FragmentActivity) FromMain.openStarted(UploadAttachmentActivity.class);
        waitFor("the file on the send screen", () -> shownText(send, "课程表.pdf") != null);
        assertEquals(Collections.emptyList(), FromMain.wordless(send.getWindow().getDecorView()));
        type(send, R.id.etText, "下周的课表");
        click(() -> ((TitleView) send.findViewById(R.id.titleView)).getRightBtn());  // 发送
        waitFor("the file's slip on the stand-in", () -> AppHarness.urlIn(store.personal.chats.get(ChatApi.key(teacher.id, parent.id))) != null);
        String slips = String.valueOf(store.personal.chats.get(ChatApi.key(teacher.id, parent.id)));
        assertTrue(slips, slips.contains("课程表.pdf") && slips.contains("下周的课表"));
        assertTrue(Arrays.equals(documents.get("课程表.pdf"), AppHarness.fetch(AppHarness.urlIn(slips))));
        waitFor("the send screen closed", send::isFinishing);
        waitFor("the file in the teacher's chat", () -> shownText(chat, "课程表.pdf") != null);
        assertTrue("the own file reads as sent: at the right, its state on its left", onMain(() -> {
            View row = rowOf(shownText(chat, "课程表.pdf"));
            return inRow(row, R.id.tv_status, R.id.ll_content) && bounds(row.findViewById(R.id.rl_attachment)).right > bounds(row).centerX();
        }));

        signInAnew(parent);
        tap(mainTab(3), "下周的课表");
        Activity parents = follow();
        assertEquals(PrivateChatRoomActivity.class, parents.getClass());
        waitFor("the file in the parent's chat, with the teacher's avatar and its time", () -> shownText(parents, "课程表.pdf") != null
                && receivedRow(rowOf(shownText(parents, "课程表.pdf")), R.id.ll_content));
    }

    /** Waits for the chat room's message list to show that many rows, laid out (a row sent and answered may still be animating out beside them). */
    private static RecyclerView waitForRows(Activity screen, int rows) throws InterruptedException {
        RecyclerView messages = screen.findViewById(R.id.message_list);
        try {
            waitFor(rows + " rows in the chat room", () -> messages.getAdapter().getItemCount() == rows
                    && java.util.stream.IntStream.range(0, rows).allMatch(i -> messages.getLayoutManager().findViewByPosition(i) != null
                            && messages.getLayoutManager().findViewByPosition(i).getHeight() > 0));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; shown: " + onMain(() -> describe(screen.getWindow().getDecorView(), "")));
        }
        return messages;
    }

    /** The first face on the shown page of the screen's face panel (AddFaceBottomView), or null. */
    static View firstFace(Activity screen) {
        View faces = HwJobsTest.findView(screen.getWindow().getDecorView(), v -> v instanceof android.widget.GridView
                && v.getParent().getParent() instanceof org.ixnozo.blackboard.android.support.emoji.widget.AddFaceBottomView);
        return faces == null ? null : ((android.view.ViewGroup) faces).getChildAt(0);
    }

    /** Signs the user in (the user before logs out with their screens, so the phone holds no other account's chats), past the log-in screen the log-out opens. */
    private static void signInAnew(Store.User user) throws InterruptedException {
        signIn(user);
        while (AppHarness.nextStarted() != null) {
            // the log-in screen the log-out opened
        }
    }

    /** A slip as the stand-in keeps it (ChatApi.send) from sender to receiver. */
    private static JsonObject slip(Store.User sender, Store.User receiver, String content, long time) {
        JsonObject message = new JsonObject();
        message.addProperty("id", java.util.UUID.randomUUID().toString().replace("-", ""));
        message.addProperty("senderId", sender.id);
        message.addProperty("receiverId", receiver.id);
        message.addProperty("createTime", time);
        message.addProperty("timestamp", time);
        message.addProperty("changed", time);
        message.addProperty("revoked", false);
        message.addProperty("revokeTime", 0);
        message.addProperty("content", content);
        message.add("hiddenFor", new com.google.gson.JsonArray());
        return message;
    }

    /**
     * From tab 4: the customer-service row opens the chat with the service, whose common questions list there; one tapped is asked, and the service answers.
     * The answer's 有用 is kept, and the answer comes back with it after a new sign-in; the votes' icons are seen, and 有用, once
     * chosen, looks it and stands out more than 无用. The questions read on their list, in the light skin and in the dark one.
     * A teacher's chat lists the teachers' questions (their pager on its one page), and the service answers those too; their
     * kinds' chips read, and a tapped one looks chosen.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the questions, chips and votes as drawn
    public void meTabCustomerServiceAnswers() throws Exception {
        Store.User parent = logIn(mobile(), "PARENT");
        Activity chat = serviceChat();
        User service = (User) chat.getIntent().getSerializableExtra("INTENT_RECEIVER_USER");
        waitFor("the common questions", () -> shownText(chat, "忘记密码怎么办？") != null);
        assertEquals(Collections.emptyList(), onMain(() -> AppHarness.unreadableWords(chat.findViewById(R.id.rv_content))));
        tap(chat, "忘记密码怎么办？");  // a row of the common questions
        waitFor("the service's answer", () -> String.valueOf(store.personal.chats.get(ChatApi.key(parent.id, service.getId())))
                .contains(ChatApi.ANSWERS.get("忘记密码怎么办？")));
        waitFor("the answer in the chat room", () -> shownText(chat, ChatApi.ANSWERS.get("忘记密码怎么办？")) != null);
        assertEquals(Collections.emptyList(), FromMain.wordless(chat.getWindow().getDecorView()));
        // 有用 under the answer: the stand-in keeps the vote, and after a new sign-in the answer comes back with it
        double[][][] unvoted = new double[1][][];
        waitFor("the votes alike before a choice", () -> (unvoted[0] = votes(chat))[0][0] == unvoted[0][1][0]);
        tap(chat, getString(R.string.service_feedback_useful));
        double[] chosen = new double[1];
        waitFor("有用 looking chosen, standing out more than 无用", () -> {
            double[][] votes = votes(chat);
            chosen[0] = votes[0][0];
            return votes[0][0] != unvoted[0][0][0] && votes[0][1] > votes[1][1];
        });
        waitFor("the vote on the stand-in", () -> String.valueOf(store.personal.chats.get(ChatApi.key(parent.id, service.getId()))).contains("\"useful\":1"));
        signInAnew(parent);
        Activity chatAgain = serviceChat();
        RecyclerView again = chatAgain.findViewById(R.id.message_list);
        waitFor("the answer with its vote", () -> ((org.ixnozo.blackboard.android.features.chat.adapter.ChatAdapter) again.getAdapter()).getData().stream()
                .anyMatch(item -> {
                    com.ixravel.logic.model.privatechat.PrivateChatMessage message = (com.ixravel.logic.model.privatechat.PrivateChatMessage) item;
                    return ChatApi.ANSWERS.get("忘记密码怎么办？").equals(message.getContent()) && message.isNeedFeedback() && message.getUseful() == 1;
                }));
        waitFor("有用 looking chosen after the new sign-in, standing out more than 无用", () -> {
            double[][] votes = votes(chatAgain);
            return votes[0][0] == chosen[0] && votes[0][1] > votes[1][1];
        });

        // in the dark skin (深色模式 on the me tab) the questions read on their box too
        skin(mainTab(4), true);
        Activity dark = serviceChat();
        View[] questions = new View[1];
        waitFor("the common questions in the dark skin, the rows still", () -> (questions[0] = HwJobsTest.findView(dark.getWindow().getDecorView(),
                v -> v.getId() == R.id.rv_content && v.isShown() && shownText(v, "忘记密码怎么办？") != null)) != null
                && !rowsMoving(dark.getWindow().getDecorView()));
        assertEquals(Collections.emptyList(), onMain(() -> AppHarness.unreadableWords(questions[0])));
        skin(mainTab(4), false);

        signInAnew(store.register(mobile(), "TEACHER"));
        Activity teachers = serviceChat();
        tap(teachers, "如何创建班级？");
        waitFor("the answer in the teacher's chat room", () -> shownText(teachers, ChatApi.TEACHER_ANSWERS.get("如何创建班级？")) != null);
        waitFor("the questions' pager on its one page", () -> shownText(teachers, "换一换（1/1）") != null);
        // the questions' kinds as chips, their words readable; a tapped chip looks chosen, apart from the other
        assertEquals(Collections.emptyList(), onMain(() -> AppHarness.unreadableWords(teachers.findViewById(R.id.secondMagicIndicator))));
        int other = onMain(() -> AppHarness.shownColor(shownText(teachers, "通知作业"), 0.05f, 0.5f));
        tap(teachers, "班级管理");
        waitFor("the chip chosen", () -> onMain(() -> AppHarness.contrast(AppHarness.shownColor(shownText(teachers, "班级管理"), 0.05f, 0.5f), other) > 1.5
                && AppHarness.shownColor(shownText(teachers, "通知作业"), 0.05f, 0.5f) == other));
        assertEquals(Collections.emptyList(), onMain(() -> AppHarness.unreadableWords(teachers.findViewById(R.id.secondMagicIndicator))));
    }

    /** Each vote's icon (有用, 无用), seen, as drawn once in sight: its colour and its contrast with the ground of its box (under NATIVE graphics). */
    private static double[][] votes(Activity chat) {
        return onMain(() -> java.util.stream.IntStream.of(R.id.feedbackValidTv, R.id.feedbackInvalidTv).mapToObj(id -> {
            TextView vote = (TextView) AppHarness.shown(chat, id);
            // scrolled into sight, as a finger would: the answer's row may end under the chat's bar
            vote.requestRectangleOnScreen(new android.graphics.Rect(0, 0, vote.getWidth(), vote.getHeight()), true);
            android.graphics.drawable.Drawable icon = vote.getCompoundDrawables()[0];
            assertTrue(vote.getText() + "'s icon seen", AppHarness.seen(vote, icon));
            View root = vote.getRootView();
            android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(shot));
            int[] at = new int[2];
            vote.getLocationInWindow(at);
            int colour = shot.getPixel(at[0] + vote.getPaddingLeft() + icon.getBounds().width() / 2, at[1] + vote.getHeight() / 2);
            ((View) vote.getParent()).getLocationInWindow(at);
            return new double[] {colour, AppHarness.contrast(colour, shot.getPixel(at[0] + 1, at[1] + 1))};
        }).toArray(double[][]::new));
    }

    /** 深色模式 on the me tab ticked (dark) or unticked, as a user does (UserJobsTest.darkModeTurnsThePagesDarkAndBack). */
    private static void skin(FragmentActivity main, boolean dark) throws Exception {
        TextView row = UserJobsTest.meTabWord(main, getString(R.string.dark_mode));
        click(() -> ((View) row.getParent()).findViewById(R.id.cb_dark_mode));
        waitFor(dark ? "the dark skin" : "the light skin", () -> com.common.module.skin.Skin.get().isWhiteSkin() != dark);
    }

    /** The chat with the service, opened from the me tab's customer-service row. */
    private static Activity serviceChat() throws Exception {
        FragmentActivity main = mainTab(4);
        tap(main, getString(R.string.customer_service_name));
        Intent[] opened = new Intent[1];
        waitFor("the service's chat room", () -> {
            if ((opened[0] = AppHarness.nextStarted()) != null) {
                return true;
            }
            AppHarness.click(ClassJobsTest.clickable(shownText(main, getString(R.string.customer_service_name))));  // tapped again while the service loads
            return false;
        });
        Activity chat = open(opened[0]);
        assertEquals(PrivateChatRoomActivity.class, chat.getClass());
        waitFor("the chat room", () -> chat.findViewById(R.id.btn_chat_send) != null);
        return chat;
    }

    /**
     * From tab 4: the header opens the profile, whose name row edits the name on the server. A new account's name reads
     * 未填写, on the page in the light skin and in the dark one (深色模式 on the me tab); the name set reads there in the dark skin.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the name as drawn
    public void meTabProfileNameIsChanged() throws Exception {
        Store.User user = logIn(mobile(), "TEACHER");
        FragmentActivity main = mainTab(4);
        tap(main, getString(R.string.me_setting_person_info));
        Activity light = follow();
        nameReads(light, getString(R.string.text_not_filled));
        click(() -> ((TitleView) light.findViewById(R.id.title_view)).getBackBtn());
        waitFor("the profile closed", light::isFinishing);
        skin(main, true);
        tap(main, getString(R.string.me_setting_person_info));
        Activity profile = follow();
        nameReads(profile, getString(R.string.text_not_filled));
        tap(profile, getString(R.string.real_name));
        Activity editor = follow();
        type(editor, R.id.et_name, "赵老师");
        click(editor, R.id.right_text_btn);
        waitFor("the name on the server", () -> "赵老师".equals(user.realname));
        nameReads(profile, "赵老师");
    }

    /** The profile's name row shows the name, which reads at 3:1 or more on the page as drawn (NATIVE graphics). */
    private static void nameReads(Activity profile, String name) throws InterruptedException {
        waitFor("the name " + name, () -> profile.findViewById(R.id.tv_name).isShown() && name.equals(((TextView) profile.findViewById(R.id.tv_name)).getText().toString()));
        assertEquals(null, onMain(() -> AppHarness.unreadable(profile.findViewById(R.id.tv_name), 3)));
    }

    /**
     * From tab 4, 深色模式 ticked: a teacher's 定时设置 sets the working days (Monday picked) and hours: the afternoon's end,
     * 19:00, opens its picker at the screen's foot (its 取消 and 保存 under the wheels), whose hour wheel turned a row on and 保存
     * make it 20:00; saved on the stand-in and shown after, the working time's page (its days, times, 取消 and 修改) read as drawn.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the working time's page drawn
    public void meTabSetsWorkingHours() throws Exception {
        Store.User teacher = logIn(mobile(), "TEACHER");
        FragmentActivity main = mainTab(4);
        MsgJobsTest.darkSkin(main);  // 深色模式 ticked: the working time's page is seen in the dark skin
        UserJobsTest.meTabWord(main, getString(R.string.note_settimer_title));  // back on the me tab
        tap(main, getString(R.string.note_settimer_title));
        Activity screen = follow();
        tap(screen, getString(R.string.worktime_set));
        tap(screen, getString(R.string.working_time_monday));
        tap(screen, getString(R.string.next_step));
        tap(screen, "19:00");
        View picker = screen.findViewById(R.id.public_pmTimer);
        waitFor("the picker, 取消 and 保存 under its wheels", () -> inRow(picker, R.id.wheel1, R.id.wheel2) && inRow(picker, R.id.cancel, R.id.save)
                && picker.getTop() >= 0 && picker.getBottom() == ((View) picker.getParent()).getHeight());
        PunchJobsTest.drag(picker.findViewById(R.id.wheel1), 1);
        AppHarness.click(() -> picker.findViewById(R.id.save));
        waitFor("the picker closed", () -> !picker.isShown());
        tap(screen, getString(R.string.btn_save_work_time));
        waitFor("the working time on the stand-in", () -> store.personal.slipSettings.containsKey(teacher.id));
        JsonObject saved = store.personal.slipSettings.get(teacher.id);
        assertEquals("true [\"Mon\"] " + time(7, 0) + " " + time(20, 0), saved.get("enableWokingTime") + " " + saved.get("week") + " "
                + saved.get("amStartTime") + " " + saved.get("pmEndTime"));
        waitFor("the working time's page", () -> shownText(screen, getString(R.string.worktime_change)) != null && shownText(screen, "20:00") != null);
        assertEquals(new ArrayList<String>(), onMain(() -> AppHarness.unreadableWords((View) screen.findViewById(R.id.swd_view).getParent())));
    }

    /** From tab 4: the settings' notification screen switches the sound and vibration in the app's preferences. */
    @Test
    public void meTabSettingsSwitchTheSound() throws Exception {
        logIn(mobile(), "PARENT");
        FragmentActivity main = mainTab(4);
        tap(main, getString(R.string.common_setup));
        Activity settings = follow();
        List<String> wordless = FromMain.wordless(main.getWindow().getDecorView());
        wordless.remove("cb_dark_mode");  // the dark-mode switch sits beside its row's title
        assertEquals(Collections.emptyList(), wordless);
        assertEquals(Collections.emptyList(), FromMain.wordless(settings.getWindow().getDecorView()));
        tap(settings, getString(R.string.msg_notice));
        Activity notice = follow();
        org.ixnozo.blackboard.android.utils.AppPreferences preferences = org.ixnozo.blackboard.android.utils.AppPreferences.getInstance(notice);
        boolean voice = preferences.isVoice();
        boolean shock = preferences.isShock();
        assertEquals(voice, ((android.widget.CheckBox) notice.findViewById(R.id.cb_setting_voice)).isChecked());
        click(notice, R.id.cb_setting_voice);
        waitFor("the sound switched", () -> preferences.isVoice() == !voice);
        click(notice, R.id.cb_setting_shock);
        waitFor("the vibration switched", () -> preferences.isShock() == !shock);
    }

    /** From tab 4: the notifications row lists the user's system notices; 清空 clears them, leaving the empty state alone. */
    @Test
    public void meTabListsSystemNotices() throws Exception {
        Store.User user = logIn(mobile(), "PARENT");
        ProfileApi.notice(store.personal, user.id, "ACCOUNT", "系统升级", "本周六凌晨系统升级", "", System.currentTimeMillis());
        FragmentActivity main = mainTab(4);
        tap(main, getString(R.string.me_setting_notification));
        FragmentActivity notices = (FragmentActivity) follow();
        waitFor("the notice", () -> shownText(notices, "本周六凌晨系统升级") != null);
        waitFor("the list's footer", () -> shownText(notices, getString(R.string.all_load_compeleted)) != null);
        tap(notices, getString(R.string.clear));
        tapInDialog(notices, "ClearNotificationDialog", getString(R.string.dialog_confirm));
        waitFor("the empty state", () -> shownText(notices, getString(R.string.no_system_message_yet)) != null);
        assertTrue(PersonalState.list(store.personal.notices, user.id).isEmpty());
        assertEquals(null, shownText(notices, "本周六凌晨系统升级"));
        assertEquals(null, shownText(notices, getString(R.string.all_load_compeleted)));
    }

    /** From tab 4: the guide row opens the page the server names for it in the web container. */
    @Test
    public void meTabGuideOpensItsWebPage() throws Exception {
        logIn(mobile(), "PARENT");
        FragmentActivity main = mainTab(4);
        tap(main, getString(R.string.me_setting_help));
        Intent[] link = new Intent[1];
        waitFor("the link to the page", () -> (link[0] = AppHarness.nextStarted()) != null);
        android.content.pm.ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link[0], 0);
        assertEquals(org.ixnozo.blackboard.android.features.web.WebActivity.class.getName(), target.activityInfo.name);
        Activity web = onMain(() -> org.robolectric.Robolectric.buildActivity(org.ixnozo.blackboard.android.features.web.WebActivity.class,
                new Intent(link[0]).setClassName(RuntimeEnvironment.getApplication(), target.activityInfo.name)).create().get());
        android.webkit.WebView page = web.findViewById(R.id.wb_content);
        assertEquals(AppHarness.server().baseUrl() + "/web/h5/#/explain", shadowOf(page).getLastLoadedUrl());
    }

    /** The main screen, on the page of the tab (0-4) the user taps. */
    private static FragmentActivity mainTab(int tab) throws Exception {
        FragmentActivity main = (FragmentActivity) open(MainActivity.class);
        waitFor("the main fragment", () -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MainFragment);
        MainFragment fragment = (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
        int[] boxes = {R.id.box_main_tab_0, R.id.box_main_tab_1, R.id.box_main_tab_2, R.id.box_main_tab_3, R.id.box_main_tab_4};
        click(() -> fragment.requireView().findViewById(boxes[tab]));
        waitFor("the tab's page", () -> fragment.getSelectedTab() == tab);
        return main;
    }

    /** 我的 → 小书包, once its storage bar shows. */
    private static Activity bag(FragmentActivity main) throws Exception {
        tap(main, getString(R.string.small_bag));
        Activity bag = follow();
        waitFor("the bag's storage bar", () -> bag.findViewById(R.id.parentStorageView) != null && bag.findViewById(R.id.parentStorageView).isShown());
        return bag;
    }

    /** The title's "add" on a files screen → 上传文件: the chooser of what to upload. */
    private static Activity uploadChooser(Activity files) throws Exception {
        tapIcon(() -> ((TitleView) files.findViewById(R.id.titleView)).getRightIconBtn());
        click(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_add_file));
        return follow();
    }

    /** A finger's tap on a title's icon, once laid out at a finger's size (at least 40dp each way, as the back arrow). */
    private static void tapIcon(java.util.concurrent.Callable<View> icon) throws Exception {
        waitFor("the icon laid out", () -> { try { return icon.call().isShown() && icon.call().getWidth() > 0; } catch (Exception e) { throw new RuntimeException(e); } });
        float dp = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        assertTrue("a finger-sized icon", onMain(() -> icon.call().getWidth() >= 40 * dp && icon.call().getHeight() >= 40 * dp));
        click(icon);
    }

    /** Taps what shows the text on the screen, scrolling its lists down to it (found and tapped in one turn of the main thread). */
    private static void tap(Activity screen, String text) throws InterruptedException {
        int[] position = {0};
        try {
            waitFor("'" + text + "' on the screen", () -> {
                View shown = shownText(screen, text);
                if (shown != null && !shown.getRootView().isLayoutRequested() && ClassJobsTest.clickable(shown).getHeight() > 0  // laid out where it shows
                        && !rowsMoving(shown.getRootView())) {
                    AppHarness.click(ClassJobsTest.clickable(shown));
                    return true;
                }
                scroll(screen.getWindow().getDecorView(), position[0]++);
                return false;
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; shown: " + onMain(() -> describe(screen.getWindow().getDecorView(), "")));
        }
    }

    /** Whether a list under the view still animates its rows (a refreshed list fades its old rows out). */
    private static boolean rowsMoving(View view) {
        boolean moving = view instanceof RecyclerView && ((RecyclerView) view).isAnimating();
        for (int i = 0; !moving && view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            moving = rowsMoving(((android.view.ViewGroup) view).getChildAt(i));
        }
        return moving;
    }

    /** Moves every shown list under the view to the position (the user scrolls down). */
    private static void scroll(View view, int position) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof android.widget.AbsListView && ((android.widget.AbsListView) view).getCount() > 0) {
            ((android.widget.AbsListView) view).setSelection(position % ((android.widget.AbsListView) view).getCount());
        } else if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null && ((RecyclerView) view).getAdapter().getItemCount() > 0) {
            ((RecyclerView) view).scrollToPosition(position % ((RecyclerView) view).getAdapter().getItemCount());
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            scroll(((android.view.ViewGroup) view).getChildAt(i), position);
        }
    }

    /** The shown view of the screen whose text holds the text, or null. */
    private static View shownText(Activity screen, String text) {
        return shownText(screen.getWindow().getDecorView(), text);
    }

    private static View shownText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = shownText(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String entryName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return String.valueOf(view.getId());
        }
    }

    private static String describe(View view, String indent) {
        StringBuilder out = new StringBuilder(indent).append(view.getClass().getSimpleName())
                .append(view.getId() > 0 ? "#" + entryName(view) : "")
                .append(view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " GONE" : " INVISIBLE")
                .append(" ").append(view.getWidth()).append("x").append(view.getHeight())
                .append(view instanceof TextView ? " '" + ((TextView) view).getText() + "'" : "")
                .append(view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null ? " items=" + ((RecyclerView) view).getAdapter().getItemCount() : "")
                .append("\n");
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            out.append(describe(((android.view.ViewGroup) view).getChildAt(i), indent + " "));
        }
        return out.toString();
    }

    private static String getString(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    private static Intent chatWith(User receiver) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivateChatRoomActivity.class);
        intent.putExtra("INTENT_RECEIVER_USER", receiver);
        return intent;
    }

    /** A member of the class as the app's class list holds it after the session start (signed in again). */
    private static User classMember(Classes.Room room, String userId) throws InterruptedException {
        AppHarness.signInAgain();
        User[] found = new User[1];
        waitFor("the member in the app", () -> {
            Classroom classroom = ClassroomFacade.getInstance().getClassroom(room.id, true);
            if (classroom != null && classroom.getMembers() != null) {
                for (User user : classroom.getMembers()) {
                    if (user.getId().equals(userId)) {
                        found[0] = user;
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * The phone's two documents, Download/教学计划.docx and Download/课程表.pdf in its storage, which is mounted (Robolectric's
     * starts out removed): their contents by name.
     */
    static java.util.Map<String, byte[]> phoneDocuments() throws java.io.IOException {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        java.io.File downloads = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Download");
        downloads.mkdirs();
        java.util.Map<String, byte[]> documents = new java.util.LinkedHashMap<>();
        documents.put("教学计划.docx", String.join("", Collections.nCopies(300, "第一周 识字 拼音\n")).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        documents.put("课程表.pdf", String.join("", Collections.nCopies(200, "周一 语文 数学\n")).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        for (java.util.Map.Entry<String, byte[]> document : documents.entrySet()) {
            java.nio.file.Files.write(new java.io.File(downloads, document.getKey()).toPath(), document.getValue());
        }
        return documents;
    }

    /**
     * The phone's files (FileExplorerActivity) that the app starts, past the storage permission it asks for (allowed), once they
     * list phoneDocuments' two documents, each as a row: its name over its size and time, side by side.
     */
    static FragmentActivity phoneFiles() throws Exception {
        FragmentActivity explorer = (FragmentActivity) FromMain.openStarted(FileExplorerActivity.class);
        PunchJobsTest.allowWhatTheAppAsks(explorer);
        for (String name : new String[] {"教学计划.docx", "课程表.pdf"}) {
            FromMain.waitOn(explorer, name + " listed as a row", () -> {
                View shown = shownText(explorer, name);
                View row = shown == null ? null : rowOf(shown);
                return row != null && bounds(row.findViewById(R.id.tv_file_name)).bottom <= bounds(row.findViewById(R.id.tv_file_size)).top
                        && inRow(row, R.id.tv_file_size, R.id.tv_file_time);
            });
        }
        return explorer;
    }

    /** The list row (the RecyclerView's item) that holds the view. */
    private static View rowOf(View view) {
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The dialog fragment of the type that the manager or one of its fragments' managers shows, or null. */
    private static androidx.fragment.app.DialogFragment shownDialog(androidx.fragment.app.FragmentManager manager, Class<? extends androidx.fragment.app.DialogFragment> type) {
        for (androidx.fragment.app.Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && ((androidx.fragment.app.DialogFragment) fragment).getDialog() != null
                    && ((androidx.fragment.app.DialogFragment) fragment).getDialog().isShowing()) {
                return (androidx.fragment.app.DialogFragment) fragment;
            }
            androidx.fragment.app.DialogFragment inner = fragment.isAdded() ? shownDialog(fragment.getChildFragmentManager(), type) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** A file (or folder) of the class's files that the teacher put there, as the class's upload leaves it on the server. */
    private static JsonObject classFile(Store.User teacher, Classes.Room room, String name, boolean folder) {
        JsonObject file = store.personal.files.get(bagFile(teacher, name));
        file.addProperty("storageType", "CLASSROOM");
        file.addProperty("classroomId", room.id);
        file.addProperty("folder", folder);
        if (folder) {
            file.addProperty("fileType", "FILE");
            file.addProperty("fileExtension", "");
            file.addProperty("size", 0);
        }
        return file;
    }

    /** A file in the user's bag, as the bag's upload leaves it on the server. */
    private static String bagFile(Store.User owner, String name) {
        JsonObject file = new JsonObject();
        String id = java.util.UUID.randomUUID().toString().replace("-", "");
        file.addProperty("id", id);
        file.addProperty("name", name);
        file.addProperty("fileType", "DOCUMENT");
        file.addProperty("folder", false);
        file.addProperty("fileExtension", "pdf");
        file.addProperty("parentDirectory", "");
        file.addProperty("sender", owner.id);
        file.addProperty("senderName", owner.realname);
        file.addProperty("classroomId", "");
        file.addProperty("url", "http://127.0.0.1/files/" + id + ".pdf");
        file.addProperty("coverUrl", "");
        file.addProperty("storageType", "PRIVATE");
        file.addProperty("size", 12);
        file.addProperty("createTime", System.currentTimeMillis());
        file.addProperty("updateTime", System.currentTimeMillis());
        store.personal.files.put(id, file);
        return id;
    }

    /** Long-presses the list row that shows the text (scrolled to), as a user does to select it (found and pressed in one turn of the main thread). */
    private static void longPress(Activity screen, String text) throws InterruptedException {
        int[] position = {0};
        waitFor("'" + text + "' in the list", () -> {
            View row = shownText(screen, text);
            if (row != null) {
                while (!(row.getParent() instanceof RecyclerView)) {
                    row = (View) row.getParent();
                }
                row.performLongClick();
                return true;
            }
            scroll(screen.getWindow().getDecorView(), position[0]++);
            return false;
        });
    }

    /** Taps the word in the pop-up the screen shows at its bottom. */
    private static void tapInPopup(String word) throws InterruptedException {
        waitFor("the pop-up with " + word, () -> {
            android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing() && AppHarness.withText(popup.getContentView(), word) != null;
        });
        click(() -> ClassJobsTest.clickable(AppHarness.withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), word)));
    }

    /** Taps the button of that word in the screen's dialog of that tag, once it shows. */
    private static void tapInDialog(FragmentActivity screen, String tag, String word) throws InterruptedException {
        waitFor("the dialog " + tag, () -> {
            androidx.fragment.app.Fragment dialog = screen.getSupportFragmentManager().findFragmentByTag(tag);
            return dialog != null && dialog.getView() != null && AppHarness.withText(dialog.getView(), word) != null;
        });
        click(() -> ClassJobsTest.clickable(AppHarness.withText(screen.getSupportFragmentManager().findFragmentByTag(tag).requireView(), word)));
    }

    /** The folders' pages of the screen, in the order they were added to its container (the one opened last, last). */
    private static List<androidx.fragment.app.Fragment> pages(FragmentActivity screen) {
        return screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getId() == R.id.container).collect(java.util.stream.Collectors.toList());
    }

    /** Whether the folder opened last on the screen (the page added to its container last) hides the pages under it: opaque. */
    private static boolean coversFoldersBelow(FragmentActivity screen) {
        return onMain(() -> {
            List<androidx.fragment.app.Fragment> pages = pages(screen);
            android.graphics.drawable.Drawable background = pages.get(pages.size() - 1).requireView().getBackground();
            return pages.size() > 1 && background != null && background.getOpacity() == android.graphics.PixelFormat.OPAQUE;
        });
    }

    /** The contents of the records in the screen's record list, the rows scrolled to or not. */
    private static List<String> records(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.rv_list);
        List<String> contents = new ArrayList<>();
        if (list != null && list.getAdapter() instanceof GrowthRecordAdapter) {
            ((GrowthRecordAdapter) list.getAdapter()).getRecords().forEach(record -> contents.add(record.getContent()));
        }
        return contents;
    }

    /** Whether the record's words and its header (the sender's name) above them show whole within the screen (on the main thread). */
    private static boolean wordsUnderHeader(Activity screen, String words) {
        View content = HwJobsTest.findView(screen.getWindow().getDecorView(), v -> v.getId() == R.id.contentTv && ((TextView) v).getText().toString().equals(words));
        android.graphics.Rect shown = new android.graphics.Rect();
        if (content == null || !content.getGlobalVisibleRect(shown) || shown.height() < content.getHeight()) {
            return false;
        }
        View name = ((View) content.getParent()).findViewById(R.id.userNameTv);
        android.graphics.Rect header = new android.graphics.Rect();
        return name.getGlobalVisibleRect(header) && header.height() == name.getHeight() && header.bottom <= shown.top;
    }

    /** Whether the shown words read on what the screen draws behind them: the commonest colour in their box far from theirs (on the main thread, under NATIVE graphics). */
    static boolean readable(TextView words) {
        int ground = AppHarness.ground(words);
        java.util.function.IntUnaryOperator luma = c -> (299 * (c >> 16 & 0xFF) + 587 * (c >> 8 & 0xFF) + 114 * (c & 0xFF)) / 1000;
        return words.isShown() && words.length() > 0 && Math.abs(luma.applyAsInt(ground) - luma.applyAsInt(words.getCurrentTextColor())) > 100;
    }

    /** Whether the row shows the views of those ids left to right, each of some width, beside the one before it (on the main thread). */
    static boolean inRow(View row, int... ids) {
        int right = Integer.MIN_VALUE;
        int top = Integer.MIN_VALUE;
        int bottom = Integer.MAX_VALUE;
        for (int id : ids) {
            View view = row == null ? null : row.findViewById(id);
            if (view == null || !view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
                return false;
            }
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            if (at[0] < right || at[1] >= bottom || at[1] + view.getHeight() <= top) {
                return false;
            }
            right = at[0] + view.getWidth();
            top = at[1];
            bottom = at[1] + view.getHeight();
        }
        return true;
    }

    /** Waits for the chat's row at that position to read as the check has it, the list scrolled to it as a user does. */
    private static void rowReads(RecyclerView messages, int position, String what, java.util.function.Predicate<View> reads) throws InterruptedException {
        waitFor("row " + position + " of the chat " + what, () -> {
            View row = messages.getLayoutManager().findViewByPosition(position);
            if (row == null || messages.isLayoutRequested() || messages.isAnimating()) {
                messages.scrollToPosition(position);
                return false;
            }
            return reads.test(row);
        });
    }

    /** Whether the chat's row reads as the user's own: its state left of its content, at the right. */
    private static boolean sentRow(View row, int state, int content) {
        return inRow(row, state, content) && bounds(row.findViewById(content)).right > bounds(row).centerX();
    }

    /** Whether the chat's row reads as sent to the user: the sender's avatar left of its content, their time over it. */
    private static boolean receivedRow(View row, int content) {
        TextView time = row.findViewById(R.id.tv_time);
        return inRow(row, R.id.iv_head, content) && time != null && time.length() > 0 && under(time, row.findViewById(content));
    }

    /** Whether the row shows the view of the first id over that of the second. */
    private static boolean under(View row, int above, int below) {
        return under(row.findViewById(above), row.findViewById(below));
    }

    /** Whether both are there and show, the first over the second (on the main thread). */
    private static boolean under(View above, View below) {
        return above != null && below != null && above.isShown() && below.isShown() && above.getHeight() > 0 && bounds(above).bottom <= bounds(below).top;
    }

    /** Whether the row's video cover shows a play mark on it. */
    private static boolean playMarkOn(View row) {
        View cover = row.findViewById(R.id.iv_cover);
        View mark = cover == null ? null : ((android.view.ViewGroup) cover.getParent()).getChildAt(1);
        return inRow(row, R.id.iv_cover) && mark.isShown() && mark.getWidth() > 0 && bounds(cover).contains(bounds(mark));
    }

    /**
     * What on the screen does not read as a row (on the main thread): a record's avatar (avatarIv) that is not beside its
     * name, left of it with their heights overlapping; an action (ActionView's avFunctionLl) over the one before it or out
     * of its row, or whose word is not on one line, beside its icon, within the action's share of the row.
     */
    static List<String> rowFaults(View view) {
        List<String> faults = new ArrayList<>();
        if (!view.isShown()) {
            return faults;
        }
        if (view.getId() == R.id.avatarIv) {
            View row = view;
            while (row.findViewById(R.id.userNameTv) == null && row.getParent() instanceof View) {
                row = (View) row.getParent();
            }
            if (!beside(view, row.findViewById(R.id.userNameTv))) {
                faults.add("avatar " + bounds(view) + ", name " + bounds(row.findViewById(R.id.userNameTv)));
            }
        }
        if (view.getId() == R.id.avFunctionLl) {
            int right = Integer.MIN_VALUE;
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View item = ((android.view.ViewGroup) view).getChildAt(i);
                TextView word = item.findViewById(R.id.icon_tv);
                android.graphics.Rect at = bounds(item);
                android.graphics.Rect words = bounds(word);
                if (at.left < right || at.right > bounds(view).right || !beside(item.findViewById(R.id.action_iv), word) || word.getLineCount() != 1
                        || word.getWidth() < word.getPaint().measureText(word.getText().toString()) || words.left < at.left || words.right > at.right) {
                    faults.add("action " + word.getText() + " " + at + ", its word " + words + " in " + word.getLineCount() + " lines, the row " + bounds(view));
                }
                right = at.right;
            }
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            faults.addAll(rowFaults(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return faults;
    }

    /** Whether both are there, the first shown left of the second (which may be empty), their heights overlapping. */
    private static boolean beside(View first, View second) {
        android.graphics.Rect a = bounds(first);
        android.graphics.Rect b = bounds(second);
        return second != null && a.width() > 0 && a.right <= b.left && a.top < b.bottom && b.top < a.bottom;
    }

    /** The view's place on the screen (empty for null). */
    private static android.graphics.Rect bounds(View view) {
        if (view == null) {
            return new android.graphics.Rect();
        }
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new android.graphics.Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** The list's row that holds the view, or null for none. */
    private static View listRow(View view) {
        while (view != null && !(view.getParent() instanceof RecyclerView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    /** Whether the screen's file list (bag or trash) holds an entry of that name. */
    private static boolean lists(Activity screen, String name) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        if (list == null || list.getAdapter() == null) {
            return false;
        }
        for (Object item : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            String shown = item instanceof FileDescriber ? ((FileDescriber) item).getName()
                    : item instanceof TrashResponse.TrashFile ? ((TrashResponse.TrashFile) item).getName() : "";
            if (name.equals(shown)) {
                return true;
            }
        }
        return false;
    }
}
