/*
 * Drives the app through its start paths against a test server that the whole class shares: the
 * server starts once before all the tests and stops after the last one, each test is first brought
 * to a signed-out state, and its screens are closed after it. A test seeds users, titles and
 * classes in the harness's store, opens LoadingActivity, then follows each screen the app starts,
 * types and taps as a user would, and checks views through onMain, which runs a call on the main
 * thread and hands back its value. The package-visible static helpers cover shared steps: log-in
 * from the launcher, the class tab and its rows, and the privacy-policy page.
 */
package backend;

import static backend.AppHarness.click;
import static backend.AppHarness.follow;
import static backend.AppHarness.onMain;
import static backend.AppHarness.open;
import static backend.AppHarness.shown;
import static backend.AppHarness.store;
import static backend.AppHarness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixravel.commons.AppConfig;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.cache.CacheManager;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.MiscFacade;

import java.net.URLDecoder;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.classroom.activity.ClassAddSuccessActivity;
import org.ixnozo.blackboard.android.features.classroom.activity.ClassDetailActivity;
import org.ixnozo.blackboard.android.features.classroom.activity.ClassSubFragment;
import org.ixnozo.blackboard.android.features.classroom.activity.NewClassAddActivity;
import org.ixnozo.blackboard.android.features.main.activity.LoadingActivity;
import org.ixnozo.blackboard.android.features.main.activity.MainActivity;
import org.ixnozo.blackboard.android.features.main.fragment.MainFragment;
import org.ixnozo.blackboard.android.features.message.home.fragment.MessageHomeFragment;
import org.ixnozo.blackboard.android.features.message.home.fragment.MsgInfoFragment;
import org.ixnozo.blackboard.android.features.user.activity.FastLoginActivity;
import org.ixnozo.blackboard.android.features.user.activity.SelectSkinActivity;
import org.ixnozo.blackboard.android.features.web.BridgeWebActivity;
import org.ixnozo.blackboard.android.ui.dialog.HonoraryDialog;
import org.ixnozo.blackboard.android.ui.dialog.PrivacyPolicyDialog;
import org.ixnozo.blackboard.android.utils.AppPreferences;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The launcher, the first-start privacy dialog and skin guide, log-in by SMS code and the main screen; the session it starts (class tab, push). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class StartTest {

    /**
     * Runs once for the class, so the store stays up across tests; each test here uses a different
     * phone number (0001 to 0007), which keeps one test's user apart from another's.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppHarness.startServer();
    }

    /**
     * Runs after every test and before the next test's signedOut, so a screen left open by a
     * failing test does not carry over.
     */
    @After
    public void closeScreens() throws Exception {
        AppHarness.closeScreens();
    }

    @AfterClass
    public static void stopServer() {
        AppHarness.stopServer();
    }

    /** Each test starts signed out (the app's state outlives a test), once the requests of the test before are back. */
    @Before
    public void signedOut() throws InterruptedException {
        // The wait before the log-out lets the last test's calls finish under its own session. The
        // wait after it covers the log-out's requests, and it also runs when nobody was signed in.
        if (onMain(() -> Myself.get().isLogin())) {
            AppHarness.waitForRequests();
            onMain(() -> MiscFacade.getInstance().logout());
        }
        AppHarness.waitForRequests();
        // Takes every intent that earlier tests queued, up to the first null, so this test's
        // follow and nextStarted calls see only the screens that this test starts.
        while (AppHarness.nextStarted() != null) {
            // screens started before
        }
    }

    /** Whether the skin guide's ground is dark (or light) and its words read on it, light (or dark) (on the main thread). */
    private static boolean guideReads(Activity guide, boolean dark) {
        // The page is the radio group's parent; its background must be a ColorDrawable, or the
        // cast throws.
        View page = (View) guide.findViewById(R.id.radioGroup).getParent();
        int ground = ((android.graphics.drawable.ColorDrawable) page.getBackground()).getColor();
        for (int id : new int[] {R.id.rb_dark, R.id.rb_light, R.id.tv_go_on}) {
            int words = ((TextView) guide.findViewById(id)).getCurrentTextColor();
            // Two rules apply to each of the three texts. First, the words must be light
            // (luminance above 0.5) exactly when dark is asked. Second, they must differ from the
            // ground by at least 0.5. For example, white words (1.0) on black (0.0) differ by 1.0
            // and pass. Words at 0.8 pass only over a ground at 0.3 or less, so light words also
            // prove a dark ground.
            if (android.graphics.Color.luminance(words) > 0.5f != dark || Math.abs(android.graphics.Color.luminance(words) - android.graphics.Color.luminance(ground)) < 0.5f) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void launcherLogInAndMainScreenWithItsTabs() throws Exception {
        // register hands back the stored user, so the names set on it below are what the server
        // serves for this teacher.
        Store.User teacher = store.register("13800000001", "TEACHER");
        teacher.realname = "王老师";
        teacher.subject = "语文";
        teacher.grade = "一年级";
        // a title the operators granted the teacher, with the one button they gave it
        store.honoraries.put(teacher.id, com.google.gson.JsonParser.parseString("{\"ident\":\"优秀班主任\",\"content\":\"感谢您的辛勤付出\","
                + "\"image\":\"\",\"buttons\":[{\"name\":\"保存图片\",\"status\":\"SAVE\",\"link\":\"\"}]}").getAsJsonObject());

        // Set on the main thread; with the guide flag on, the launcher's next screen is the skin
        // guide and not the log-in.
        onMain(() -> AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setShowSkinGuide(true));  // a first start
        open(LoadingActivity.class);
        // follow gives the next activity the app started; each screen here is checked by its class
        // before anything is done on it.
        Activity screen = follow();
        assertEquals(SelectSkinActivity.class, screen.getClass());
        // The privacy dialog of a first start shows its words; the agreement is sent without a
        // token and kept, with no log-out (which would open the log-in with its invalid-session dialog)
        AppHarness.waitFor("the privacy dialog", () -> ShadowDialog.getLatestDialog() instanceof PrivacyPolicyDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // The latest dialog is the privacy dialog checked just above; each of its four controls
        // must be shown with some text.
        Dialog policy = ShadowDialog.getLatestDialog();
        for (int id : new int[] {R.id.btn_privatePolicy_agree, R.id.btn_privatePolicy_disagree, R.id.tv_userAgreement, R.id.tv_privatePolicy}) {
            TextView control = policy.findViewById(id);
            assertTrue(control.isShown() && control.getText().length() > 0);
        }
        View agreePolicy = policy.findViewById(R.id.btn_privatePolicy_agree);
        click(agreePolicy);
        // Waits until the cache holds an agreed policy, the sign that the agreement was both sent
        // and kept.
        AppHarness.waitFor("the agreement kept", () -> CacheManager.getInstance().getPrivacyPolicies().stream().anyMatch(kept -> kept.getAgree()));
        assertFalse(policy.isShowing());
        // the guide's dark choice shows the dark skin at once: the guide's ground dark under light words; the light choice takes it back
        Activity guide = screen;
        click(guide, R.id.rb_dark);
        assertTrue(onMain(() -> guideReads(guide, true)));
        click(guide, R.id.rb_light);
        assertTrue(onMain(() -> guideReads(guide, false)));
        click(screen, R.id.tv_go_on);
        screen = follow();
        assertEquals(FastLoginActivity.class, screen.getClass());
        // The log-in opens without the invalid-session flag, which shows that the agreement led to
        // no log-out.
        assertFalse("no log-out", screen.getIntent().getBooleanExtra("INVALID_DIALOG", false));
        assertFalse("the skin guide is seen", AppPreferences.getInstance(screen).isShowSkinGuide());
        // Checks the log-in screen's privacy link before the log-in goes on; policyPage closes the
        // web screen it opens.
        policyPage(screen, R.id.tv_private_policy);

        type(screen, R.id.et_phone, "13800000001");
        click(screen, R.id.tv_code);
        // The code is read from the store once the server has made it, just as a user would read
        // the SMS.
        AppHarness.waitFor("the SMS code", () -> store.codes.containsKey("13800000001"));
        type(screen, R.id.et_pwd, store.codes.get("13800000001").value);
        CheckBox agree = (CheckBox) shown(screen, R.id.cb_agree);
        // The box is checked on the main thread, where the view's state belongs.
        onMain(() -> agree.setChecked(true));
        click(screen, R.id.tv_login);
        screen = follow();

        assertEquals(MainActivity.class, screen.getClass());
        assertTrue(Myself.get().isLogin());
        assertEquals("13800000001", Myself.get().getMobile());
        // The cast copy lets the lambdas below see the main screen, because screen itself is not
        // effectively final.
        FragmentActivity main = (FragmentActivity) screen;
        AppHarness.waitFor("the main fragment", () -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MainFragment);
        MainFragment fragment = (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
        String[] titles = {"消息", "班级", "成长", "私聊", "我的"};
        int[] boxes = {R.id.box_main_tab_0, R.id.box_main_tab_1, R.id.box_main_tab_2, R.id.box_main_tab_3, R.id.box_main_tab_4};
        for (int i = 0; i < boxes.length; i++) {
            // The tab's box id is copied for the lambda, since the loop index changes.
            int box = boxes[i];
            assertEquals(titles[i], onMain(() -> ((TextView) fragment.getView().findViewById(box).findViewById(R.id.tv_main_tab)).getText().toString()));
        }
        // The first tab is ready only when its messages page and that page's message feed are both
        // visible.
        AppHarness.waitFor("the messages tab", () -> fragment.getChildFragmentManager().getFragments().stream()
                .anyMatch(page -> page instanceof MessageHomeFragment && page.isVisible() && page.getChildFragmentManager().getFragments()
                        .stream().anyMatch(feed -> feed instanceof MsgInfoFragment && feed.isVisible())));
        // There must be one child fragment for each of the five tab boxes.
        assertEquals(5, onMain(() -> fragment.getChildFragmentManager().getFragments().size()).intValue());
        chosenTabStandsOut(fragment, boxes, 0);

        // The main screen greets the teacher with the title, whose button saves its card. Found among the dialogs
        // shown, not as the latest: the log-in screen's own (its permission tip, 收不到验证码？ when the code's answer
        // comes, which the test does not wait for) stay open behind it and may show after it, by the machine's pace
        Dialog[] shownTitle = new Dialog[1];
        // The lambda stores the showing title dialog in the array slot, since it cannot assign a
        // local; the wait ends once that slot is not null.
        AppHarness.waitFor("the title's dialog", () -> (shownTitle[0] = ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> dialog instanceof HonoraryDialog && dialog.isShowing()).findFirst().orElse(null)) != null);
        Dialog title = shownTitle[0];
        // The dialog joins the title's ident and content with a line break and three tabs.
        assertEquals("优秀班主任\n\t\t\t感谢您的辛勤付出", ((TextView) title.findViewById(R.id.awards_text)).getText().toString());
        // A height above zero shows that the picture has been laid out and not just added.
        AppHarness.waitFor("the title's picture laid out", () -> title.findViewById(R.id.iv_bg).isShown() && title.findViewById(R.id.iv_bg).getHeight() > 0);
        // The title has only one button, so the share control stays hidden.
        assertFalse(title.findViewById(R.id.tv_share).isShown());
        // The title dialog's whole view tree must give FromMain.wordless an empty list.
        assertEquals(new java.util.ArrayList<String>(), FromMain.wordless(title.getWindow().getDecorView()));
        TextView save = (TextView) title.findViewById(R.id.tv_save);
        assertEquals("保存图片", save.getText().toString());
        click(save);
        // Runs after the tap, so that whatever the save asks of the phone is answered before the
        // toast is awaited.
        PunchJobsTest.allowWhatTheAppAsks(main);
        // With an empty argument, the message's format string gives its text up to the point where
        // the file name goes. The rest of the toast is read as the saved file's path, and that
        // file must not be empty.
        String saved = main.getString(R.string.image_save_success, "");
        AppHarness.waitFor("the card saved", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(saved));
        assertTrue(new java.io.File(ShadowToast.getTextOfLatestToast().substring(saved.length())).length() > 0);
        click((View) title.findViewById(R.id.iv_close));
        AppHarness.waitFor("the title's dialog closed", () -> !title.isShowing());
        // 我的 tapped: it stands out now, 消息 as the others
        click(() -> fragment.getView().findViewById(R.id.box_main_tab_4));
        // The tab is awaited by its index, 4, which is the fifth box and reads 我的.
        AppHarness.waitFor("the 我的 tab", () -> fragment.getSelectedTab() == 4);
        chosenTabStandsOut(fragment, boxes, 4);
    }

    /** A title with two buttons shows the first one's words, and its action, on the save button, the second one's beside it. */
    @Test
    public void titleWithTwoButtonsShowsBoth() throws Exception {
        Store.User teacher = store.register("13800000007", "TEACHER");
        teacher.realname = "赵老师";
        teacher.subject = "语文";
        teacher.grade = "三年级";
        store.honoraries.put(teacher.id, com.google.gson.JsonParser.parseString("{\"ident\":\"优秀班主任\",\"content\":\"感谢您的辛勤付出\","
                + "\"image\":\"\",\"buttons\":[{\"name\":\"保存图片\",\"status\":\"SAVE\",\"link\":\"\"},"
                + "{\"name\":\"分享图片\",\"status\":\"SHARE\",\"link\":\"\"}]}").getAsJsonObject());
        // Goes straight to the main screen; the guide is turned off there and the privacy dialog
        // is not handled.
        logInFromLauncher(teacher.mobile);
        Dialog[] shown = new Dialog[1];
        AppHarness.waitFor("the title's dialog", () -> (shown[0] = ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> dialog instanceof HonoraryDialog && dialog.isShowing()).findFirst().orElse(null)) != null);
        TextView save = (TextView) shown[0].findViewById(R.id.tv_save);
        TextView share = (TextView) shown[0].findViewById(R.id.tv_share);
        assertEquals("保存图片", save.getText().toString());
        // The first button's words go on the save control, and so does a click listener for its
        // action.
        assertTrue(save.hasOnClickListeners());
        // A second button shows the share control that stays hidden for a single button.
        assertTrue(share.isShown());
        assertEquals("分享图片", share.getText().toString());
    }

    /**
     * The chosen tab's word and icon stand out: each of another colour than the other tabs', which share theirs (the icons'
     * placeholders are shapes of one colour each).
     */
    private static void chosenTabStandsOut(MainFragment fragment, int[] boxes, int chosen) {
        onMain(() -> {
            // Holds one pair for each tab: the word's current colour, then the icon's default
            // colour.
            int[][] colours = new int[boxes.length][];
            for (int i = 0; i < boxes.length; i++) {
                View box = fragment.getView().findViewById(boxes[i]);
                android.graphics.drawable.Drawable icon = ((android.widget.ImageView) box.findViewById(R.id.iv_main_tab)).getDrawable();
                colours[i] = new int[] {((TextView) box.findViewById(R.id.tv_main_tab)).getCurrentTextColor(),
                        ((android.graphics.drawable.GradientDrawable) icon).getColor().getDefaultColor()};
            }
            // A tab that is not the chosen one, used as the look all the other plain tabs must
            // share.
            int plain = chosen == 0 ? 1 : 0;
            for (int i = 0; i < boxes.length; i++) {
                String tab = ((TextView) fragment.getView().findViewById(boxes[i]).findViewById(R.id.tv_main_tab)).getText().toString();
                // The chosen tab is skipped. Every other tab must differ from it in both word and
                // icon colour, and match the plain tab's pair exactly. For example, with 4 chosen,
                // the plain tab is 0: tabs 0 to 3 must each equal tab 0's pair and differ from tab
                // 4's in both colours. A failure names the tab and shows both pairs.
                assertTrue(tab + "'s word and icon " + java.util.Arrays.toString(colours[i]) + " against the chosen tab's " + java.util.Arrays.toString(colours[chosen]),
                        i == chosen || colours[i][0] != colours[chosen][0] && colours[i][1] != colours[chosen][1]
                                && java.util.Arrays.equals(colours[i], colours[plain]));
            }
        });
    }

    /**
     * A phone with the app's notifications off: the main screen shows the tip, its words and 去开启, which opens the phone's
     * notification settings of the app and closes the tip; on the next start its close closes it.
     */
    @Test
    public void notificationsTipOpensTheSettings() throws Exception {
        AppHarness.signIn("13800000006", "PARENT");
        // Notifications are turned off through the NotificationManager's shadow, so the main
        // screen's check finds them off.
        onMain(() -> shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class)).setNotificationsEnabled(false));
        // The first pass taps 去开启 and the second taps the close button; each pass gets the main
        // screen again from FromMain.mainTab(0).
        for (int control : new int[] {R.id.tv_set_notification, R.id.p_close}) {
            FragmentActivity main = FromMain.mainTab(0);
            android.widget.PopupWindow[] tip = new android.widget.PopupWindow[1];
            // The latest popup is taken only once it is showing and holds the notification
            // control, so an unrelated popup does not end the wait.
            AppHarness.waitFor("the tip", () -> (tip[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null && tip[0].isShowing()
                    && tip[0].getContentView().findViewById(R.id.tv_set_notification) != null);
            View card = tip[0].getContentView();
            for (int word : new int[] {R.string.msg_notice_open, R.string.open_notification_tips, R.string.open_notification_go}) {
                // Each of the three texts must be somewhere in the tip; the failure message is the
                // missing text itself.
                assertNotNull(main.getString(word), onMain(() -> AppHarness.withText(card, main.getString(word))));
            }
            assertEquals(new java.util.ArrayList<String>(), FromMain.wordless(card));
            click((View) card.findViewById(control));
            AppHarness.waitFor("the tip closed", () -> !tip[0].isShowing());
            boolean settings = false;
            // Goes through every started intent. Through |=, one settings intent for this app's
            // package is enough to set the flag.
            for (Intent started; (started = AppHarness.nextStarted()) != null; ) {
                settings |= android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS.equals(started.getAction())
                        && main.getPackageName().equals(started.getStringExtra(android.provider.Settings.EXTRA_APP_PACKAGE));
            }
            // The settings screen must open on the 去开启 pass only; the close pass must start none.
            assertEquals(control == R.id.tv_set_notification, settings);
        }
    }

    /** A kept session skips the log-in; a banned account's next request shows the error and logs out. */
    @Test
    public void keptSessionOpensMainAndABannedAccountIsLoggedOut() throws Exception {
        AppHarness.signIn("13800000002", "PARENT");
        // With the guide off, the launcher goes straight from a kept session to the main screen.
        onMain(() -> AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setShowSkinGuide(false));
        // The ban is added after the sign-in, so the session is still kept and only the requests
        // that follow are refused.
        store.banned.add("13800000002");
        open(LoadingActivity.class);
        Activity screen = follow();
        assertEquals(MainActivity.class, screen.getClass());

        // the main screen's own first requests are refused
        FragmentActivity main = (FragmentActivity) screen;
        // The error is shown as a DialogFragment, found by its tag once the refused request comes
        // back.
        AppHarness.waitFor("the error dialog", () -> main.getSupportFragmentManager().findFragmentByTag("CommonDialogService") != null);
        View dialog = onMain(() -> ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("CommonDialogService"))
                .getDialog().getWindow().getDecorView());
        // The dialog's confirm button is found by its text in the decor view.
        View confirm = AppHarness.withText(dialog, main.getString(R.string.confirm));
        click(confirm);
        // Confirming logs out and opens the log-in screen; Myself then reports no session.
        screen = follow();
        assertEquals(FastLoginActivity.class, screen.getClass());
        assertFalse(Myself.get().isLogin());
    }

    /** From the launcher: a teacher's class shows on the class tab after the log-in and opens its home; one made there joins the list. */
    @Test
    public void teacherSeesClassOnClassTabOpensItAndAddsAnother() throws Exception {
        Store.User teacher = store.register("13800000003", "TEACHER");
        teacher.realname = "李老师";
        teacher.subject = "数学";
        teacher.grade = "二年级";
        // create gives back the stored room, and the name set here is what the class list shows.
        Classes.Room room = store.classes.create(teacher.id, teacher.realname);
        room.name = "二年级3班";
        FragmentActivity main = logInFromLauncher(teacher.mobile);
        // The test waits until the server sees this teacher's push connection before using the
        // class tab.
        AppHarness.waitFor("the push connection", () -> AppHarness.server().pushConnected(teacher.id));

        RecyclerView list = classTab(main);
        click(classRow(list, "二年级3班"));
        Activity home = follow();
        assertEquals(ClassDetailActivity.class, home.getClass());
        TextView name = (TextView) shown(home, R.id.tv_class_name);
        // contentEquals compares the name with the view's CharSequence without making a String.
        AppHarness.waitFor("the class home's name", () -> "二年级3班".contentEquals(name.getText()));
        // The class home is closed, so the main screen and its list are on top again for the add
        // row.
        onMain(home::finish);

        // The grade and subject are kept in preferences before the add row is tapped.
        onMain(() -> {
            AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setCreateClassGrade("二年级");
            AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setCreateClassSubject("数学");
        });
        click(classRow(list, main.getString(R.string.class_list_add_class)));
        ClassJobsTest.clickInDialog(main, main.getString(R.string.creat_classroom));
        Activity create = follow();
        assertEquals(NewClassAddActivity.class, create.getClass());
        ClassJobsTest.pickSchool(create, "实验小学");
        type(create, R.id.et_class_name, "二年级4班");
        click(create, R.id.btn_complete_creation);
        assertEquals(ClassAddSuccessActivity.class, follow().getClass());
        // The store now holds both rooms: the seeded one and the one made here.
        assertEquals(2, store.classes.roomsOf(teacher.id).size());
        // The same list as before the create must now show the new class, with no new tab opened.
        assertNotNull(classRow(list, "二年级4班"));
    }

    /** A parent who belongs to a class sees it on the class tab after the log-in. */
    @Test
    public void parentSeesTheirClassAfterLogIn() throws Exception {
        Store.User teacher = store.register("13800000004", "TEACHER");
        Classes.Room room = store.classes.create(teacher.id, "周老师");
        room.name = "一年级2班";
        Store.User parent = store.register("13800000005", "PARENT");
        // The parent joins the room under the COMMON member kind, keyed by the parent's id.
        room.members.put(parent.id, new Classes.Member(parent.id, "小明妈妈", Classes.COMMON));
        FragmentActivity main = logInFromLauncher(parent.mobile);
        assertNotNull(classRow(classTab(main), "一年级2班"));
    }

    /**
     * Taps the screen's privacy-policy link: the app's web screen takes the view and loads the
     * policy's page (behind the app's check page, for a host the app does not trust).
     */
    static void policyPage(Activity screen, int link) throws Exception {
        click(screen, link);
        Intent[] view = new Intent[1];
        // Each poll takes the next started intent, and any that is not a view is dropped, until
        // the view intent turns up.
        AppHarness.waitFor("the policy page", () -> (view[0] = AppHarness.nextStarted()) != null && Intent.ACTION_VIEW.equals(view[0].getAction()));
        // The package manager must resolve the implicit intent to the app's own web screen.
        ResolveInfo target = screen.getPackageManager().resolveActivity(view[0], 0);
        assertEquals(BridgeWebActivity.class.getName(), target.activityInfo.name);
        // The intent is opened as a copy aimed at that screen's class, so the resolved screen
        // itself is started.
        Activity page = open(new Intent(view[0]).setClassName(screen, target.activityInfo.name));
        // The WebView is the first child of the web layout.
        WebView web = (WebView) ((ViewGroup) shown(page, R.id.webLayout)).getChildAt(0);
        String loaded = shadowOf(web).getLastLoadedUrl();
        // The URL is decoded because the policy's address can be carried encoded inside the check
        // page's URL; for this reason it is checked with contains and not equals.
        assertTrue(loaded, URLDecoder.decode(loaded, "UTF-8").contains(AppConfig.instance.serverConfig().getPrivacyPolicyUrl()));
        onMain(page::finish);
    }

    /** Logs in by SMS code from the launcher and reaches the main screen. */
    static FragmentActivity logInFromLauncher(String mobile) throws Exception {
        // With the guide off, the launcher's next screen is the log-in and not the skin guide.
        onMain(() -> AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setShowSkinGuide(false));
        open(LoadingActivity.class);
        Activity screen = follow();
        assertEquals(FastLoginActivity.class, screen.getClass());
        type(screen, R.id.et_phone, mobile);
        click(screen, R.id.tv_code);
        AppHarness.waitFor("the SMS code", () -> store.codes.containsKey(mobile));
        type(screen, R.id.et_pwd, store.codes.get(mobile).value);
        CheckBox agree = (CheckBox) shown(screen, R.id.cb_agree);
        onMain(() -> agree.setChecked(true));
        click(screen, R.id.tv_login);
        screen = follow();
        assertEquals(MainActivity.class, screen.getClass());
        return (FragmentActivity) screen;
    }

    /** Taps the class tab and gives its list. */
    static RecyclerView classTab(FragmentActivity main) throws InterruptedException {
        AppHarness.waitFor("the main fragment", () -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MainFragment);
        MainFragment fragment = (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
        // Box 1 is the 班级 tab.
        click(() -> fragment.getView().findViewById(R.id.box_main_tab_1));
        ClassSubFragment[] classes = new ClassSubFragment[1];
        // The wait ends when the class fragment is found somewhere under the main fragment and its
        // view is shown on screen.
        AppHarness.waitFor("the class tab", () -> (classes[0] = classList(fragment.getChildFragmentManager())) != null
                && classes[0].getView() != null && classes[0].getView().isShown());
        return onMain(() -> (RecyclerView) classes[0].getView().findViewById(R.id.recycler_view));
    }

    /**
     * A depth-first search for the first ClassSubFragment in the manager and its nested managers.
     * It looks into a fragment's child manager only when that fragment is added, because
     * getChildFragmentManager throws for a fragment that is not attached. It gives null when no
     * fragment matches.
     */
    static ClassSubFragment classList(FragmentManager manager) {
        for (Fragment page : manager.getFragments()) {
            ClassSubFragment found = page instanceof ClassSubFragment ? (ClassSubFragment) page
                    : page.isAdded() ? classList(page.getChildFragmentManager()) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The list's row showing the text, scrolled to as a user scrolls; waits for the app to list it. */
    static View classRow(RecyclerView list, String text) throws InterruptedException {
        View[] row = new View[1];
        int[] next = {0};
        // Each poll looks for the text among the views the list has laid out now.
        AppHarness.waitFor("a row " + text, () -> {
            row[0] = AppHarness.withText(list, text);
            if (row[0] == null && list.getAdapter().getItemCount() > 0) {
                // While the row is missing, each poll scrolls one position further, and the modulo
                // makes it wrap. For example, with 3 items it scrolls to 0, 1, 2, then 0 again, so
                // rows added later are still reached.
                list.scrollToPosition(next[0]++ % list.getAdapter().getItemCount());
            }
            return row[0] != null;
        });
        // Climbs from the text view to the nearest parent with a click listener, which is the row
        // that takes the tap. It stops at the root, whose parent is not a View.
        while (!row[0].hasOnClickListeners() && row[0].getParent() instanceof View) {
            row[0] = (View) row[0].getParent();
        }
        return row[0];
    }
}
