package backend;

import static backend.AppHarness.click;
import static backend.AppHarness.onMain;
import static backend.AppHarness.open;
import static backend.AppHarness.shown;
import static backend.AppHarness.signIn;
import static backend.AppHarness.store;
import static backend.AppHarness.type;
import static backend.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.facade.ClassroomFacade;
import com.ixravel.logic.model.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.user.activity.SystemNotificationActivity;
import org.ixnozo.blackboard.android.ui.dialog.ActionSheetDialog;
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

/** Message jobs: messages, notices, topics, surveys, class activities, system notices. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class MsgJobsTest {

    private static final AtomicInteger NEXT = new AtomicInteger();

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

    /**
     * Logs the account out as the app does (MiscFacade.logout) and lets the requests still in flight
     * come back, so none of them carries this account's token into the next test's session.
     */
    @After
    public void logOut() throws Exception {
        AppHarness.lightSkin();  // the next tests start in the light skin (darkSkin)
        AppHarness.waitForRequests();  // replies still arriving are saved first (the log-out clears the cache)
        onMain(() -> com.ixravel.logic.facade.MiscFacade.getInstance().logout());
        waitFor("the log-out", () -> !com.ixravel.logic.entity.Myself.get().isLogin());
        AppHarness.waitForRequests();
        // each test makes a new app in this JVM, and each app's start (InnerLogicManager.register) subscribes its push
        // handlers to the push connection's subjects, a static that outlives it: the next test's app finds only its own
        // there (a device runs one app a process), else each push would be handled again by every earlier test's app
        com.ixravel.core.socket.ConnectionManager.getInstance().getMessageSubject().dispose();
        com.ixravel.core.socket.ConnectionManager.getInstance().getConnectedSubject().dispose();
    }

    /** A new mobile of this area's range (13730xxxxxx). */
    private static String mobile() {
        return String.format("13730%06d", (System.nanoTime() / 1000 + NEXT.incrementAndGet()) % 1_000_000);
    }

    /** A class of the teacher with the parents as common members (each for a child). */
    private static Classes.Room classOf(Store.User teacher, Store.User... parents) {
        Classes.Room room = store.classes.create(teacher.id, "王老师");
        room.name = "一年级1班";
        for (Store.User parent : parents) {
            Classes.Member member = new Classes.Member(parent.id, "小明妈妈", Classes.COMMON);
            member.childName = "小明";
            room.members.put(parent.id, member);
        }
        return room;
    }

    private static List<Messages.Message> sentBy(Store.User user) {
        List<Messages.Message> list = new ArrayList<>();
        for (Messages.Message message : store.classes.messages.byId.values()) {
            if (message.senderId.equals(user.id)) {
                list.add(message);
            }
        }
        return list;
    }

    /**
     * A teacher writes a notice for a class, starting from a template (模板's 开学通知), and releases it with a voice
     * clip recorded in the bar's 语音 panel and a face picked in its 表情 panel, sent at a time set in 设置's 定时发送
     * (a past time refused); the class's parent gets it then, and not the family that the receiver picker's search left out.
     * Publish refuses a notice without a title, then one with a title and no body (the presenter's toast). The link under
     * the notice's box opens the notice's guide.
     */
    @Test
    public void publishNotice() throws Exception {
        Store.User teacher = store.register(mobile(), "TEACHER");
        Store.User parent = store.register(mobile(), "PARENT");
        Classes.Room room = PunchJobsTest.withAnotherFamily(classOf(teacher, parent));
        signIn(teacher);

        Activity screen = sendScreen(room, R.string.msg_category_notice);
        androidx.fragment.app.FragmentActivity form = (androidx.fragment.app.FragmentActivity) screen;
        // 模板, open with the screen: a template's 使用模板 fills the notice
        FromMain.tapText(form, "开学通知");
        Activity template = FromMain.openStarted(org.ixnozo.blackboard.android.features.message.template.activity.MsgTemplateDetailActivity.class);
        waitFor("the template's words", () -> "开学通知".contentEquals(((TextView) template.findViewById(R.id.tv_title)).getText()));
        click(template, R.id.tv_use);
        waitFor("the template chosen", template::isFinishing);
        onMain(() -> org.robolectric.Shadows.shadowOf(screen).receiveResult(template.getIntent(),
                org.robolectric.Shadows.shadowOf(template).getResultCode(), org.robolectric.Shadows.shadowOf(template).getResultIntent()));
        waitFor("the template in the notice", () -> "开学通知".contentEquals(((TextView) screen.findViewById(R.id.et_msg_title)).getText())
                && ((TextView) screen.findViewById(R.id.et_msg_content)).getText().toString().startsWith("各位家长"));
        guideOpens(screen, "notice");
        receiversFromPicker(screen, room, "小红", "小明妈妈");
        type(screen, R.id.et_msg_content, "明天上午九点开家长会");
        type(screen, R.id.et_msg_title, "");  // the new notice's dated title, cleared
        refusedWithout(screen, teacher, R.string.notice_send_title_tips);
        type(screen, R.id.et_msg_title, "家长会通知");
        type(screen, R.id.et_msg_content, "");
        refusedWithout(screen, teacher, R.string.send_msg_empty_content_waring);
        type(screen, R.id.et_msg_content, "明天上午九点开家长会");
        // a voice clip: the bar's 语音 opens the record panel; a tap beside the recorder closes it
        scrollsEnd(screen);
        FromMain.tapText((androidx.fragment.app.FragmentActivity) screen, screen.getString(R.string.bottom_audio_name));
        android.app.Dialog panel = shownDialog("the record panel", dialog -> dialog.findViewById(R.id.record_view) != null);
        PunchJobsTest.recordVoice(panel.getWindow().getDecorView());
        FromMain.waitOn((androidx.fragment.app.FragmentActivity) screen, "the clip on the notice",
                () -> FromMain.shownText((androidx.fragment.app.FragmentActivity) screen, "3”") != null);
        onMain(() -> {  // the clip's row: its icon, its length and 删除, side by side
            View clip = FromMain.shownText((androidx.fragment.app.FragmentActivity) screen, "3”");
            while (!(clip instanceof org.ixnozo.blackboard.android.features.message.common.widget.voiceview.VoiceView2)) {
                clip = (View) clip.getParent();
            }
            assertTrue("the clip's icon, length and 删除 in a row", GrowthJobsTest.inRow(clip, R.id.audioIv, R.id.audioDurationTv, R.id.deleteTv)
                    && ((android.widget.ImageView) clip.findViewById(R.id.audioIv)).getDrawable() != null);
        });
        click(() -> ((View) panel.findViewById(R.id.record_view).getParent()));
        waitFor("the panel to close", () -> !panel.isShowing());
        FromMain.tapText((androidx.fragment.app.FragmentActivity) screen, screen.getString(R.string.bottom_face_name));  // 表情: a face picked goes into the text
        click(() -> GrowthJobsTest.firstFace(screen));
        waitFor("the face in the notice's text", () -> ((TextView) screen.findViewById(R.id.et_msg_content)).getText().toString().contains("[微笑]"));
        TextView row = sendNextDay(form, R.id.tv_cancel, R.id.tv_title, R.id.tv_save);
        click(screen, R.id.right_btn);
        answerFirstReleaseQuestion((androidx.fragment.app.FragmentActivity) screen, () -> !sentBy(teacher).isEmpty());

        waitFor("the notice on the stand-in", () -> !sentBy(teacher).isEmpty());
        Messages.Message notice = sentBy(teacher).get(0);
        assertEquals("NOTICE_MESSAGE", notice.category);
        assertEquals(room.id, notice.classroomId);
        assertEquals("家长会通知", notice.content.get("title").getAsString());
        assertEquals("[微笑]明天上午九点开家长会", notice.content.get("content").getAsString());  // the face where the cursor was
        assertEquals("[" + parent.id + "]", notice.receivers.toString());
        assertEquals("notice-1", notice.content.get("templateId").getAsString());
        // sent at the time its row showed, tomorrow: until then the parent's feed holds none of it
        assertEquals(row.getText().toString(), new java.text.SimpleDateFormat("MM月dd日 HH:mm", java.util.Locale.CHINA).format(notice.deliveryTime));
        assertTrue(notice.deliveryTime > System.currentTimeMillis() + 23 * 3_600_000L);
        assertTrue(store.classes.messages.feed(parent.id, System.currentTimeMillis()).isEmpty());
        // the clip went up with the notice: its three seconds, and the file the recorder wrote
        assertEquals(3, notice.content.getAsJsonObject("audio").get("duration").getAsInt());
        assertTrue(new String(AppHarness.fetch(notice.content.getAsJsonObject("audio").get("id").getAsString()),
                java.nio.charset.StandardCharsets.US_ASCII).startsWith("#!AMR"));
        waitFor("the screen to close", screen::isFinishing);
        // (a notice sent later is offered no share page: BaseReleaseMsgFragment.showMessages)
        // the Messages tab shows the notice's card, its clip as the card's picture
        androidx.fragment.app.FragmentActivity main = FromMain.mainTab(0);
        FromMain.waitOn(main, "the notice's card with its picture", () -> FromMain.shownText(main, "家长会通知") != null
                && cardOf(FromMain.shownText(main, "家长会通知")).findViewById(R.id.image).isShown());
    }

    /**
     * A notice with web addresses: an address the teacher copied is offered when the notice's publish screen opens (the link
     * dialog, worded, closed by its close); the notice's content holds two addresses, which show as link rows once the
     * teacher types on after them (their hosts don't exist: each reads as 查看链接), and it is published with both; the
     * parent's notice page lists them.
     */
    @Test
    public void noticeWithWebAddresses() throws Exception {
        Store.User teacher = store.register(mobile(), "TEACHER");
        Store.User parent = store.register(mobile(), "PARENT");
        Classes.Room room = classOf(teacher, parent);
        signIn(teacher);
        String trip = "https://www.example.invalid/spring-trip";
        String map = "https://map.example.invalid/park";
        onMain(() -> ((android.content.ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(android.content.ClipData.newPlainText("", trip)));  // copied in a browser

        androidx.fragment.app.FragmentActivity screen = (androidx.fragment.app.FragmentActivity) sendScreen(room, R.string.msg_category_notice);
        androidx.fragment.app.Fragment[] offer = new androidx.fragment.app.Fragment[1];
        waitFor("the copied address offered", () -> (offer[0] = screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof org.ixnozo.blackboard.android.ui.dialog.AnalysisLinkDialog && f.getView() != null && f.getView().isShown())
                .findFirst().orElse(null)) != null);
        View card = offer[0].getView();
        for (int word : new int[] {R.string.analysis_link_found, R.string.view_link, R.string.analysis_link_paste}) {
            assertTrue(screen.getString(word), onMain(() -> AppHarness.withText(card, screen.getString(word))) != null);
        }
        assertEquals(new ArrayList<String>(), FromMain.wordless(card));
        click((View) card.findViewById(R.id.btn_close));
        waitFor("the offer closed", () -> !offer[0].isAdded());
        assertEquals("", ((TextView) screen.findViewById(R.id.et_msg_content)).getText().toString());

        type(screen, R.id.et_msg_title, "春游安排");
        type(screen, R.id.et_msg_content, "路线 " + trip + " 集合 " + map);
        TextView content = screen.findViewById(R.id.et_msg_content);
        onMain(() -> content.append(" "));  // typed on: the space ends the second address
        onMain(() -> content.append("请准时到校"));
        android.view.ViewGroup rows = screen.findViewById(R.id.parent_link);
        FromMain.waitOn(screen, "the two addresses as link rows", () -> rows.isShown() && rows.getChildCount() == 2
                && ((android.view.ViewGroup) screen.findViewById(R.id.parent_analyze_link)).getChildCount() == 0);
        for (int i = 0; i < 2; i++) {
            assertEquals(screen.getString(R.string.view_link), ((TextView) rows.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        click(screen, R.id.right_btn);
        answerFirstReleaseQuestion(screen, () -> !sentBy(teacher).isEmpty());
        waitFor("the notice on the stand-in", () -> !sentBy(teacher).isEmpty());
        Messages.Message notice = sentBy(teacher).get(0);
        assertEquals("春游安排", notice.content.get("title").getAsString());
        com.google.gson.JsonArray links = notice.content.getAsJsonObject("extras").getAsJsonArray("links");
        assertEquals(links.toString(), 2, links.size());
        assertEquals(trip, links.get(0).getAsJsonObject().get("url").getAsString());
        assertEquals(map, links.get(1).getAsJsonObject().get("url").getAsString());
        waitFor("the screen to close", screen::isFinishing);

        signIn(parent);
        Activity page = fromFeed(mainScreen(), "春游安排");
        View shown = page.getWindow().getDecorView();
        waitFor("both addresses on the parent's notice page", () -> AppHarness.withText(shown, trip) != null && AppHarness.withText(shown, map) != null);
        for (String address : new String[] {trip, map}) {  // each a row: its icon, then its title (查看链接) over its address
            assertTrue(address, onMain(() -> {
                View link = AppHarness.withText(shown, address);
                View row = (View) link.getParent().getParent();
                TextView title = row.findViewById(R.id.titleTv);
                return page.getString(R.string.view_link).equals(title.getText().toString()) && GrowthJobsTest.inRow(row, R.id.imageIv, R.id.titleTv)
                        && GrowthJobsTest.inRow(row, R.id.imageIv, R.id.linkTv) && before(title, link, true);
            }));
        }
        // their label 链接 in line with the notice's words
        assertEquals(onMain(() -> HwJobsTest.place(HwJobsTest.findView(shown, v -> v.getId() == R.id.contentTv)).left),
                onMain(() -> HwJobsTest.place(AppHarness.withText(shown, page.getString(R.string.link))).left));
    }

    /**
     * The parent opens the notice from the Messages tab (read receipt sent; the teacher's notice to another class
     * is not there) and praises it; the praisers' list shows the parent. The teacher's card then counts the read.
     */
    @Test
    public void noticeDetailReceiptsAndPraise() throws Exception {
        Store.User teacher = store.register(mobile(), "TEACHER");
        Store.User parent = store.register(mobile(), "PARENT");
        Classes.Room room = classOf(teacher, parent);
        signIn(parent);
        JsonNotice sent = publishAs(teacher, room, "周五放假");
        publishAs(teacher, classOf(teacher, store.register(mobile(), "PARENT")), "周五补课");

        Activity main = mainScreen();
        Activity screen = fromFeed(main, "周五放假");
        assertFalse(texts(onMain(() -> main.findViewById(R.id.recycler_view))).contains("周五补课"));
        waitFor("the read receipt", () -> sent.message.receipts.containsKey(parent.id));
        assertEquals("OKAY", sent.message.receipts.get(parent.id));
        waitFor("the read toast", () -> ShadowToast.showedToast(screen.getString(R.string.set_read)));

        waitFor("the like button", () -> screen.findViewById(R.id.likeTv) != null && screen.findViewById(R.id.likeTv).isShown());
        // in line with the notice's words
        assertEquals(onMain(() -> HwJobsTest.place(HwJobsTest.findView(screen.getWindow().getDecorView(), v -> v.getId() == R.id.contentTv)).left),
                onMain(() -> HwJobsTest.place(screen.findViewById(R.id.likeTv)).left));
        AppHarness.waitForRequests();  // the page's praise state has come: a tap before it does nothing
        click(screen, R.id.likeTv);
        waitFor("the praise on the stand-in", () -> sent.message.praisers.containsKey(parent.id));
        waitFor("the praise count shown", () -> "1".equals(((TextView) screen.findViewById(R.id.likeTv)).getText().toString()));
        click(screen, R.id.multiAvatarView);  // the praisers' avatars open the praise list
        androidx.fragment.app.FragmentActivity praisers = (androidx.fragment.app.FragmentActivity) FromMain.openStarted(
                org.ixnozo.blackboard.android.features.message.notice.activity.UserPraiseListActivity.class);
        FromMain.waitOn(praisers, "the praiser in the praise list", () -> FromMain.shownText(praisers, "小明妈妈") != null);
        onMain(praisers::finish);
        click(screen, R.id.likeTv);
        waitFor("the praise taken back", () -> sent.message.praisers.isEmpty());
        AppHarness.waitForRequests();  // the changes of the message (read, receipts, praise) have come back
        assertFalse("the notice page closed", screen.isFinishing());

        signIn(teacher);
        Activity teachers = mainScreen();
        View feed = onMain(() -> teachers.findViewById(R.id.recycler_view));
        inFeed(teachers, "周五放假");
        waitFor("the read counted on the teacher's card", () -> AppHarness.withText(feed, "周五放假") != null
                && "1/1".contentEquals(((TextView) cardOf(AppHarness.withText(feed, "周五放假")).findViewById(R.id.left_statistic)).getText()));
    }

    /**
     * The teacher taps the read count on the notice's card in the Messages tab; the receipt page lists the class's child who has not read it,
     * whose call button lists the family. Its 一键提醒 (after the first time's 确认) opens the remind sheet, whose members read on it apart from its grey
     * words; with 深色模式 on, 一键提醒 reads on the page as drawn.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the sheet and 一键提醒 as drawn
    public void teacherSeesReceipts() throws Exception {
        Store.User teacher = store.register(mobile(), "TEACHER");
        Store.User parent = store.register(mobile(), "PARENT");
        Classes.Room room = classOf(teacher, parent);
        signIn(teacher);
        publishAs(teacher, room, "周三体检");

        Activity main = mainScreen();
        darkSkin((androidx.fragment.app.FragmentActivity) main);
        View feed = onMain(() -> main.findViewById(R.id.recycler_view));
        inFeed(main, "周三体检");
        AppHarness.waitForRequests();  // the feed's answers have come: a row the list binds anew under the finger drops its tap
        TextView[] count = new TextView[1];
        waitFor("the read count on the card", () -> AppHarness.withText(feed, "周三体检") != null
                && (count[0] = cardOf(AppHarness.withText(feed, "周三体检")).findViewById(R.id.left_statistic)).isShown()
                && "0/1".contentEquals(count[0].getText()));
        click(() -> cardOf(AppHarness.withText(feed, "周三体检")).findViewById(R.id.left_statistic));
        Activity receipts = AppHarness.follow();
        assertEquals(org.ixnozo.blackboard.android.features.message.receipt.activity.FeedbackConditionActivity.class, receipts.getClass());
        View decor = receipts.getWindow().getDecorView();
        View[] tab = new View[1];  // the tab shown (the pager holds the other beside it, off the screen)
        FromMain.waitOn((androidx.fragment.app.FragmentActivity) receipts, "the child's row", () -> (tab[0] = shownTab(receipts)) != null
                && AppHarness.withText(tab[0], "小明") != null);
        assertEquals("[]", FromMain.wordless(decor).toString());
        assertEquals(null, onMain(() -> AppHarness.unreadable(tab[0].findViewById(R.id.remindTv))));
        // the unconfirmed side of the chart reads 未查看 (its count and its button)
        assertTrue(texts(decor).toString(), texts(decor).stream().anyMatch(text -> text.startsWith("未查看:"))
                && texts(decor).contains("未查看") && texts(decor).stream().noneMatch(text -> text.contains("未批改")));
        // the confirmed side reads 已查看 as the page's tab does (its count and its button)
        assertTrue(texts(decor).toString(), texts(decor).stream().anyMatch(text -> text.startsWith("已查看:"))
                && texts(decor).stream().noneMatch(text -> text.contains("确认查看")));
        // 一键提醒, its tip's 确认: the sheet's members (their colour's span) read on it and stand apart from its grey words
        androidx.fragment.app.FragmentActivity page = (androidx.fragment.app.FragmentActivity) receipts;
        FromMain.tapText(page, page.getString(R.string.quick_notice_all));
        click(HwJobsTest.inLatestDialog(page.getString(R.string.confirm2)));
        TextView title = (TextView) shownDialog("the remind sheet", dialog -> dialog.findViewById(R.id.titleTv) != null
                && dialog.findViewById(R.id.titleTv).isLaidOut() && ((TextView) dialog.findViewById(R.id.titleTv)).getText() instanceof android.text.Spanned)
                .findViewById(R.id.titleTv);
        onMain(() -> {
            android.text.Spanned words = (android.text.Spanned) title.getText();
            android.text.style.ForegroundColorSpan[] members = words.getSpans(0, words.length(), android.text.style.ForegroundColorSpan.class);
            assertEquals(words.toString(), 1, members.length);
            int ground = AppHarness.ground(title), grey = androidx.core.graphics.ColorUtils.compositeColors(title.getCurrentTextColor(), ground);
            float[] ink = new float[3], plain = new float[3];
            androidx.core.graphics.ColorUtils.colorToHSL(members[0].getForegroundColor(), ink);
            androidx.core.graphics.ColorUtils.colorToHSL(grey, plain);
            assertTrue(words + ": the members apart from the grey words", ink[1] - plain[1] > 0.5f);
            assertEquals(null, AppHarness.unreadable(title));
            return null;
        });
        // the child's call button opens the sheet of the child's family with their numbers
        View child = cardOf(AppHarness.withText(tab[0], "小明"));
        click(() -> child.findViewById(R.id.iv_call));
        waitFor("the family in the call sheet", () -> inDialog(((androidx.fragment.app.FragmentActivity) receipts).getSupportFragmentManager(),
                "小明妈妈 " + parent.mobile));
    }

    /**
     * The teacher taps the answer count on the message's page: its receipts page (FeedbackConditionActivity) opens on
     * that count's tab, whose chart counts the class's child as taking part and whose 已参与 side lists the child's row;
     * the chosen side's word stands out from the other's, and the remind control's words say it reminds.
     */
    private static void childJoinedOnReceipts(Activity page) throws Exception {
        click(page, R.id.readTv);
        androidx.fragment.app.FragmentActivity receipts = (androidx.fragment.app.FragmentActivity) FromMain.openStarted(
                org.ixnozo.blackboard.android.features.message.receipt.activity.FeedbackConditionActivity.class);
        View[] tab = new View[1];
        FromMain.waitOn(receipts, "the tab's chart: 已参与:1 未参与:0", () -> (tab[0] = shownTab(receipts)) != null
                && texts(tab[0]).contains("已参与:1 ") && texts(tab[0]).contains("未参与:0 "));
        AppHarness.waitForRequests();  // the receipts have come: each answer builds the list anew, on its 未参与 side
        // the chosen side's word stands out from the other's, and the two swap with the choice
        int[] shown = onMain(() -> new int[] {((TextView) tab[0].findViewById(R.id.btn_not_view)).getCurrentTextColor(),
                ((TextView) tab[0].findViewById(R.id.btn_has_view)).getCurrentTextColor()});
        assertTrue("未参与 chosen: " + Integer.toHexString(shown[0]) + " as 已参与's " + Integer.toHexString(shown[1]), shown[0] != shown[1]);
        // the remind control says what it does
        assertTrue(onMain(() -> ((TextView) tab[0].findViewById(R.id.remindTv)).getText().toString()).contains("提醒"));
        click(() -> tab[0].findViewById(R.id.btn_has_view));
        FromMain.waitOn(receipts, "the child's row on the 已参与 side", () -> AppHarness.withText(tab[0], "小明") != null);
        FromMain.waitOn(receipts, "已参与 standing out now", () -> onMain(() -> ((TextView) tab[0].findViewById(R.id.btn_has_view)).getCurrentTextColor() == shown[0]
                && ((TextView) tab[0].findViewById(R.id.btn_not_view)).getCurrentTextColor() == shown[1]));
        onMain(receipts::finish);
    }

    /** Whether the test runs under NATIVE graphics, which draw the screens. */
    private static boolean drawn() {
        return org.robolectric.config.ConfigurationRegistry.get(org.robolectric.annotation.GraphicsMode.Mode.class)
                == org.robolectric.annotation.GraphicsMode.Mode.NATIVE;
    }

    /** 深色模式 ticked on the me tab, as a user does (UserJobsTest.darkModeTurnsThePagesDarkAndBack), then back to the Messages tab. */
    static void darkSkin(androidx.fragment.app.FragmentActivity main) throws Exception {
        TextView row = UserJobsTest.meTabWord(main, main.getString(R.string.dark_mode));
        click(() -> ((View) row.getParent()).findViewById(R.id.cb_dark_mode));
        waitFor("the dark skin", () -> !com.common.module.skin.Skin.get().isWhiteSkin());
        click(() -> main.findViewById(R.id.box_main_tab_0));
    }

    /** The receipts page's tab that shows (its pager's current page), or null. */
    static View shownTab(Activity receipts) {
        return ((androidx.fragment.app.FragmentActivity) receipts).getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment.isMenuVisible() && fragment.getView() != null).findFirst()
                .map(androidx.fragment.app.Fragment::getView).orElse(null);
    }

    /**
     * Waits for a showing dialog that the test's app showed and that is the one sought: the latest dialog may be
     * another (the main screen's privacy-policy dialog comes when its answer does).
     */
    private static android.app.Dialog shownDialog(String what, java.util.function.Predicate<android.app.Dialog> sought) throws InterruptedException {
        android.app.Dialog[] found = new android.app.Dialog[1];
        waitFor(what, () -> (found[0] = ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog.isShowing() && sought.test(dialog))
                .reduce((first, last) -> last).orElse(null)) != null);
        return found[0];
    }

    /** Whether a dialog fragment of the manager, or of its fragments' own managers, shows the text. */
    private static boolean inDialog(androidx.fragment.app.FragmentManager manager, String text) {
        for (androidx.fragment.app.Fragment fragment : manager.getFragments()) {
            if (fragment instanceof androidx.fragment.app.DialogFragment && ((androidx.fragment.app.DialogFragment) fragment).getDialog() != null
                    && AppHarness.withText(((androidx.fragment.app.DialogFragment) fragment).getDialog().getWindow().getDecorView(), text) != null
                    || fragment.isAdded() && inDialog(fragment.getChildFragmentManager(), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The teacher opens the class's notice from the Messages tab, whose read count (0/1: read of receivers) starts where its words do, and
     * pins it from its menu; 置顶消息, the phone turned, comes back with one list.
     */
    @Test
    public void teacherPinsFromFeed() throws Exception {
        Store.User teacher = store.register(mobile(), "TEACHER");
        Store.User parent = store.register(mobile(), "PARENT");
        Classes.Room room = classOf(teacher, parent);
        signIn(teacher);
        JsonNotice sent = publishAs(teacher, room, "下周一交作业本");

        Activity main = mainScreen();
        androidx.fragment.app.FragmentActivity detail = (androidx.fragment.app.FragmentActivity) fromFeed(main, "下周一交作业本");
        androidx.fragment.app.Fragment page = detail.getSupportFragmentManager().findFragmentByTag("NoticeDetailFragment");
        waitFor("the read count lined up with the notice's words", () -> {
            View count = PunchJobsTest.shownWithId(detail.getWindow().getDecorView(), R.id.remindTv);
            View words = PunchJobsTest.shownWithId(detail.getWindow().getDecorView(), R.id.contentTv);
            return count != null && words != null && ((TextView) count).getText().toString().matches("\\d+/\\d+")
                    && HwJobsTest.place(count).left == HwJobsTest.place(words).left && HwJobsTest.place(count).left > 0;
        });
        click(detail, R.id.iv_right);
        clickInSheet(page, detail.getString(R.string.topping_desc));
        waitFor("the notice pinned", () -> sent.message.pinnedBy.contains(teacher.id));
        click(detail, R.id.iv_back);
        waitFor("the notice page to close", detail::isFinishing);

        // back on the Messages tab, synced: its pinned bar opens 置顶消息, whose card's counts open the receipts' two tabs
        pull(main);
        String pinned = main.getString(R.string.top_message_head_content, 1);
        waitFor("the pinned bar", () -> AppHarness.withText(main.findViewById(R.id.recycler_view), pinned) != null);
        AppHarness.waitForRequests();  // a bar the list binds anew under the finger drops its tap
        click(main, R.id.headTopMessageCl);
        androidx.fragment.app.FragmentActivity top = (androidx.fragment.app.FragmentActivity) FromMain.openStarted(
                org.ixnozo.blackboard.android.features.message.common.activity.TopMessageActivity.class);
        FromMain.waitOn(top, "the pinned notice's card", () -> FromMain.shownText(top, "下周一交作业本") != null);
        AppHarness.waitForRequests();
        for (int side : new int[] {R.id.left_statistic, R.id.right_statistic}) {
            click(() -> cardOf(FromMain.shownText(top, "下周一交作业本")).findViewById(side));
            androidx.fragment.app.FragmentActivity receipts = (androidx.fragment.app.FragmentActivity) FromMain.openStarted(
                    org.ixnozo.blackboard.android.features.message.receipt.activity.FeedbackConditionActivity.class);
            int tab = side == R.id.left_statistic ? 0 : 1;
            FromMain.waitOn(receipts, "the receipts' tab " + tab + " with the child", () -> ((androidx.viewpager.widget.ViewPager)
                    receipts.findViewById(R.id.vPager)).getCurrentItem() == tab && shownTab(receipts) != null
                    && AppHarness.withText(shownTab(receipts), "小明") != null);
            // the phone turned: the tab comes back with the child's row
            androidx.fragment.app.FragmentActivity turned = (androidx.fragment.app.FragmentActivity) AppHarness.turn(receipts);
            FromMain.waitOn(turned, "the turned receipts' tab " + tab + " with the child", () -> shownTab(turned) != null
                    && AppHarness.withText(shownTab(turned), "小明") != null);
            onMain(turned::finish);
        }
        // the phone turned on 置顶消息: the screen comes back with its one list, not a second one over it
        androidx.fragment.app.FragmentActivity turned = (androidx.fragment.app.FragmentActivity) AppHarness.turn(top);
        FromMain.waitOn(turned, "the pinned notice's card", () -> FromMain.shownText(turned, "下周一交作业本") != null);
        assertEquals(1L, (long) onMain(() -> turned.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof org.ixnozo.blackboard.android.features.message.common.fragment.TopMessageFragment).count()));
    }

    /** The parent keeps the notice in favourites and deletes it; its card leaves the Messages tab. */
    @Test
    public void parentKeepsAndDeletes() throws Exception {
        Store.User teacher = store.register(mobile(), "TEACHER");
        Store.User parent = store.register(mobile(), "PARENT");
        Classes.Room room = classOf(teacher, parent);
        signIn(parent);
        JsonNotice sent = publishAs(teacher, room, "带好雨伞");

        Activity main = mainScreen();
        androidx.fragment.app.FragmentActivity detail = (androidx.fragment.app.FragmentActivity) fromFeed(main, "带好雨伞");
        androidx.fragment.app.Fragment page = detail.getSupportFragmentManager().findFragmentByTag("NoticeDetailFragment");
        click(detail, R.id.iv_right);
        clickInSheet(page, detail.getString(R.string.add_collection));
        waitFor("the notice in favourites", () -> sent.message.favouredBy.contains(parent.id));
        click(detail, R.id.iv_right);
        clickInSheet(page, detail.getString(R.string.delete));
        clickInDialog(detail, "custom_tips_dialog", detail.getString(R.string.confirm2));
        waitFor("the notice removed for the parent", () -> sent.message.removedBy.contains(parent.id));
        View feed = onMain(() -> main.findViewById(R.id.recycler_view));
        waitFor("the card gone from the Messages tab", () -> !texts(feed).contains("带好雨伞"));
    }

    /**
     * The teacher recalls the class's notice from its page's menu (撤回): the page closes, the
     * teacher's Messages tab shows the revoke note in the card's place, and the parent's feed no
     * longer holds it.
     */
    @Test
    public void teacherRecallsNotice() throws Exception {
        Store.User teacher = store.register(mobile(), "TEACHER");
        Store.User parent = store.register(mobile(), "PARENT");
        Classes.Room room = classOf(teacher, parent);
        publishAs(teacher, room, "下午三点放学");
        JsonNotice sent = publishAs(teacher, room, "明天照常上课");
        signIn(teacher);

        Activity main = mainScreen();
        androidx.fragment.app.FragmentActivity detail = (androidx.fragment.app.FragmentActivity) fromFeed(main, "明天照常上课");
        androidx.fragment.app.Fragment page = detail.getSupportFragmentManager().findFragmentByTag("NoticeDetailFragment");
        click(detail, R.id.iv_right);
        clickInSheet(page, detail.getString(R.string.msg_delete));
        clickInDialog(detail, "custom_tips_dialog", detail.getString(R.string.confirm2));
        waitFor("the notice recalled on the stand-in", () -> sent.message.recalled > 0);
        waitFor("the notice page to close", detail::isFinishing);
        View feed = onMain(() -> main.findViewById(R.id.recycler_view));
        inFeed(main, main.getString(R.string.slip_revoke_myself_tips));
        assertFalse(texts(feed).contains("明天照常上课"));

        signIn(parent);
        Activity parents = mainScreen();
        inFeed(parents, "下午三点放学");
        assertFalse(texts(onMain(() -> parents.findViewById(R.id.recycler_view))).contains("明天照常上课"));
    }

    /** A notice its teacher recalls from another device leaves the parent's open Messages tab once it syncs (a pull). */
    @Test
    public void recallLeavesAnOpenFeed() throws Exception {
        Store.User teacher = store.register(mobile(), "TEACHER");
        Store.User parent = store.register(mobile(), "PARENT");
        Classes.Room room = classOf(teacher, parent);
        JsonNotice sent = publishAs(teacher, room, "明天照常上课");
        signIn(parent);
        Activity main = mainScreen();
        inFeed(main, "明天照常上课");
        AppHarness.waitForRequests();  // the session's start has stored the feed

        java.net.HttpURLConnection recall = (java.net.HttpURLConnection) new java.net.URL(AppHarness.server().baseUrl() + "/api/message/remove/"
                + store.openSession(teacher, System.currentTimeMillis()).token + "/" + sent.id).openConnection();
        recall.setRequestMethod("DELETE");
        recall.setRequestProperty("X-Content-Security", "key=v2Ww;secret=" + java.util.Base64.getEncoder().encodeToString(new byte[128])
                + ";signature=" + java.util.Base64.getEncoder().encodeToString(new byte[32]));
        assertEquals(200, recall.getResponseCode());
        androidx.recyclerview.widget.RecyclerView feed = onMain(() -> main.findViewById(R.id.recycler_view));
        pull(main);  // the parent pulls the Messages tab down to sync it
        waitFor("the card gone from the parent's Messages tab", () -> !texts(feed).contains("明天照常上课"));
    }

    /** A parent's 40 notices, a minute apart: the Messages tab, scrolled down past its first page of 18, goes on to the oldest. */
    @Test
    public void feedScrollsOnToOlderNotices() throws Exception {
        Store.User teacher = store.register(mobile(), "TEACHER");
        Store.User parent = store.register(mobile(), "PARENT");
        Classes.Room room = classOf(teacher, parent);
        for (int i = 1; i <= 40; i++) {
            Messages.Message notice = publishAs(teacher, room, "第" + i + "条通知").message;
            notice.timestamp = notice.createTime = System.currentTimeMillis() - (41 - i) * 60_000L;
        }
        signIn(parent);
        inFeed(mainScreen(), "第1条通知");  // the user scrolls the feed down as it loads older pages
    }

    /**
     * An operators' card of two options (their icons on the stand-in's storage) shows in the parent's Messages tab:
     * its grade and subject, each option its icon over its title, the options apart, its 添加班级 with its word; the options'
     * titles read on the card as drawn, and again with 深色模式 on; a later card of no options shows none; the tab stays.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the icons decoded and drawn
    public void operatorsCardInTheFeed() throws Exception {
        Store.User parent = store.register(mobile(), "PARENT");
        classOf(store.register(mobile(), "TEACHER"), parent);
        int[] colours = {0x1565C0, 0xEF6C00};
        String icons = AppHarness.server().baseUrl() + "/files/";
        for (int i = 0; i < 2; i++) {
            store.objects.put("opt/icon" + i + ".jpg", java.nio.file.Files.readAllBytes(AppHarness.photo(64, 64, colours[i]).toPath()));
        }
        store.classes.messages.operate(store, com.google.gson.JsonParser.parseString("{\"grade\":\"一年级\",\"subject\":\"语文\",\"content\":["
                + "{\"title\":\"亲子阅读\",\"url\":\"https://read.example.invalid\",\"icon\":\"" + icons + "opt/icon0.jpg\"},"
                + "{\"title\":\"识字游戏\",\"url\":\"https://words.example.invalid\",\"icon\":\"" + icons + "opt/icon1.jpg\"}]}").getAsJsonObject(),
                java.util.Collections.singletonList(parent.id));
        signIn(parent);

        Activity main = mainScreen();
        inFeed(main, "一年级 语文");
        View feed = feed(main);
        waitFor("each option its icon over its title, apart", () -> {
            View[] options = {AppHarness.withText(feed, "亲子阅读"), AppHarness.withText(feed, "识字游戏")};
            for (int i = 0; i < 2; i++) {
                View icon = options[i] == null ? null : ((View) options[i].getParent()).findViewById(R.id.iv_icon);
                if (icon == null || !AppHarness.showsPhoto(icon, colours[i]) || !before(icon, options[i], true)) {
                    return false;
                }
            }
            return apart((View) options[0].getParent(), (View) options[1].getParent());
        });
        View card = cardOf(AppHarness.withText(feed, "一年级 语文"));
        assertEquals(new ArrayList<String>(), FromMain.wordless(card));
        assertTrue(texts(card).contains(main.getString(R.string.class_list_add_class)));
        optionsRead(main, false);
        darkSkin((androidx.fragment.app.FragmentActivity) main);
        optionsRead(main, true);
        store.classes.messages.operate(store, com.google.gson.JsonParser.parseString("{\"grade\":\"二年级\",\"subject\":\"数学\",\"content\":[]}")
                .getAsJsonObject(), java.util.Collections.singletonList(parent.id));
        pull(main);
        cardWithout(main, "二年级 数学", "亲子阅读");  // a card of no options, bound to the row of the first, shows none of its options
        AppHarness.waitForRequests();
        assertFalse("the Messages tab stays", main.isFinishing());
    }

    /** The operators' card's option titles (tv_option) read on the card as drawn, once the card is dark (or light). */
    private static void optionsRead(Activity main, boolean dark) throws InterruptedException {
        View feed = feed(main);
        List<String> faults = new ArrayList<>();
        waitFor("the operators' card " + (dark ? "dark" : "light"), () -> {  // the card looked up again each time: a sync binds the rows anew
            View title = AppHarness.withText(feed, "一年级 语文");
            if (title == null) {
                return false;
            }
            faults.clear();
            for (String option : new String[] {"亲子阅读", "识字游戏"}) {
                View words = AppHarness.withText(cardOf(title), option);
                String fault = words == null ? option + " not shown" : AppHarness.unreadable((TextView) words);
                if (fault != null) {
                    faults.add(fault);
                }
            }
            return android.graphics.Color.luminance(AppHarness.ground(cardOf(title))) < 0.5f == dark;
        });
        assertEquals("[]", faults.toString());
    }

    /**
     * The cards of the kinds the server's operators and the school's systems send (a post, the weekly news and an article
     * of it, a score notice, a school notice, an applet's message, a kind this version doesn't know), of a weekly practice
     * running and ended and of a spoken homework, in the parent's Messages tab: each reads as a card (cardFaults), the
     * pictures drawn at their size, the spoken homework's subject readable on its tag; a tap on each opens what its code
     * opens; the applets cards' action words read on their yellow button and on the card, and the cards' orange action
     * words (去参与 …) on the card, and again with 深色模式 on; the tab stays.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // text measured, pictures drawn
    public void systemsCardsInTheFeed() throws Exception {
        Store.User teacher = store.register(mobile(), "TEACHER");
        Store.User parent = store.register(mobile(), "PARENT");
        Classes.Room room = classOf(teacher, parent);
        store.objects.put("sys/cover.jpg", java.nio.file.Files.readAllBytes(AppHarness.photo(160, 90, 0x1565C0).toPath()));
        String cover = AppHarness.server().baseUrl() + "/files/sys/cover.jpg";
        long now = System.currentTimeMillis();
        // each kind: its key and category as the server sends them, its content, its card's view type, a word to tap on it and what the tap opens
        String[][] kinds = {
            {"post", "POST_MESSAGE", "{'title':'开学典礼','content':'九月一日上午八点','image':'" + cover + "','url':'https://post.example.invalid'}",
                "401", "开学典礼", "https://post.example.invalid"},
            {"weekly", "NEWS_WEEKLY", "{'version':'12','image':'" + cover + "','history':'https://weekly.example.invalid','articles':["
                + "{'title':'秋季养生','url':'https://weekly.example.invalid/1'},{'title':'亲子共读','url':'https://weekly.example.invalid/2'}]}",
                "402", "秋季养生", "https://weekly.example.invalid/1"},
            {"notice", "NEWS_WEEKLY", "{'extras':{'messageType':'weekly','links':[{'title':'如何陪孩子读书','url':'https://read.example.invalid','image':'" + cover + "'}]}}",
                "403", "如何陪孩子读书", "https://read.example.invalid"},
            {"scoreNotice", "SCORE_NOTICE", "{'title':'期中考试','subjects':'语文 数学','url':'https://score.example.invalid?examStrId=e1'}",
                "405", "期中考试", "examId=e1&isOldVersion=1&page=scoreReport"},
            {"notice", "SCHOOL_NOTICE", "{'title':'校园开放日','content':'周六上午开放校园'}", "108", null, null},
            {"applets", "APPLETS_MESSAGE", "{'title':'班级相册','content':'新上传了照片','type':'晓程序','icon':'" + cover + "','url':'https://album.example.invalid',"
                + "'extras':{'action':{'showButton':true,'actionTitle':'去看看','actionSubtitle':'3人已看','actionStyle':'yellow','actionIcon':'checked'}}}",
                "406", "去看看", "https://album.example.invalid"},
            {"applets", "APPLETS_MESSAGE", "{'title':'天天口语','content':'今天练了5分钟','type':'晓程序','icon':'" + cover + "','url':'https://speak.example.invalid',"
                + "'extras':{'action':{'showButton':true,'actionTitle':'查看报告'}}}", "406", null, null},
            {"notice", "CLASS_GAME_MESSAGE", "{'content':'新的消息'}", "100", "立即升级", "market://details"},
            {"oralCalculation", "ORAL_CALCULATION_PERIOD_MESSAGE", "{'content':'每天口算','deliveryTime':" + now + ",'endTime':" + (now + 7 * 86_400_000L) + "}",
                "603", "查看详情", "PeriodOralCalculationDetailActivity"},
            {"oralCalculation", "ORAL_CALCULATION_PERIOD_MESSAGE", "{'content':'每天口算','deliveryTime':" + (now - 8 * 86_400_000L) + ",'endTime':" + (now - 86_400_000L) + "}",
                "604", "再次发布", "OralWeeklyTemplateListActivity"},
            {"homeworkView", "HOMEWORK_AISPEECH_MESSAGE", "{'title':'朗读课文','content':'朗读第一课','homeworkType':'AISPEECH','subject':'英语','endTime':"
                + (now + 86_400_000L) + ",'status':'UnJoin','needJoin':true}", "701", "朗读课文", "XpLoadingActivity"}};
        java.util.Map<Integer, List<String>> faults = new java.util.TreeMap<>();  // what keeps the card of each view type from reading as one
        for (String[] kind : kinds) {
            publish(teacher, room, kind[0], kind[1], com.google.gson.JsonParser.parseString(kind[2]).getAsJsonObject());
            faults.put(Integer.valueOf(kind[3]), null);
        }
        signIn(parent);

        androidx.fragment.app.FragmentActivity main = FromMain.mainTab(0);
        androidx.recyclerview.widget.RecyclerView list = feed(main);
        AppHarness.waitForRequests();
        int[] position = {0};
        try {
            waitFor("a card of each kind whole in the list, its pictures drawn", () -> {
                for (int i = 0; i < list.getChildCount(); i++) {
                    View row = list.getChildAt(i);
                    int kind = list.getChildAdapterPosition(row) < 0 ? 0 : list.getChildViewHolder(row).getItemViewType();
                    if (row.getTop() >= 0 && row.getBottom() <= list.getHeight() && faults.containsKey(kind)) {
                        List<String> found = cardFaults(row);
                        for (int picture : new int[] {R.id.image, R.id.iv_article_img}) {
                            View shown = row.findViewById(picture);
                            if (shown != null && (!AppHarness.showsPhoto(shown, 0x1565C0) || shown.getHeight() < 60 * shown.getResources().getDisplayMetrics().density)) {
                                found.add("picture " + shown.getWidth() + "x" + shown.getHeight());
                            }
                        }
                        if (kind == 701) {  // the spoken homework's subject (英语口语) reads on its tag
                            String subject = AppHarness.unreadable(row.findViewById(R.id.tv_subject));
                            if (subject != null) {
                                found.add("subject " + subject);
                            }
                        }
                        faults.put(kind, found);
                    }
                }
                list.scrollToPosition(position[0]++ % list.getAdapter().getItemCount());
                return faults.values().stream().allMatch(found -> found != null && found.isEmpty());
            });
        } catch (AssertionError e) {
            throw new AssertionError("the cards' faults " + faults, e);
        }
        for (String[] kind : kinds) {
            if (kind[4] != null) {
                inFeed(main, kind[4]);
                androidx.recyclerview.widget.RecyclerView feed = feed(main);
                for (Intent before = AppHarness.nextStarted(); before != null; before = AppHarness.nextStarted()) {
                    // passed over: what was started before the tap
                }
                waitFor("'" + kind[4] + "' to tap", () -> {  // looked up again until found: a sync may have bound the row anew
                    View word = AppHarness.withText(feed, kind[4]);
                    if (word != null) {
                        clickUp(word);
                    }
                    return word != null;
                });
                waitFor("a tap on " + kind[4] + " opening " + kind[5], () -> {
                    for (Intent started = AppHarness.nextStarted(); started != null; started = AppHarness.nextStarted()) {
                        if ((started.getDataString() + started.getComponent()).contains(kind[5])) {
                            return true;
                        }
                    }
                    return false;
                });
            }
        }
        actionWordsRead(main, false);
        darkSkin((androidx.fragment.app.FragmentActivity) main);
        actionWordsRead(main, true);
        AppHarness.waitForRequests();
        assertFalse("the Messages tab stays", main.isFinishing());
    }

    /**
     * The applets cards' action words, 去看看 on its yellow button and 查看报告 on the card itself, and the orange action words
     * on the cards (the spoken homework's 去参与, 立即升级; the weekly practice's 查看详情 and 再次发布, whose cards stay white in
     * either skin, in the light one), at 3:1 or more on what the feed draws behind them once the cards are dark (or light)
     * (NATIVE graphics).
     */
    private static void actionWordsRead(Activity main, boolean dark) throws InterruptedException {
        androidx.recyclerview.widget.RecyclerView feed = feed(main);
        for (String word : dark ? new String[] {"去看看", "查看报告", "去参与", "立即升级"}
                : new String[] {"去看看", "查看报告", "去参与", "立即升级", "查看详情", "再次发布"}) {
            String[] read = new String[1];
            int[] position = {0};
            waitFor("the cards " + (dark ? "dark" : "light"), () -> {  // the word looked up again each time: a sync binds the rows anew
                TextView words = (TextView) AppHarness.withText(feed, word);
                android.graphics.Rect shown = new android.graphics.Rect();
                if (words == null || !words.getGlobalVisibleRect(shown) || shown.height() < words.getHeight()) {  // not under the tabs
                    feed.scrollToPosition(position[0]++ % Math.max(1, feed.getAdapter().getItemCount()));  // the user scrolls to it
                    return false;
                }
                int ground = AppHarness.ground(words);
                double ratio = AppHarness.contrast(words.getCurrentTextColor(), ground);
                read[0] = ratio >= 3 ? null : String.format("%s #%08X on #%08X: %.1f:1", word, words.getCurrentTextColor(), ground, ratio);
                return android.graphics.Color.luminance(AppHarness.ground(cardOf(words))) < 0.5f == dark;
            });
            assertEquals(null, read[0]);
        }
    }

    /**
     * What keeps a feed card (a row of the Messages tab) from reading as a card, on the main thread: its texts and pictures
     * each of some size, within it and none over another; its title above its content and its content above its time;
     * a control without a word. Empty when it reads as one.
     */
    static List<String> cardFaults(View card) {
        List<String> faults = new ArrayList<>();
        List<View> shown = new ArrayList<>();
        leaves(card, shown);
        android.graphics.Rect whole = new android.graphics.Rect();
        card.getGlobalVisibleRect(whole);
        List<android.graphics.Rect> seen = new ArrayList<>();
        for (View view : shown) {
            String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName();
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            android.graphics.Rect rect = new android.graphics.Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
            if (rect.isEmpty() || !whole.contains(rect) || seen.stream().anyMatch(other -> android.graphics.Rect.intersects(other, rect))) {
                faults.add(name + " " + rect + " in " + whole);
            }
            seen.add(rect);
        }
        int[][] order = {{R.id.title, R.id.tv_title, R.id.tv_version}, {R.id.content, R.id.tv_content, R.id.tv_achievement_subject},
                {R.id.time_bar, R.id.tv_time}};
        for (int i = 0; i + 1 < order.length; i++) {
            for (int upper : order[i]) {
                for (int lower : order[i + 1]) {
                    if (!before(card.findViewById(upper), card.findViewById(lower), true)) {
                        faults.add(card.getResources().getResourceEntryName(upper) + " not above " + card.getResources().getResourceEntryName(lower));
                    }
                }
            }
        }
        faults.addAll(FromMain.wordless(card));
        return faults;
    }

    /** The shown texts (with words) and pictures under the view. */
    private static void leaves(View view, List<View> into) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 || view instanceof android.widget.ImageView
                || view instanceof android.widget.ProgressBar) {
            into.add(view);
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            leaves(((android.view.ViewGroup) view).getChildAt(i), into);
        }
    }

    /** Pulls the Messages tab down (its list's SmartRefreshLayout), as a user does to sync it. */
    private static void pull(Activity main) {
        View pulled = onMain(() -> main.findViewById(R.id.recycler_view));
        while (!(pulled instanceof com.scwang.smartrefresh.layout.SmartRefreshLayout)) {
            pulled = (View) pulled.getParent();
        }
        onMain(((com.scwang.smartrefresh.layout.SmartRefreshLayout) pulled)::autoRefresh);
    }

    /** The Messages tab's card holding text, scrolled to; taps it and opens the screen it starts. */
    private static Activity fromFeed(Activity main, String text) throws Exception {
        inFeed(main, text);
        AppHarness.waitForRequests();  // the feed's answers have come: a row the list binds anew under the finger drops its tap
        View[] card = {inFeed(main, text)};
        onMain(() -> clickUp(card[0]));
        try {
            return AppHarness.follow();
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " after a tap on " + describe(card[0]), e);
        }
    }

    /** The Messages tab's card (the list's row) that holds the view. */
    private static View cardOf(View view) {
        View row = view;
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The shown view with the text in the Messages tab, scrolling its list down as a user does. */
    private static View inFeed(Activity main, String text) throws InterruptedException {
        androidx.recyclerview.widget.RecyclerView feed = feed(main);
        View[] found = new View[1];
        int[] position = {0};
        FromMain.waitOn((androidx.fragment.app.FragmentActivity) main, "'" + text + "' in the Messages tab", () -> {
            if ((found[0] = AppHarness.withText(feed, text)) != null) {
                return true;
            }
            if (feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0) {
                feed.scrollToPosition(position[0]++ % feed.getAdapter().getItemCount());
            }
            return false;
        });
        return found[0];
    }

    /** Waits for the Messages tab's card of the title to show without the word, looking the card up again each time (a change of its row may bind another). */
    private static void cardWithout(Activity main, String title, String word) throws InterruptedException {
        View feed = onMain(() -> main.findViewById(R.id.recycler_view));
        inFeed(main, title);
        waitFor("the card of " + title + " without " + word, () -> AppHarness.withText(feed, title) != null
                && !texts(cardOf(AppHarness.withText(feed, title))).contains(word));
    }

    /** The view and the views holding it, by id and type (for a failure's message). */
    private static String describe(View view) {
        StringBuilder path = new StringBuilder();
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            path.append(v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "").append(':')
                    .append(v.getClass().getSimpleName()).append(v.isClickable() ? "(clickable)" : "").append(" < ");
            if (v instanceof androidx.recyclerview.widget.RecyclerView) {
                break;
            }
        }
        return path.toString();
    }

    /** The main screen, once its Messages tab shows the feed. */
    private static Activity mainScreen() throws Exception {
        Activity main = open(org.ixnozo.blackboard.android.features.main.activity.MainActivity.class);
        feed(main);
        return main;
    }

    /** The Messages tab's feed (the list of its 全部 page), once the tab shows it. */
    private static androidx.recyclerview.widget.RecyclerView feed(Activity main) throws InterruptedException {
        waitFor("the Messages tab's feed", () -> main.findViewById(R.id.recycler_view) != null && main.findViewById(R.id.recycler_view).isShown());
        return onMain(() -> main.findViewById(R.id.recycler_view));
    }

    /**
     * The Messages tab's categories: its tabs read 全部 and each kind; the parent's 通知 lists the class's two notices
     * and not its homework; 作业 lists the homework not submitted under 未完成 and, once 已完成 is opened, the submitted
     * one under it.
     */
    @Test
    public void categoryTabsListTheirKinds() throws Exception {
        Store.User teacher = store.register(mobile(), "TEACHER");
        Store.User parent = store.register(mobile(), "PARENT");
        Classes.Room room = classOf(teacher, parent);
        publishAs(teacher, room, "周一升旗");
        publishAs(teacher, room, "周二体检");
        Messages.Message open = HwJobsTest.homework(teacher, room, 0);
        open.content.addProperty("content", "背诵古诗三首");
        Messages.Message done = HwJobsTest.homework(teacher, room, 0);
        done.content.addProperty("title", "抄写生字");
        done.content.addProperty("content", "抄写生字十遍");
        HwJobsTest.result(done, parent, "已抄写");
        signIn(parent);

        androidx.fragment.app.FragmentActivity main = FromMain.mainTab(0);
        View tabs = onMain(() -> main.findViewById(R.id.tabLayout));
        FromMain.waitOn(main, "the category tabs", () -> texts(tabs).equals(java.util.Arrays.asList(
                "全部", "通知", "作业", "打卡", "话题", "问卷", "活动", "直播", "成绩", "周刊")));

        categoryTab(main, "通知");
        List<String> notices = pageRows(main, "the two notices on the 通知 page", seen -> seen.contains("周一升旗") && seen.contains("周二体检"));
        assertTrue(notices.toString(), notices.stream().noneMatch(text -> text.contains("古诗") || text.contains("生字")));

        categoryTab(main, "作业");
        List<String> homework = pageRows(main, "the homework not submitted under 未完成", seen -> seen.indexOf("未完成") >= 0
                && seen.indexOf("未完成") < indexOf(seen, "古诗") && indexOf(seen, "古诗") < seen.indexOf("已完成"));
        assertEquals(homework.toString(), -1, indexOf(homework, "生字"));
        FromMain.tapText(main, "已完成");
        pageRows(main, "the submitted homework under 已完成", seen -> seen.indexOf("已完成") >= 0 && seen.indexOf("已完成") < indexOf(seen, "生字"));
    }

    /**
     * The Messages tab's category control opens the categories' dialog; 打卡 there selects the 打卡 tab, whose page,
     * with no punch card in it, offers the teacher 发布打卡, which opens the punch card's publish screen.
     */
    @Test
    public void categoryDialogSelectsPunchWhichOffersItsPublishing() throws Exception {
        Store.User teacher = store.register(mobile(), "TEACHER");
        classOf(teacher, store.register(mobile(), "PARENT"));
        signIn(teacher);

        androidx.fragment.app.FragmentActivity main = FromMain.mainTab(0);
        com.google.android.material.tabs.TabLayout tabs = onMain(() -> main.findViewById(R.id.tabLayout));
        // the tabs come with the live tab's permission: before them the pager has no page to select
        waitFor("the category tabs shown", () -> tabs.getTabCount() > 3 && tabs.getTabAt(3).getCustomView() != null);
        click(main, R.id.iv_category);
        android.app.Dialog dialog = shownDialog("the categories' dialog",
                shown -> shown instanceof org.ixnozo.blackboard.android.ui.dialog.MessageCategoryDialog);
        click(() -> clickable(AppHarness.withText(dialog.getWindow().getDecorView(), "打卡")));
        waitFor("the dialog closed", () -> !dialog.isShowing());
        waitFor("the 打卡 tab selected", () -> tabs.getSelectedTabPosition() >= 0
                && texts(tabs.getTabAt(tabs.getSelectedTabPosition()).getCustomView()).equals(java.util.Arrays.asList("打卡")));
        String publish = main.getString(R.string.empty_add_punch);
        FromMain.waitOn(main, "发布打卡 on the 打卡 page", () -> shownPage(main) != null
                && texts(shownPage(main)).contains(main.getString(R.string.empty_punch_teacher_tips))
                && AppHarness.withText(shownPage(main), publish) != null);
        FromMain.tapText(main, publish);
        FromMain.openStarted(org.ixnozo.blackboard.android.features.message.punchcard.activity.SendPunchActivity.class);
    }

    /**
     * The Messages tab's cards, two of each kind the jobs publish (notice, homework, punch card, topic, survey, activity,
     * live): each pair fits in the list together; each card reads from its title down to its content, its status apart
     * from its action and its counts apart; the live card's time bar shows the send time, its own line the lesson's.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // text measured with real fonts (LEGACY gives each line 41 px)
    public void feedCardsFitInPairs() throws Exception {
        Store.User teacher = store.register(mobile(), "TEACHER");
        Store.User parent = store.register(mobile(), "PARENT");
        Classes.Room room = classOf(teacher, parent);
        long start = System.currentTimeMillis() + 3_600_000L;
        Messages.Message live = null;
        for (int i = 0; i < 2; i++) {
            publishAs(teacher, room, "周一升旗");
            HwJobsTest.homework(teacher, room, 0);
            PunchJobsTest.card(teacher, room);
            openTopicOf(teacher, room);
            publish(teacher, room, "surveyV2", "SURVEY", com.google.gson.JsonParser.parseString("{\"title\":\"春游安排\",\"subTitle\":\"请填写春游意向\","
                    + "\"questionList\":[{\"id\":0,\"type\":\"BLANK\",\"content\":\"想去哪\"}]}").getAsJsonObject());
            publish(teacher, room, "activity", "ACTIVITY", com.google.gson.JsonParser.parseString(
                    "{\"title\":\"亲子运动会\",\"content\":\"周六上午操场集合\",\"open\":true}").getAsJsonObject());
            live = publish(teacher, room, "live", "LIVE_MESSAGE", com.google.gson.JsonParser.parseString("{\"title\":\"分数的加法\",\"subject\":\"数学\","
                    + "\"startTime\":" + start + ",\"endTime\":" + (start + 2_700_000L) + ",\"teacherId\":\"" + teacher.id + "\",\"status\":0}").getAsJsonObject());
        }
        String sent = " | " + org.ixnozo.blackboard.android.utils.DateUtils.formatRelativeShort(live.createTime, false);
        String lesson = org.ixnozo.blackboard.android.utils.DateUtils.formatLiveTimeRange(start, start + 2_700_000L);
        signIn(parent);

        androidx.fragment.app.FragmentActivity main = FromMain.mainTab(0);
        androidx.recyclerview.widget.RecyclerView list = feed(main);
        AppHarness.waitForRequests();
        java.util.Map<Integer, Integer> heights = new java.util.TreeMap<>();  // the cards' heights by kind (view type)
        List<String> faults = new ArrayList<>();
        int[] position = {0};
        FromMain.waitOn(main, "a card of each of the 7 kinds wholly in the list", () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                View title = row.findViewById(R.id.title);
                if (title == null || row.getTop() < 0 || row.getBottom() > list.getHeight() || list.getChildAdapterPosition(row) < 0) {
                    continue;
                }
                heights.merge(list.getChildViewHolder(row).getItemViewType(), row.getHeight(), Math::max);
                String card = texts(row).toString();
                if (!before(title, row.findViewById(R.id.content), true) || !before(row.findViewById(R.id.tv_action_status), row.findViewById(R.id.tv_action), false)
                        || !before(row.findViewById(R.id.left_statistic), row.findViewById(R.id.right_statistic), false)) {
                    faults.add(card);
                }
                if (card.contains("分数的加法") && (!lesson.equals(((TextView) row.findViewById(R.id.tv_time)).getText().toString())
                        || !sent.equals(((TextView) row.findViewById(R.id.time_bar).findViewById(R.id.tv_time)).getText().toString()))) {
                    faults.add("live: " + card);
                }
            }
            if (heights.size() == 7) {
                return true;
            }
            list.scrollToPosition(position[0]++ % list.getAdapter().getItemCount());
            return false;
        });
        assertEquals(new ArrayList<String>(), faults);
        heights.forEach((kind, height) -> assertTrue("two " + kind + " cards of " + height + " px in a list of " + list.getHeight(), 2 * height <= list.getHeight()));
    }

    /** Whether the first view, when shown, ends before the second begins: above it (or, not below, to its left). */
    private static boolean before(View first, View second, boolean below) {
        if (first == null || second == null || !first.isShown() || !second.isShown()
                || first instanceof TextView && ((TextView) first).getText().length() == 0) {
            return true;
        }
        int[] a = new int[2];
        int[] b = new int[2];
        first.getLocationInWindow(a);
        second.getLocationInWindow(b);
        return below ? a[1] + first.getHeight() <= b[1] : a[0] + first.getWidth() < b[0];
    }

    /** Whether the views are shown, each of some size, none over another (on the main thread). */
    static boolean apart(View... views) {
        List<android.graphics.Rect> seen = new ArrayList<>();
        for (View view : views) {
            int[] at = new int[2];
            if (view == null || !view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
                return false;
            }
            view.getLocationOnScreen(at);
            android.graphics.Rect rect = new android.graphics.Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
            if (seen.stream().anyMatch(other -> android.graphics.Rect.intersects(other, rect))) {
                return false;
            }
            seen.add(rect);
        }
        return true;
    }

    /** The templates' list (MsgTemplateListDialog) the publish screen shows, once it lists the topic's templates. */
    private static View templateList(androidx.fragment.app.FragmentActivity screen) throws InterruptedException {
        View[] list = new View[1];
        FromMain.waitOn(screen, "the templates' list", () -> (list[0] = screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof org.ixnozo.blackboard.android.ui.dialog.MsgTemplateListDialog && f.getView() != null && f.getView().isShown())
                .map(androidx.fragment.app.Fragment::getView).findFirst().orElse(null)) != null
                && AppHarness.withText(list[0], "好习惯") != null && AppHarness.withText(list[0], "家庭教育") != null);
        return list[0];
    }

    /** Taps the Messages tab's category tab of the word. */
    private static void categoryTab(Activity main, String word) {
        click(() -> main.findViewById(R.id.tabLayout) == null ? null : clickable(AppHarness.withText(main.findViewById(R.id.tabLayout), word)));
    }

    /** The view or the first view holding it that takes taps (null for null). */
    private static View clickable(View view) {
        while (view != null && !view.isClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    /** The Messages tab's page shown (its pager's current page), or null. */
    private static View shownPage(androidx.fragment.app.FragmentActivity main) {
        androidx.fragment.app.Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.content).getChildFragmentManager()
                .findFragmentByTag(org.ixnozo.blackboard.android.features.message.home.fragment.MessageHomeFragment.class.getName());
        return home == null ? null : home.getChildFragmentManager().getFragments().stream()
                .filter(page -> page.isMenuVisible() && page.getView() != null).findFirst()
                .map(androidx.fragment.app.Fragment::getView).orElse(null);
    }

    /**
     * Waits for the rows of the Messages tab's page shown, its list scrolled down through all of them as a user does, to
     * be what is sought; their texts, in order.
     */
    private static List<String> pageRows(androidx.fragment.app.FragmentActivity main, String what,
            java.util.function.Predicate<List<String>> sought) throws InterruptedException {
        List<String> seen = new ArrayList<>();
        int[] position = {0};
        FromMain.waitOn(main, what, () -> {
            androidx.recyclerview.widget.RecyclerView list = shownPage(main) == null ? null : shownPage(main).findViewById(R.id.recyclerView);
            if (list == null || list.getAdapter() == null || list.getAdapter().getItemCount() == 0) {
                return false;
            }
            seen.addAll(texts(list));
            if (position[0] > list.getAdapter().getItemCount()) {
                if (sought.test(seen)) {
                    return true;
                }
                seen.clear();
                position[0] = 0;
            }
            list.scrollToPosition(Math.min(position[0]++, list.getAdapter().getItemCount() - 1));
            return false;
        });
        return seen;
    }

    /** The index of the first text holding the part, or -1. */
    private static int indexOf(List<String> texts, String part) {
        for (int i = 0; i < texts.size(); i++) {
            if (texts.get(i).contains(part)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The teacher starts a survey with a description from the class home (发布, 调查, 添加 a single choice), leaves
     * it as a draft and opens it again, then adds a single choice, a fill-in ticked 必答 and a picture question (each shown
     * as a row before publishing, the must-answer one's star read on its row as drawn); the parent's card shows the
     * description and the parent answers the questions from the Messages tab (the page's title bar names the kind; all
     * four questions on the page, which scrolls through them): a choice each, a blank, a picture from the album; its results
     * (查看结果) show both options of a question whole within the screen, each with its bar and count; the teacher's
     * card and survey page count the answer (its counts worded, all four questions on it; its receipts page lists the
     * child among who took part), the fill-in's
     * and the picture's counts open their answers, an option's result who chose it, the page's 查看详情 is titled by
     * the kind's name and 转发 opens the survey again, which goes out the next day from 设置's 定时发送 (its picker a bar over
     * its wheels, a past time refused). An ended survey's card shows its description. The teacher's part runs with 深色模式
     * on: the page's counts and their words read on the page as drawn.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the counts' words as drawn
    public void surveyPublishedAnsweredAndCounted() throws Exception {
        Store.User teacher = store.register(mobile(), "TEACHER");
        Store.User parent = store.register(mobile(), "PARENT");
        Classes.Room room = classOf(teacher, parent);
        signIn(teacher);

        androidx.fragment.app.FragmentActivity first = (androidx.fragment.app.FragmentActivity) sendScreen(room, R.string.msg_category_survey);
        type(first, R.id.et_msg_title, "春游安排");
        TextView description = withHint(first, "请输入问卷说明");  // the box a new user writes the description in
        onMain(() -> description.setText("请填写春游意向"));
        addQuestion(first, R.string.survey_single_selection, "去哪里", "公园", "博物馆");
        // Leaving keeps a draft; the screen opened again restores it.
        leaveWithDraft(first);
        androidx.fragment.app.FragmentActivity compose = (androidx.fragment.app.FragmentActivity) sendScreen(room, R.string.msg_category_survey);
        FromMain.waitOn(compose, "the draft's question", () -> FromMain.shownText(compose, "1. 去哪里") != null);
        assertEquals("春游安排", ((TextView) compose.findViewById(R.id.et_msg_title)).getText().toString());
        assertEquals("请填写春游意向", ((TextView) compose.findViewById(R.id.et_msg_sub_title)).getText().toString());
        addQuestion(compose, R.string.survey_single_selection, "哪天去", "周六", "周日");
        addQuestion(compose, R.string.survey_fill_up, true, "想带什么");
        mustAnswerStarReads(compose, "3. 想带什么");
        addQuestion(compose, R.string.survey_image_selection, "往年照片");
        // 设置: the results open to the parents (结果公开)
        FromMain.tapText(compose, compose.getString(R.string.common_setup));
        click(compose, R.id.cb_result_open);
        waitFor("the results open", () -> ((android.widget.CheckBox) compose.findViewById(R.id.cb_result_open)).isChecked());
        click(compose, R.id.right_btn);
        answerFirstReleaseQuestion(compose, () -> !sentBy(teacher).isEmpty());
        waitFor("the survey on the stand-in", () -> !sentBy(teacher).isEmpty());
        Messages.Message message = sentBy(teacher).get(0);
        assertEquals("SURVEY", message.category);
        assertTrue(message.content.toString(), message.content.get("open").getAsBoolean());
        assertEquals("[" + parent.id + "]", message.receivers.toString());
        assertTrue(message.content.toString(), message.content.toString().contains("去哪里") && message.content.toString().contains("周日")
                && message.content.toString().contains("想带什么") && message.content.toString().contains("往年照片"));
        signIn(parent);

        Activity main = mainScreen();
        inFeed(main, "请填写春游意向");  // the card's content line
        Activity screen = fromFeed(main, "春游安排");
        View decor = screen.getWindow().getDecorView();
        waitFor("the survey's title bar", () -> AppHarness.withText(decor, "调查") != null);
        everyQuestionOnThePage((androidx.fragment.app.FragmentActivity) screen, 4);
        // Each change of the message (the feed's receipts still arriving) refetches the survey and swaps in a fresh
        // list, which drops a pick made on the old one: the picks wait for the app's requests to come back.
        AppHarness.waitForRequests();
        FromMain.tapText((androidx.fragment.app.FragmentActivity) screen, "博物馆");
        // each option reads as a row (box, letter, words); the picked one's box grey no more, the other's grey
        waitFor("博物馆 picked", () -> onMain(() -> optionRow((androidx.fragment.app.FragmentActivity) screen, "博物馆").getLeftTextStatus()));
        int picked = onMain(() -> boxColour((androidx.fragment.app.FragmentActivity) screen, "博物馆"));
        int other = onMain(() -> boxColour((androidx.fragment.app.FragmentActivity) screen, "公园"));
        assertTrue(Integer.toHexString(other) + " is not grey", spread(other) < 16);
        assertTrue(Integer.toHexString(picked) + " looks like grey " + Integer.toHexString(other), spread(picked) > 64);
        FromMain.tapText((androidx.fragment.app.FragmentActivity) screen, "周日");  // the list scrolled down to the second question
        FromMain.tapText((androidx.fragment.app.FragmentActivity) screen, "3. 想带什么");  // the fill-in question, its blank under it
        type(screen, R.id.edt_blank, "水壶");
        FromMain.tapText((androidx.fragment.app.FragmentActivity) screen, "4. 往年照片");  // the picture question, its add button under it
        androidx.recyclerview.widget.RecyclerView pictures = (androidx.recyclerview.widget.RecyclerView) AppHarness.shown(screen, R.id.image_recyclerview);
        click(() -> pictures.getChildAt(0));
        pickInAlbumByTaps(screen, AppHarness.photo());
        FromMain.tapText((androidx.fragment.app.FragmentActivity) screen, "4. 往年照片");  // back down to the picture question
        waitFor("the picture beside the add button", () -> onMain(() -> screen.findViewById(R.id.image_recyclerview) != null
                && ((androidx.recyclerview.widget.RecyclerView) screen.findViewById(R.id.image_recyclerview)).getAdapter().getItemCount() == 2));
        click(screen, R.id.submitBtn);
        waitFor("the answer on the stand-in", () -> message.answers.containsKey(parent.id));
        String answer = message.answers.get(parent.id).toString();
        assertTrue(answer, answer.contains("\"optionKeys\":[1]") && answer.contains("\"blank\":\"水壶\"") && AppHarness.urlIn(answer) != null);
        waitFor("the page to say the parent took part", () -> AppHarness.withText(decor, screen.getString(R.string.you_has_participated)) != null);
        // the results are open: 查看结果 shows the counts, the parent's pick among them
        FromMain.tapText((androidx.fragment.app.FragmentActivity) screen, screen.getString(R.string.homework_end_result));
        androidx.fragment.app.FragmentActivity results = (androidx.fragment.app.FragmentActivity) FromMain.openStarted(
                org.ixnozo.blackboard.android.features.message.survey.activity.SurveyV2ResultActivity.class);
        FromMain.waitOn(results, "the results of 去哪里, both options whole within the screen, the one answer on 博物馆", () ->
                FromMain.shownText(results, "1. 去哪里") != null && "0人，占0%".equals(wholeOptionCount(results, "公园"))
                && "1人，占100%".equals(wholeOptionCount(results, "博物馆")));
        click(results, R.id.iv_back);
        waitFor("the results to close", results::isFinishing);
        cardWithout(main, "春游安排", screen.getString(R.string.msg_un_participate));  // the card drops its call to take part
        onMain(screen::onBackPressed);
        pull(main);  // back on the Messages tab, synced: the card counts the answer
        String filled = screen.getString(R.string.survey_question_count, "1");
        View list = onMain(() -> main.findViewById(R.id.recycler_view));
        waitFor("the card of 春游安排 with " + filled, () -> AppHarness.withText(list, "春游安排") != null
                && texts(cardOf(AppHarness.withText(list, "春游安排"))).contains(filled));

        signIn(teacher);
        // A survey past its deadline (published from the teacher's other phone, its end a day ago) shows on the ended card.
        HwJobsTest.fromPhone(teacher, "surveyv2/publish/{token}", "{\"receivers\":[{\"classroomId\":\"" + room.id + "\",\"type\":\"CLASSROOM\"}],"
                + "\"survey\":{\"title\":\"秋游安排\",\"subTitle\":\"秋游意向已截止\",\"expireTime\":" + (System.currentTimeMillis() - 86_400_000L)
                + ",\"questionList\":[{\"id\":0,\"type\":\"BLANK\",\"content\":\"想去哪\"}]}}");
        Activity feed = mainScreen();
        darkSkin((androidx.fragment.app.FragmentActivity) feed);
        inFeed(feed, "秋游意向已截止");  // the ended card's content line
        inFeed(feed, screen.getString(R.string.survey_commit_count_1, "1"));  // the answer counted on the teacher's card
        View feedList = onMain(() -> feed.findViewById(R.id.recycler_view));  // and the parent's view of it (left_statistic)
        waitFor("the view counted on the teacher's card", () -> onMain(() -> AppHarness.withText(feedList, "春游安排") != null
                && "1/1".equals(((TextView) cardOf(AppHarness.withText(feedList, "春游安排")).findViewById(R.id.left_statistic)).getText().toString())));
        Activity own = fromFeed(feed, "春游安排");
        // the teacher's page: the parent viewed the survey (eyeTv) and answered it (readTv)
        FromMain.waitOn((androidx.fragment.app.FragmentActivity) own, "the view and the answer counted on the teacher's page", () -> onMain(() -> own.findViewById(R.id.eyeTv) != null
                && "1/1".equals(((TextView) own.findViewById(R.id.eyeTv)).getText().toString()) && "1/1".equals(((TextView) own.findViewById(R.id.readTv)).getText().toString())));
        countsSayWhatTheyCount(own);
        everyQuestionOnThePage((androidx.fragment.app.FragmentActivity) own, 4);
        childJoinedOnReceipts(own);
        // 博物馆's result opens who chose it: the parent
        FromMain.tapText((androidx.fragment.app.FragmentActivity) own, "博物馆");
        androidx.fragment.app.FragmentActivity voters = (androidx.fragment.app.FragmentActivity) FromMain.openStarted(
                org.ixnozo.blackboard.android.features.message.survey.activity.CheckVotersActivity.class);
        FromMain.waitOn(voters, "the parent among who chose 博物馆", () -> FromMain.shownText(voters, "小明妈妈") != null);
        onMain(voters::finish);
        FromMain.tapText((androidx.fragment.app.FragmentActivity) own, own.getString(R.string.msg_view_detail));
        androidx.fragment.app.FragmentActivity detail = (androidx.fragment.app.FragmentActivity) FromMain.openStarted(
                org.ixnozo.blackboard.android.features.message.common.activity.BaseMsgDetailActivity.class);
        FromMain.waitOn(detail, "the details titled by the survey's kind, with the description", () -> FromMain.shownText(detail, "调查详情") != null
                && FromMain.shownText(detail, "请填写春游意向") != null);
        String counted = "1" + own.getString(R.string.number_of_respondents) + "100%";  // the one answer filled it in
        FromMain.tapText((androidx.fragment.app.FragmentActivity) own, "* 3. 想带什么");  // the list down to the fill-in (must answer), its count under it
        View blankRow = cardOf(FromMain.shownText((androidx.fragment.app.FragmentActivity) own, "* 3. 想带什么"));
        onMain(() -> clickUp(AppHarness.withText(blankRow, counted)));
        androidx.fragment.app.FragmentActivity blanks = (androidx.fragment.app.FragmentActivity) FromMain.openStarted(
                org.ixnozo.blackboard.android.features.message.survey.activity.BlankDetailActivity.class);
        FromMain.waitOn(blanks, "the parent's blank", () -> FromMain.shownText(blanks, "水壶") != null);
        FromMain.tapText((androidx.fragment.app.FragmentActivity) own, "4. 往年照片");
        View pictureRow = cardOf(FromMain.shownText((androidx.fragment.app.FragmentActivity) own, "4. 往年照片"));
        onMain(() -> clickUp(AppHarness.withText(pictureRow, counted)));
        androidx.fragment.app.FragmentActivity photos = (androidx.fragment.app.FragmentActivity) FromMain.openStarted(
                org.ixnozo.blackboard.android.features.message.survey.activity.ImageQuestionDetailActivity.class);
        waitFor("the parent's picture", () -> onMain(() -> photos.findViewById(R.id.grid_imageView) != null
                && ((android.view.ViewGroup) photos.findViewById(R.id.grid_imageView)).getChildCount() == 1));
        // 转发 from the page's menu opens the publish screen with the survey's title and description in their own fields.
        click(own, R.id.iv_right);
        clickInSheet(((androidx.fragment.app.FragmentActivity) own).getSupportFragmentManager().findFragmentByTag("SurveyDetailFragment"),
                own.getString(R.string.msg_forward_send));
        androidx.fragment.app.FragmentActivity forward = (androidx.fragment.app.FragmentActivity) FromMain.openStarted(
                org.ixnozo.blackboard.android.features.message.survey.activity.SendSurveyActivity.class);
        FromMain.waitOn(forward, "the forwarded survey's questions", () -> FromMain.shownText(forward, "1. 去哪里") != null);
        assertEquals("春游安排", ((TextView) forward.findViewById(R.id.et_msg_title)).getText().toString());
        assertEquals("请填写春游意向", ((TextView) forward.findViewById(R.id.et_msg_sub_title)).getText().toString());
        // 设置 → 定时发送 (the survey's own picker): the forward goes out the next day at the time its row shows
        TextView row = sendNextDay(forward, R.id.com_tv_title_left, R.id.com_title, R.id.com_tv_title_right);
        click(forward, R.id.right_btn);
        answerFirstReleaseQuestion(forward, () -> sentBy(teacher).size() == 3);
        waitFor("the forward on the stand-in", () -> sentBy(teacher).size() == 3);
        assertTrue(sentBy(teacher).stream().anyMatch(sent -> sent.deliveryTime > System.currentTimeMillis() + 23 * 3_600_000L
                && row.getText().toString().equals(new java.text.SimpleDateFormat("MM月dd日 HH:mm", java.util.Locale.CHINA).format(sent.deliveryTime))));
    }

    /**
     * The star before a must-answer question's line in the survey's publish list (its colour's span) at 3:1 or more on the
     * row's ground as drawn (when drawn).
     */
    private static void mustAnswerStarReads(androidx.fragment.app.FragmentActivity compose, String line) throws InterruptedException {
        FromMain.waitOn(compose, "the star before " + line, () -> FromMain.shownText(compose, "* " + line) != null);
        if (drawn()) {
            onMain(() -> {
                TextView title = (TextView) FromMain.shownText(compose, "* " + line);
                android.text.Spanned words = (android.text.Spanned) title.getText();
                android.text.style.ForegroundColorSpan[] star = words.getSpans(0, 1, android.text.style.ForegroundColorSpan.class);
                int ground = AppHarness.ground(title);
                double ratio = AppHarness.contrast(star[0].getForegroundColor(), ground);
                assertTrue(String.format("the star #%08X on #%08X: %.1f:1", star[0].getForegroundColor(), ground, ratio), ratio >= 3);
                return null;
            });
        }
    }

    /**
     * The parent's survey page (published from the teacher's other phone: a single choice that must be answered, a
     * fill-in and a picture question), its question lines (the words, 【单选】 and the other kinds, 必填) and their rows'
     * words read on the rows' ground, in the light skin and with 深色模式 on.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the lines as drawn
    public void surveyQuestionLinesReadInEitherSkin() throws Exception {
        Store.User teacher = store.register(mobile(), "TEACHER");
        Store.User parent = store.register(mobile(), "PARENT");
        Classes.Room room = classOf(teacher, parent);
        HwJobsTest.fromPhone(teacher, "surveyv2/publish/{token}", "{\"receivers\":[{\"classroomId\":\"" + room.id + "\",\"type\":\"CLASSROOM\"}],"
                + "\"survey\":{\"title\":\"春游安排\",\"expireTime\":" + (System.currentTimeMillis() + 86_400_000L) + ",\"questionList\":["
                + "{\"id\":0,\"type\":\"SINGLE\",\"content\":\"春游想去哪里？\",\"mustAnswer\":true,\"options\":[{\"value\":\"公园\"},{\"value\":\"博物馆\"}]},"
                + "{\"id\":1,\"type\":\"BLANK\",\"content\":\"想带什么\"},{\"id\":2,\"type\":\"IMAGE\",\"content\":\"往年照片\"}]}}");
        signIn(parent);
        androidx.fragment.app.FragmentActivity main = (androidx.fragment.app.FragmentActivity) mainScreen();
        questionLinesRead(fromFeed(main, "春游安排"), "light");
        darkSkin(main);
        questionLinesRead(fromFeed(main, "春游安排"), "dark");
    }

    /**
     * The teacher opens a fill-in's answers from its count on the survey's page; the parent who answered joined the class
     * after the teacher's app synced its members, so her name comes from the stand-in after the rows show: the row keeps
     * its answer and names her.
     */
    @Test
    public void blankAnswersKeepTheirRowsOnceSendersArrive() throws Exception {
        Store.User teacher = store.register(mobile(), "TEACHER");
        Store.User parent = store.register(mobile(), "PARENT");
        Classes.Room room = classOf(teacher);
        signIn(teacher);
        Activity main = mainScreen();
        AppHarness.waitForRequests();  // the app's start has synced the class's members
        Classes.Member member = new Classes.Member(parent.id, "小明妈妈", Classes.COMMON);
        member.childName = "小明";
        room.members.put(parent.id, member);
        HwJobsTest.fromPhone(teacher, "surveyv2/publish/{token}", "{\"receivers\":[{\"classroomId\":\"" + room.id + "\",\"type\":\"CLASSROOM\"}],"
                + "\"survey\":{\"title\":\"春游安排\",\"expireTime\":" + (System.currentTimeMillis() + 86_400_000L)
                + ",\"questionList\":[{\"id\":0,\"type\":\"BLANK\",\"content\":\"想带什么\"}]}}");
        String id = sentBy(teacher).get(0).id;
        HwJobsTest.fromPhone(parent, "surveyv2/participate/{token}/" + id, "{\"replyList\":[{\"qid\":\"" + id + ".0\",\"blank\":\"水壶\"}]}");
        pull(main);
        androidx.fragment.app.FragmentActivity page = (androidx.fragment.app.FragmentActivity) fromFeed(main, "春游安排");
        String counted = "1" + page.getString(R.string.number_of_respondents) + "100%";
        FromMain.waitOn(page, "the fill-in's count", () -> FromMain.shownText(page, counted) != null);
        onMain(() -> clickUp(FromMain.shownText(page, counted)));
        androidx.fragment.app.FragmentActivity blanks = (androidx.fragment.app.FragmentActivity) FromMain.openStarted(
                org.ixnozo.blackboard.android.features.message.survey.activity.BlankDetailActivity.class);
        FromMain.waitOn(blanks, "the parent's blank, her name on its row", () -> FromMain.shownText(blanks, "水壶") != null
                && FromMain.shownText(blanks, "小明妈妈") != null);
    }

    /** Each question's row on the survey's page, brought on screen, has its words (and its blank's hint) read on its ground; the page then closed. */
    private static void questionLinesRead(Activity page, String skin) throws Exception {
        everyQuestionOnThePage((androidx.fragment.app.FragmentActivity) page, 3);
        AppHarness.waitForRequests();  // the page's answers have come: no fresh list swapped in under the check
        List<String> faults = new ArrayList<>();
        for (String line : new String[] {"1. 春游想去哪里？", "2. 想带什么", "3. 往年照片"}) {
            onMain(() -> {
                View row = AppHarness.withText(page.getWindow().getDecorView(), line);
                while (row.getId() != R.id.bg) {
                    row = (View) row.getParent();
                }
                row.requestRectangleOnScreen(new android.graphics.Rect(0, 0, row.getWidth(), row.getHeight()), true);  // a swipe to it
                faults.addAll(AppHarness.unreadableWords(row));
                TextView blank = row.findViewById(R.id.edt_blank);
                if (blank != null && blank.isShown() && AppHarness.contrast(blank.getCurrentHintTextColor(), AppHarness.ground(blank)) < 4.5) {
                    faults.add(String.format("%s's hint #%08X on #%06X", line, blank.getCurrentHintTextColor(), AppHarness.ground(blank) & 0xFFFFFF));
                }
            });
        }
        assertEquals("the question rows' words, " + skin + " skin", "[]", faults.toString());
        onMain(page::onBackPressed);
        waitFor("the survey's page closed", page::isFinishing);
    }

    /**
     * The survey's page lays out all its questions in its list, which the page scrolls through (the list has nothing more
     * to scroll to by itself: a finger's swipe on it moves the page).
     */
    private static void everyQuestionOnThePage(androidx.fragment.app.FragmentActivity page, int questions) throws InterruptedException {
        FromMain.waitOn(page, "the " + questions + " questions laid out on the page", () -> onMain(() -> {
            View result = page.findViewById(R.id.fl_result);
            androidx.recyclerview.widget.RecyclerView list = result == null ? null : result.findViewById(R.id.recyclerView);
            if (list == null || !list.isShown() || list.getAdapter() == null || list.isLayoutRequested()) {
                return false;
            }
            for (int i = 1; i <= questions; i++) {
                int number = i;
                if (texts(list).stream().noneMatch(text -> text.replaceFirst("^\\* ", "").startsWith(number + ". "))) {  // a must-answer one starred
                    return false;
                }
            }
            return list.getChildCount() == list.getAdapter().getItemCount() && !list.canScrollVertically(1) && !list.canScrollVertically(-1);
        }));
    }

    /**
     * The teacher's counts on a survey's, activity's or topic's page, each with the word of what it counts under it (已查看, 已参与),
     * both read on the page (when drawn).
     */
    private static void countsSayWhatTheyCount(Activity page) {
        onMain(() -> {
            for (int[] count : new int[][] {{R.id.eyeTv, R.string.feedback_view}, {R.id.readTv, R.string.feedback_participate}}) {
                View number = page.findViewById(count[0]);
                View word = AppHarness.withText((View) number.getParent(), page.getString(count[1]));
                assertTrue(page.getString(count[1]) + " under " + ((TextView) number).getText(), word != null && word != number
                        && HwJobsTest.place(number).bottom <= HwJobsTest.place(word).top && word.getWidth() > 0);
                if (drawn()) {
                    assertEquals(new ArrayList<String>(), AppHarness.unreadableWords((View) number.getParent()));
                }
            }
        });
    }

    /**
     * 设置 → 定时发送 on a publish screen: the picker, its bar (cancel, title, save) over its wheels, refuses its first time (now,
     * past by the tap), then takes the next day at that time and closes; returns the row that shows the time.
     */
    private static TextView sendNextDay(androidx.fragment.app.FragmentActivity form, int cancel, int title, int save) throws Exception {
        FromMain.tapText(form, form.getString(R.string.common_setup));
        FromMain.tapText(form, form.getString(R.string.msg_add_time_send));
        android.widget.PopupWindow[] picker = new android.widget.PopupWindow[1];
        waitFor("the time picker, its bar over its wheels", () -> (picker[0] = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow()) != null && picker[0].isShowing() && picker[0].getContentView().findViewById(R.id.wheel3) != null
                && PunchJobsTest.barOverWheels(picker[0].getContentView(), cancel, title, save, R.id.wheel3, R.id.wheel1, R.id.wheel2));
        click(() -> picker[0].getContentView().findViewById(save));
        waitFor("the past time refused", () -> ShadowToast.showedToast(form.getString(R.string.timing_error)) && picker[0].isShowing());
        PunchJobsTest.drag(picker[0].getContentView().findViewById(R.id.wheel3), 1);
        click(() -> picker[0].getContentView().findViewById(save));
        TextView row = (TextView) form.findViewById(R.id.tv_daley_desc);
        waitFor("the time on its row", () -> !picker[0].isShowing() && row.isShown() && !row.getText().toString().equals(form.getString(R.string.not_time)));
        return row;
    }

    /** The survey option (OptionChooseView) that shows the words. */
    private static org.ixnozo.blackboard.android.features.message.survey.widget.OptionChooseView optionRow(
            androidx.fragment.app.FragmentActivity screen, String option) {
        View row = FromMain.shownText(screen, option);
        while (!(row instanceof org.ixnozo.blackboard.android.features.message.survey.widget.OptionChooseView)) {
            row = (View) row.getParent();
        }
        return (org.ixnozo.blackboard.android.features.message.survey.widget.OptionChooseView) row;
    }

    /** The colour in the middle of the option's box, once its box, letter and words are found on one row, left to right. */
    private static int boxColour(androidx.fragment.app.FragmentActivity screen, String option) {
        View row = optionRow(screen, option);
        android.widget.ImageView box = row.findViewById(R.id.iv_check);
        View[] parts = {box, row.findViewById(R.id.tv_list_index), FromMain.shownText(screen, option)};
        for (int i = 1; i < parts.length; i++) {
            int[] a = new int[2];
            int[] b = new int[2];
            parts[i - 1].getLocationOnScreen(a);
            parts[i].getLocationOnScreen(b);
            assertTrue(option + ": part " + i + " at " + b[0] + "," + b[1] + " " + parts[i].getWidth() + "x" + parts[i].getHeight() + " not beside "
                    + a[0] + "," + a[1] + " " + parts[i - 1].getWidth() + "x" + parts[i - 1].getHeight(), parts[i - 1].getWidth() > 0 && parts[i].getWidth() > 0
                    && a[0] + parts[i - 1].getWidth() <= b[0] && a[1] < b[1] + parts[i].getHeight() && b[1] < a[1] + parts[i - 1].getHeight());
        }
        android.graphics.Bitmap art = ((android.graphics.drawable.BitmapDrawable) box.getDrawable()).getBitmap();
        return art.getPixel(art.getWidth() / 2, art.getHeight() / 2);
    }

    /** How far apart the colour's channels lie (0 for a grey). */
    private static int spread(int colour) {
        int[] channels = {android.graphics.Color.red(colour), android.graphics.Color.green(colour), android.graphics.Color.blue(colour)};
        return java.util.Arrays.stream(channels).max().getAsInt() - java.util.Arrays.stream(channels).min().getAsInt();
    }

    /** The count under the option's result (its words, bar and count) when the whole result shows within the screen, else null. */
    private static String wholeOptionCount(androidx.fragment.app.FragmentActivity screen, String option) {
        View result = FromMain.shownText(screen, option);
        while (result != null && !(result instanceof org.ixnozo.blackboard.android.features.message.survey.widget.OptionResultSurvey2View)) {
            result = result.getParent() instanceof View ? (View) result.getParent() : null;
        }
        android.graphics.Rect shown = new android.graphics.Rect();
        return result == null || !result.getGlobalVisibleRect(shown) || shown.height() < result.getHeight() || shown.width() < result.getWidth()
                ? null : ((TextView) result.findViewById(R.id.tv_percent)).getText().toString();
    }

    /**
     * The album the screen started, over a phone whose media store lists the photo: its grid shows the photo after the
     * camera, the photo's toggle picks it, its page shows it and opens the picture editor on it (涂鸦), back from both,
     * 图片预览 shows the pick with its bars apart, back from it, 确定 hands it back to the screen (the system returns the
     * result). The album asks for the storage the first time, answered as a user who allows it.
     */
    static void pickInAlbumByTaps(Activity screen, java.io.File photo) throws Exception {
        MediaStand.photo = photo;
        MediaStand.video = null;
        onMain(() -> org.robolectric.Robolectric.setupContentProvider(MediaStand.class, "media"));
        boolean asks = onMain(() -> screen.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != android.content.pm.PackageManager.PERMISSION_GRANTED);
        Intent[] started = new Intent[1];
        waitFor("the album", () -> (started[0] = AppHarness.nextStarted()) != null && started[0].getComponent() != null
                && started[0].getComponent().getClassName().endsWith(".AlbumActivity"));
        Activity album = open(started[0]);
        if (asks) {
            PunchJobsTest.allowWhatTheAppAsks((androidx.fragment.app.FragmentActivity) album);
        }
        android.widget.GridView grid = album.findViewById(R.id.gv_photo);
        View[] toggle = new View[1];
        FromMain.waitOn((androidx.fragment.app.FragmentActivity) album, "the photo in the album's grid", () -> {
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
        waitFor("the photo picked", () -> album.findViewById(R.id.bt_send).isEnabled());
        // the photo's page over the album: 涂鸦 opens the editor on it, the editor's back comes back, the page's back
        // closes the page (its viewer has read the 8 px photo)
        click((View) ((View) toggle[0].getParent()).findViewById(R.id.itemImageView));
        waitFor("the photo's page", () -> album.findViewById(R.id.fl_pager).isShown()
                && ((android.widget.ToggleButton) album.findViewById(R.id.tb_vpage_selected)).isChecked()
                && album.findViewById(R.id.smoothView) instanceof com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
                && ((com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView) album.findViewById(R.id.smoothView)).getSWidth() == 8);
        click(album, R.id.tv_graffiti);
        Intent[] editor = new Intent[1];
        waitFor("the picture editor", () -> (editor[0] = AppHarness.nextStarted()) != null && editor[0].getComponent() != null
                && editor[0].getComponent().getClassName().endsWith(".SinglePageImageGraffitiActivity"));
        Activity edit = open(editor[0]);
        waitFor("the photo in the editor", () -> HwJobsTest.findView(edit.getWindow().getDecorView(), v -> v instanceof me.kareluo.imaging.view.IMGView) != null);
        click(edit, R.id.iv_back);  // nothing drawn: the editor leaves without asking
        waitFor("the editor to close", edit::isFinishing);
        onMain(() -> org.robolectric.Shadows.shadowOf(album).receiveResult(editor[0], org.robolectric.Shadows.shadowOf(edit).getResultCode(),
                org.robolectric.Shadows.shadowOf(edit).getResultIntent()));
        click(album, R.id.back_image);
        waitFor("the album's grid again", () -> !album.findViewById(R.id.fl_pager).isShown() && album.findViewById(R.id.bt_send).isShown());
        assertTrue("the photo still picked", ((android.widget.ToggleButton) toggle[0]).isChecked());
        // 图片预览: the picks over the screen, the back arrow, the pick's toggle, the photo, the picks' strip, 涂鸦 and 确定 apart;
        // its back returns the picks to the album
        click(album, R.id.tv_preview);
        Intent[] preview = new Intent[1];
        waitFor("the preview", () -> (preview[0] = AppHarness.nextStarted()) != null && preview[0].getComponent() != null
                && preview[0].getComponent().getClassName().endsWith(".PreviewImageActivity"));
        Activity previewing = open(preview[0]);
        androidx.recyclerview.widget.RecyclerView strip = previewing.findViewById(R.id.image_list);
        FromMain.waitOn((androidx.fragment.app.FragmentActivity) previewing, "the preview's bars and strip apart", () -> strip.getChildCount() == 1
                && apart(previewing.findViewById(R.id.iv_back), previewing.findViewById(R.id.tb_vpage_selected), previewing.findViewById(R.id.vp_preview_image),
                        strip.getChildAt(0), previewing.findViewById(R.id.tv_graffiti), previewing.findViewById(R.id.tv_complete)));
        assertEquals(new ArrayList<String>(), FromMain.wordless(previewing.getWindow().getDecorView()));
        click(previewing, R.id.iv_back);
        waitFor("the preview closed", previewing::isFinishing);
        onMain(() -> org.robolectric.Shadows.shadowOf(album).receiveResult(preview[0], org.robolectric.Shadows.shadowOf(previewing).getResultCode(),
                org.robolectric.Shadows.shadowOf(previewing).getResultIntent()));
        click(album, R.id.bt_send);
        waitFor("the album to close", album::isFinishing);
        onMain(() -> org.robolectric.Shadows.shadowOf(screen).receiveResult(started[0], org.robolectric.Shadows.shadowOf(album).getResultCode(),
                org.robolectric.Shadows.shadowOf(album).getResultIntent()));
    }

    /** The phone's media store as the albums read it: the one photo, in one folder, or the one video. */
    public static final class MediaStand extends android.content.ContentProvider {
        static java.io.File photo;
        static java.io.File video;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] columns, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(columns);
            Object[] row = new Object[columns.length];
            for (int i = 0; video != null && i < columns.length; i++) {  // the phone's one video: 5 s of 160x90
                row[i] = new Object[] {video.getPath(), "video/mp4", video.length(), 160, 90, 5000}[java.util.Arrays.asList("_data", "mime_type", "_size", "width", "height", "duration").indexOf(columns[i])];
            }
            for (int i = 0; video == null && i < columns.length; i++) {
                row[i] = columns[i].startsWith("COUNT") ? (Object) 1 : columns[i].equals("bucket_id") ? "1"
                        : columns[i].equals("bucket_display_name") ? "Camera"
                        : columns[i].equals("date_modified") ? String.valueOf(photo.lastModified() / 1000) : photo.getPath();
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return "image/jpeg";
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The shown box of the screen whose hint reads the text (as an empty box shows it to the user). */
    private static TextView withHint(Activity screen, String hint) {
        List<TextView> found = new ArrayList<>();
        onMain(() -> boxesWithHint(screen.getWindow().getDecorView(), hint, found));
        assertEquals("boxes reading " + hint, 1, found.size());
        return found.get(0);
    }

    private static void boxesWithHint(View view, String hint, List<TextView> found) {
        if (view.isShown() && view instanceof android.widget.EditText && hint.contentEquals(String.valueOf(((TextView) view).getHint()))) {
            found.add((TextView) view);
        }
        for (int i = 0; view.isShown() && view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            boxesWithHint(((android.view.ViewGroup) view).getChildAt(i), hint, found);
        }
    }

    /** Leaves the publish screen keeping a draft: 收起 the template panel the screen opened with, 返回, 保存草稿. */
    static void leaveWithDraft(androidx.fragment.app.FragmentActivity screen) throws InterruptedException {
        if (onMain(() -> ((org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.ReleaseBottomSelectView)
                screen.findViewById(R.id.bottom_select_view)).isPanelVisible())) {
            click(screen, R.id.btn_close);
        }
        click(screen, R.id.iv_back);
        clickInDialog(screen, "common_dialog", screen.getString(R.string.save_draft));
        waitFor("the screen to close", screen::isFinishing);
    }

    /**
     * A notice the teacher leaves half-written (保存草稿) opens again with its title in the title box and goes out
     * as written; 转发 on its card in the Messages tab (a long press) sends it again to the class with its title.
     */
    @Test
    public void noticeFromDraftAndForwarded() throws Exception {
        Store.User teacher = store.register(mobile(), "TEACHER");
        Store.User parent = store.register(mobile(), "PARENT");
        Classes.Room room = classOf(teacher, parent);
        signIn(teacher);

        androidx.fragment.app.FragmentActivity first = (androidx.fragment.app.FragmentActivity) sendScreen(room, R.string.msg_category_notice);
        type(first, R.id.et_msg_title, "春游安排");
        type(first, R.id.et_msg_content, "周五去公园");
        leaveWithDraft(first);
        androidx.fragment.app.FragmentActivity compose = (androidx.fragment.app.FragmentActivity) sendScreen(room, R.string.msg_category_notice);
        click(compose, R.id.right_btn);
        answerFirstReleaseQuestion(compose, () -> !sentBy(teacher).isEmpty());
        waitFor("the notice from the draft on the stand-in", () -> !sentBy(teacher).isEmpty());
        assertEquals("春游安排", sentBy(teacher).get(0).content.get("title").getAsString());

        androidx.fragment.app.FragmentActivity main = FromMain.mainTab(0);
        View card = inFeed(main, "周五去公园");
        onMain(() -> {
            View pressed = card;
            while (!pressed.isLongClickable()) {
                pressed = (View) pressed.getParent();
            }
            pressed.performLongClick();
        });
        clickInSheet(main.getSupportFragmentManager(), main.getString(R.string.msg_forward_send));
        androidx.fragment.app.FragmentActivity forward = (androidx.fragment.app.FragmentActivity) FromMain.openStarted(
                org.ixnozo.blackboard.android.features.message.notice.activity.SendNoticeActivity.class);
        waitFor("the class as receiver", () -> ((android.view.ViewGroup) forward.findViewById(R.id.parent_receiver_container)).getChildCount() > 0);
        click(forward, R.id.right_btn);
        answerFirstReleaseQuestion(forward, () -> sentBy(teacher).size() == 2);
        waitFor("the forwarded notice on the stand-in", () -> sentBy(teacher).size() == 2);
        for (Messages.Message sent : sentBy(teacher)) {
            assertEquals("春游安排", sent.content.get("title").getAsString());
            assertEquals("周五去公园", sent.content.get("content").getAsString());
        }
    }

    /**
     * The notice's 文件 (the publish screen's bottom bar) lists the phone's documents; one ticked and taken with the title's
     * 确定（1） shows on the notice; the notice goes out with the file, which the class's parent sees on the notice.
     */
    @Test
    public void noticeCarriesADocumentOfThePhone() throws Exception {
        Store.User teacher = store.register(mobile(), "TEACHER");
        Store.User parent = store.register(mobile(), "PARENT");
        Classes.Room room = classOf(teacher, parent);
        java.util.Map<String, byte[]> documents = GrowthJobsTest.phoneDocuments();
        signIn(teacher);

        androidx.fragment.app.FragmentActivity screen = (androidx.fragment.app.FragmentActivity) sendScreen(room, R.string.msg_category_notice);
        type(screen, R.id.et_msg_title, "下周课表");
        type(screen, R.id.et_msg_content, "请查看附件里的课表");
        scrollsEnd(screen);
        FromMain.tapText(screen, screen.getString(R.string.bottom_file_name));
        androidx.fragment.app.FragmentActivity explorer = GrowthJobsTest.phoneFiles();
        FromMain.tapRow(explorer, "课程表.pdf");
        FromMain.tapText(explorer, screen.getString(R.string.ok) + "（1）");
        FromMain.waitOn(screen, "the file on the notice", () -> FromMain.shownText(screen, "课程表.pdf") != null);
        click(screen, R.id.right_btn);
        answerFirstReleaseQuestion(screen, () -> !sentBy(teacher).isEmpty());
        waitFor("the notice on the stand-in", () -> !sentBy(teacher).isEmpty());
        Messages.Message notice = sentBy(teacher).get(0);
        String url = AppHarness.urlIn(notice.content);
        assertTrue(String.valueOf(notice.content), url != null && notice.content.toString().contains("课程表.pdf"));
        assertTrue(java.util.Arrays.equals(documents.get("课程表.pdf"), AppHarness.fetch(url)));
        waitFor("the screen to close", screen::isFinishing);

        signIn(parent);
        Activity page = fromFeed(mainScreen(), "下周课表");
        int[] row = {0};
        waitFor("the file on the parent's notice", () -> {  // the page's list scrolled down to it, as a user does
            View list = AppHarness.withText(page.getWindow().getDecorView(), "课程表.pdf") != null ? null
                    : HwJobsTest.findView(page.getWindow().getDecorView(), v -> v instanceof androidx.recyclerview.widget.RecyclerView);
            androidx.recyclerview.widget.RecyclerView.Adapter<?> rows = list == null ? null : ((androidx.recyclerview.widget.RecyclerView) list).getAdapter();
            if (rows != null && rows.getItemCount() > 0) {
                ((androidx.recyclerview.widget.RecyclerView) list).scrollToPosition(row[0]++ % rows.getItemCount());
            }
            return AppHarness.withText(page.getWindow().getDecorView(), "课程表.pdf") != null;
        });
    }

    /**
     * A notice with a voice and a video: the notice's 视频 (the publish screen's bottom bar) opens the video chooser, whose album
     * picks a video of the phone; the notice shows it and goes out with it. The teacher's other phone sends a notice of a
     * voice. The parent's voice card's 更多 opens the player, its controls apart and worded, and 关闭 closes it; the notice's
     * page shows the voice as a row, which plays it, and its 更多 opens the player; the video
     * card shows the cover with a play mark over it, and a tap (继续播放 on a mobile network) opens the player, its controls
     * apart and worded, which fetches the video with its ring and words (Robolectric's player shows no frame).
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the cover drawn
    public void noticesWithAVoiceAndAVideoOfThePhone() throws Exception {
        Store.User teacher = store.register(mobile(), "TEACHER");
        Store.User parent = store.register(mobile(), "PARENT");
        Classes.Room room = classOf(teacher, parent);
        java.io.File clip = clip(0x2E7D32);
        signIn(teacher);
        androidx.fragment.app.FragmentActivity screen = (androidx.fragment.app.FragmentActivity) sendScreen(room, R.string.msg_category_notice);
        type(screen, R.id.et_msg_title, "运动会视频");
        scrollsEnd(screen);
        FromMain.tapText(screen, screen.getString(R.string.bottom_video_name));
        pickVideoByTaps(clip);
        FromMain.waitOn(screen, "the video on the notice", () -> screen.findViewById(R.id.parent_video).isShown());
        click(screen, R.id.right_btn);
        answerFirstReleaseQuestion(screen, () -> !sentBy(teacher).isEmpty());
        waitFor("the notice on the stand-in", () -> !sentBy(teacher).isEmpty());
        com.google.gson.JsonObject video = sentBy(teacher).get(0).content.getAsJsonObject("video");
        assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(clip.toPath()), AppHarness.fetch(video.get("playUrl").getAsString())));
        HwJobsTest.fromPhone(teacher, "notice/publish/pack/{token}", "{\"notice\":{\"title\":\"朗读示范\",\"audio\":{\"id\":\"" + AppHarness.server().baseUrl()
                + "/files/voice.mp3\",\"duration\":5,\"fileExtension\":\"mp3\"}},\"receivers\":[{\"classroomId\":\"" + room.id + "\",\"type\":\"ALL\"}]}");

        signIn(parent);
        androidx.fragment.app.FragmentActivity main = (androidx.fragment.app.FragmentActivity) mainScreen();
        inFeed(main, "朗读示范");
        AppHarness.waitForRequests();  // the feed as the stand-in's answers leave it: a card rebound after the tap drops its click
        click(() -> cardOf(inFeed(main, "朗读示范")).findViewById(R.id.iv_more));
        android.app.Dialog player = shownDialog("the voice's player", dialog -> dialog.findViewById(R.id.bt_player_ultimate_close) != null);
        View sheet = player.getWindow().getDecorView();
        waitFor("the player's controls apart", () -> PunchJobsTest.apart(sheet, R.id.tv_position, R.id.sb_voice_progress, R.id.tv_duration,
                R.id.iv_pre, R.id.iv_play_pause, R.id.iv_next, R.id.bt_player_ultimate_close));
        assertEquals(new ArrayList<String>(), FromMain.wordless(sheet));
        click((View) player.findViewById(R.id.bt_player_ultimate_close));
        waitFor("the player to close", () -> !player.isShowing());
        // the notice's page: its voice a row (its icon, its length, 更多 at its end, finger-sized); a tap plays it, 更多 opens the player
        Activity notice = fromFeed(main, "朗读示范");
        View[] more = new View[1];
        waitFor("the voice's row", () -> (more[0] = HwJobsTest.findView(notice.getWindow().getDecorView(), v -> v.getId() == R.id.moreTv)) != null);
        View voice = onMain(() -> (View) more[0].getParent());
        float dp = notice.getResources().getDisplayMetrics().density;
        assertTrue(onMain(() -> GrowthJobsTest.inRow(voice, R.id.audioIv, R.id.audioDurationTv, R.id.moreTv) && more[0].getRight() == voice.getWidth()
                && more[0].getWidth() >= 40 * dp && more[0].getHeight() >= 40 * dp && ((android.widget.ImageView) more[0]).getDrawable() != null
                && "5”".contentEquals(((TextView) voice.findViewById(R.id.audioDurationTv)).getText())));
        click(voice);
        PunchJobsTest.plays(notice, sentBy(teacher).stream().filter(m -> "朗读示范".equals(Messages.string(m.content, "title"))).findFirst().get().id,
                AppHarness.server().baseUrl() + "/files/voice.mp3");
        click(more[0]);
        android.app.Dialog again = shownDialog("the player from the page", dialog -> dialog.findViewById(R.id.bt_player_ultimate_close) != null);
        click((View) again.findViewById(R.id.bt_player_ultimate_close));
        waitFor("the player to close", () -> !again.isShowing());
        onMain(notice::finish);
        View[] cover = {cardOf(inFeed(main, "运动会视频")).findViewById(R.id.iv_video_cover)};
        View feed = feed(main);
        FromMain.waitOn(main, "the video's cover with its play mark", () -> (cover[0] = cardOf(AppHarness.withText(feed, "运动会视频")).findViewById(R.id.iv_video_cover)) != null
                && AppHarness.showsPhoto(cover[0], 0x2E7D32) && ((View) cover[0].getParent()).findViewById(R.id.iv_video_play_mark).isShown()
                && HwJobsTest.place(cover[0]).contains(HwJobsTest.place(((View) cover[0].getParent()).findViewById(R.id.iv_video_play_mark))));
        click(() -> cardOf(inFeed(main, "运动会视频")).findViewById(R.id.iv_video_cover));
        FromMain.tapText(main, main.getString(R.string.play_again));
        androidx.fragment.app.FragmentActivity watch = (androidx.fragment.app.FragmentActivity) FromMain.openStarted(
                org.ixnozo.blackboard.android.support.video.activity.VideoPlayActivity.class);
        PunchJobsTest.allowWhatTheAppAsks(watch);
        android.app.Dialog fetch = shownDialog("the video's fetch", dialog -> dialog.findViewById(R.id.tv_download_text) != null);
        waitFor("the fetch's ring and words", () -> PunchJobsTest.apart(fetch.getWindow().getDecorView(), R.id.progressbar, R.id.tv_download_text)
                && ((TextView) fetch.findViewById(R.id.tv_download_text)).length() > 0);
        assertTrue(PunchJobsTest.apart(watch.getWindow().getDecorView(), R.id.iv_back, R.id.iv_more, R.id.iv_play, R.id.iv_bottom_play,
                R.id.tv_current, R.id.seekbar, R.id.tv_total, R.id.iv_fullscreen));
        assertEquals(new ArrayList<String>(), FromMain.wordless(watch.getWindow().getDecorView()));
        assertFalse(watch.isFinishing());
    }

    /** The phone turned while the notice's video chooser is open; its album still picks the video, which the notice shows. */
    @Test
    public void noticeTakesTheVideoPickedAfterTheChooserTurns() throws Exception {
        Store.User teacher = store.register(mobile(), "TEACHER");
        Classes.Room room = classOf(teacher, store.register(mobile(), "PARENT"));
        java.io.File clip = clip(0x2E7D32);
        signIn(teacher);
        androidx.fragment.app.FragmentActivity screen = (androidx.fragment.app.FragmentActivity) sendScreen(room, R.string.msg_category_notice);
        scrollsEnd(screen);
        FromMain.tapText(screen, screen.getString(R.string.bottom_video_name));
        pickVideoByTaps(AppHarness.turn(FromMain.openStarted(org.ixnozo.blackboard.android.support.video.activity.VideoChooseActivity.class)), clip);
        FromMain.waitOn(screen, "the video on the notice", () -> screen.findViewById(R.id.parent_video).isShown());
    }

    /** A video of the phone (5 s, 160x90, its frames of one colour), as the phone's media retriever reads it. */
    static java.io.File clip(int rgb) throws java.io.IOException {
        java.io.File clip = java.io.File.createTempFile("clip", ".mp4");
        java.nio.file.Files.write(clip.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0});
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(160, 90, android.graphics.Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xFF000000 | rgb);
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 0, frame);
        return clip;
    }

    /**
     * The video chooser the screen started (VideoChooseActivity, the recorder), over a phone whose media store lists the clip:
     * its 从相册选择 opens the picker, whose grid shows the clip; its box picks it and 确定 hands it back to the chooser (the
     * system returns the result). The chooser, which hands the video on.
     */
    static Activity pickVideoByTaps(java.io.File clip) throws Exception {
        return pickVideoByTaps(FromMain.openStarted(org.ixnozo.blackboard.android.support.video.activity.VideoChooseActivity.class), clip);
    }

    /** The same, in the chooser already open. */
    static Activity pickVideoByTaps(Activity opened, java.io.File clip) throws Exception {
        androidx.fragment.app.FragmentActivity chooser = (androidx.fragment.app.FragmentActivity) opened;
        MediaStand.video = clip;
        onMain(() -> org.robolectric.Robolectric.setupContentProvider(MediaStand.class, "media"));
        FromMain.tapText(chooser, chooser.getString(R.string.video_choose_from_album));
        Activity album = FromMain.openStarted(org.ixnozo.blackboard.android.support.media.selector.PictureSelectorActivity.class);
        click(() -> HwJobsTest.findView(album.findViewById(R.id.recyclerView), v -> v instanceof android.widget.CheckBox));
        click(album, R.id.tvConfirm);
        waitFor("the picker to close", album::isFinishing);
        onMain(() -> org.robolectric.Shadows.shadowOf(chooser).receiveResult(album.getIntent(), org.robolectric.Shadows.shadowOf(album).getResultCode(),
                org.robolectric.Shadows.shadowOf(album).getResultIntent()));
        return chooser;
    }

    /**
     * Waits for the screen's scrolls to end (the survey's form scrolls down to a question just added, the publish screen's
     * bottom bar to its settings), their frames drawn as a device draws them: Robolectric draws none, so a smooth scroll never
     * ends there, and the next tap in that scroller would only stop it, as a finger's does.
     */
    static void scrollsEnd(Activity screen) throws Exception {
        List<View> scrolls = new ArrayList<>();
        List<android.widget.OverScroller> scrollers = new ArrayList<>();
        onMain(() -> scrollers(screen.getWindow().getDecorView(), scrolls, scrollers));
        waitFor("the screen's scrolls to end", () -> {
            scrolls.forEach(View::computeScroll);
            return scrollers.stream().allMatch(android.widget.OverScroller::isFinished);
        });
    }

    private static void scrollers(View view, List<View> scrolls, List<android.widget.OverScroller> scrollers) {
        Class<?> type = view instanceof androidx.core.widget.NestedScrollView ? androidx.core.widget.NestedScrollView.class
                : view instanceof android.widget.ScrollView ? android.widget.ScrollView.class
                : view instanceof android.widget.HorizontalScrollView ? android.widget.HorizontalScrollView.class : null;
        if (type != null) {
            try {
                java.lang.reflect.Field field = type.getDeclaredField("mScroller");
                field.setAccessible(true);
                scrolls.add(view);
                scrollers.add((android.widget.OverScroller) field.get(view));
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            scrollers(((android.view.ViewGroup) view).getChildAt(i), scrolls, scrollers);
        }
    }

    /** Adds a question of the kind (its row in 添加's sheet) to the survey: 添加, the kind, the question's screen (with a choice's two options), 确定. */
    private static void addQuestion(androidx.fragment.app.FragmentActivity compose, int kind, String question, String... options) throws Exception {
        addQuestion(compose, kind, false, question, options);
    }

    /** The same, the question ticked 必答 (must answer) in its screen when mustAnswer. */
    private static void addQuestion(androidx.fragment.app.FragmentActivity compose, int kind, boolean mustAnswer, String question, String... options)
            throws Exception {
        scrollsEnd(compose);
        click(compose, R.id.btn_add_option);
        androidx.fragment.app.FragmentManager manager = compose.getSupportFragmentManager()
                .findFragmentByTag(org.ixnozo.blackboard.android.features.message.common.fragment.BaseReleaseMsgFragment.class.getName())
                .getChildFragmentManager();
        clickInDialog(manager, "dialog_item_type", compose.getString(kind));
        Intent[] started = new Intent[1];
        waitFor("the question's screen", () -> (started[0] = AppHarness.nextStarted()) != null);
        Activity editor = open(started[0]);
        type(editor, R.id.et_content, question);
        android.view.ViewGroup rows = editor.findViewById(R.id.option_manager_view);
        for (int i = 0; i < options.length; i++) {
            int option = i;
            waitFor("the empty options", () -> rows.getChildCount() == options.length);
            onMain(() -> ((TextView) rows.getChildAt(option).findViewById(R.id.edit_view)).setText(options[option]));
        }
        if (mustAnswer) {
            click(editor, R.id.cb_must_answer);
            waitFor("必答 ticked", () -> ((android.widget.CheckBox) editor.findViewById(R.id.cb_must_answer)).isChecked());
        }
        FromMain.tapText((androidx.fragment.app.FragmentActivity) editor, editor.getString(R.string.ok));
        waitFor("the question's screen to close", editor::isFinishing);
        onMain(() -> org.robolectric.Shadows.shadowOf(compose).receiveResult(started[0], org.robolectric.Shadows.shadowOf(editor).getResultCode(),
                org.robolectric.Shadows.shadowOf(editor).getResultIntent()));
        waitFor("the question '" + question + "' in the survey's list", () -> {
            androidx.recyclerview.widget.RecyclerView list = compose.findViewById(R.id.fragment_content).findViewById(R.id.recyclerView);
            return list != null && list.getAdapter() instanceof com.chad.library.adapter.base.BaseQuickAdapter
                    && ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData().stream()
                            .anyMatch(row -> row instanceof com.ixravel.logic.model.survey.SurveySubject
                                    && question.equals(((com.ixravel.logic.model.survey.SurveySubject) row).getContent()));
        });
        FromMain.waitOn(compose, "the question '" + question + "' as a row of the survey's list", () -> {
            androidx.recyclerview.widget.RecyclerView list = compose.findViewById(R.id.fragment_content).findViewById(R.id.recyclerView);
            return list != null && texts(list).stream().anyMatch(text -> text.endsWith(". " + question));
        });
    }

    /** The parent joins the class's activity from the Messages tab (its page shows the content); the entry belongs to the class, and the teacher's page, with 深色模式 on, counts it (the counts and their words read as drawn), comments on it and rates it (评论, 评分), lists the child among who took part on its receipts page and opens 活动设置. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the counts' words as drawn
    public void joinActivityFromFeed() throws Exception {
        Store.User teacher = store.register(mobile(), "TEACHER");
        Store.User parent = store.register(mobile(), "PARENT");
        Classes.Room room = classOf(teacher, parent);
        com.google.gson.JsonObject content = com.google.gson.JsonParser.parseString(
                "{\"title\":\"亲子运动会\",\"content\":\"周六上午操场集合\",\"open\":true}").getAsJsonObject();
        Messages.Message activity = publish(teacher, room, "activity", "ACTIVITY", content);
        signIn(parent);

        Activity main = mainScreen();
        Activity page = fromFeed(main, "亲子运动会");
        View decor = page.getWindow().getDecorView();
        waitFor("the activity's title bar", () -> AppHarness.withText(decor, "活动") != null);
        FromMain.waitOn((androidx.fragment.app.FragmentActivity) page, "the activity's content", () -> AppHarness.withText(decor, "周六上午操场集合") != null);
        FromMain.waitOn((androidx.fragment.app.FragmentActivity) page, "the join button", () -> page.findViewById(R.id.submitBtn).isShown());
        click(page, R.id.submitBtn);
        Activity join = AppHarness.follow();
        type(join, R.id.et_content, "我们全家参加");
        click(join, R.id.right_btn);
        waitFor("the entry on the stand-in", () -> activity.answers.containsKey(parent.id));
        waitFor("the page to say the parent took part", () -> AppHarness.withText(decor, page.getString(R.string.had_participated_activity)) != null);
        // the entry on the page reads as a row, the avatar beside the name, and its actions stand apart, each word on one line
        FromMain.waitOn((androidx.fragment.app.FragmentActivity) page, "the entry and its actions on the page", () -> HwJobsTest.findView(decor,
                v -> v.getId() == R.id.contentTv && "我们全家参加".equals(((TextView) v).getText().toString())) != null
                && HwJobsTest.findView(decor, v -> v.getId() == R.id.avFunctionLl && ((android.view.ViewGroup) v).getChildCount() > 1) != null);
        assertEquals("[]", onMain(() -> GrowthJobsTest.rowFaults(decor)).toString());
        cardWithout(main, "亲子运动会", page.getString(R.string.msg_un_participate));  // the card drops its call to take part
        com.google.gson.JsonObject entry = store.personal.growthRecords.values().stream()
                .filter(r -> activity.id.equals(Messages.string(r, "activityId"))).findFirst().get();
        assertEquals(room.id, Messages.string(entry, "classroomId"));

        signIn(teacher);
        Activity feed = mainScreen();
        darkSkin((androidx.fragment.app.FragmentActivity) feed);
        Activity own = fromFeed(feed, "亲子运动会");
        waitFor("the entry counted on the teacher's page", () -> AppHarness.withText(own.getWindow().getDecorView(),
                own.getString(R.string.activity_result_num, 1)) != null);
        // the parent's view (eyeTv) and entry (readTv) counted
        waitFor("the teacher's counts, 1/1 each", () -> onMain(() -> "1/1".equals(((TextView) own.findViewById(R.id.eyeTv)).getText().toString())
                && "1/1".equals(((TextView) own.findViewById(R.id.readTv)).getText().toString())));
        countsSayWhatTheyCount(own);
        // and there too, with its four actions (点亮, 评分, 评论, 分享到班级)
        View ownDecor = own.getWindow().getDecorView();
        FromMain.waitOn((androidx.fragment.app.FragmentActivity) own, "the entry's actions on the teacher's page", () -> HwJobsTest.findView(ownDecor,
                v -> v.getId() == R.id.avFunctionLl && ((android.view.ViewGroup) v).getChildCount() > 1) != null);
        assertEquals("[]", onMain(() -> GrowthJobsTest.rowFaults(ownDecor)).toString());
        // 评论 opens the comment box, which sends the teacher's comment; 评分 the stars, whose tap sends them
        FromMain.tapText((androidx.fragment.app.FragmentActivity) own, own.getString(R.string.person_comment));
        android.app.Dialog box = shownDialog("the comment box", dialog -> dialog.findViewById(R.id.et_sendmessage) != null);
        onMain(() -> ((TextView) box.findViewById(R.id.et_sendmessage)).setText("很有意义"));
        click(() -> box.findViewById(R.id.tv_send));
        waitFor("the comment on the stand-in, the box closed", () -> entry.toString().contains("很有意义") && !box.isShowing());
        waitFor("the comment on the entry's row at once", () -> swipedToEnd(ownDecor) && texts(ownDecor).stream().anyMatch(text -> text.contains("很有意义")));
        FromMain.tapText((androidx.fragment.app.FragmentActivity) own, own.getString(R.string.person_rate));
        android.app.Dialog stars = shownDialog("the stars", dialog -> dialog.findViewById(R.id.ratingbar) != null);
        click(() -> stars.findViewById(R.id.ratingbar));
        waitFor("the stars on the stand-in", () -> entry.toString().contains(own.getString(R.string.rating_star)));
        waitFor("the stars on the entry's row at once", () -> swipedToEnd(ownDecor)
                && texts(ownDecor).stream().anyMatch(text -> text.contains(own.getString(R.string.rating_star))));
        childJoinedOnReceipts(own);
        FromMain.tapText((androidx.fragment.app.FragmentActivity) own, own.getString(R.string.activity_setting));
        androidx.fragment.app.FragmentActivity settings = (androidx.fragment.app.FragmentActivity) FromMain.openStarted(
                org.ixnozo.blackboard.android.features.message.activity.activity.ActivitiesSettingsActivity.class);
        FromMain.waitOn(settings, "the activity's settings", () -> FromMain.shownText(settings, settings.getString(R.string.start_time)) != null
                && FromMain.shownText(settings, settings.getString(R.string.activity_results_so)) != null);
        assertEquals("[]", FromMain.wordless(settings.getWindow().getDecorView()).toString());
    }

    /**
     * The teacher of the class's activity taps a parent's entry (sent from the parent's phone) on the activity's page;
     * the entry's own page offers 删除 on it, which asks to confirm the delete.
     */
    @Test
    public void teacherIsOfferedToDeleteAParentsActivityEntry() throws Exception {
        Store.User teacher = store.register(mobile(), "TEACHER");
        Store.User parent = store.register(mobile(), "PARENT");
        Classes.Room room = classOf(teacher, parent);
        Messages.Message activity = publish(teacher, room, "activity", "ACTIVITY", com.google.gson.JsonParser.parseString(
                "{\"title\":\"植树节\",\"content\":\"周日上午种树\",\"open\":true}").getAsJsonObject());
        HwJobsTest.fromPhone(parent, "growthRecord/v1/insertGrowthRecord",
                "{\"growthRecord\":{\"content\":\"种了一棵小树\"},\"activityId\":\"" + activity.id + "\"}");
        signIn(teacher);

        Activity page = fromFeed(mainScreen(), "植树节");
        click(() -> HwJobsTest.findView(page.getWindow().getDecorView(),
                v -> v.getId() == R.id.contentTv && "种了一棵小树".equals(((TextView) v).getText().toString())));
        androidx.fragment.app.FragmentActivity entry = (androidx.fragment.app.FragmentActivity) FromMain.openStarted(
                org.ixnozo.blackboard.android.features.growth.activity.GrowthDetailsActivity.class);
        View[] delete = new View[1];
        FromMain.waitOn(entry, "删除 on the parent's entry", () -> (delete[0] = HwJobsTest.findView(entry.getWindow().getDecorView(),
                v -> v.getId() == R.id.revokeTv && entry.getString(R.string.delete).equals(((TextView) v).getText().toString()))) != null);
        click(() -> delete[0]);
        waitFor("the delete's question", () -> ClassJobsTest.inDialogs(entry.getSupportFragmentManager(),
                entry.getString(R.string.delete_activities_achievements_message)) != null);
    }

    /**
     * The page's scrolling views under the view swiped to their ends, as a user swipes down to what the page adds at its foot
     * (drawn to size, the entries' rows reach below the screen); true, for use in a wait.
     */
    private static boolean swipedToEnd(View view) {
        if (view instanceof android.widget.ScrollView && ((android.widget.ScrollView) view).getChildCount() > 0) {
            view.scrollTo(0, ((android.widget.ScrollView) view).getChildAt(0).getHeight());  // no fling left running under the next tap
        } else if (view instanceof androidx.recyclerview.widget.RecyclerView && ((androidx.recyclerview.widget.RecyclerView) view).getAdapter() != null) {
            ((androidx.recyclerview.widget.RecyclerView) view).scrollToPosition(((androidx.recyclerview.widget.RecyclerView) view).getAdapter().getItemCount() - 1);
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            swipedToEnd(((android.view.ViewGroup) view).getChildAt(i));
        }
        return true;
    }

    /** Clicks the item of the detail page's menu sheet that shows text, scrolling the sheet's list down to it. */
    private static void clickInSheet(androidx.fragment.app.Fragment page, String text) throws InterruptedException {
        clickInSheet(page.getChildFragmentManager(), text);
    }

    private static void clickInSheet(androidx.fragment.app.FragmentManager manager, String text) throws InterruptedException {
        View[] item = new View[1];
        int[] position = {0};
        waitFor("'" + text + "' in the menu", () -> {
            androidx.fragment.app.Fragment sheet = manager.findFragmentByTag("ListBottomSheetDialogFragment");
            if (sheet == null || sheet.getView() == null) {
                return false;
            }
            // the sheet opens part way up: the user swipes it up to its full height, and taps once it stands there
            com.google.android.material.bottomsheet.BottomSheetBehavior<View> behavior
                    = com.google.android.material.bottomsheet.BottomSheetBehavior.from((View) sheet.getView().getParent());
            if (behavior.getState() != com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED) {
                behavior.setState(com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED);
                return false;
            }
            if ((item[0] = AppHarness.withText(sheet.getView(), text)) != null) {
                return true;
            }
            androidx.recyclerview.widget.RecyclerView list = sheet.getView().findViewById(R.id.recyclerView);
            list.scrollToPosition(position[0]++ % Math.max(1, list.getAdapter().getItemCount()));
            return false;
        });
        onMain(() -> clickUp(item[0]));
    }

    /**
     * A teacher's first release asks whether the other teachers get the message too
     * (ReleaseDialogHelper.showSyncMessageConfirm): answers yes when asked, before done holds.
     */
    private static void answerFirstReleaseQuestion(androidx.fragment.app.FragmentActivity screen, java.util.function.BooleanSupplier done)
            throws InterruptedException {
        String tag = com.common.module.facade.service.impl.CommonDialogService.class.getName();
        waitFor("the release or its question", () -> done.getAsBoolean() || screen.getSupportFragmentManager().findFragmentByTag(tag) != null);
        if (!done.getAsBoolean()) {
            clickInDialog(screen, tag, screen.getString(R.string.common_yes));
        }
    }

    /**
     * A teacher publishes a discussion topic (title and question) to the class, starting from a template picked in the
     * list 模板's 更多 opens (its group's tag in a row above its templates, its close closing it); publish refuses it
     * without a title, with words that ask for the title.
     */
    @Test
    public void publishTopic() throws Exception {
        Store.User teacher = store.register(mobile(), "TEACHER");
        Store.User parent = store.register(mobile(), "PARENT");
        Classes.Room room = classOf(teacher, parent);
        signIn(teacher);

        Activity screen = sendScreen(room, R.string.msg_category_topic);
        androidx.fragment.app.FragmentActivity form = (androidx.fragment.app.FragmentActivity) screen;
        assertEquals("请输入话题内容", ((TextView) screen.findViewById(R.id.et_msg_content)).getHint().toString());
        // 模板, open with the screen: its 更多 lists the templates over the screen, the group's tag above them
        FromMain.tapText(form, screen.getString(R.string.growth_body_avatar_more));
        View list = templateList(form);
        waitFor("the tag above the templates, each apart", () -> before(AppHarness.withText(list, "家庭教育"), AppHarness.withText(list, "亲子阅读"), true)
                && apart(AppHarness.withText(list, "家庭教育"), AppHarness.withText(list, "亲子阅读"), AppHarness.withText(list, "好习惯"), list.findViewById(R.id.btn_close)));
        click((View) list.findViewById(R.id.btn_close));
        waitFor("the list closed", () -> !list.isShown());
        FromMain.tapText(form, screen.getString(R.string.growth_body_avatar_more));
        // a template picked there opens its page, whose 使用模板 fills the topic
        View again = templateList(form);
        onMain(() -> clickUp(AppHarness.withText(again, "亲子阅读")));
        Activity template = FromMain.openStarted(org.ixnozo.blackboard.android.features.message.template.activity.MsgTemplateDetailActivity.class);
        waitFor("the template's words", () -> "孩子在家怎么阅读".contentEquals(((TextView) template.findViewById(R.id.tv_title)).getText()));
        click(template, R.id.tv_use);
        waitFor("the template chosen", template::isFinishing);
        onMain(() -> org.robolectric.Shadows.shadowOf(screen).receiveResult(template.getIntent(),
                org.robolectric.Shadows.shadowOf(template).getResultCode(), org.robolectric.Shadows.shadowOf(template).getResultIntent()));
        waitFor("the template in the topic", () -> "孩子在家怎么阅读".contentEquals(((TextView) screen.findViewById(R.id.et_msg_title)).getText())
                && "请各位家长分享孩子在家阅读的好方法。".contentEquals(((TextView) screen.findViewById(R.id.et_msg_content)).getText()));
        type(screen, R.id.et_msg_title, "");
        refusedWithout(screen, teacher, R.string.topic_send_title_tips);
        assertTrue(screen.getString(R.string.topic_send_title_tips).contains("标题"));
        type(screen, R.id.et_msg_title, "孩子在家怎么阅读");
        click(screen, R.id.right_btn);
        answerFirstReleaseQuestion((androidx.fragment.app.FragmentActivity) screen, () -> !sentBy(teacher).isEmpty());

        waitFor("the topic on the stand-in", () -> !sentBy(teacher).isEmpty());
        Messages.Message topic = sentBy(teacher).get(0);
        assertEquals("TOPIC_MESSAGE", topic.category);
        assertTrue(topic.content.toString(), topic.content.toString().contains("孩子在家怎么阅读"));
        assertTrue(topic.content.toString(), topic.content.toString().contains("请各位家长分享孩子在家阅读的好方法。"));
        assertEquals("[" + parent.id + "]", topic.receivers.toString());
    }

    /**
     * From the message feed a parent opens the class's discussion topic, posts an opinion and
     * answers it with a comment; the view and both reach the stand-in, and the teacher sees them on the topic page
     * opened from the feed, which counts the parent as viewed and answered (1/1 each, worded 已查看 and 已参与 beside its
     * remind control), where the teacher deletes
     * the comment through the delete sheet and praises the opinion (the praise's dialog shows its art) and takes it back;
     * the answer count's receipts page lists the child among who took part; the topic's 设置, whose manager mutes it and
     * stops the discussion. The fold bar's arrow can be seen; the reply menu's words read on it; 讨论详情's setting rows read
     * on their card, each row's title as far in from its edge. The teacher's part runs in the dark skin, where the comment's
     * long-press menu, the delete sheet and the hint of its 删除并通知's reason page read as drawn.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the arrow and words as drawn
    public void discussTopic() throws Exception {
        Store.User teacher = store.register(mobile(), "TEACHER");
        Store.User parent = signIn(mobile(), "PARENT");
        Classes.Room room = classOf(teacher, parent);
        com.google.gson.JsonObject topic = new com.google.gson.JsonObject();
        topic.addProperty("title", "孩子在家怎么阅读");
        topic.addProperty("content", "请各位家长分享经验");
        topic.addProperty("available", true);
        Messages.Message message = publish(teacher, room, "topic", "TOPIC_MESSAGE", topic);

        Activity screen = openTopic("请各位家长分享经验");
        waitFor("the parent's view on the stand-in", () -> message.receipts.containsKey(parent.id));
        assertTrue(message.answers.isEmpty());
        waitFor("the input bar", () -> screen.findViewById(R.id.et_message) != null && screen.findViewById(R.id.et_message).isShown());
        onMain(() -> {  // each control the bar shows beside its box does something when tapped
            android.view.ViewGroup bar = (android.view.ViewGroup) screen.findViewById(R.id.et_message).getParent();
            for (int i = 0; i < bar.getChildCount(); i++) {
                View control = bar.getChildAt(i);
                assertTrue(control + " on the bar does nothing", !control.isShown() || control.getId() == R.id.et_message || control.hasOnClickListeners());
            }
        });
        // the fold bar, its arrow seen, folds the topic's header away and unfolds it; the bell beside it mutes the topic's notices
        assertTrue("the fold bar's arrow", onMain(() -> AppHarness.seen(screen.findViewById(R.id.iv_arrow), ((android.widget.ImageView) screen.findViewById(R.id.iv_arrow)).getDrawable())));
        click(screen, R.id.fl_action);
        waitFor("the header folded", () -> !shownId(screen, R.id.cl_msg_home_top_area));
        click(screen, R.id.fl_action);
        waitFor("the header unfolded", () -> shownId(screen, R.id.cl_msg_home_top_area));
        AppHarness.waitForRequests();  // the topic's settings have come (the bell's state)
        // the header's row: who sees the discussion (or its category), then 设置 and 更多 apart from it, inside the side padding
        int[] label = new int[1];
        waitFor("the header's label", () -> java.util.stream.IntStream.of(R.id.tv_msg_category, R.id.tv_chat_visible)
                .filter(id -> shownId(screen, id) && ((TextView) screen.findViewById(id)).getText().length() > 0)
                .peek(id -> label[0] = id).findFirst().isPresent());
        onMain(() -> {
            View category = screen.findViewById(label[0]);
            View setting = screen.findViewById(R.id.tv_msg_setting);
            View more = screen.findViewById(R.id.moreTv);
            int[] c = new int[2];
            int[] s = new int[2];
            int[] m = new int[2];
            category.getLocationOnScreen(c);
            setting.getLocationOnScreen(s);
            more.getLocationOnScreen(m);
            assertTrue("the category inside the side padding, at " + c[0], c[0] > 0);
            assertTrue("设置 apart from the category: " + (c[0] + category.getWidth()) + " to " + s[0], s[0] > c[0] + category.getWidth());
            assertTrue("更多 apart from 设置", m[0] > s[0] + setting.getWidth());
            assertTrue("更多 inside the side padding", m[0] + more.getWidth() < category.getRootView().getWidth());
        });
        // 更多 opens 讨论详情: its setting rows (开始时间, 截止时间, 消息免打扰 with its box) read as one card, each title as far in
        click(screen, R.id.moreTv);
        androidx.fragment.app.FragmentActivity detail = (androidx.fragment.app.FragmentActivity) FromMain.openStarted(
                org.ixnozo.blackboard.android.features.message.common.activity.BaseMsgDetailActivity.class);
        FromMain.waitOn(detail, "the topic's setting rows", () -> FromMain.shownText(detail, detail.getString(R.string.start_time)) != null
                && FromMain.shownText(detail, detail.getString(R.string.dont_disturb)) != null);
        onMain(() -> {
            java.util.Set<Integer> insets = new java.util.TreeSet<>();
            List<String> unread = new ArrayList<>();
            HwJobsTest.findView(detail.getWindow().getDecorView(), v -> {
                if (v.getId() == R.id.titleTv && ((View) v.getParent()).findViewById(R.id.contentCb) != null) {
                    View row = (View) v.getParent().getParent();
                    insets.add(HwJobsTest.place(v).left - HwJobsTest.place(row).left);
                    unread.addAll(AppHarness.unreadableWords(row));
                }
                return false;
            });
            assertEquals(new ArrayList<String>(), unread);
            assertEquals(java.util.Collections.singleton(Math.round(12 * detail.getResources().getDisplayMetrics().density)), insets);
        });
        onMain(detail::finish);
        click(screen, R.id.iv_disturb);
        waitFor("the topic muted on the stand-in", () -> message.mutedBy.contains(parent.id));
        // the bar's faces and more buttons open their panels in turn; the more button again closes its own
        click(screen, R.id.iv_send_face);
        waitFor("the faces' panel", () -> shownId(screen, R.id.add_face_bottom_view));
        click(screen, R.id.iv_more_func);
        waitFor("the more panel in its place", () -> shownId(screen, R.id.more_function_view) && !shownId(screen, R.id.add_face_bottom_view));
        click(screen, R.id.iv_more_func);
        waitFor("the more panel closed", () -> !shownId(screen, R.id.more_function_view));
        type(screen, R.id.et_message, "每天睡前读二十分钟");
        click(screen, R.id.btn_chat_send);
        waitFor("the opinion on the stand-in", () -> !message.replies.isEmpty());
        assertEquals(parent.id, message.replies.get(0).get("senderId").getAsString());
        assertTrue(message.replies.get(0).toString(), message.replies.get(0).toString().contains("每天睡前读二十分钟"));

        androidx.recyclerview.widget.RecyclerView list = screen.findViewById(R.id.rv_chat);
        View[] reply = new View[1];
        waitFor("the sent opinion's reply button", () -> list.getChildCount() == 1 && list.getChildAdapterPosition(list.getChildAt(0)) == 0
                && !list.isAnimating() && (reply[0] = list.getChildAt(0).findViewById(R.id.iv_reply)) != null && reply[0].isShown()
                && ((org.ixnozo.blackboard.android.features.message.topic.item.TopicMessageAdapter2) list.getAdapter()).getData().get(0)
                        .getStatus() == com.ixravel.logic.model.topic.TopicMessage.Status.SERVER_RECEIVED);
        // the list settles first: a reload within the sheet's delayed scroll leaves the tapped opinion out of it
        AppHarness.waitForRequests();
        click(() -> reply[0]);
        View[] comment = new View[1];
        waitFor("the comment item of the menu", () -> {
            android.widget.PopupWindow menu = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return menu != null && menu.isShowing()
                    && (comment[0] = AppHarness.withText(menu.getContentView(), screen.getString(R.string.comment))) != null;
        });
        assertEquals(new ArrayList<String>(), onMain(() -> AppHarness.unreadableWords(comment[0].getRootView())));  // 发言 and 评论 on the menu
        onMain(() -> clickUp(comment[0]));
        waitFor("the comment box", () -> screen.findViewById(R.id.message) != null && screen.findViewById(R.id.message).isShown());
        // the parent writes once the sheet has scrolled to the opinion (the fragment's scroll state is made then)
        waitFor("the sheet's scroll to the opinion", () -> org.robolectric.util.ReflectionHelpers.getField(((androidx.fragment.app.FragmentActivity) screen)
                .getSupportFragmentManager().findFragmentById(R.id.fl_topic_chat), "recyclerViewState") != null);
        type(screen, R.id.message, "我们也试试");
        click(screen, R.id.send);
        waitFor("the comment on the stand-in", () -> message.replies.get(0).getAsJsonArray("items").size() == 1);
        assertEquals("我们也试试", message.replies.get(0).getAsJsonArray("items").get(0).getAsJsonObject().get("content").getAsString());
        waitFor("the comment under the opinion", () -> texts(list).stream().anyMatch(text -> text.contains("我们也试试")));
        AppHarness.waitForRequests();
        assertFalse("the topic page closed", screen.isFinishing());

        assertEquals(parent.id, message.replies.get(0).getAsJsonArray("items").get(0).getAsJsonObject().get("authorId").getAsString());

        signIn(teacher);
        darkSkin((androidx.fragment.app.FragmentActivity) mainScreen());  // the teacher's part in the dark skin
        Activity page = openTopic("请各位家长分享经验");
        androidx.recyclerview.widget.RecyclerView opinions = page.findViewById(R.id.rv_chat);
        View[] row = new View[2];
        waitFor("the parent's opinion and comment in the teacher's list", () -> opinions.getHeight() > 0
                && (row[0] = containing(opinions, "每天睡前读二十分钟")) != null && row[0].getHeight() > 0
                && (row[1] = containing(opinions, "我们也试试")) != null && row[1].getHeight() > 0);
        AppHarness.waitForRequests();
        assertFalse("the topic page closed", page.isFinishing());
        // the teacher's counts: the one parent viewed the topic (eyeTv) and posted an opinion in it (readTv)
        waitFor("the teacher's counts, 1/1 each", () -> onMain(() -> "1/1".equals(((TextView) page.findViewById(R.id.eyeTv)).getText().toString())
                && "1/1".equals(((TextView) page.findViewById(R.id.readTv)).getText().toString())));
        countsSayWhatTheyCount(page);  // counts worded; the remind control still beside them, a control, its words whole and read
        onMain(() -> {
            View counts = page.findViewById(R.id.ll_teacher_permission);
            TextView remind = page.findViewById(R.id.remindTv);
            assertTrue("the counts and the remind control side by side", GrowthJobsTest.inRow(counts, R.id.eyeTv, R.id.readTv, R.id.remindTv));
            assertTrue("the remind control takes a tap", remind.hasOnClickListeners() && remind.getLayout().getLineCount() == 1
                    && remind.getLayout().getEllipsisCount(0) == 0);
            assertEquals(new ArrayList<String>(), AppHarness.unreadableWords(counts));
        });
        // the topic's teacher long-presses the parent's comment, taps 删除 on the menu, then in the sheet 删除并通知 (its reason
        // page's hint read, then back) and, long-pressed again, 删除评论; the menu, the sheet and the hint read as drawn
        for (int choice : new int[] {R.string.delete_comment_notify, R.string.delete_comment}) {
            waitFor("the comment in the teacher's list", () -> containing(opinions, "我们也试试") != null);
            View pressed = onMain(() -> {
                View commentRow = containing(opinions, "我们也试试");
                while (!(commentRow.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
                    commentRow = (View) commentRow.getParent();
                }
                return commentRow;
            });
            onMain(() -> {
                pressed.performLongClick();
            });
            View[] delete = new View[1];
            waitFor("the delete item of the comment's menu", () -> {
                android.widget.PopupWindow menu = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return menu != null && menu.isShowing() && (delete[0] = AppHarness.withText(menu.getContentView(), page.getString(R.string.delete))) != null;
            });
            assertEquals(null, onMain(() -> AppHarness.unreadable((TextView) delete[0], 3)));
            onMain(() -> clickUp(delete[0]));
            View sheet = shownDialog("the delete sheet", dialog -> dialog instanceof ActionSheetDialog).getWindow().getDecorView();
            for (int word : new int[] {R.string.delete_comment, R.string.delete_comment_notify, R.string.cancel}) {
                TextView words = (TextView) onMain(() -> AppHarness.withText(sheet, page.getString(word)));
                assertTrue(page.getString(word), words != null);
                assertEquals(null, onMain(() -> AppHarness.unreadable(words, 3)));
            }
            assertEquals(new ArrayList<String>(), FromMain.wordless(sheet));
            click(() -> AppHarness.withText(sheet, page.getString(choice)));
            if (choice == R.string.delete_comment_notify) {
                Activity reason = FromMain.openStarted(org.ixnozo.blackboard.android.features.growth.activity.EditReasonActivity.class);
                TextView box = reason.findViewById(R.id.et);
                waitFor("the reason box's hint", () -> box.isShown() && box.getHint() != null && box.getHint().length() > 0);
                assertEquals(null, onMain(() -> AppHarness.unreadableHint(box)));
                onMain(reason::onBackPressed);
            }
        }
        waitFor("the comment gone from the stand-in", () -> message.replies.get(0).getAsJsonArray("items").size() == 0);
        waitFor("the comment gone from the teacher's list", () -> containing(opinions, "我们也试试") == null
                && containing(opinions, "每天睡前读二十分钟") != null);
        // the teacher praises the opinion: its row counts the praise, and a second tap takes it back
        com.google.gson.JsonArray likers = message.replies.get(0).getAsJsonArray("likers");
        java.util.concurrent.Callable<View> opinion = () -> {
            View view = containing(opinions, "每天睡前读二十分钟");
            while (view != null && view.getParent() != opinions) {
                view = (View) view.getParent();
            }
            return view;
        };
        click(() -> opinion.call().findViewById(R.id.iv_praise));
        waitFor("the praise dialog's art, each piece of some size", () -> ShadowDialog.getShownDialogs().stream().anyMatch(dialog ->
                dialog instanceof org.ixnozo.blackboard.android.ui.dialog.PraiseDialog && java.util.stream.IntStream.of(R.id.iv_center, R.id.iv_top,
                        R.id.iv_star_big, R.id.iv_star_mid, R.id.iv_star_small).mapToObj(id -> (android.widget.ImageView) dialog.findViewById(id))
                        .allMatch(art -> art.getDrawable() != null && art.getWidth() > 0 && art.getHeight() > 0)));
        waitFor("the praise on the stand-in and on the row", () -> likers.size() == 1 && onMain(opinion) != null
                && says(onMain(opinion), R.id.tv_praise_count, "1"));
        click(() -> opinion.call().findViewById(R.id.iv_praise));
        waitFor("the praise taken back", () -> likers.size() == 0 && onMain(opinion) != null
                && !onMain(opinion).findViewById(R.id.tv_praise_count).isShown());
        childJoinedOnReceipts(page);
        // 设置: worded rows; the teacher, who manages the topic, mutes it and stops the discussion
        click(page, R.id.tv_msg_setting);
        Activity settings = FromMain.openStarted(org.ixnozo.blackboard.android.features.message.topic.activity.TopicSettingActivity.class);
        for (int id : new int[] {R.id.cb_don_t_disturb, R.id.cb_chat_open, R.id.tv_chat_end_time, R.id.rl_stop_chat}) {
            assertTrue(settings.getResources().getResourceEntryName(id), shownId(settings, id));
        }
        assertEquals(new ArrayList<String>(), FromMain.wordless(settings.getWindow().getDecorView()));
        click(settings, R.id.cb_don_t_disturb);
        waitFor("the topic muted for the teacher on the stand-in", () -> message.mutedBy.contains(teacher.id));
        // two quick taps more, off and on again: the stand-in ends muted, as the box shows
        long mutedAt = message.timestamp;
        click(settings, R.id.cb_don_t_disturb);
        click(settings, R.id.cb_don_t_disturb);
        waitFor("the last tap's mute on the stand-in", () -> message.timestamp > mutedAt && message.mutedBy.contains(teacher.id));
        click(settings, R.id.rl_stop_chat);
        ClassJobsTest.clickDialogButton(settings, R.string.dialog_confirm);
        waitFor("the discussion stopped on the stand-in", () -> !message.content.get("available").getAsBoolean());
        waitFor("the settings closed", settings::isFinishing);
    }

    /**
     * The topic's teacher opens 讨论详情 (更多) from the topic page and sets its 截止时间, 不限时间, to the picker's next
     * day, 确定: the stand-in keeps the time, and the row shows the time it keeps.
     */
    @Test
    public void teacherSetsTheTopicsEndTime() throws Exception {
        Store.User teacher = store.register(mobile(), "TEACHER");
        Messages.Message topic = openTopicOf(teacher, classOf(teacher, store.register(mobile(), "PARENT")));
        signIn(teacher);
        Activity page = openTopic("请各位家长分享经验");
        click(page, R.id.moreTv);
        androidx.fragment.app.FragmentActivity detail = (androidx.fragment.app.FragmentActivity) FromMain.openStarted(
                org.ixnozo.blackboard.android.features.message.common.activity.BaseMsgDetailActivity.class);
        TextView[] end = new TextView[1];
        FromMain.waitOn(detail, "the 截止时间 row reading 不限时间", () -> {
            View title = FromMain.shownText(detail, detail.getString(R.string.task_stop_time));
            return title != null && (end[0] = ((View) title.getParent()).findViewById(R.id.contentTv)) != null
                    && detail.getString(R.string.no_limit_time).contentEquals(end[0].getText());
        });
        click(end[0]);
        View day = HwJobsTest.popup(R.id.wheel3);
        PunchJobsTest.drag(day, 1);
        click(() -> day.getRootView().findViewById(R.id.tv_save));
        waitFor("the end time on the stand-in", () -> topic.content.has("expireTime") && topic.content.get("expireTime").getAsLong() > System.currentTimeMillis());
        long expire = topic.content.get("expireTime").getAsLong();
        String set = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(expire));
        // a feed sync that brings the topic back rebuilds the rows, which show the end time's day
        String synced = org.ixnozo.blackboard.android.utils.DateUtils.formatRelativeMonthDay(expire);
        FromMain.waitOn(detail, "the row reading " + set + " or " + synced, () -> {
            View title = FromMain.shownText(detail, detail.getString(R.string.task_stop_time));
            TextView row = title == null ? null : ((View) title.getParent()).findViewById(R.id.contentTv);
            return row != null && (set.contentEquals(row.getText()) || synced.contentEquals(row.getText()));
        });
    }

    /**
     * A topic with voice: a parent's phone posts an opinion with its voice, a voice comment on it, an
     * opinion of voice alone and two with voice and pictures (one with text); the parent opens the topic
     * from the Messages tab, where their own opinions show their voices' lengths, and posts an opinion
     * of voice alone recorded in the bar's voice panel: it reaches the stand-in and their own row shows
     * its length. The teacher opens the topic from the Messages tab, where the opinions and the comment
     * show their voices' lengths, and from the opinion its page: the opinion with its voice, the voice
     * comment with its length, and the bar's 评论, whose comment reaches the stand-in and shows under
     * the voice comment.
     */
    @Test
    public void voiceOpinionAndItsPage() throws Exception {
        Store.User parent = store.register(mobile(), "PARENT");
        Store.User teacher = store.register(mobile(), "TEACHER");
        Classes.Room room = classOf(teacher, parent);
        Messages.Message topic = openTopicOf(teacher, room);
        String voice = "{\"id\":\"" + AppHarness.server().baseUrl() + "/files/voice.mp3\",\"duration\":%d,\"fileExtension\":\"mp3\"}";
        HwJobsTest.fromPhone(parent, "topic/publish/pack/{token}",
                "{\"topicId\":\"" + topic.id + "\",\"content\":\"每天睡前读二十分钟\",\"audio\":" + String.format(voice, 5) + "}");
        com.google.gson.JsonObject opinion = topic.replies.get(0);
        HwJobsTest.fromPhone(parent, "topic/publish/pack/{token}", "{\"topicId\":\"" + topic.id + "\",\"audio\":" + String.format(voice, 8) + "}");
        HwJobsTest.fromPhone(parent, "topic/comment/{token}",
                "{\"topicId\":\"" + topic.id + "\",\"messageId\":\"" + Messages.string(opinion, "id") + "\",\"audio\":" + String.format(voice, 3) + "}");
        String picture = "[{\"original\":\"" + AppHarness.server().baseUrl() + "/files/photo.jpg\"}]";
        HwJobsTest.fromPhone(parent, "topic/publish/pack/{token}",
                "{\"topicId\":\"" + topic.id + "\",\"audio\":" + String.format(voice, 6) + ",\"images\":" + picture + "}");
        HwJobsTest.fromPhone(parent, "topic/publish/pack/{token}",
                "{\"topicId\":\"" + topic.id + "\",\"content\":\"我们一起读绘本\",\"audio\":" + String.format(voice, 7) + ",\"images\":" + picture + "}");
        HwJobsTest.fromPhone(parent, "topic/publish/pack/{token}", "{\"topicId\":\"" + topic.id + "\",\"images\":" + picture + "}");
        HwJobsTest.fromPhone(parent, "topic/publish/pack/{token}", "{\"topicId\":\"" + topic.id + "\",\"content\":\"孩子的读书角\",\"images\":" + picture + "}");
        HwJobsTest.fromPhone(parent, "topic/publish/pack/{token}", "{\"topicId\":\"" + topic.id + "\",\"video\":{\"coverUrl\":\""
                + AppHarness.server().baseUrl() + "/files/photo.jpg\",\"playUrl\":\"" + AppHarness.server().baseUrl() + "/files/clip.mp4\",\"desc\":\"亲子共读的视频\"}}");
        HwJobsTest.fromPhone(parent, "topic/publish/pack/{token}", "{\"topicId\":\"" + topic.id + "\",\"content\":\"读书单见附件\",\"attachments\":[{\"id\":\""
                + AppHarness.server().baseUrl() + "/files/list.pdf\",\"name\":\"读书单.pdf\"}]}");
        signIn(parent);

        Activity own = openTopic("请各位家长分享经验");
        androidx.recyclerview.widget.RecyclerView mine = own.findViewById(R.id.rv_chat);
        seenIn(mine, R.id.action_audio_play_text, "5”");  // text and voice
        seenIn(mine, R.id.action_audio_play_text, "8”");  // voice alone
        seenIn(mine, R.id.action_audio_play_text, "6”");  // voice and a picture
        assertTrue(containing(seenIn(mine, R.id.tv_voice_length, "7”"), "我们一起读绘本") != null);  // text, voice and a picture
        assertEquals(new ArrayList<String>(), FromMain.wordless(picturedIn(mine, null)));  // a picture
        assertEquals(new ArrayList<String>(), FromMain.wordless(picturedIn(mine, "孩子的读书角")));  // text and a picture
        View video = seenIn(mine, R.id.tv_video_desc, "亲子共读的视频");
        assertTrue(video.findViewById(R.id.iv_cover).isShown());
        assertEquals(new ArrayList<String>(), FromMain.wordless(video));
        View file = seenIn(mine, R.id.tv_msg_content, "读书单见附件");
        assertTrue(containing(file.findViewById(R.id.file_link_view), "读书单.pdf") != null);
        assertEquals(new ArrayList<String>(), FromMain.wordless(file));
        AppHarness.waitForRequests();
        // the user scrolls up the discussion; the jump button takes it back down to its last opinion
        waitFor("the jump button", () -> {
            if (shownId(own, R.id.floating_btn) && own.findViewById(R.id.floating_btn).getTranslationY() == 0) {
                return true;
            }
            mine.scrollBy(0, -mine.getHeight() / 2);  // the user swipes the discussion up
            return false;
        });
        click(own, R.id.floating_btn);
        waitFor("the last opinion in sight", () -> ((androidx.recyclerview.widget.LinearLayoutManager) mine.getLayoutManager())
                .findLastVisibleItemPosition() == mine.getAdapter().getItemCount() - 1);
        click(own, R.id.iv_send_voice);
        View[] recorder = new View[1];  // the tap's click comes when the main thread runs it
        waitFor("the bar's voice panel", () -> (recorder[0] = own.findViewById(R.id.add_record_bottom_view)) != null && recorder[0].isShown());
        PunchJobsTest.recordVoice(recorder[0]);
        click(own, R.id.btn_chat_send);
        waitFor("the voice opinion on the stand-in", () -> topic.replies.size() == 9);
        assertEquals(parent.id, topic.replies.get(8).get("senderId").getAsString());
        assertEquals(3, topic.replies.get(8).getAsJsonObject("audio").get("duration").getAsInt());
        assertTrue(new String(AppHarness.fetch(topic.replies.get(8).getAsJsonObject("audio").get("id").getAsString()),
                java.nio.charset.StandardCharsets.US_ASCII).startsWith("#!AMR"));
        click(own, R.id.iv_send_voice);  // the voice button again closes the panel
        View sent = seenIn(mine, R.id.action_audio_play_text, "3”");
        assertEquals(new ArrayList<String>(), FromMain.wordless(sent));
        signIn(teacher);
        // the opinions pushed while the teacher was away come with the sign-in, as posted (the 5” one without its comment):
        // the app has stored them before the teacher opens the topic, whose first page then brings them as they are now
        waitFor("the teacher's pushed opinions in the app",
                () -> com.ixravel.logic.facade.TopicMessageManager.getInstance().loadCachedReplies(topic.id, 0, 18).size() == 9);

        Activity screen = openTopic("请各位家长分享经验");
        androidx.recyclerview.widget.RecyclerView list = screen.findViewById(R.id.rv_chat);
        seenIn(list, R.id.tv_voice_length, "8”");
        seenIn(list, R.id.tv_voice_length, "6”");
        assertTrue(containing(seenIn(list, R.id.tv_audio_time, "7”"), "我们一起读绘本") != null);
        assertEquals(new ArrayList<String>(), FromMain.wordless(picturedIn(list, null)));
        assertEquals(new ArrayList<String>(), FromMain.wordless(picturedIn(list, "孩子的读书角")));
        assertTrue(seenIn(list, R.id.tv_video_desc, "亲子共读的视频").findViewById(R.id.civ_picture).isShown());
        assertTrue(containing(seenIn(list, R.id.tv_msg_content, "读书单见附件").findViewById(R.id.file_link_view), "读书单.pdf") != null);
        View[] row = new View[1];
        int[] position = {0};
        waitFor("the opinion with its voice, and the voice comment, with their lengths", () -> {
            if ((row[0] = shownIn(list, R.id.tv_remark, "5”")) != null && !list.isAnimating() && PunchJobsTest.shownWithId(row[0], R.id.fl_voice) != null
                    && PunchJobsTest.shownWithId(row[0], R.id.audioFl) != null && says(row[0], R.id.audioDurationTv, "3”")) {
                return true;
            }
            list.scrollToPosition(position[0]++ % list.getAdapter().getItemCount());  // the user scrolls the discussion
            return false;
        });
        AppHarness.waitForRequests();
        click(() -> row[0].findViewById(R.id.ll_container));
        Activity page = AppHarness.follow();
        assertEquals(org.ixnozo.blackboard.android.features.message.topic.activity.ChatSpeechDetailsActivity.class, page.getClass());
        androidx.recyclerview.widget.RecyclerView comments = page.findViewById(R.id.rlv_disc_speech_details_pics);
        waitFor("the opinion, its voice and the voice comment", () -> containing(comments, "每天睡前读二十分钟") != null
                && PunchJobsTest.shownWithId(page.getWindow().getDecorView(), R.id.layout_audio) != null && says(page.getWindow().getDecorView(), R.id.tv_duration, "5”")
                && PunchJobsTest.shownWithId(page.getWindow().getDecorView(), R.id.voiceImageFrame) != null && says(page.getWindow().getDecorView(), R.id.voiceImageDuration, "3”"));
        assertEquals(new ArrayList<String>(), FromMain.wordless(page.getWindow().getDecorView()));

        click(page, R.id.rl_comment);
        android.app.Dialog bar = shownDialog("the comment box", dialog -> dialog.findViewById(R.id.message) != null);
        click(() -> bar.findViewById(R.id.iv_chat_emoji));  // the box's faces button opens their panel, and again closes it
        waitFor("the faces' panel", () -> bar.findViewById(R.id.face_view).isShown());
        click(() -> bar.findViewById(R.id.iv_chat_emoji));
        waitFor("the faces' panel closed", () -> !bar.findViewById(R.id.face_view).isShown());
        click(() -> bar.findViewById(R.id.iv_chat_image));  // a picture from the album goes with the comment
        Intent[] album = new Intent[1];
        waitFor("the album", () -> (album[0] = AppHarness.nextStarted()) != null && album[0].getComponent().getClassName().endsWith(".AlbumActivity"));
        assertEquals(3, album[0].getIntExtra("INTENT_FROM_WHERE", -1));
        ArrayList<org.ixnozo.blackboard.android.support.album.model.AlbumImage> picked = new ArrayList<>();
        picked.add(new org.ixnozo.blackboard.android.support.album.model.AlbumImage(AppHarness.photo().getPath(), false));
        // the album's answer to a comment's pick (from where 3), as it gives it
        onMain(() -> org.robolectric.Shadows.shadowOf(page).receiveResult(album[0], 1001,
                new Intent().putExtra("albumlist", picked).putExtra("KEY_IS_FROM_COMMENT", true)));
        waitFor("the picture beside the box", () -> bar.findViewById(R.id.chatImageIv).isShown());
        click(() -> bar.findViewById(R.id.chatImageIv));  // the picture opens in its preview, where it could be taken off
        Intent[] preview = new Intent[1];
        waitFor("the picture's preview", () -> (preview[0] = AppHarness.nextStarted()) != null
                && preview[0].getComponent().getClassName().endsWith(".ImagePreviewPagerActivity"));
        onMain(() -> ((TextView) bar.findViewById(R.id.message)).setText("说得好"));
        click(() -> bar.findViewById(R.id.send));
        waitFor("the comment on the stand-in", () -> opinion.getAsJsonArray("items").size() == 2);
        assertEquals("说得好", opinion.getAsJsonArray("items").get(1).getAsJsonObject().get("content").getAsString());
        assertTrue(AppHarness.fetch(AppHarness.urlIn(opinion.getAsJsonArray("items").get(1))).length > 0);  // with the picture
        assertEquals(teacher.id, opinion.getAsJsonArray("items").get(1).getAsJsonObject().get("authorId").getAsString());
        waitFor("the comment under the voice comment", () -> {
            comments.scrollToPosition(comments.getAdapter().getItemCount() - 1);  // the user scrolls down the page
            return containing(comments, "说得好") != null;
        });
        AppHarness.waitForRequests();
        assertFalse("the opinion's page closed", page.isFinishing());
    }

    /**
     * The parent's card of a topic the parent has an opinion in reads 继续参与; on its page, 全部讨论 opens its popup of
     * two worded rows, 全部讨论 ticked, whose 只看老师 lists the teacher's opinion alone, and back to 全部讨论 both. While the
     * page is open the teacher comments twice on the parent's opinion; the page's banner
     * reads 2条新消息 and opens the new comments, which list the teacher's two, and whose footer (点击查看更多) ends the list.
     */
    @Test
    public void topicsNewComments() throws Exception {
        Store.User parent = store.register(mobile(), "PARENT");
        Store.User teacher = store.register(mobile(), "TEACHER");
        Messages.Message topic = openTopicOf(teacher, classOf(teacher, parent));
        topic.content.addProperty("open", true);  // the parents see one another's opinions, and choose whose to see
        HwJobsTest.fromPhone(parent, "topic/publish/pack/{token}", "{\"topicId\":\"" + topic.id + "\",\"content\":\"每天睡前读二十分钟\"}");
        HwJobsTest.fromPhone(teacher, "topic/publish/pack/{token}", "{\"topicId\":\"" + topic.id + "\",\"content\":\"请记下每天读的页数\"}");
        signIn(parent);
        Activity main = mainScreen();
        topicRow(main, "请各位家长分享经验");
        waitFor("the topic's card reading 继续参与", () -> {
            View words = containing(main.findViewById(R.id.recycler_view), "请各位家长分享经验");
            return words != null && AppHarness.withText(cardOf(words), "继续参与") != null;
        });
        androidx.fragment.app.FragmentActivity page = (androidx.fragment.app.FragmentActivity) openTopic("请各位家长分享经验");
        androidx.recyclerview.widget.RecyclerView opinions = page.findViewById(R.id.rv_chat);
        waitFor("both opinions on the page", () -> containing(opinions, "每天睡前读二十分钟") != null && containing(opinions, "请记下每天读的页数") != null);
        AppHarness.waitForRequests();
        TextView category = page.findViewById(R.id.tv_msg_category);
        waitFor("the header's 全部讨论", () -> category.isShown() && page.getString(R.string.discussion_all).contentEquals(category.getText()));
        Thread.sleep(1100);  // the user reads a moment: the page takes one request for its list a second (ChatPresenter's throttleFirst, on the real clock)
        click(category);
        click((View) categories(page, false).getContentView().findViewById(R.id.ll_teacher));
        waitFor("the teacher's opinion alone", () -> topic.teacherOnly.contains(parent.id) && !categories().isShowing()
                && page.getString(R.string.discussion_teacher).contentEquals(category.getText())
                && containing(opinions, "请记下每天读的页数") != null && containing(opinions, "每天睡前读二十分钟") == null);
        AppHarness.waitForRequests();
        Thread.sleep(1100);
        click(category);
        click((View) categories(page, true).getContentView().findViewById(R.id.ll_all));
        waitFor("both opinions again", () -> !topic.teacherOnly.contains(parent.id) && page.getString(R.string.discussion_all).contentEquals(category.getText())
                && containing(opinions, "请记下每天读的页数") != null && containing(opinions, "每天睡前读二十分钟") != null);
        AppHarness.waitForRequests();
        for (String words : new String[] {"读得真好", "坚持下去"}) {
            HwJobsTest.fromPhone(teacher, "topic/comment/{token}", "{\"topicId\":\"" + topic.id + "\",\"messageId\":\""
                    + Messages.string(topic.replies.get(0), "id") + "\",\"content\":\"" + words + "\"}");
        }
        waitFor("the banner's count and its words beside it", () -> says(page.getWindow().getDecorView(), R.id.tv_msg_counter, "2")
                && onMain(() -> GrowthJobsTest.inRow(page.findViewById(R.id.new_msg_container), R.id.tv_msg_counter, R.id.tv_msg_tip)));
        FromMain.tapText(page, page.getString(R.string.punch_card_home_new_message_top));
        androidx.fragment.app.FragmentActivity notices = (androidx.fragment.app.FragmentActivity) FromMain.openStarted(
                org.ixnozo.blackboard.android.features.message.topic.activity.TopicNoticeMsgActivity.class);
        FromMain.waitOn(notices, "the teacher's two comments", () -> FromMain.shownText(notices, "读得真好") != null
                && FromMain.shownText(notices, "坚持下去") != null);
        assertTrue(topic.noticesSeen.containsKey(parent.id));
        FromMain.tapText(notices, notices.getString(R.string.click_to_show_more));
        FromMain.waitOn(notices, "the list's end in the footer", () -> FromMain.shownText(notices, notices.getString(R.string.growth_no_data)) != null);
    }

    /** The popup the app showed last. */
    private static android.widget.PopupWindow categories() {
        return org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The topic's category popup once it shows its two worded rows, 全部讨论 over 只看老师, the chosen one's tick alone shown. */
    private static android.widget.PopupWindow categories(Activity page, boolean teachers) throws InterruptedException {
        waitFor("the categories, " + (teachers ? "只看老师" : "全部讨论") + " ticked", () -> {
            View popup = categories() == null || !categories().isShowing() ? null : categories().getContentView();
            View all = popup == null ? null : popup.findViewById(R.id.ll_all);
            View teacher = popup == null ? null : popup.findViewById(R.id.ll_teacher);
            return all != null && teacher != null && all.getHeight() > 0 && teacher.getHeight() > 0
                    && AppHarness.withText(all, page.getString(R.string.discussion_all)) != null
                    && AppHarness.withText(teacher, page.getString(R.string.discussion_teacher)) != null
                    && HwJobsTest.place(all).bottom <= HwJobsTest.place(teacher).top
                    && popup.findViewById(R.id.iv_all).isShown() != teachers && popup.findViewById(R.id.iv_teacher).isShown() == teachers;
        });
        return categories();
    }

    /** Whether the screen shows a view of that id. */
    private static boolean shownId(Activity screen, int id) {
        return screen.findViewById(id) != null && screen.findViewById(id).isShown();
    }

    /** Whether a shown view of that id under the root reads the text (a row being bound may not hold it yet). */
    private static boolean says(View root, int id, String text) {
        View view = PunchJobsTest.shownWithId(root, id);
        return view instanceof TextView && text.equals(((TextView) view).getText().toString());
    }

    /** The row of the list whose view of that id is shown with the text, found as the user scrolls the list. */
    private static View seenIn(androidx.recyclerview.widget.RecyclerView list, int id, String text) throws Exception {
        View[] row = new View[1];
        int[] position = {0};
        waitFor("the row of " + text, () -> {
            if ((row[0] = shownIn(list, id, text)) != null && !list.isAnimating()) {
                return true;
            }
            if (list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {  // the user scrolls the discussion
                list.scrollToPosition(position[0]++ % list.getAdapter().getItemCount());
            }
            return false;
        });
        return row[0];
    }

    /** The row whose pictures show beside the text (null: no words), found as the user scrolls the discussion. */
    private static View picturedIn(androidx.recyclerview.widget.RecyclerView list, String text) throws Exception {
        View[] row = new View[1];
        int[] position = {0};
        waitFor("the row of pictures and " + text, () -> {
            for (int i = 0; i < list.getChildCount() && !list.isAnimating(); i++) {
                android.view.ViewGroup grid = list.getChildAt(i).findViewById(R.id.gv_images);
                View container = list.getChildAt(i).findViewById(R.id.ll_container);
                if (grid != null && grid.isShown() && grid.getChildCount() > 0 && grid.getChildAt(0).getWidth() > 0
                        && (text == null ? containing(container, "") == null : containing(container, text) != null)) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            if (list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {  // the user scrolls the discussion
                list.scrollToPosition(position[0]++ % list.getAdapter().getItemCount());
            }
            return false;
        });
        return row[0];
    }

    /** The row of the list whose view of that id is shown with the text, or null. */
    private static View shownIn(androidx.recyclerview.widget.RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view != null && view.isShown() && text.equals(((TextView) view).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The teacher's topic 请各位家长分享经验 on the class, open for opinions, as the app publishes it. */
    private static Messages.Message openTopicOf(Store.User teacher, Classes.Room room) {
        com.google.gson.JsonObject content = new com.google.gson.JsonObject();
        content.addProperty("content", "请各位家长分享经验");
        content.addProperty("available", true);
        return publish(teacher, room, "topic", "TOPIC_MESSAGE", content);
    }

    /** Opens the main screen and, from its message feed, the topic whose text contains text. */
    private static Activity openTopic(String text) throws Exception {
        Activity main = mainScreen();
        topicRow(main, text);
        AppHarness.waitForRequests();  // the feed's answers have come: a row the list binds anew under the finger drops its tap
        View row = topicRow(main, text);
        onMain(() -> clickUp(row));
        // passes over the prompts left from before (stopping a recording asks for the notification policy)
        return FromMain.openStarted(org.ixnozo.blackboard.android.features.message.topic.activity.TopicActivity.class);
    }

    /** The shown view of the Messages tab whose text contains text, scrolling the list down to it. */
    private static View topicRow(Activity main, String text) throws InterruptedException {
        androidx.recyclerview.widget.RecyclerView feed = feed(main);
        View[] row = new View[1];
        int[] position = {0};
        waitFor("the topic in the Messages tab", () -> {
            if ((row[0] = containing(feed, text)) != null) {
                return true;
            }
            if (feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0) {  // the user scrolls down the list
                feed.scrollToPosition(position[0]++ % feed.getAdapter().getItemCount());
            }
            return false;
        });
        return row[0];
    }

    /** The first shown text view under view whose text contains text, or null. */
    private static View containing(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View inner = containing(((android.view.ViewGroup) view).getChildAt(i), text);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /**
     * A parent posts an opinion on the class's topic from the Messages tab; the teacher opens the
     * topic from the Messages tab and comments on the opinion with the comment bar's quick comments:
     * adds a template, edits it, picks it, deletes it and sends the picked text; the stand-in keeps
     * each change of the template and the comment, and the topic page stays open.
     */
    @Test
    public void quickCommentInTopicChatBar() throws Exception {
        Store.User parent = store.register(mobile(), "PARENT");
        Store.User teacher = store.register(mobile(), "TEACHER");
        Classes.Room room = classOf(teacher, parent);
        Messages.Message topic = openTopicOf(teacher, room);
        signIn(parent);
        Activity own = openTopic("请各位家长分享经验");
        waitFor("the input bar", () -> own.findViewById(R.id.et_message) != null && own.findViewById(R.id.et_message).isShown());
        type(own, R.id.et_message, "每天睡前读二十分钟");
        click(own, R.id.btn_chat_send);
        waitFor("the opinion on the stand-in", () -> !topic.replies.isEmpty());
        com.google.gson.JsonObject opinion = topic.replies.get(0);
        signIn(teacher);

        Activity screen = openTopic("请各位家长分享经验");
        androidx.recyclerview.widget.RecyclerView list = screen.findViewById(R.id.rv_chat);
        View[] reply = new View[1];
        waitFor("the opinion's reply button", () -> list.getChildCount() == 1 && !list.isAnimating()
                && (reply[0] = list.getChildAt(0).findViewById(R.id.iv_reply)) != null && reply[0].isShown());
        AppHarness.waitForRequests();
        click(() -> reply[0]);
        View[] comment = new View[1];
        waitFor("the comment item of the menu", () -> {
            android.widget.PopupWindow menu = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return menu != null && menu.isShowing()
                    && (comment[0] = AppHarness.withText(menu.getContentView(), screen.getString(R.string.comment))) != null;
        });
        onMain(() -> clickUp(comment[0]));

        List<com.google.gson.JsonObject> templates = store.classes.commentTemplates.computeIfAbsent(teacher.id, k -> new java.util.concurrent.CopyOnWriteArrayList<>());
        openQuickComments(screen);
        waitFor("the empty list", () -> screen.findViewById(R.id.addCommonWordsLl).isShown());
        onMain(() -> clickUp(AppHarness.withText(screen.findViewById(R.id.addCommonWordsFl), screen.getString(R.string.chat_quick_review_add_comment_text))));
        inputInDialog(screen, "QuickReviewEditDialogFragment_add", "读得很认真");
        waitFor("the template on the stand-in", () -> templates.size() == 1 && "读得很认真".equals(Messages.string(templates.get(0), "comment")));
        assertEquals("DISCUSS", Messages.string(templates.get(0), "type"));

        View added = quickComment(screen, "读得很认真");
        onMain(() -> clickUp(added.findViewById(R.id.editIv)));
        inputInDialog(screen, "QuickReviewEditDialogFragment_edit", "读得很认真，继续坚持");
        waitFor("the edited template on the stand-in", () -> "读得很认真，继续坚持".equals(Messages.string(templates.get(0), "comment")));

        View row = quickComment(screen, "读得很认真，继续坚持");
        onMain(() -> clickUp(row));
        waitFor("the picked comment in the bar", () -> "读得很认真，继续坚持".equals(((TextView) screen.findViewById(R.id.message)).getText().toString()));
        onMain(() -> clickUp(row.findViewById(R.id.delIv)));
        clickInDialog((androidx.fragment.app.FragmentActivity) screen, "QuickReviewEditDialogFragment_delete", screen.getString(R.string.dialog_confirm));
        waitFor("the template gone from the stand-in", templates::isEmpty);
        click(screen, R.id.send);
        waitFor("the comment on the stand-in", () -> opinion.getAsJsonArray("items").size() == 1);
        assertEquals("读得很认真，继续坚持", opinion.getAsJsonArray("items").get(0).getAsJsonObject().get("content").getAsString());
        assertEquals(teacher.id, opinion.getAsJsonArray("items").get(0).getAsJsonObject().get("authorId").getAsString());
        AppHarness.waitForRequests();
        assertFalse("the topic page closed", screen.isFinishing());
    }

    /** Taps the comment bar's quick comments (快捷评语) and waits for their panel. */
    private static void openQuickComments(Activity screen) throws InterruptedException {
        View[] label = new View[1];
        waitFor("the quick comments of the comment bar", () -> (label[0] = AppHarness.withText(screen.findViewById(R.id.quickReviewFl),
                screen.getString(R.string.quick_comments_message_button))) != null);
        onMain(() -> clickUp(label[0]));
        waitFor("the quick comments' panel", () -> screen.findViewById(R.id.quickReviewRl).isShown());
    }

    /** Opens the quick comments and returns the row of the template whose text is text. */
    private static View quickComment(Activity screen, String text) throws InterruptedException {
        openQuickComments(screen);
        View[] row = new View[1];
        waitFor("the template '" + text + "' in the quick comments", () -> (row[0] = AppHarness.withText(screen.findViewById(R.id.commonWordsRv), text)) != null
                && row[0].getHeight() > 0);
        return (View) row[0].getParent();
    }

    /** Types text into the input dialog of the tag and taps its save button. */
    private static void inputInDialog(Activity screen, String tag, String text) throws InterruptedException {
        androidx.fragment.app.FragmentManager manager = ((androidx.fragment.app.FragmentActivity) screen).getSupportFragmentManager();
        waitFor("the input of dialog " + tag, () -> manager.findFragmentByTag(tag) instanceof com.common.module.view.dialog.InputDialog
                && ((com.common.module.view.dialog.InputDialog) manager.findFragmentByTag(tag)).getEditText() != null);
        onMain(() -> ((com.common.module.view.dialog.InputDialog) manager.findFragmentByTag(tag)).getEditText().setText(text));
        clickInDialog(manager, tag, screen.getString(R.string.chat_quick_review_save));
    }

    /**
     * A teacher publishes a class activity (title and text) to the class; publish refuses it without a title, with words asking for it.
     * The link under the activity's box, with 深色模式 on, reads as drawn and opens the activity's guide.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the guide's link as drawn
    public void publishActivity() throws Exception {
        Store.User teacher = store.register(mobile(), "TEACHER");
        Store.User parent = store.register(mobile(), "PARENT");
        Classes.Room room = classOf(teacher, parent);
        signIn(teacher);
        darkSkin(FromMain.mainTab(0));

        Activity screen = sendScreen(room, R.string.msg_category_activity);
        assertTrue("the screen's title", AppHarness.withText(screen.getWindow().getDecorView(), "发布活动") != null);
        guideOpens(screen, "activity");
        type(screen, R.id.et_msg_content, "周六上午操场集合");
        refusedWithout(screen, teacher, R.string.activity_send_title_tips);
        assertTrue(screen.getString(R.string.activity_send_title_tips).contains("标题"));
        type(screen, R.id.et_msg_title, "亲子运动会");
        click(screen, R.id.right_btn);
        answerFirstReleaseQuestion((androidx.fragment.app.FragmentActivity) screen, () -> !sentBy(teacher).isEmpty());

        waitFor("the activity on the stand-in", () -> !sentBy(teacher).isEmpty());
        Messages.Message activity = sentBy(teacher).get(0);
        assertEquals("ACTIVITY", activity.category);
        assertTrue(activity.content.toString(), activity.content.toString().contains("亲子运动会"));
        assertEquals("[" + parent.id + "]", activity.receivers.toString());
    }

    /**
     * The class home's publish button opens the publish menu (ReleaseMessageDialog),
     * and each kind it offers a teacher starts its own publish screen. Its words (发布, 发成绩, the kinds) read on it
     * as drawn, and again with 深色模式 on.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the menu's words as drawn
    public void publishMenuOpensEachKind() throws Exception {
        Store.User teacher = store.register(mobile(), "TEACHER");
        Store.User parent = store.register(mobile(), "PARENT");
        Classes.Room room = classOf(teacher, parent);
        signIn(teacher);
        Activity home = classHome(room);

        String[][] kinds = {
                {home.getString(R.string.msg_category_notice), "features.message.notice.activity.SendNoticeActivity"},
                {home.getString(R.string.homework), "features.message.homework.activity.SendHomeworkActivity"},
                {home.getString(R.string.msg_category_punch_title), "features.message.punchcard.activity.SendPunchActivity"},
                {home.getString(R.string.msg_category_topic), "features.message.topic.activity.SendDiscussActivity"},
                {home.getString(R.string.msg_category_survey), "features.message.survey.activity.SendSurveyActivity"},
                {home.getString(R.string.msg_category_activity), "features.message.activity.activity.SendActivityActivity"},
                {home.getString(R.string.msg_category_live), "features.message.live.activity.SendLiveActivity"},
                {home.getString(R.string.msg_category_oral_calculate), "features.message.oralcalculate.activity.OralQuestionBankActivity"},
                {home.getString(R.string.msg_category_spoken), null},
        };
        for (String[] kind : kinds) {
            View item = inReleaseMenu(home, kind[0]);
            if (kind == kinds[0]) {
                releaseMenuReads(home);
            }
            onMain(() -> clickUp(item));
            Activity screen = AppHarness.follow();
            if (kind[1] != null) {
                assertEquals(kind[0], "org.ixnozo.blackboard.android." + kind[1], screen.getClass().getName());
            }
            if (kind[1] != null && kind[1].contains(".Send")) {  // the publish screens: one title box, the survey's description beside it
                boolean survey = kind[0].equals(home.getString(R.string.msg_category_survey));
                waitFor(kind[0] + "'s title boxes", () -> screen.findViewById(R.id.et_msg_title) != null && screen.findViewById(R.id.et_msg_title).isShown()
                        && screen.findViewById(R.id.et_msg_sub_title).isShown() == survey);
                TextView title = screen.findViewById(R.id.et_msg_title);  // what the box is for, or the title filled in
                assertTrue(kind[0] + "'s title box reads blank", onMain(() -> title.length() > 0 || title.getHint() != null && title.getHint().length() > 0));
            }
            onMain(screen::finish);
        }
        darkSkin(FromMain.mainTab(0));
        Activity dark = classHome(room);
        inReleaseMenu(dark, kinds[0][0]);
        releaseMenuReads(dark);
    }

    /**
     * A publish screen (直播, 通知, 话题, 问卷) turned with the phone keeps one form, the one its title was typed
     * in: the restored release fragment, with no second one added over it.
     */
    @Test
    public void publishScreenKeepsOneFormWhenTurned() throws Exception {
        Store.User teacher = store.register(mobile(), "TEACHER");
        Store.User parent = store.register(mobile(), "PARENT");
        Classes.Room room = classOf(teacher, parent);
        signIn(teacher);
        for (int kind : new int[] {R.string.msg_category_live, R.string.msg_category_notice, R.string.msg_category_topic,
                R.string.msg_category_survey}) {
            Activity screen = sendScreen(room, kind);
            type(screen, R.id.et_msg_title, "第一单元");
            Activity turned = AppHarness.turn(screen);
            List<View> titles = new ArrayList<>();
            waitFor(turned.getString(kind) + "'s title box after the turn", () -> {
                titles.clear();
                ClassJobsTest.collect(turned.getWindow().getDecorView(), R.id.et_msg_title, titles);
                return !titles.isEmpty();
            });
            assertEquals(turned.getString(kind), 1, titles.size());
            assertEquals("第一单元", onMain(() -> ((TextView) titles.get(0)).getText().toString()));
            onMain(turned::finish);
        }
    }

    /**
     * The open publish menu's words, its title 发布, 发成绩 and each kind's word once its item has flown in, read on the
     * menu as drawn (AppHarness.unreadable; NATIVE graphics).
     */
    private static void releaseMenuReads(Activity home) throws InterruptedException {
        androidx.fragment.app.DialogFragment menu = (androidx.fragment.app.DialogFragment) ((androidx.fragment.app.FragmentActivity) home)
                .getSupportFragmentManager().findFragmentByTag(org.ixnozo.blackboard.android.ui.dialog.ReleaseMessageDialog.class.getName());
        View decor = onMain(() -> menu.getDialog().getWindow().getDecorView());
        waitFor("the menu's items flown in", () -> {
            List<View> items = new ArrayList<>();
            for (int i = 0; i < ((android.view.ViewGroup) decor.findViewById(R.id.content)).getChildCount(); i++) {
                items.add(((android.view.ViewGroup) decor.findViewById(R.id.content)).getChildAt(i));
            }
            return !items.isEmpty() && items.stream().allMatch(item -> FromMain.landedItem(item) != null);
        });
        onMain(() -> {
            assertEquals(home.getString(R.string.menu_add_score), null, AppHarness.unreadable(decor.findViewById(R.id.parent_achievement)));
            // 发布 stands above the top row, over the top of this small screen (470dp): its colour against the menu's ground
            TextView title = decor.findViewById(R.id.tv_release_message);
            int ground = AppHarness.ground(decor.findViewById(R.id.content));
            double ratio = AppHarness.contrast(androidx.core.graphics.ColorUtils.compositeColors(title.getCurrentTextColor(), ground), ground);
            assertTrue(String.format("发布 #%08X on #%06X: %.1f:1", title.getCurrentTextColor(), ground & 0xFFFFFF, ratio), ratio >= 4.5);
            assertEquals("[]", AppHarness.unreadableWords(decor.findViewById(R.id.content)).toString());
        });
    }

    /**
     * The publish screen's link under its content box, worded as the link to a guide it is (not as the box's hint) and read
     * on its ground (when drawn): a tap opens the guide of that part (notice, activity) in the app's web screen, which the
     * link's address reaches.
     */
    private static void guideOpens(Activity screen, String part) throws Exception {
        TextView link = onMain(() -> (TextView) shown(screen, R.id.tv_slip_optimal_scheme));
        String words = onMain(() -> link.getText().toString());
        assertTrue(words, words.contains("指南") && !words.contentEquals(onMain(() -> String.valueOf(((TextView) screen.findViewById(R.id.et_msg_content)).getHint()))));
        if (drawn()) {  // a swipe to it (the screen's bar and panels below hold the rest of the form under them)
            onMain(() -> link.requestRectangleOnScreen(new android.graphics.Rect(0, 0, link.getWidth(), link.getHeight()), true));
            assertEquals(null, onMain(() -> AppHarness.unreadable(link)));
        }
        click(link);
        Intent[] guide = new Intent[1];
        waitFor("the guide's link", () -> (guide[0] = AppHarness.nextStarted()) != null && Intent.ACTION_VIEW.equals(guide[0].getAction()));
        android.content.pm.ResolveInfo target = screen.getPackageManager().resolveActivity(guide[0], 0);
        assertEquals(org.ixnozo.blackboard.android.features.web.WebActivity.class.getName(), target.activityInfo.name);
        Activity page = onMain(() -> org.robolectric.Robolectric.buildActivity(org.ixnozo.blackboard.android.features.web.WebActivity.class,
                new Intent(guide[0]).setClassName(screen, target.activityInfo.name)).create().get());
        String address = onMain(() -> org.robolectric.Shadows.shadowOf((android.webkit.WebView) page.findViewById(R.id.wb_content)).getLastLoadedUrl());
        assertTrue(address, address.contains("/h5/#/guide/" + part));
        onMain(page::finish);
    }

    /** The class home (ClassDetailActivity) of the room, as its row in the class tab opens it. */
    private static Activity classHome(Classes.Room room) throws Exception {
        return FromMain.classHome(room);
    }

    /** Taps the class home's publish button and waits for the item of the publish menu that shows text. */
    private static View inReleaseMenu(Activity home, String text) throws InterruptedException {
        waitFor("the publish button enabled", () -> shown(home, R.id.pop_msg).isEnabled());
        click(home, R.id.pop_msg);
        View[] item = new View[1];
        String tag = org.ixnozo.blackboard.android.ui.dialog.ReleaseMessageDialog.class.getName();
        waitFor("'" + text + "' in the publish menu", () -> {
            androidx.fragment.app.Fragment menu = ((androidx.fragment.app.FragmentActivity) home).getSupportFragmentManager().findFragmentByTag(tag);
            return menu != null && menu.getView() != null && (item[0] = FromMain.landedItem(AppHarness.withText(menu.getView(), text))) != null;
        });
        return item[0];
    }

    /** The publish screen of the kind the class home's publish menu names, with the class as receiver. */
    private static Activity sendScreen(Classes.Room room, int kind) throws Exception {
        Activity home = classHome(room);
        View item = inReleaseMenu(home, home.getString(kind));
        onMain(() -> clickUp(item));
        Activity screen = AppHarness.follow();
        waitFor("the class as receiver", () -> ((android.view.ViewGroup) screen.findViewById(R.id.parent_receiver_container)).getChildCount() > 0);
        if (kind == R.string.msg_category_notice) {
            guideAway(screen, "release-notice-guide");
        }
        return screen;
    }

    /**
     * The screen's first-time guide of the label (NewbieGuide: its pages over the screen, shown once) waited for, unless it was
     * shown before, and tapped away page by page, as a new user does.
     */
    static void guideAway(Activity screen, String label) throws InterruptedException {
        waitFor("the guide " + label, () -> com.app.hubert.guide.a.a(screen, label) > 0);
        View[] page = new View[1];
        while (onMain(() -> (page[0] = guidePage((android.view.ViewGroup) screen.getWindow().getDecorView())) != null)) {
            click(page[0]);
            waitFor("the guide's page to go", () -> page[0].getParent() == null);
        }
    }

    private static View guidePage(android.view.ViewGroup decor) {
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i).getClass().getSimpleName().equals("GuideLayout")) {
                return decor.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * The publish screen's receivers row opens the receiver picker, which lists the teacher's class, picked. Its 搜索 row opens
     * the search over it: the box with its hint, 取消 and 确定 worded, 确定 on the screen while the search's tip shows (the box
     * empty, or a name that matches nobody); the child's name lists the child's family as a row (its
     * box, avatar, name over the class), whose tap leaves the family out, and 确定 keeps that. The picker's 确定 hands the
     * receivers back to the screen, which names the one kept in the row.
     */
    private static void receiversFromPicker(Activity screen, Classes.Room room, String child, String kept) throws Exception {
        click(screen, R.id.parent_receivers);
        Intent[] started = new Intent[1];
        waitFor("the receiver picker", () -> (started[0] = AppHarness.nextStarted()) != null
                && started[0].getComponent().getClassName().endsWith(".MsgContactActivity"));
        androidx.fragment.app.FragmentActivity picker = (androidx.fragment.app.FragmentActivity) open(started[0]);
        FromMain.waitOn(picker, "the class in the picker", () -> FromMain.shownText(picker, room.name) != null);
        FromMain.tapRow(picker, picker.getString(R.string.search));
        waitFor("the search over the picker", () -> picker.findViewById(R.id.et_content) != null && picker.findViewById(R.id.et_content).isShown());
        TextView box = picker.findViewById(R.id.et_content);
        waitFor("the keyboard for the box", () -> box.isFocused() && org.robolectric.Shadows.shadowOf((android.view.inputmethod.InputMethodManager)
                picker.getSystemService(android.content.Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        View page = onMain(() -> (View) box.getParent().getParent());
        assertEquals(picker.getString(R.string.search), box.getHint().toString());
        assertTrue(onMain(() -> PunchJobsTest.apart(page, R.id.et_content, R.id.tv_cancel, R.id.tv_confirm)));
        assertEquals(new ArrayList<String>(), FromMain.wordless(page));
        // while the search's tip shows (the box empty, or a name that matches nobody), 确定 stays on the screen
        for (String typed : new String[] {"", "查无此人"}) {
            if (!typed.isEmpty()) {  // the box as it opens, then a name
                type(picker, R.id.et_content, typed);
            }
            String tip = picker.getString(typed.isEmpty() ? R.string.contact_search_tips : R.string.search_member_blank);
            FromMain.waitOn(picker, "the tip " + tip, () -> AppHarness.withText(page, tip) != null);
            assertEquals(null, onMain(() -> AppHarness.untappable(page.findViewById(R.id.tv_confirm))));
        }
        type(picker, R.id.et_content, child);
        View[] found = new View[1];
        FromMain.waitOn(picker, "the child's family as a row", () -> (found[0] = ClassJobsTest.clickable(HwJobsTest.findView(page.findViewById(R.id.rv_list),
                v -> v.getId() == R.id.tv_student_name && ((TextView) v).getText().toString().contains(child)))) != null
                && GrowthJobsTest.inRow(found[0], R.id.iv_chooseStudentStatus, R.id.iv_studentPortrait, R.id.tv_student_name)
                && GrowthJobsTest.inRow(found[0], R.id.iv_studentPortrait, R.id.tv_class_name) && HwJobsTest.place(found[0].findViewById(R.id.tv_class_name)).top
                >= HwJobsTest.place(found[0].findViewById(R.id.tv_student_name)).bottom);
        click(found[0]);
        click((View) page.findViewById(R.id.tv_confirm));
        waitFor("the search closed", () -> !page.isShown());
        click(picker, R.id.right_text_btn);
        waitFor("the picker to close", picker::isFinishing);
        onMain(() -> org.robolectric.Shadows.shadowOf(screen).receiveResult(started[0], org.robolectric.Shadows.shadowOf(picker).getResultCode(),
                org.robolectric.Shadows.shadowOf(picker).getResultIntent()));
        View row = screen.findViewById(R.id.parent_receiver_container);
        waitFor("the kept family named in the receivers row", () -> AppHarness.withText(row, screen.getString(R.string.receiver_name, kept, 1)) != null);
    }

    /** Tapping publish with a part left empty shows the tip and sends nothing. */
    private static void refusedWithout(Activity screen, Store.User teacher, int tip) throws InterruptedException {
        click(screen, R.id.right_btn);
        waitFor("the tip '" + screen.getString(tip) + "'", () -> ShadowToast.showedToast(screen.getString(tip)));
        assertTrue(sentBy(teacher).isEmpty());
        long tapped = android.os.SystemClock.elapsedRealtime();  // the button takes one tap in 500 ms (ViewClicks)
        waitFor("the user to tap again", () -> android.os.SystemClock.elapsedRealtime() > tapped + 500);
    }

    /** Every text shown under the view. */
    static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        onMain(() -> collect(view, found));
        return found;
    }

    private static void collect(View view, List<String> found) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** The shown view under root whose text is text, or null. */

    /** Waits for the dialog fragment of the tag and clicks its view that shows text. */
    private static void clickInDialog(androidx.fragment.app.FragmentManager manager, String tag, String text) throws InterruptedException {
        View[] button = new View[1];
        waitFor("'" + text + "' in dialog " + tag, () -> {
            androidx.fragment.app.Fragment dialog = manager.findFragmentByTag(tag);
            if (!(dialog instanceof androidx.fragment.app.DialogFragment) || ((androidx.fragment.app.DialogFragment) dialog).getDialog() == null) {
                return false;
            }
            button[0] = AppHarness.withText(((androidx.fragment.app.DialogFragment) dialog).getDialog().getWindow().getDecorView(), text);
            return button[0] != null;
        });
        onMain(() -> clickUp(button[0]));
    }

    private static void clickInDialog(androidx.fragment.app.FragmentActivity screen, String tag, String text) throws InterruptedException {
        clickInDialog(screen.getSupportFragmentManager(), tag, text);
    }

    /** Clicks the view, or the nearest clickable view holding it. */
    private static void clickUp(View view) {
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        AppHarness.click(target);
    }

    private static final class JsonNotice {
        String id;
        Messages.Message message;
    }

    /** A message of the kind published by a teacher on the stand-in (as from another device), to the whole class. */
    private static Messages.Message publish(Store.User teacher, Classes.Room room, String key, String category, com.google.gson.JsonObject content) {
        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
        body.add(key, content);
        com.google.gson.JsonArray receivers = new com.google.gson.JsonArray();
        com.google.gson.JsonObject receiver = new com.google.gson.JsonObject();
        receiver.addProperty("classroomId", room.id);
        receiver.addProperty("type", "CLASSROOM");
        receivers.add(receiver);
        body.add("receivers", receivers);
        return store.classes.messages.publish(store, teacher.id, body, key, category).get(0);
    }

    /** A notice published by a teacher directly on the stand-in (as another device would). */
    private static JsonNotice publishAs(Store.User teacher, Classes.Room room, String text) {
        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
        com.google.gson.JsonObject content = new com.google.gson.JsonObject();
        content.addProperty("content", text);
        body.add("notice", content);
        com.google.gson.JsonArray receivers = new com.google.gson.JsonArray();
        com.google.gson.JsonObject receiver = new com.google.gson.JsonObject();
        receiver.addProperty("classroomId", room.id);
        receiver.addProperty("type", "CLASSROOM");
        receivers.add(receiver);
        body.add("receivers", receivers);
        JsonNotice notice = new JsonNotice();
        notice.message = store.classes.messages.publish(store, teacher.id, body, "notice", "NOTICE_MESSAGE").get(0);
        notice.id = notice.message.id;
        return notice;
    }
}
