package backend;

import static backend.AppHarness.click;
import static backend.AppHarness.nextStarted;
import static backend.AppHarness.onMain;
import static backend.AppHarness.open;
import static backend.AppHarness.store;
import static backend.AppHarness.type;
import static backend.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;

import com.common.module.rx.RxBusUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.MiscFacade;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.features.classroom.activity.ClassDetailActivity;
import com.common.module.facade.base.ui.BaseActivity;
import com.ixravel.logic.facade.ClassroomFacade;
import com.ixravel.logic.http.packet.classroom.FetchAllClassroomsPacket;
import com.ixravel.logic.model.Classroom;
import org.ixnozo.blackboard.android.features.manage.AppManageActivity;
import org.ixnozo.blackboard.android.features.web.WebActivity;
import org.ixnozo.blackboard.android.features.xp.activity.XpLoadingActivity;
import org.ixnozo.blackboard.android.features.xp.activity.XpPageActivity;
import org.ixnozo.blackboard.android.features.xp.model.XpTaskParamsModel;
import org.ixnozo.blackboard.android.ui.dialog.XpVersionDialog;
import org.ixnozo.blackboard.android.features.xp.weex.module.WXScanModule;
import org.ixnozo.blackboard.android.support.scan.ScanCodeActivity;
import org.ixnozo.blackboard.android.support.scan.ScanResultActivity;
import org.ixnozo.blackboard.android.support.scan.ShowQRCodeTextActivity;
import com.drakeet.multitype.MultiTypeAdapter;
import org.ixnozo.blackboard.android.features.manage.ManageMyAppsActivity;
import com.ixravel.logic.http.response.AllAppsResp;
import org.ixnozo.blackboard.android.features.main.activity.MainActivity;
import org.ixnozo.blackboard.android.features.user.activity.FastLoginActivity;
import org.ixnozo.blackboard.android.features.user.activity.AuthLoginActivity;
import org.ixnozo.blackboard.android.features.user.activity.ScanQrCodeLoginActivity;
import org.ixnozo.blackboard.android.features.user.activity.WebHjyLoginActivity;
import org.ixnozo.blackboard.android.features.user.activity.WebLoginActivity;
import org.ixnozo.blackboard.android.utils.AppPreferences;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

/** Miscellaneous jobs, through the app's own screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class MiscJobsTest {

    private static int next = (int) (System.currentTimeMillis() / 1000 % 900_000);

    @BeforeClass
    public static void start() throws Exception {
        AppHarness.startServer();
    }

    @After
    public void closeScreens() throws Exception {
        AppHarness.closeScreens();
    }

    @AfterClass
    public static void stop() {
        AppHarness.stopServer();
    }

    /**
     * Each test starts signed out, after the requests still under way from the last test's
     * session have come back (refused, they would log out the next test's account).
     */
    @Before
    public void signedOutAndSettled() throws InterruptedException {
        signedOut();
        AppHarness.waitForRequests();
        signedOut();
    }

    /** A new mobile of this area's range for each account. */
    private static String mobile() {
        return String.format("13770%06d", next++ % 1_000_000);
    }

    /**
     * Logs out as the app does, and drops the screens that started until then. As in AppHarness.signIn, the session's
     * start (on the app's pool) and its requests finish first, and those out at the log-out come back: one answered
     * (refused) after the next log-in would log that one out.
     */
    private static void signedOut() throws InterruptedException {
        if (onMain(() -> Myself.get().isLogin())) {
            AppHarness.waitForPool();
            AppHarness.waitForRequests();
            onMain(() -> MiscFacade.getInstance().logout());
            AppHarness.waitForRequests();
        }
        AppHarness.pause();
        while (onMain(() -> nextStarted()) != null) {
            // dropped
        }
    }

    /** The link as a browser sends it (no screen named), started on the screen the package manager resolves it to. */
    private static Intent link(Class<? extends Activity> screen, String uri) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(view, PackageManager.MATCH_DEFAULT_ONLY)) {
            if (info.activityInfo.name.equals(screen.getName()) && info.activityInfo.exported) {
                return view.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        throw new AssertionError(uri + " resolves to no exported " + screen.getSimpleName());
    }

    private static Intent started(String what, Class<?> screen) throws InterruptedException {
        return started(what, screen, null, null);
    }

    /** Waits for the app to start the screen (with the extra key = value, when a key is given). */
    private static Intent started(String what, Class<?> screen, String key, String value) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(what, () -> {
            Intent intent;
            while ((intent = nextStarted()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())
                        && (key == null || value.equals(intent.getStringExtra(key)))) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    // A public-service id nobody has bound sends the user to the bind log-in; the SMS log-in
    // there binds it, and the next link with it logs the account straight in.
    @Test
    public void logInWithPublicServiceId() throws Exception {
        signedOut();
        String phone = mobile();
        Store.User user = store.register(phone, "PARENT");
        String id = "ps-" + phone;

        open(link(WebLoginActivity.class, "blackboard://webopen?publicServiceId=" + id));
        assertEquals(id, AppPreferences.getInstance(RuntimeEnvironment.getApplication()).getEduManagerPid());
        Intent bindLogin = started("the bind log-in", FastLoginActivity.class, "KEY_WEB_LOGIN_TYPE", "WEB_LOGIN_DIAN_JIAO");
        Activity login = open(bindLogin);
        smsLogIn(login, phone);
        started("the main screen after the bind log-in", MainActivity.class);
        assertEquals(id, user.publicServiceId);
        assertEquals("", AppPreferences.getInstance(login).getEduManagerPid());

        signedOut();
        open(link(WebLoginActivity.class, "blackboard://webopen?publicServiceId=" + id));
        started("the main screen after the id log-in", MainActivity.class);
        assertEquals(user.id, Myself.get().getUserId());
    }

    // Edu-cloud id: signed in as someone else, the link logs out; the id is bound to nobody,
    // so the bind log-in follows and binds it to the account logged in there; a link with the
    // signed-in account's own id goes straight on to the main screen.
    @Test
    public void eduCloudIdRebindsAndMatches() throws Exception {
        AppHarness.signIn(mobile(), "PARENT");
        String phone = mobile();
        Store.User user = store.register(phone, "PARENT");
        String id = "hjy-" + phone;

        open(link(WebHjyLoginActivity.class, "blackboard://webopen?personId=" + id));
        Intent bindLogin = started("the bind log-in", FastLoginActivity.class, "KEY_WEB_LOGIN_TYPE", "WEB_LOGIN_HJY");
        assertFalse(Myself.get().isLogin());
        smsLogIn(open(bindLogin), phone);
        waitFor("the edu-cloud id bound", () -> id.equals(user.hjyId));
        waitFor("the bound toast", () -> ShadowToast.showedToast("绑定成功"));
        started("the main screen after the bind log-in", MainActivity.class);

        open(link(WebHjyLoginActivity.class, "blackboard://webopen?personId=" + id));
        started("the main screen", MainActivity.class);
        assertEquals(user.id, Myself.get().getUserId());
        assertEquals("", AppPreferences.getInstance(RuntimeEnvironment.getApplication()).getHjuPersonId());
    }

    // The scanned code is pre-bound when the screen opens and the confirm button binds it: the
    // other device then holds a session of this user.
    @Test
    public void scanQrCodeToLogInElsewhere() throws Exception {
        Store.User user = AppHarness.signIn(mobile(), "TEACHER");
        Store.QrLogin code = new Store.QrLogin(System.currentTimeMillis() + 60_000);
        store.qrLogins.put("c0de" + user.id, code);

        Activity scanner = open(ScanResultActivity.class);
        onMain(() -> ScanQrCodeLoginActivity.Navigator.start(scanner,
                "https://web.example/qrcode-login/c0de" + user.id + "?platform=xiaoketang", false));
        Activity screen = open(started("the scanned code's screen", ScanQrCodeLoginActivity.class));
        assertEquals("确认登录电脑端课堂", ((TextView) screen.findViewById(R.id.scanQrCodeLoginHintTextView)).getText().toString());
        waitFor("the code scanned", () -> user.id.equals(code.userId));
        assertEquals(null, code.session);
        click(screen, R.id.scanQrCodeLoginBtn);
        waitFor("the log-in confirmed", () -> code.session != null && screen.isFinishing());
        assertEquals(user.id, code.session.userId);
    }

    // QR-code log-in rules: a link that is not a log-in code is not taken; an expired code binds nothing and
    // the screen stays; signed out, the screen sends to the log-in and closes.
    @Test
    public void expiredQrCodeAndSignedOut() throws Exception {
        assertFalse(ScanQrCodeLoginActivity.Navigator.isCodeValid("https://web.example/join/123"));
        assertTrue(ScanQrCodeLoginActivity.Navigator.isCodeUsable("https://web.example/qrcode-login/x?action=doc"));
        Store.User user = AppHarness.signIn(mobile(), "TEACHER");
        Store.QrLogin code = new Store.QrLogin(System.currentTimeMillis() - 1);
        store.qrLogins.put("old" + user.id, code);
        Activity scanner = open(ScanResultActivity.class);
        onMain(() -> ScanQrCodeLoginActivity.Navigator.start(scanner,
                "https://web.example/qrcode-login/old" + user.id, false));
        Activity screen = open(started("the scanned code's screen", ScanQrCodeLoginActivity.class));
        assertEquals("确认登录电脑端", ((TextView) screen.findViewById(R.id.scanQrCodeLoginHintTextView)).getText().toString());
        click(screen, R.id.scanQrCodeLoginBtn);
        waitFor("the refusal shown", () -> ShadowToast.showedToast("二维码已失效，请刷新后重试"));
        assertEquals(null, code.userId);
        assertFalse(screen.isFinishing());
        click(screen, R.id.scanQrCodeLoginCancelView);  // 取消 closes the screen, and so does the back arrow of the next scan's
        waitFor("the screen closed", screen::isFinishing);
        onMain(() -> ScanQrCodeLoginActivity.Navigator.start(scanner, "https://web.example/qrcode-login/old" + user.id, false));
        Activity again = open(started("the scanned code's screen again", ScanQrCodeLoginActivity.class));
        click(again, R.id.scanQrCodeLoginBackImage);
        waitFor("the screen closed again", again::isFinishing);

        signedOut();
        onMain(() -> ScanQrCodeLoginActivity.Navigator.start(scanner,
                "https://web.example/qrcode-login/old" + user.id, false));
        Activity signedOut = open(started("the scanned code's screen", ScanQrCodeLoginActivity.class));
        started("the log-in", FastLoginActivity.class);
        waitFor("the screen closed, not left blank", signedOut::isFinishing);
    }

    // Another app asks for the account; signed out, the log-in comes first and leads back to
    // the request, whose confirmation sends the user token to that app only.
    @Test
    public void authorizeAnotherApp() throws Exception {
        signedOut();
        String phone = mobile();
        Store.User user = store.register(phone, "PARENT");
        user.realname = "李家长";
        String params = "{\"packageName\":\"com.example.reader\",\"currentAppName\":\"阅读\"}";
        installApp("com.example.reader", "阅读");

        Intent ask = new Intent(RuntimeEnvironment.getApplication(), AuthLoginActivity.class).putExtra("paramsJsonStr", params);
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(ask, 0).activityInfo.exported);  // another app may start it
        open(ask);
        Intent login = started("the log-in", FastLoginActivity.class, "KEY_AUTH_LOGIN_PARAMS_JSON", params);
        smsLogIn(open(login), phone);
        Activity request = open(started("the request again", AuthLoginActivity.class));
        assertEquals("阅读将获取你（李家长）的登录信息", ((TextView) request.findViewById(R.id.tv_info)).getText().toString());
        click(request, R.id.ll_auth_Protocol);  // the user agreement opens in the app's web container
        Intent[] agreement = new Intent[1];
        waitFor("the user agreement", () -> (agreement[0] = nextStarted()) != null && Intent.ACTION_VIEW.equals(agreement[0].getAction()));
        assertEquals(WebActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(agreement[0], 0).activityInfo.name);
        assertTrue(agreement[0].getDataString(), agreement[0].getDataString().endsWith("registration/index.html"));
        click(request, R.id.tv_confirm);
        waitFor("the token sent", () -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent token = sent.get(sent.size() - 1);
        assertEquals("blackboard.auth.login", token.getAction());
        assertEquals("com.example.reader", token.getPackage());
        assertEquals(Myself.get().getToken(), token.getStringExtra("blackboard_token"));
        assertTrue(store.sessions.get(token.getStringExtra("blackboard_token")).userId.equals(user.id));
        assertTrue(request.isFinishing());
    }

    // Authorization rules: no parameters, parameters without the app's name, or naming an app
    // not on the phone, send nothing.
    @Test
    public void authorizeWithBadParameters() throws Exception {
        AppHarness.signIn(mobile(), "PARENT");
        installApp("com.example.reader", "阅读");
        Activity none = open(AuthLoginActivity.class);
        assertTrue(ShadowToast.showedToast("授权参数错误"));
        assertTrue(none.isFinishing());
        Activity unnamed = open(new Intent(RuntimeEnvironment.getApplication(), AuthLoginActivity.class)
                .putExtra("paramsJsonStr", "{\"packageName\":\"com.example.reader\"}"));
        assertTrue(ShadowToast.showedToast("授权信息发送失败"));
        click(unnamed, R.id.tv_confirm);
        ShadowToast.reset();
        Activity absent = open(new Intent(RuntimeEnvironment.getApplication(), AuthLoginActivity.class)
                .putExtra("paramsJsonStr", "{\"packageName\":\"com.example.absent\",\"currentAppName\":\"阅读\"}"));
        assertTrue(ShadowToast.showedToast("授权信息发送失败"));
        click(absent, R.id.tv_confirm);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    }

    /** Puts an app of that package and name on the phone. */
    private static void installApp(String packageName, String label) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        app.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    /** Logs in on the SMS log-in screen with a code the stand-in holds for the number. */
    private static void smsLogIn(Activity login, String phone) {
        store.codes.put(phone, new Store.Code("246810", "短信", System.currentTimeMillis()));
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_pwd, "246810");
        onMain(() -> ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true));
        click(login, R.id.tv_login);
    }

    // The app centre lists the catalogue; tapping a program fetches its version, the loader
    // downloads and unpacks the package and hands its main.js to the xp page.
    @Test
    public void appCentreOpensXpProgram() throws Exception {
        String id = "xp" + mobile();
        AppCentreApi.publish(AppHarness.server(), id, zip("main.js", "// " + id), System.currentTimeMillis());
        AppHarness.signIn(mobile(), "TEACHER");

        Activity centre = open(AppManageActivity.class);
        tapApp((RecyclerView) centre.findViewById(R.id.rv_my_app), id);
        Intent loading = started("the xp loader", XpLoadingActivity.class);
        assertEquals(id, loading.getStringExtra("KEY_XP_ID"));
        open(loading);
        Intent page = started("the xp page", XpPageActivity.class);
        XpTaskParamsModel params = page.getParcelableExtra("KEY_TASK_PARAM_MODEL");
        File main = new File(params.getUri().getPath());
        assertEquals("main.js", main.getName());
        assertEquals("// " + id, new String(java.nio.file.Files.readAllBytes(main.toPath()), StandardCharsets.UTF_8));
    }

    // From the main screen: a program's link the user copied in another app is offered when the
    // app comes to the front (the program's name and 打开); 打开 opens it in the xp loader.
    @Test
    public void copiedLinkOffersTheProgram() throws Exception {
        String id = "xp" + mobile();
        AppCentreApi.publish(AppHarness.server(), id, zip("main.js", "// " + id), System.currentTimeMillis());
        AppHarness.signIn(mobile(), "TEACHER");
        String link = "https://xp.classapp.example?params=xp://" + id;
        onMain(() -> ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(android.content.ClipData.newPlainText(null, link)));
        AppHarness.foregroundTrackerFollowsThisApp();
        androidx.fragment.app.FragmentActivity main = FromMain.mainTab(0);
        waitFor("the program's dialog", () -> ShadowDialog.getLatestDialog() instanceof XpVersionDialog && ShadowDialog.getLatestDialog().isShowing());
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(id, ((TextView) dialog.findViewById(R.id.tvName)).getText().toString());
        assertTrue(dialog.findViewById(R.id.ivLogo).isShown());
        assertEquals(new java.util.ArrayList<String>(), FromMain.wordless(dialog.getWindow().getDecorView()));
        TextView open = (TextView) dialog.findViewById(R.id.tvOpenXp);
        assertEquals(main.getString(R.string.xp_open), open.getText().toString());
        click(open);
        Intent loading = started("the xp loader", XpLoadingActivity.class, "KEY_XP_ID", id);
        assertEquals(link, loading.getStringExtra("KEY_PARAMS"));
        assertTrue(!dialog.isShowing());
    }

    // Home apps: from the app centre's 编辑, tapping apps moves them to the home rows, at most four; with four the
    // finish button saves them, in the order chosen, as the user's home apps.
    @Test
    public void homeAppsChosenAndSaved() throws Exception {
        String prefix = "h" + mobile();
        for (int i = 0; i < 5; i++) {
            AppCentreApi.publish(AppHarness.server(), prefix + i, zip("main.js", ""), System.currentTimeMillis());
        }
        Store.User user = AppHarness.signIn(mobile(), "TEACHER");
        Activity centre = open(AppManageActivity.class);
        click(centre, R.id.tv_edit);  // the app centre's 编辑
        Activity manage = open(started("the home apps' editor", ManageMyAppsActivity.class));
        RecyclerView list = (RecyclerView) manage.findViewById(R.id.rv_manage_app);
        TextView finish = (TextView) manage.findViewById(R.id.right_btn);
        AppHarness.waitForRequests();  // the catalogue and the home apps have come (an answer under the finger rebuilds the list)
        for (int i = 0; i < 5; i++) {
            tapApp(list, prefix + i);
            boolean full = i >= 3;
            waitFor("完成 " + (full ? "enabled" : "disabled") + " with " + (i + 1) + " apps tapped", () -> finish.isEnabled() == full);
        }
        assertTrue(ShadowToast.showedToast("首页应用已满"));
        click(() -> finish);
        waitFor("the home apps saved", () -> PersonalState.list(store.personal.homeApps, user.id).size() == 4);
        for (int i = 0; i < 4; i++) {
            assertEquals(prefix + i, PersonalState.list(store.personal.homeApps, user.id).get(i).get("uniqueId").getAsString());
        }
        assertTrue(manage.isFinishing());
    }

    // Turned: the app centre and, from its 编辑, the home apps' editor, each turned with the phone, come back with
    // one list of their own, which lists the catalogue's app.
    @Test
    public void appCentreAndEditorTurnWithThePhone() throws Exception {
        String id = "t" + mobile();
        AppCentreApi.publish(AppHarness.server(), id, zip("main.js", ""), System.currentTimeMillis());
        AppHarness.signIn(mobile(), "TEACHER");
        Activity centre = AppHarness.turn(open(AppManageActivity.class));
        assertEquals(1L, (long) onMain(() -> ((androidx.fragment.app.FragmentActivity) centre).getSupportFragmentManager()
                .getFragments().stream().filter(f -> "MyAppsFragment".equals(f.getTag())).count()));
        waitFor("the app in the centre's list", () -> position((RecyclerView) centre.findViewById(R.id.rv_my_app), id) >= 0);
        click(centre, R.id.tv_edit);  // the app centre's 编辑
        Activity manage = AppHarness.turn(open(started("the home apps' editor", ManageMyAppsActivity.class)));
        assertEquals(1L, (long) onMain(() -> ((androidx.fragment.app.FragmentActivity) manage).getSupportFragmentManager()
                .getFragments().stream().filter(f -> "ManageMyAppsFragment".equals(f.getTag())).count()));
        waitFor("the app in the editor's list", () -> position((RecyclerView) manage.findViewById(R.id.rv_manage_app), id) >= 0);
    }

    /**
     * Taps the app's row once it is bound and the list has settled, in the same turn of the main thread: a change of
     * the list between the look and the tap (the catalogue's answer, a tapped app's move and its animation) leaves the
     * position without a bound row, and a tap's click runs after the layouts already due.
     */
    private static void tapApp(RecyclerView list, String uniqueId) throws InterruptedException {
        waitFor("the app " + uniqueId + " listed", () -> {
            int at = position(list, uniqueId);
            if (at < 0 || list.isAnimating() || list.hasPendingAdapterUpdates() || list.isLayoutRequested() || !shownAt(list, at)) {
                return false;
            }
            AppHarness.click(list.findViewHolderForAdapterPosition(at).itemView);
            return true;
        });
    }

    /** Whether the row at the position is bound; if not, scrolls the list to it. */
    private static boolean shownAt(RecyclerView list, int position) {
        if (list.findViewHolderForAdapterPosition(position) != null) {
            return true;
        }
        list.scrollToPosition(position);
        return false;
    }

    private static int position(RecyclerView list, String uniqueId) {
        List<?> items = ((MultiTypeAdapter) list.getAdapter()).getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof AllAppsResp.AppEntry && uniqueId.equals(((AllAppsResp.AppEntry) items.get(i)).getUniqueId())) {
                return i;
            }
        }
        return -1;
    }

    // The class home's leave tile opens the student-leave program on the page of the
    // teacher's class role; the binding of a cloud class (the roster's action) opens the binding
    // program.
    @Test
    public void leaveAndCloudClassPrograms() throws Exception {
        AppCentreApi.publish(AppHarness.server(), "xueshengqingjia", zip("main.js", "// leave"), System.currentTimeMillis());
        AppCentreApi.publish(AppHarness.server(), "xcloud-bind-student", zip("xp.js", "// bind"), System.currentTimeMillis());
        Store.User teacher = AppHarness.signIn(mobile(), "TEACHER");
        Classes.Room room = store.classes.create(teacher.id, "王老师");
        room.name = "一年级一班";
        AppHarness.signInAgain();
        waitFor("the class in the app", () -> !ClassroomFacade.getInstance()
                .getClassroomsByIds(java.util.Collections.singletonList(room.id), false).isEmpty());

        Activity home = open(new Intent(RuntimeEnvironment.getApplication(), ClassDetailActivity.class).putExtra("classroomId", room.id));
        click(home, R.id.fl_class_leave);
        Intent leave = started("the leave program", XpLoadingActivity.class);
        assertEquals("xueshengqingjia", leave.getStringExtra("KEY_XP_ID"));
        assertTrue(leave.getStringExtra("KEY_PARAMS"), leave.getStringExtra("KEY_PARAMS").contains("routeName=/teacherHome&roomid=" + room.id));
        open(leave);
        started("the leave page", XpPageActivity.class);

        onMain(() -> ContentUtils.openClassLeave((BaseActivity) home, room.id, teacher.id, Classroom.Role.ADMIN, false));
        assertTrue(started("the course teacher's leave page", XpLoadingActivity.class).getStringExtra("KEY_PARAMS")
                .contains("routeName=/courseTeacherHome&roomid=" + room.id));
        onMain(() -> ContentUtils.openBindCloudTeach((BaseActivity) home, room.id));
        Intent bind = started("the binding program", XpLoadingActivity.class);
        assertEquals("xcloud-bind-student", bind.getStringExtra("KEY_XP_ID"));
        open(bind);
        XpTaskParamsModel params = started("the binding page", XpPageActivity.class).getParcelableExtra("KEY_TASK_PARAM_MODEL");
        assertEquals("xp.js", new File(params.getUri().getPath()).getName());
    }

    // A link opens the web container, which loads it with the user's token on the school
    // host only; a dial link inside the page goes to the dialler.
    @Test
    public void webPageLoadsAndHandsOffLinks() throws Exception {
        Store.User user = AppHarness.signIn(mobile(), "PARENT");
        Activity[] from = {null};
        from[0] = open(ShowQRCodeTextActivity.class);
        onMain(() -> WebActivity.openWebPage(from[0], "https://h5.schoolboard.example/help?page=1"));
        Intent link = nextStarted();
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(WebActivity.class.getName(), target.activityInfo.name);
        Activity web = onMain(() -> Robolectric.buildActivity(WebActivity.class,
                new Intent(link).setClassName(RuntimeEnvironment.getApplication(), target.activityInfo.name)).create().get());
        WebView view = (WebView) web.findViewById(R.id.wb_content);
        assertEquals("https://h5.schoolboard.example/help?page=1&token=" + user.id, shadowOf(view).getLastLoadedUrl());

        Activity other = onMain(() -> Robolectric.buildActivity(WebActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("ixnozo_blackboard:\\www.example.org/a")).setClass(RuntimeEnvironment.getApplication(), WebActivity.class)).create().get());
        assertEquals("https://www.example.org/a", shadowOf((WebView) other.findViewById(R.id.wb_content)).getLastLoadedUrl());
        onMain(() -> shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "tel:10086"));
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    // The text of a scanned code that is no link is shown, and copied on the button.
    @Test
    public void scannedTextShownAndCopied() throws Exception {
        Activity text = open(new Intent(RuntimeEnvironment.getApplication(), ShowQRCodeTextActivity.class)
                .putExtra("QRCODE_TEXT", "班级码 123456"));
        assertEquals("班级码 123456", ((TextView) text.findViewById(R.id.contentTv)).getText().toString());
        click(text, R.id.copyTv);
        ClipboardManager clipboard = (ClipboardManager) text.getSystemService(Context.CLIPBOARD_SERVICE);
        waitFor("the text copied", clipboard::hasPrimaryClip);
        assertEquals("班级码 123456", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    // The scan screen as the Weex scan module starts it once the camera is allowed (WXScanModule.openCamera's
    // intent: no Weex page's script runs here) waits for the camera; a code in a picture picked in its album goes back
    // to the caller (autoBack: 2000 with scanResult) or out as key_scan_event; a picture without one resets the scanner.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scanScreenReadsCodesPickedInTheAlbum() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity back = open(scanIntent(true));
        click(back, R.id.tv_photos);
        AppHarness.pickInAlbumOver(back, qrPicture("班级码 654321"));
        waitFor("the code handed back", back::isFinishing);
        assertEquals(2000, shadowOf(back).getResultCode());
        assertEquals("班级码 654321", shadowOf(back).getResultIntent().getStringExtra("scanResult"));

        List<String> posted = new ArrayList<>();
        Object page = new Object();
        onMain(() -> RxBusUtils.getOrCreateSubject(page, WXScanModule.KEY_SCAN_EVENT, String.class).subscribe(posted::add));
        try {
            Activity scan = open(scanIntent(false));
            click(scan, R.id.tv_photos);
            AppHarness.pickInAlbumOver(scan, qrPicture("座位 3排5号"));
            waitFor("the code posted", () -> posted.contains("座位 3排5号"));
            click(scan, R.id.tv_photos);
            AppHarness.pickInAlbumOver(scan, AppHarness.photo());
            waitFor("the scanner reset", () -> scan.findViewById(R.id.tv_img_reg_result).isShown());
            click(scan, R.id.scanner_view);
            waitFor("the scanner waiting", () -> !scan.findViewById(R.id.tv_img_reg_result).isShown());
            assertFalse(scan.isFinishing());
            assertEquals(Collections.singletonList("座位 3排5号"), posted);
        } finally {
            onMain(() -> RxBusUtils.removeSubjects(page));
        }
    }

    /** The intent WXScanModule.openCamera builds (the album shown). */
    private static Intent scanIntent(boolean autoBack) {
        return new Intent(RuntimeEnvironment.getApplication(), ScanCodeActivity.class)
                .putExtra("autoBack", autoBack).putExtra("showAlbum", true);
    }

    /** A PNG picture of a QR code that holds the text. */
    private static File qrPicture(String text) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        BufferedImage picture = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < code.getWidth(); x++) {
            for (int y = 0; y < code.getHeight(); y++) {
                picture.setRGB(x, y, code.get(x, y) ? 0 : 0xffffff);
            }
        }
        File file = File.createTempFile("code", ".png");
        ImageIO.write(picture, "png", file);
        return file;
    }

    private static byte[] zip(String name, String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }
}
