package backend;

import static backend.AppHarness.click;
import static backend.AppHarness.nextStarted;
import static backend.AppHarness.onMain;
import static backend.AppHarness.open;
import static backend.AppHarness.shown;
import static backend.AppHarness.store;
import static backend.AppHarness.type;
import static backend.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.common.module.BaseApplication;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.common.module.view.dialog.InputDialog;
import com.common.module.view.dialog.adapter.GridGroupAdapter;
import com.common.module.view.dialog.module.GridItemBean;
import com.common.module.view.dialog.module.ItemBean;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.ClassroomUserFacade;
import com.ixravel.logic.facade.MiscFacade;
import com.ixravel.logic.model.classroom.Student;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.main.activity.LoadingActivity;
import org.ixnozo.blackboard.android.features.main.activity.MainActivity;
import org.ixnozo.blackboard.android.features.main.fragment.MainFragment;
import org.ixnozo.blackboard.android.features.user.activity.AboutAppActivity;
import org.ixnozo.blackboard.android.features.user.activity.ChangeInformationActivity;
import org.ixnozo.blackboard.android.features.user.activity.ChangePwdActivity;
import org.ixnozo.blackboard.android.features.user.activity.ChildDetailActivity;
import org.ixnozo.blackboard.android.features.user.activity.ChildHomeAddressActivity;
import org.ixnozo.blackboard.android.features.user.activity.ChildInformationConfirmActivity;
import org.ixnozo.blackboard.android.features.user.activity.ChildInformationMergeActivity;
import org.ixnozo.blackboard.android.features.user.activity.CompleteTeacherInfoActivity;
import org.ixnozo.blackboard.android.features.user.activity.FastLoginActivity;
import org.ixnozo.blackboard.android.features.user.activity.FeedbackAdviceActivity;
import org.ixnozo.blackboard.android.features.user.activity.LoginActivity;
import org.ixnozo.blackboard.android.features.user.activity.MeAccountsActivity;
import org.ixnozo.blackboard.android.features.user.activity.MeInfoActivity;
import org.ixnozo.blackboard.android.features.user.activity.MeSetupActivity;
import org.ixnozo.blackboard.android.features.user.activity.ModifyNameActivity;
import org.ixnozo.blackboard.android.features.user.activity.MyChildActivity;
import org.ixnozo.blackboard.android.features.user.activity.RegisterSelectedIdentityActivity;
import org.ixnozo.blackboard.android.features.user.activity.RegisterSuccessActivity;
import org.ixnozo.blackboard.android.features.user.activity.ResetVerificationPasswordActivity;
import org.ixnozo.blackboard.android.features.user.activity.SystemNotificationActivity;
import org.ixnozo.blackboard.android.features.user.activity.VoiceCodeLoginActivity;
import org.ixnozo.blackboard.android.features.user.adapter.StudentAdapter;
import org.ixnozo.blackboard.android.ui.dialog.AdviceTypeDialog;
import org.ixnozo.blackboard.android.ui.dialog.SubjectPickerDialog;
import org.ixnozo.blackboard.android.ui.dialog.VirtualClassPromptDialog;
import org.ixnozo.blackboard.android.ui.widget.TitleView;
import org.ixnozo.blackboard.android.ui.widget.VerificationCodeView;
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

/** User jobs: log-in, register, password, profile, settings, feedback and system notices. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class UserJobsTest {

    private static final AtomicLong NUMBERS = new AtomicLong(13710000000L + (System.currentTimeMillis() % 1000) * 1000);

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

    /**
     * The screens here are opened without the launcher, which waits for the router the dialogs come
     * from; each test starts signed out (the app's state outlives a test's application).
     */
    @Before
    public void signedOut() throws InterruptedException {
        assertTrue(BaseApplication.waitForRouterInit());
        if (Myself.get().isLogin()) {
            onMain(() -> MiscFacade.getInstance().logout());
        }
        // A log-out's trailing work (a refused request of the old session logs out once more) settles first.
        AppHarness.waitForRequests();
        while (nextStarted() != null) {
            // screens started by an earlier test's log-out
        }
        ShadowToast.reset();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void toast(String text) throws InterruptedException {
        waitFor("the toast " + text, () -> ShadowToast.showedToast(text));
    }

    private static String newMobile() {
        return Long.toString(NUMBERS.incrementAndGet());
    }

    /**
     * The intent of the next screen of this type the app starts (the main screen is the lead's: its
     * intent is the outcome here). Others are passed over: the requests of a signed-out test's
     * screens that come back refused take the app to the log-in screen.
     */
    private static Intent started(Class<? extends Activity> type) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(type.getSimpleName() + " to start", () -> (next[0] = nextStarted()) != null && next[0].getComponent() != null
                && next[0].getComponent().getClassName().equals(type.getName()));
        return next[0];
    }

    /** A user's next tap comes later than the app's double-tap guard (half a second). */
    private static void later() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            AppHarness.pause();
        }
    }

    /** The launcher of a device whose skin guide was seen: signed out, it opens the SMS log-in. */
    private static Activity launch() throws Exception {
        onMain(() -> AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setShowSkinGuide(false));
        open(LoadingActivity.class);
        return open(started(FastLoginActivity.class));
    }

    /** Each of these controls shows a word: its text, or its hint while it has none. */
    private static void words(Activity screen, int... ids) {
        for (int id : ids) {
            TextView view = (TextView) shown(screen, id);
            CharSequence word = view.getText().length() == 0 ? view.getHint() : view.getText();
            assertTrue(screen.getResources().getResourceEntryName(id) + " shows no word", word != null && word.length() > 0);
        }
    }

    /** The field's hint is shown whole: it fits within the field's width. */
    private static void wholeHint(Activity screen, int id) {
        TextView field = (TextView) shown(screen, id);
        float hint = onMain(() -> field.getPaint().measureText(field.getHint().toString()));
        int room = onMain(() -> field.getWidth() - field.getCompoundPaddingLeft() - field.getCompoundPaddingRight());
        assertTrue(field.getHint() + " (" + hint + " px) is cut to " + room + " px", hint <= room);
    }

    /** Taps the item of that word in the list dialog of that tag. */
    private static void pick(Activity screen, String tag, String word) throws InterruptedException {
        waitFor("the dialog " + tag, () -> {
            DialogFragment shown = (DialogFragment) dialog(screen, tag);
            return shown != null && shown.getView() != null && AppHarness.withText(shown.getView(), word) != null;
        });
        onMain(() -> tapWord(((DialogFragment) dialog(screen, tag)).getView(), word));
    }

    /** Taps the shown text under the view, or the row around it that takes the tap. */
    private static void tapWord(View view, String word) {
        View item = AppHarness.withText(view, word);
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        AppHarness.click(item);
    }

    /** Whether the view showing the word shows within the screen, whole or in part (on the main thread). */
    private static boolean onScreen(View view, String word) {
        View found = AppHarness.withText(view, word);
        return found != null && found.getGlobalVisibleRect(new android.graphics.Rect());
    }

    private static void agree(Activity screen) {
        CheckBox agree = (CheckBox) shown(screen, R.id.cb_agree);
        onMain(() -> agree.setChecked(true));
    }

    private static Object dialog(Activity screen, String tag) {
        return onMain(() -> ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag(tag));
    }

    /** Taps the button of that word in the dialog of that tag, once it is shown. */
    private static void tapInDialog(Activity screen, String tag, String word) throws InterruptedException {
        waitFor("the dialog " + tag, () -> {
            DialogFragment shown = (DialogFragment) dialog(screen, tag);
            return shown != null && shown.getView() != null;
        });
        onMain(() -> {
            View button = AppHarness.withText(((DialogFragment) dialog(screen, tag)).getView(), word);
            assertNotNull(tag + " has no " + word, button);
            AppHarness.click(button);
        });
    }

    /**
     * From the launcher: the number gets an SMS code; with the agreement unticked the log-in
     * points at it in a pop-up; ticked, the code logs in and the main screen opens from the log-in.
     */
    @Test
    public void logInWithSmsCode() throws Exception {
        String mobile = newMobile();
        Store.User user = store.register(mobile, "PARENT");
        Activity screen = launch();
        words(screen, R.id.et_phone, R.id.tv_code, R.id.et_pwd, R.id.tv_login, R.id.text_left, R.id.text_right,
                R.id.cb_agree, R.id.tv_user_protocol, R.id.tv_private_policy);
        wholeHint(screen, R.id.et_pwd);
        assertEquals(text(R.string.login_btn), ((TextView) shown(screen, R.id.tv_login)).getText().toString());
        type(screen, R.id.et_phone, mobile);
        click(screen, R.id.tv_code);
        waitFor("the SMS code", () -> store.codes.containsKey(mobile));
        type(screen, R.id.et_pwd, store.codes.get(mobile).value);
        CheckBox agreement = (CheckBox) shown(screen, R.id.cb_agree);
        onMain(() -> agreement.setChecked(false));
        click(screen, R.id.tv_login);
        waitFor("the agreement's pop-up", () -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing() && AppHarness.withText(popup.getContentView(), text(R.string.old_register_agreement_needed)) != null;
        });
        assertFalse(Myself.get().isLogin());
        agree(screen);
        click(screen, R.id.tv_login);
        Intent main = started(MainActivity.class);
        assertTrue(main.getBooleanExtra(MainActivity.IS_FROM_LOGIN, false));
        assertEquals(user.id, Myself.get().getUserId());
        assertFalse("the code is used up", store.codes.containsKey(mobile));
    }

    /**
     * The SMS log-in's refusals: a malformed number gets no code; a wrong code shows the server's words; the
     * fifth wrong code voids it and tells to call customer service.
     */
    @Test
    public void smsLogInRefusals() throws Exception {
        String mobile = newMobile();
        store.register(mobile, "PARENT");
        Activity screen = open(FastLoginActivity.class);
        type(screen, R.id.et_phone, "1371000");
        click(screen, R.id.tv_code);
        toast(text(R.string.effective_mobile_phone));
        assertFalse(store.codes.containsKey("1371000"));
        later();

        type(screen, R.id.et_phone, mobile);
        click(screen, R.id.tv_code);
        waitFor("the SMS code", () -> store.codes.containsKey(mobile));
        String right = store.codes.get(mobile).value;
        String wrong = right.equals("000000") ? "111111" : "000000";
        type(screen, R.id.et_pwd, wrong);
        agree(screen);
        for (int i = 1; i < Store.CODE_ATTEMPTS; i++) {
            ShadowToast.reset();
            click(screen, R.id.tv_login);
            toast("验证码错误");
        }
        assertFalse(Myself.get().isLogin());
        click(screen, R.id.tv_login);
        waitFor("the too-many-tries dialog", () -> dialog(screen, "VerificationErrorTimesExceededDialog") != null);
        assertFalse("the code is void", store.codes.containsKey(mobile));
        assertFalse(Myself.get().isLogin());
    }

    /** The log-in's voice-code link takes the number; the code comes by voice call and logs in like the SMS one. */
    @Test
    public void logInWithVoiceCode() throws Exception {
        String mobile = newMobile();
        Store.User user = store.register(mobile, "STUDENT");
        Activity login = launch();
        type(login, R.id.et_phone, mobile);
        click(login, R.id.text_left);
        Activity screen = open(started(VoiceCodeLoginActivity.class));
        assertEquals(mobile, ((TextView) shown(screen, R.id.et_phone)).getText().toString());
        words(screen, R.id.tv_code, R.id.et_pwd, R.id.tv_login, R.id.text_right, R.id.cb_agree, R.id.tv_user_protocol, R.id.tv_private_policy);
        wholeHint(screen, R.id.et_pwd);
        StartTest.policyPage(screen, R.id.tv_private_policy);
        click(screen, R.id.tv_code);
        waitFor("the voice code", () -> store.codes.containsKey(mobile));
        assertEquals("语音", store.codes.get(mobile).channel);
        waitFor("the voice-call tip", () -> dialog(screen, "VoiceActivationTipsDialog") != null);
        type(screen, R.id.et_pwd, store.codes.get(mobile).value);
        agree(screen);
        click(screen, R.id.tv_login);
        Intent main = started(MainActivity.class);
        assertEquals(user.id, Myself.get().getUserId());
    }

    /**
     * Runs the task with the app's password keys replaced by one whose private half the stand-in
     * holds (the real server's keys are not at hand): the app encrypts as it does with its own.
     */
    private static void withPasswordKey(Callable<Void> task) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        String pem = "-----BEGIN PUBLIC KEY-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(pair.getPublic().getEncoded())
                + "\n-----END PUBLIC KEY-----";
        Field field = ClassroomUserFacade.class.getDeclaredField("PUBLIC_KEYS");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, String> keys = (Map<String, String>) field.get(null);
        Map<String, String> saved = new HashMap<>(keys);
        keys.clear();
        keys.put("test", pem);
        store.privateKeys.put("test", pair.getPrivate());
        try {
            task.call();
        } finally {
            keys.clear();
            keys.putAll(saved);
            store.privateKeys.remove("test");
        }
    }

    /** A teacher with a complete profile logs in with the password and reaches the main screen. */
    @Test
    public void logInWithPassword() throws Exception {
        String mobile = newMobile();
        Store.User user = store.register(mobile, "TEACHER");
        user.password = "abc12345";
        user.realname = "李老师";
        user.subject = "数学";
        user.grade = "三年级";
        withPasswordKey(() -> {
            Activity screen = open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("username", mobile));
            type(screen, R.id.et_pwd, "abc12345");
            agree(screen);
            click(screen, R.id.tv_login);
            Intent main = started(MainActivity.class);
            assertTrue(main.getBooleanExtra(MainActivity.IS_FROM_LOGIN, false));
            assertEquals(user.id, Myself.get().getUserId());
            assertTrue(Myself.get().isTeacher());
            return null;
        });
    }

    /**
     * From the launcher: the password log-in link takes the number; the stand-in can't read a
     * password the app encrypts with its own keys and refuses it (20002), which the screen tells in
     * its wrong-account-or-password dialog.
     */
    @Test
    public void passwordLogInFromTheLauncherIsRefused() throws Exception {
        String mobile = newMobile();
        store.register(mobile, "PARENT").password = "abc12345";
        Activity login = launch();
        type(login, R.id.et_phone, mobile);
        click(login, R.id.text_right);
        Activity screen = open(started(LoginActivity.class));
        assertEquals(mobile, ((TextView) shown(screen, R.id.et_user_name)).getText().toString());
        words(screen, R.id.et_pwd, R.id.cb_pwd_display, R.id.tv_login, R.id.text_right, R.id.cb_agree, R.id.tv_user_protocol, R.id.tv_private_policy);
        StartTest.policyPage(screen, R.id.tv_private_policy);
        type(screen, R.id.et_pwd, "abc12345");
        agree(screen);
        click(screen, R.id.tv_login);
        waitFor("the wrong-password dialog", () -> dialog(screen, "AccountOrPwdErrorDialogDialog") != null);
        assertFalse(Myself.get().isLogin());
    }

    /**
     * The password log-in's refusals as the screen maps the server's codes: a wrong password (20002) is told in a
     * dialog; an account without a password (20006) is offered the code log-in; the fifth wrong
     * password locks it (20003) and the dialog offers the password reset.
     */
    @Test
    public void passwordLogInRefusals() throws Exception {
        String mobile = newMobile();
        Store.User user = store.register(mobile, "PARENT");
        withPasswordKey(() -> {
            Activity screen = open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("username", mobile));
            type(screen, R.id.et_pwd, "wrong123");
            agree(screen);
            click(screen, R.id.tv_login);
            waitFor("the no-password dialog", () -> dialog(screen, "NoPasswordDialog") != null);

            user.password = "right123";
            for (int i = 0; i < Store.PASSWORD_ATTEMPTS; i++) {
                later();
                click(screen, R.id.tv_login);
                int tries = i + 1;
                waitFor("wrong password " + tries, () -> user.failedPasswords == tries);
            }
            waitFor("the wrong-password dialog", () -> dialog(screen, "AccountOrPwdErrorDialogDialog") != null);
            later();
            type(screen, R.id.et_pwd, "right123");
            click(screen, R.id.tv_login);
            waitFor("the locked dialog", () -> dialog(screen, "ForgetDialog") != null);
            assertFalse(Myself.get().isLogin());
            return null;
        });
    }

    /**
     * A code log-in of an unknown number leads to the choice of identity with the number and
     * code; a parent registers there and the success screen follows.
     */
    @Test
    public void registerAsParent() throws Exception {
        String mobile = newMobile();
        Activity identity = open(unknownNumberLogsIn(mobile));
        words(identity, R.id.cb_parent, R.id.cb_student, R.id.cb_teacher, R.id.tv_confirm);
        assertFalse("nothing chosen yet", shown(identity, R.id.tv_confirm).isEnabled());
        click(identity, R.id.cb_parent);
        click(identity, R.id.tv_confirm);
        Intent success = started(RegisterSuccessActivity.class);
        Store.User user = store.usersByMobile.get(mobile);
        assertNotNull(user);
        assertEquals("PARENT", user.role);
        assertEquals(mobile, success.getStringExtra("extra_phone_num"));
        words(open(success), R.id.btn_join_class, R.id.tv_skip);
    }

    /**
     * A parent just registered looks for a class (加入班级): back with no network keeps the search, and back once the
     * network is there takes the parent to the main screen.
     */
    @Test
    public void registeredParentBacksOutOfClassSearchToTheMainScreen() throws Exception {
        Activity identity = open(unknownNumberLogsIn(newMobile()));
        click(identity, R.id.cb_parent);
        click(identity, R.id.tv_confirm);
        Activity success = open(started(RegisterSuccessActivity.class));
        click(success, R.id.btn_join_class);
        Activity search = open(started(org.ixnozo.blackboard.android.features.classroom.activity.ClassJoinActivity1.class));
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) search.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        try {
            onMain(search::onBackPressed);
            toast(text(R.string.network_unavailable));
            assertFalse("the search closed offline", search.isFinishing());
        } finally {
            shadowOf(network).setActiveNetworkInfo(online);
        }
        onMain(search::onBackPressed);
        started(MainActivity.class);
        assertTrue(search.isFinishing());
    }

    /** From the launcher, a code log-in of an unknown number: the choice of identity follows with the number and code. */
    private static Intent unknownNumberLogsIn(String mobile) throws Exception {
        Activity screen = launch();
        type(screen, R.id.et_phone, mobile);
        click(screen, R.id.tv_code);
        waitFor("the SMS code", () -> store.codes.containsKey(mobile));
        String code = store.codes.get(mobile).value;
        type(screen, R.id.et_pwd, code);
        agree(screen);
        click(screen, R.id.tv_login);
        Intent choice = started(RegisterSelectedIdentityActivity.class);
        assertEquals(mobile, choice.getStringExtra("username"));
        assertEquals(code, choice.getStringExtra("code"));
        return choice;
    }

    /**
     * A new account as a teacher: the teacher's info follows the choice; its grade grid offers every grade of
     * each stage (the last of each array is the "not selected" entry the grid leaves out), the
     * subject list follows the grade, and the teacher is registered with them and logged in.
     */
    @Test
    public void registerAsTeacher() throws Exception {
        String mobile = newMobile();
        Activity identity = open(unknownNumberLogsIn(mobile));
        click(identity, R.id.cb_teacher);
        click(identity, R.id.tv_confirm);
        Activity screen = open(started(CompleteTeacherInfoActivity.class));
        words(screen, R.id.et_name, R.id.tv_grade, R.id.tv_subject, R.id.tv_start);
        assertFalse("an empty form can't be sent", shown(screen, R.id.tv_start).isEnabled());
        click(screen, R.id.tv_grade);
        waitFor("the grade grid", () -> dialog(screen, "select_grade") != null && ((DialogFragment) dialog(screen, "select_grade")).getView() != null);
        List<String> grades = onMain(() -> {
            RecyclerView grid = (RecyclerView) ((ViewGroup) ((DialogFragment) dialog(screen, "select_grade")).getView()).getChildAt(1);
            List<String> names = new ArrayList<>();
            for (GridItemBean stage : ((GridGroupAdapter) grid.getAdapter()).getData()) {
                for (ItemBean grade : stage.getItemChildList()) {
                    names.add(grade.getName());
                }
            }
            return names;
        });
        assertEquals(Arrays.asList("小班", "中班", "大班", "一年级", "二年级", "三年级", "四年级", "五年级", "六年级",
                "初一", "初二", "初三", "高一", "高二", "高三", "大一", "大二", "大三", "大四", "其他"), grades);
        pick(screen, "select_grade", "三年级");
        waitFor("the grade taken", () -> "三年级".contentEquals(((TextView) shown(screen, R.id.tv_grade)).getText()));
        click(screen, R.id.tv_subject);
        pick(screen, "select_subject", "科学");
        type(screen, R.id.et_name, "吴老师");
        assertTrue(shown(screen, R.id.tv_start).isEnabled());
        click(screen, R.id.tv_start);
        assertTrue(started(MainActivity.class).getBooleanExtra(MainActivity.IS_FROM_LOGIN, false));
        Store.User user = store.usersByMobile.get(mobile);
        assertEquals("TEACHER", user.role);
        assertEquals("吴老师", user.realname);
        assertEquals("三年级", user.grade);
        assertEquals("科学", user.subject);
        assertEquals(user.id, Myself.get().getUserId());
    }

    /**
     * From the launcher: "forgot password" on the password log-in opens the reset with the number; a code and a
     * new password set it, and the account's old password no longer holds.
     */
    @Test
    public void resetForgottenPassword() throws Exception {
        String mobile = newMobile();
        Store.User user = store.register(mobile, "PARENT");
        user.password = "old12345";
        withPasswordKey(() -> {
            Activity fast = launch();
            type(fast, R.id.et_phone, mobile);
            click(fast, R.id.text_right);
            Activity login = open(started(LoginActivity.class));
            click(login, R.id.text_right);
            Activity screen = open(started(ResetVerificationPasswordActivity.class));
            assertEquals(mobile, ((TextView) shown(screen, R.id.et_phone)).getText().toString());
            words(screen, R.id.bt_get_forget_pwd_msg, R.id.et_verification_code, R.id.et_password, R.id.cb_visual,
                    R.id.bt_setup_password, R.id.tv_contact);
            click(screen, R.id.bt_get_forget_pwd_msg);
            waitFor("the SMS code", () -> store.codes.containsKey(mobile));
            // a mistyped code is refused, and the screen says so
            String right = store.codes.get(mobile).value;
            type(screen, R.id.et_verification_code, (right.charAt(0) == '0' ? "1" : "0") + right.substring(1));
            type(screen, R.id.et_password, "new12345");
            click(screen, R.id.bt_setup_password);
            toast("验证码错误");
            assertEquals("old12345", user.password);
            later();
            type(screen, R.id.et_verification_code, store.codes.get(mobile).value);
            type(screen, R.id.et_password, "new12345");
            click(screen, R.id.bt_setup_password);
            waitFor("the new password", () -> "new12345".equals(user.password));
            waitFor("the password-set dialog (screen finishing: " + screen.isFinishing() + ")",
                    () -> dialog(screen, "UpdatePasswordSuccessDialog") != null);
            assertFalse("the code is used up", store.codes.containsKey(mobile));
            return null;
        });
    }

    /**
     * The reset's voice code, offered once the SMS code's minute is over, goes to the number the field then holds: a
     * number corrected after the SMS was sent.
     */
    @Test
    public void resetPasswordVoiceCodeGoesToCorrectedNumber() throws Exception {
        String mobile = newMobile();
        store.register(mobile, "PARENT");
        String corrected = newMobile();
        store.register(corrected, "PARENT");
        Activity fast = launch();
        type(fast, R.id.et_phone, mobile);
        click(fast, R.id.text_right);
        Activity login = open(started(LoginActivity.class));
        click(login, R.id.text_right);
        Activity screen = open(started(ResetVerificationPasswordActivity.class));
        click(screen, R.id.bt_get_forget_pwd_msg);
        waitFor("the SMS code", () -> store.codes.containsKey(mobile));
        tapInDialog(screen, "VerificationCodeInterceptionDialog", text(R.string.well));
        onMain(() -> shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61)));  // the code's minute
        TextView send = (TextView) shown(screen, R.id.bt_get_forget_pwd_msg);
        waitFor("the voice code offered", () -> text(R.string.get_phone_verification).contentEquals(send.getText()));
        type(screen, R.id.et_phone, corrected);
        click(send);
        tapInDialog(screen, "PhoneVerificationTipsDialog", text(R.string.dialog_confirm));
        waitFor("the voice code to the corrected number", () -> store.codes.containsKey(corrected));
        assertEquals("语音", store.codes.get(corrected).channel);
    }

    /** A password change with the current password: a new one unlike its repetition is refused; then it changes and logs out. */
    @Test
    public void changePassword() throws Exception {
        String mobile = newMobile();
        Store.User user = AppHarness.signIn(mobile, "PARENT");
        user.password = "old12345";
        withPasswordKey(() -> {
            // From the profile's password row, which finds the account has a password; the screen's back arrow leaves it.
            Activity profile = meInfo();
            click(profile, R.id.rl_update_password);
            Activity left = open(started(ChangePwdActivity.class));
            click(((TitleView) left.findViewById(R.id.title_view)).getBackBtn());
            waitFor("the back arrow to close the screen", left::isFinishing);
            later();
            click(profile, R.id.rl_update_password);
            Activity screen = open(started(ChangePwdActivity.class));
            type(screen, R.id.et_current_pwd, "old12345");
            type(screen, R.id.et_new_pwd, "new12345");
            type(screen, R.id.et_confirm_pwd, "new54321");
            click(((TitleView) screen.findViewById(R.id.title_view)).getRightTextBtn());
            toast(text(R.string.password_not_match));
            later();
            assertEquals("old12345", user.password);

            type(screen, R.id.et_confirm_pwd, "new12345");
            click(screen, R.id.bt_submit);
            waitFor("the log-out", () -> !Myself.get().isLogin());
            assertEquals("new12345", user.password);
            assertNotNull(started(FastLoginActivity.class));
            return null;
        });
    }

    /** The profile shows the name; its editor saves a new one on the server and in the app. */
    @Test
    public void changeName() throws Exception {
        Store.User user = AppHarness.signIn(newMobile(), "TEACHER");
        user.realname = "张老师";
        onMain(() -> Myself.get().setRealname("张老师"));
        Activity profile = meInfo();
        assertEquals("张老师", ((TextView) shown(profile, R.id.tv_name)).getText().toString());
        click(profile, R.id.rl_name);
        Intent editor = started(ModifyNameActivity.class);
        assertEquals("张老师", editor.getStringExtra("KEY_NAME"));

        Activity screen = open(editor);
        type(screen, R.id.et_name, "");
        click(screen, R.id.right_text_btn);
        toast(text(R.string.how_do_i_address_you));
        assertEquals("张老师", user.realname);
        later();
        type(screen, R.id.et_name, "张明");
        click(screen, R.id.right_text_btn);
        toast(text(R.string.common_update_success));
        assertEquals("张明", user.realname);
        assertEquals("张明", Myself.get().getRealname());
        assertTrue(screen.isFinishing());
        waitFor("the profile's new name", () -> "张明".contentEquals(((TextView) profile.findViewById(R.id.tv_name)).getText()));
    }

    /**
     * The profile's avatar row opens the album, where a photo opens its clip screen: the back arrow, the title, the
     * worded confirm and the crop view apart; its back leaves without a crop, and the avatar stays as it was.
     */
    @Test
    public void avatarClipScreenBacksOut() throws Exception {
        Store.User user = AppHarness.signIn(newMobile(), "PARENT");
        Activity profile = meInfo();
        MsgJobsTest.MediaStand.photo = AppHarness.photo();  // the phone's album holds a photo
        onMain(() -> org.robolectric.Robolectric.setupContentProvider(MsgJobsTest.MediaStand.class, "media"));
        boolean asks = onMain(() -> profile.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != android.content.pm.PackageManager.PERMISSION_GRANTED);
        click(profile, R.id.rl_avatar);
        FragmentActivity album = (FragmentActivity) open(started(org.ixnozo.blackboard.android.support.album.AlbumActivity.class));
        if (asks) {
            PunchJobsTest.allowWhatTheAppAsks(album);
        }
        android.widget.GridView grid = album.findViewById(R.id.gv_photo);
        View[] photo = new View[1];
        waitFor("the photo in the album's grid", () -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                View cell = grid.getChildAt(i);
                if (cell.findViewById(R.id.itemImageView).isShown() && !cell.findViewById(R.id.iv_camera).isShown()) {
                    photo[0] = cell.findViewById(R.id.itemImageView);
                    return true;
                }
            }
            return false;
        });
        click(photo[0]);
        Activity clip = open(started(org.ixnozo.blackboard.android.support.album.ClipPictureActivity.class));
        View bar = clip.getWindow().getDecorView();
        waitFor("the clip screen's bar and crop view apart", () -> MsgJobsTest.apart(clip.findViewById(R.id.image_top_back),
                AppHarness.withText(bar, text(R.string.crop)), clip.findViewById(R.id.bt_use), clip.findViewById(R.id.cropImageView)));
        words(clip, R.id.bt_use);
        click(clip, R.id.image_top_back);
        waitFor("the clip screen closed", clip::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(clip).getResultCode());  // no crop handed back
        AppHarness.waitForRequests();
        assertEquals("", user.avatar);
    }

    /**
     * The profile's phone row opens the account screen, which changes the mobile: each step
     * covers the one before; the new number gets a code, typed into the boxes, the code changes it
     * on the server, and the user logs in again with it, which the account screen then shows.
     */
    @Test
    public void changeMobile() throws Exception {
        Store.User user = AppHarness.signIn(newMobile(), "PARENT");
        String taken = newMobile();
        store.register(taken, "PARENT");
        String fresh = newMobile();
        click(meInfo(), R.id.rl_my_phone);
        FragmentActivity screen = (FragmentActivity) open(started(MeAccountsActivity.class));
        click(screen, R.id.btn_update_phone);
        waitFor("the new-number step", () -> screen.findViewById(R.id.et_new_cell) != null);
        words(screen, R.id.et_new_cell, R.id.btn_next);
        Callable<Integer> steps = () -> {
            screen.getSupportFragmentManager().executePendingTransactions();
            return screen.getSupportFragmentManager().getFragments().size();
        };
        int before = onMain(steps);
        click(screen, R.id.btn_update_phone);  // the first step's button, under the new-number step
        assertEquals("a tap through the new-number step", before, (int) onMain(steps));
        type(screen, R.id.et_new_cell, "1371");
        click(screen, R.id.btn_next);
        toast(text(R.string.not_standard));

        type(screen, R.id.et_new_cell, fresh);
        click(screen, R.id.btn_next);
        tapInDialog(screen, "VerificationCodeInterceptionDialog", text(R.string.well));
        waitFor("the code step", () -> screen.findViewById(R.id.rl_verification) != null);
        Store.Code code = store.codes.get(fresh);
        assertNotNull(code);
        VerificationCodeView entry = (VerificationCodeView) shown(screen, R.id.rl_verification);
        click(entry);
        for (char digit : code.value.toCharArray()) {
            onMain(() -> entry.getEditText().setText(String.valueOf(digit)));  // typed one key at a time
        }
        // the user deletes the last digit, pastes the whole code over the other three, deletes the surplus and types the last again
        android.view.KeyEvent delete = new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DEL);
        onMain(() -> entry.getEditText().dispatchKeyEvent(delete));
        onMain(() -> entry.getEditText().setText(code.value));
        onMain(() -> entry.getEditText().dispatchKeyEvent(delete));
        onMain(() -> entry.getEditText().setText(code.value.substring(3)));
        int[] boxes = {R.id.tv_code_4, R.id.tv_code_5, R.id.tv_code_6, R.id.tv_code_7};
        StringBuilder shownCode = new StringBuilder();
        int right = -1;
        for (int box : boxes) {
            TextView digit = (TextView) shown(screen, box);
            int[] at = new int[2];
            onMain(() -> digit.getLocationOnScreen(at));
            assertTrue("the code's boxes stand in a row", at[0] >= right && digit.getWidth() > 0);
            right = at[0] + digit.getWidth();
            shownCode.append(digit.getText());
        }
        assertEquals(code.value, shownCode.toString());
        click(screen, R.id.btn_confirm);
        tapInDialog(screen, "LoginOutDialog", text(R.string.login_again));
        assertEquals(fresh, user.mobile);
        assertEquals(user, store.usersByMobile.get(fresh));
        assertEquals(fresh, started(FastLoginActivity.class).getStringExtra("username"));
        assertFalse(Myself.get().isLogin());

        AppHarness.signIn(user);
        click(meInfo(), R.id.rl_my_phone);
        Activity account = open(started(MeAccountsActivity.class));
        String grouped = fresh.substring(0, 3) + " " + fresh.substring(3, 7) + " " + fresh.substring(7);
        waitFor("the new number on the account screen", () -> account.findViewById(R.id.phone_text) != null && account.findViewById(R.id.phone_text).isShown()
                && grouped.contentEquals(((TextView) account.findViewById(R.id.phone_text)).getText()));

        // The change left a system notice; a long press on its row shows the delete button, which deletes it.
        meTabRow(text(R.string.me_setting_notification));
        Activity notices = open(started(SystemNotificationActivity.class));
        ListView list = (ListView) notices.findViewById(R.id.can_content_view);
        waitFor("the notice", () -> AppHarness.withText(list, "手机号已修改") != null);
        onMain(() -> {
            View row = AppHarness.withText(list, "手机号已修改");
            while (row.getId() != R.id.bg_item && row.getParent() instanceof View) {
                row = (View) row.getParent();
            }
            assertEquals("the notice lies in the row that takes the long press", R.id.bg_item, row.getId());
            row.performLongClick();
        });
        waitFor("the delete button, slid in", () -> AppHarness.withText(list, text(R.string.delete)) != null
                && AppHarness.withText(list, text(R.string.delete)).getTranslationX() == 0f);
        onMain(() -> tapWord(list, text(R.string.delete)));
        toast(text(R.string.slip_delete_successful));
        waitFor("the notice gone", () -> AppHarness.withText(list, "手机号已修改") == null);
        assertTrue(PersonalState.list(store.personal.notices, user.id).isEmpty());
    }

    /**
     * The me tab's settings log out, asking first; the session ends and the log-in
     * opens, where another account logs in by SMS code.
     */
    @Test
    public void logOutFromTheMeTabAndLogInAsAnother() throws Exception {
        String mobile = newMobile();
        Store.User user = AppHarness.signIn(mobile, "PARENT");
        user.password = "pass1234";
        String token = Myself.get().getToken();
        Activity screen = settings();
        click(screen, R.id.tv_login_out);
        tapInDialog(screen, "LogoutDialog", text(R.string.dialog_confirm));
        waitFor("the log-out", () -> !Myself.get().isLogin());
        Activity login = open(started(FastLoginActivity.class));
        waitFor("the session's end on the server", () -> !store.sessions.containsKey(token));

        String other = newMobile();
        Store.User next = store.register(other, "TEACHER");
        next.realname = "郑老师";
        next.grade = "初二";
        next.subject = "物理";
        type(login, R.id.et_phone, other);
        click(login, R.id.tv_code);
        waitFor("the SMS code", () -> store.codes.containsKey(other));
        type(login, R.id.et_pwd, store.codes.get(other).value);
        agree(login);
        click(login, R.id.tv_login);
        assertTrue(started(MainActivity.class).getBooleanExtra(MainActivity.IS_FROM_LOGIN, false));
        assertEquals(next.id, Myself.get().getUserId());
        assertTrue(Myself.get().isTeacher());
    }

    /**
     * The me tab's 深色模式 loads the dark skin: the me tab, 设置 (its title bar and rows) and a class page turn dark,
     * their words light on the dark ground; unchecked, the tab and the class page read dark on light again. 设置's unticked
     * box stands out of its page in either skin, and the me tab's foot line (the app's 网址) reads on it in either skin.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the pages drawn
    public void darkModeTurnsThePagesDarkAndBack() throws Exception {
        Store.User teacher = store.register(newMobile(), "TEACHER");
        Classes.Room room = store.classes.create(teacher.id, "陈老师");
        room.name = "五年级3班";
        AppHarness.signIn(teacher);
        ClassJobsTest.loadClasses();
        FragmentActivity main = (FragmentActivity) open(MainActivity.class);
        try {
            TextView darkMode = meTabWord(main, text(R.string.dark_mode));
            ListView rows = main.findViewById(R.id.lv_setting);
            assertTrue(onMain(() -> readsOn(darkMode, false)));
            click(() -> ((View) darkMode.getParent()).findViewById(R.id.cb_dark_mode));
            waitFor("the me tab dark", () -> readsOn(darkMode, true));
            footReads(main);
            onMain(() -> rows.setSelection(0));  // the user scrolls up to the header
            waitFor("the header dark", () -> main.findViewById(R.id.tv_real_name).isShown() && readsOn(main.findViewById(R.id.tv_real_name), true)
                    && readsOn(main.findViewById(R.id.ll_bag), true));

            meTabRow(main, text(R.string.common_setup));
            Activity settings = open(started(MeSetupActivity.class));
            TitleView bar = settings.findViewById(R.id.tv_title_view);
            waitFor("设置 dark", () -> readsOn(bar.getMiddleTitle(), true) && readsOn(settings.findViewById(R.id.ll_feedback), true));
            boxStandsOut(settings);
            click(bar.getBackBtn());
            waitFor("设置 closed", settings::isFinishing);

            Activity home = classPage(main, room);
            waitFor("the class page dark", () -> readsOn(home.findViewById(R.id.tv_class_name), true)
                    && readsOn((TextView) AppHarness.withText(home.getWindow().getDecorView(), text(R.string.class_msg)), true));
            click(home, R.id.iv_back);
            waitFor("the class page closed", home::isFinishing);

            TextView row = meTabWord(main, text(R.string.dark_mode));
            click(() -> ((View) row.getParent()).findViewById(R.id.cb_dark_mode));
            waitFor("the me tab light again", () -> readsOn(row, false));
            footReads(main);
            Activity again = classPage(main, room);
            waitFor("the class page light again", () -> readsOn(again.findViewById(R.id.tv_class_name), false));
            click(again, R.id.iv_back);
            waitFor("the class page closed", again::isFinishing);
            Activity lightSettings = settings(main);
            waitFor("设置 light", () -> readsOn(lightSettings.findViewById(R.id.ll_feedback), false));
            boxStandsOut(lightSettings);
        } finally {
            onMain(() -> {
                if (!com.common.module.skin.Skin.get().isWhiteSkin()) {
                    skin.support.SkinCompatManager.getInstance().restoreDefaultTheme(false);  // the next tests start in the light skin
                }
            });
        }
    }

    /** The me tab's foot line (the app's 网址), scrolled to at the list's end: it reads at 3:1 or more on the tab's ground (NATIVE graphics). */
    private static void footReads(FragmentActivity main) throws InterruptedException {
        ListView rows = main.findViewById(R.id.lv_setting);
        waitFor("the foot line", () -> {
            View foot = rows.findViewById(R.id.tv_footView);
            if (foot != null && foot.isShown() && rows.getLastVisiblePosition() == rows.getCount() - 1) {
                return true;
            }
            rows.setSelection(rows.getCount() - 1);  // the user scrolls down to the end
            return false;
        });
        assertEquals(null, onMain(() -> AppHarness.unreadable((TextView) rows.findViewById(R.id.tv_footView), 3)));
    }

    /** Whether the shown words read on the ground the screen draws behind them, light on dark or dark on light (on the main thread). */
    private static boolean readsOn(TextView words, boolean dark) {
        return words != null && GrowthJobsTest.readable(words) && android.graphics.Color.luminance(words.getCurrentTextColor()) > 0.5f == dark;
    }

    /** 设置's unticked box: its button, as drawn, stands out of the page behind it (3:1 or more, NATIVE graphics). */
    private static void boxStandsOut(Activity settings) {
        android.widget.CompoundButton box = settings.findViewById(R.id.cb_setting_synchronous);
        assertFalse(onMain(box::isChecked));
        double most = onMain(() -> {
            int ground = AppHarness.ground(box);
            android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(box.getWidth(), box.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
            box.draw(new android.graphics.Canvas(shot));
            android.graphics.Rect button = androidx.core.widget.CompoundButtonCompat.getButtonDrawable(box).getBounds();
            double best = 0;
            for (int x = button.left; x < button.right; x++) {
                for (int y = button.top; y < button.bottom; y++) {
                    best = Math.max(best, AppHarness.contrast(androidx.core.graphics.ColorUtils.compositeColors(shot.getPixel(x, y), ground), ground));
                }
            }
            return best;
        });
        assertTrue("the unticked box on its page: " + most + ":1", most >= 3);
    }

    /** A class's page, from the main screen's class tab and the class's row. */
    private static Activity classPage(FragmentActivity main, Classes.Room room) throws Exception {
        click(StartTest.classRow(StartTest.classTab(main), room.name));
        Activity home = open(started(org.ixnozo.blackboard.android.features.classroom.activity.ClassDetailActivity.class));
        ClassJobsTest.waitForView(home, R.id.tv_class_name);
        return home;
    }

    /** The profile, from the main screen's me tab and its header. */
    private static Activity meInfo() throws Exception {
        FragmentActivity main = (FragmentActivity) open(MainActivity.class);
        waitFor("the main fragment", () -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MainFragment);
        click(() -> main.getSupportFragmentManager().findFragmentById(R.id.content).requireView().findViewById(R.id.box_main_tab_4));
        waitFor("the me tab's header", () -> main.findViewById(R.id.rl_me_info) != null && main.findViewById(R.id.rl_me_info).isShown());
        click(main, R.id.rl_me_info);
        return open(started(MeInfoActivity.class));
    }

    /** The settings, from the main screen's me tab and its row. */
    private static Activity settings() throws Exception {
        return settings((FragmentActivity) open(MainActivity.class));
    }

    private static Activity settings(FragmentActivity main) throws Exception {
        meTabRow(main, text(R.string.common_setup));
        return open(started(MeSetupActivity.class));
    }

    /** Taps the row of that word in the main screen's me tab. */
    private static void meTabRow(String word) throws Exception {
        meTabRow((FragmentActivity) open(MainActivity.class), word);
    }

    private static void meTabRow(FragmentActivity main, String word) throws Exception {
        meTabWord(main, word);
        onMain(() -> tapWord(main.findViewById(R.id.lv_setting), word));
    }

    /** The word of that row in the main screen's me tab, its row shown. */
    static TextView meTabWord(FragmentActivity main, String word) throws Exception {
        waitFor("the main fragment", () -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MainFragment);
        click(() -> main.getSupportFragmentManager().findFragmentById(R.id.content).requireView().findViewById(R.id.box_main_tab_4));
        waitFor("the row " + word + " of the me tab", () -> {
            ListView rows = main.findViewById(R.id.lv_setting);
            if (rows == null || AppHarness.withText(rows, word) != null) {
                return rows != null;
            }
            rows.setSelection(rows.getLastVisiblePosition());  // the user scrolls down
            return false;
        });
        return (TextView) onMain(() -> AppHarness.withText(main.findViewById(R.id.lv_setting), word));
    }

    /**
     * From the me tab's settings: the privacy policy opens its page; clearing the cache
     * asks first and then tells it is done; the feedback's type picker shows its words, and the
     * feedback goes out with the type picked there; with none sent the screen shows its empty view,
     * and reopened it lists the feedback sent.
     */
    @Test
    public void settingsPolicyCacheAndFeedback() throws Exception {
        Store.User user = AppHarness.signIn(newMobile(), "PARENT");
        Activity screen = settings();
        StartTest.policyPage(screen, R.id.ll_privacy_policy);
        click(screen, R.id.ll_cls_cache);
        tapInDialog(screen, "ClearCacheDialog", text(R.string.dialog_confirm));
        toast("缓存已清除");

        click(screen, R.id.ll_feedback);
        Activity feedback = open(started(FeedbackAdviceActivity.class));
        waitFor("the empty view of no feedback", () -> AppHarness.withText(feedback.findViewById(R.id.blank_fill_view), text(R.string.me_advice_record_empty)) != null);
        TextView empty = (TextView) AppHarness.withText(feedback.findViewById(R.id.blank_fill_view), text(R.string.me_advice_record_empty));
        assertTrue("the empty view's words centred", onMain(() -> Math.abs(HwJobsTest.place(empty).left + empty.getTotalPaddingLeft()
                + empty.getLayout().getLineLeft(0) + empty.getLayout().getLineWidth(0) / 2 - HwJobsTest.place(feedback.findViewById(R.id.blank_fill_view)).centerX()) <= 1));
        click(feedback, R.id.ll_type);
        waitFor("the type picker", () -> ShadowDialog.getLatestDialog() instanceof AdviceTypeDialog && ShadowDialog.getLatestDialog().isShowing());
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(AppHarness.withText(picker, text(R.string.feedback_type_label)));
        assertEquals(new ArrayList<String>(), FromMain.wordless(picker));
        click(() -> AppHarness.withText(picker, text(R.string.save)));
        waitFor("the type taken", () -> "欺诈行为".contentEquals(((TextView) shown(feedback, R.id.tv_type)).getText()));
        type(feedback, R.id.et_content, "收不到通知");
        click(((TitleView) feedback.findViewById(R.id.title_view)).getRightTextBtn());
        waitFor("the feedback", () -> !PersonalState.list(store.personal.feedback, user.id).isEmpty());
        assertEquals("欺诈行为", store.personal.feedback.get(user.id).get(0).get("questionType").getAsString());
        toast(text(R.string.me_advice_commit_success));
        waitFor("the feedback screen closed", feedback::isFinishing);

        // Reopened, the screen lists the feedback sent, with its type.
        later();
        click(screen, R.id.ll_feedback);
        Activity again = open(started(FeedbackAdviceActivity.class));
        waitFor("the feedback listed", () -> AppHarness.withText(again.findViewById(R.id.rv_list), "收不到通知") != null);
        assertNotNull(AppHarness.withText(again.findViewById(R.id.rv_list), "欺诈行为"));
        assertFalse(again.findViewById(R.id.blank_fill_view).isShown());
    }

    /**
     * The me tab's 使用指南 opens its web page, whose title bar's 更多 opens the share sheet: its targets' labels whole, one 取消,
     * which closes it.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the labels measured with real fonts
    public void userGuidesShareSheet() throws Exception {
        AppHarness.signIn(newMobile(), "PARENT");
        FragmentActivity main = (FragmentActivity) open(MainActivity.class);
        waitFor("the main fragment", () -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MainFragment);
        click(() -> main.getSupportFragmentManager().findFragmentById(R.id.content).requireView().findViewById(R.id.box_main_tab_4));
        click(() -> main.findViewById(R.id.rl_user_guide));
        Intent[] link = new Intent[1];
        waitFor("the guide's link", () -> (link[0] = nextStarted()) != null && Intent.ACTION_VIEW.equals(link[0].getAction()));
        FragmentActivity page = (FragmentActivity) open(new Intent(link[0]).setClassName(main, main.getPackageManager().resolveActivity(link[0], 0).activityInfo.name));
        assertTrue(page instanceof org.ixnozo.blackboard.android.features.web.WebActivity);
        click(() -> page.findViewById(R.id.title_view).findViewById(R.id.iv_right));
        android.app.Dialog[] sheet = new android.app.Dialog[1];
        waitFor("the share sheet", () -> (sheet[0] = ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.grid_view_top) != null)
                .findFirst().orElse(null)) != null && ((android.widget.GridView) sheet[0].findViewById(R.id.grid_view_top)).getChildCount() > 0);
        View root = sheet[0].getWindow().getDecorView();
        List<View> labels = new ArrayList<>();
        onMain(() -> ClassJobsTest.collect(root, R.id.share_title, labels));
        for (String label : RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.web_page_social)) {
            assertTrue(label + " whole", onMain(() -> labels.stream().anyMatch(v -> label.contentEquals(((TextView) v).getText()) && ((TextView) v).getLineCount() == 1
                    && HwJobsTest.place((View) v.getParent().getParent()).contains(HwJobsTest.place(v)))));
        }
        // one 取消: this sheet's button lies on WebShareView2's, in its place
        assertEquals(2, MsgJobsTest.texts(root).stream().filter(text(R.string.common_cancel)::equals).count());
        assertEquals(onMain(() -> HwJobsTest.place(root.findViewById(R.id.cancelBtn))), onMain(() -> HwJobsTest.place(root.findViewById(R.id.button_cancel))));
        click(() -> root.findViewById(R.id.button_cancel));
        waitFor("the sheet closed", () -> !sheet[0].isShowing());
    }

    /**
     * The app's update: with no newer version, 设置 → 关于 → 版本更新 reads 已是最新版本. With one its operators published, the
     * start after the sign-in (its storage allowed) and 版本更新 show the prompt, whose 以后再说 closes it; a required one
     * offers no 以后再说.
     */
    @Test
    public void updatePrompt() throws Exception {
        AppHarness.signIn(newMobile(), "PARENT");
        click(about((FragmentActivity) open(MainActivity.class)), R.id.ll_new_version);
        toast(text(R.string.me_latest_version_tips));
        try {
            store.newestVersion = com.google.gson.JsonParser.parseString("{\"versionName\":\"9.0.0\",\"title\":\"新版上线\","
                    + "\"versionDesc\":\"作业批改更顺手\",\"versionInfoUrl\":\"https://www.example.com/v9\",\"constraint\":false}").getAsJsonObject();
            AppHarness.signInAgain();
            FragmentActivity main = (FragmentActivity) open(MainActivity.class);
            PunchJobsTest.allowWhatTheAppAsks(main);
            closeLater(main);
            FragmentActivity about = about(main);
            click(about, R.id.ll_new_version);
            closeLater(about);
            store.newestVersion.addProperty("constraint", true);
            AppHarness.signInAgain();
            prompt((FragmentActivity) open(MainActivity.class), false);
        } finally {
            store.newestVersion = null;
        }
    }

    /** 关于, from this main screen's me tab: 设置, its row. */
    private static FragmentActivity about(FragmentActivity main) throws Exception {
        click(settings(main), R.id.ll_about_app);
        return (FragmentActivity) open(started(AboutAppActivity.class));
    }

    /** The update prompt on the screen: the version's title and notes, 立即升级, 新版本特性 and 以后再说 (none when required) apart. */
    private static DialogFragment prompt(FragmentActivity screen, boolean later) throws InterruptedException {
        DialogFragment prompt = HwJobsTest.dialog(screen, VirtualClassPromptDialog.class.getName());
        HwJobsTest.reachableWithWords(prompt.requireView(), later ? new int[] {R.id.tv_title, R.id.tv_message, R.id.bt_click1, R.id.bt_click2,
                R.id.tv_bommtn_click} : new int[] {R.id.tv_title, R.id.tv_message, R.id.bt_click1, R.id.bt_click2});
        onMain(() -> assertTrue(AppHarness.withText(prompt.requireView(), "新版上线") != null && AppHarness.withText(prompt.requireView(), "作业批改更顺手") != null
                && prompt.requireView().findViewById(R.id.tv_bommtn_click).isShown() == later));
        return prompt;
    }

    /** 以后再说 closes the prompt. */
    private static void closeLater(FragmentActivity screen) throws InterruptedException {
        DialogFragment prompt = prompt(screen, true);
        click(() -> prompt.requireView().findViewById(R.id.tv_bommtn_click));
        waitFor("the prompt closed", () -> screen.getSupportFragmentManager().findFragmentByTag(VirtualClassPromptDialog.class.getName()) == null);
    }

    /**
     * An account without a password is asked to set one before it logs out: a too short one is
     * refused there, a valid one is sent (the app does not wait for that answer) and the log-out follows.
     * In the dark skin (深色模式 on the me tab, 设置 from there), the box's hint and its typed words read on the dialog.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the password box drawn
    public void logOutSetsPasswordFirst() throws Exception {
        AppHarness.signIn(newMobile(), "PARENT");
        withPasswordKey(() -> {
            FragmentActivity main = (FragmentActivity) open(MainActivity.class);
            MsgJobsTest.darkSkin(main);
            Activity screen = settings(main);
            click(screen, R.id.tv_login_out);
            waitFor("the set-password dialog", () -> {
                DialogFragment shown = (DialogFragment) dialog(screen, "SetPasswordDialog");
                return shown != null && shown.getView() != null && shown.getView().isShown();
            });
            assertEquals(null, onMain(() -> boxFault(((InputDialog) dialog(screen, "SetPasswordDialog")).getEditText())));  // the hint
            onMain(() -> ((InputDialog) dialog(screen, "SetPasswordDialog")).getEditText().setText("ab1"));
            assertEquals(null, onMain(() -> boxFault(((InputDialog) dialog(screen, "SetPasswordDialog")).getEditText())));  // the words typed
            tapInDialog(screen, "SetPasswordDialog", text(R.string.setup_and_exit));
            toast(text(R.string.password_length_error));
            assertTrue(Myself.get().isLogin());

            onMain(() -> ((InputDialog) dialog(screen, "SetPasswordDialog")).getEditText().setText("new12345"));
            tapInDialog(screen, "SetPasswordDialog", text(R.string.setup_and_exit));
            waitFor("the log-out", () -> !Myself.get().isLogin());
            assertNotNull(started(FastLoginActivity.class));
            return null;
        });
    }

    /**
     * Why the input box, as drawn, doesn't read, or null: its hint (while empty) or its typed words under 3:1 on the ground
     * under them; a hint reading less well than on the light skin's dialog ground (common_dialog_bg_color's own value)
     * (NATIVE graphics, main thread).
     */
    private static String boxFault(android.widget.EditText box) {
        int ground = AppHarness.ground(box);
        boolean hint = box.length() == 0;
        int ink = androidx.core.graphics.ColorUtils.compositeColors(hint ? box.getCurrentHintTextColor() : box.getCurrentTextColor(), ground);
        int light = box.getContext().getColor(R.color.common_dialog_bg_color);
        double ratio = AppHarness.contrast(ink, ground);
        double onLight = AppHarness.contrast(androidx.core.graphics.ColorUtils.compositeColors(box.getCurrentHintTextColor(), light), light);
        return box.isShown() && ratio >= 3 && (!hint || ratio >= onLight) ? null : String.format("%s #%06X on #%06X: %.1f:1 (the hint on the light #%06X: %.1f:1)",
                hint ? "the hint \"" + box.getHint() + "\"" : "the words", ink & 0xFFFFFF, ground & 0xFFFFFF, ratio, light & 0xFFFFFF, onLight);
    }

    /**
     * A teacher's info: a teacher whose profile lacks the name is sent from the log-in to complete
     * it (grade and subject filled from the server); saving it lets the log-in go on to the main screen.
     */
    @Test
    public void teacherCompletesInfoAtLogIn() throws Exception {
        String mobile = newMobile();
        Store.User user = store.register(mobile, "TEACHER");
        user.grade = "二年级";
        user.subject = "语文";
        Activity login = open(FastLoginActivity.class);
        type(login, R.id.et_phone, mobile);
        click(login, R.id.tv_code);
        waitFor("the SMS code", () -> store.codes.containsKey(mobile));
        type(login, R.id.et_pwd, store.codes.get(mobile).value);
        agree(login);
        click(login, R.id.tv_login);
        Intent complete = started(CompleteTeacherInfoActivity.class);

        Activity screen = open(complete);
        assertEquals("二年级", ((TextView) shown(screen, R.id.tv_grade)).getText().toString());
        assertFalse("no name yet", shown(screen, R.id.tv_start).isEnabled());
        // the subject list is the primary school's, the stage of the grade
        click(screen, R.id.tv_subject);
        waitFor("the subject list", () -> dialog(screen, "select_subject") != null && ((DialogFragment) dialog(screen, "select_subject")).getView() != null);
        assertEquals(screen.getResources().getStringArray(R.array.primary_school_subject).length, (int) onMain(() ->
                ((RecyclerView) ((ViewGroup) ((DialogFragment) dialog(screen, "select_subject")).getView()).getChildAt(1)).getAdapter().getItemCount()));
        pick(screen, "select_subject", "语文");
        type(screen, R.id.et_name, "周老师");
        click(screen, R.id.tv_start);
        waitFor("the info saved", () -> screen.isFinishing());
        assertEquals("周老师", user.realname);
        assertEquals(4402, shadowOf(screen).getResultCode());
        onMain(() -> shadowOf(login).receiveResult(complete, 4402, null));
        assertTrue(started(MainActivity.class).getBooleanExtra(MainActivity.IS_FROM_LOGIN, false));
    }

    /**
     * From the me tab: "my children" lists the parent's children from the server, sorted by
     * name; a child's detail shows labelled rows that open their editors, and the child's class with
     * its teacher; a parent with none sees the empty view.
     */
    @Test
    public void myChildren() throws Exception {
        Store.User user = AppHarness.signIn(newMobile(), "PARENT");
        for (String name : new String[] {"王小明", "李小红"}) {
            JsonObject student = new JsonObject();
            student.addProperty("id", "s" + user.id + name.hashCode());
            student.addProperty("parentId", user.id);
            student.addProperty("name", name);
            student.addProperty("relation", "妈妈");
            student.addProperty("avatar", "");
            student.addProperty("schoolNumber", "");
            student.addProperty("identityNumber", "");
            student.add("classroomIds", new JsonArray());
            store.personal.students.put(student.get("id").getAsString(), student);
        }
        Classes.Room room = store.classes.create(store.register(newMobile(), "TEACHER").id, "王老师");
        room.name = "三年级1班";
        room.classNo = "1班";
        JsonObject child = store.personal.students.get("s" + user.id + "李小红".hashCode());
        child.getAsJsonArray("classroomIds").add(room.id);
        Classes.Room other = store.classes.create(store.register(newMobile(), "TEACHER").id, "赵老师");
        store.personal.students.get("s" + user.id + "王小明".hashCode()).getAsJsonArray("classroomIds").add(other.id);
        FragmentActivity main = (FragmentActivity) open(MainActivity.class);
        waitFor("the main fragment", () -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MainFragment);
        click(() -> main.getSupportFragmentManager().findFragmentById(R.id.content).requireView().findViewById(R.id.box_main_tab_4));
        waitFor("the me tab's children row", () -> main.findViewById(R.id.ll_child) != null && main.findViewById(R.id.ll_child).isShown());
        click(main, R.id.ll_child);
        Activity screen = open(started(MyChildActivity.class));
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.myChildRv);
        waitFor("the children", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("李小红", ((StudentAdapter) list.getAdapter()).getItem(0).getName());
        assertFalse(screen.findViewById(R.id.myChildListEmpty).getVisibility() == View.VISIBLE);
        // both children's names on the screen at once; the second opens its own child's page too
        waitFor("both children on the screen", () -> onScreen(list, "李小红") && onScreen(list, "王小明"));
        // each child reads as a row: the avatar, of a face's size, beside the name and the class
        float dp = screen.getResources().getDisplayMetrics().density;
        waitFor("李小红's row: avatar beside name and class", () -> {
            View row = list.getChildAt(0);
            View avatar = row.findViewById(R.id.itemChildIcon);
            return GrowthJobsTest.inRow(row, R.id.itemChildIcon, R.id.itemChildName) && GrowthJobsTest.inRow(row, R.id.itemChildIcon, R.id.itemChildClassName)
                    && avatar.getWidth() <= 64 * dp && avatar.getHeight() <= 64 * dp;
        });
        onMain(() -> tapWord(list, "王小明"));
        assertEquals("王小明", ((Student) started(ChildDetailActivity.class).getSerializableExtra("student")).getName());

        onMain(() -> tapWord(list, "李小红"));
        Activity detail = open(started(ChildDetailActivity.class));
        View page = detail.getWindow().getDecorView();
        for (int label : new int[] {R.string.child_avatar, R.string.real_name, R.string.child_sex, R.string.id_card_number,
                R.string.student_number, R.string.home_address, R.string.child_relationship, R.string.unbind_20120_18}) {
            waitFor("the row " + text(label), () -> AppHarness.withText(page, text(label)) != null);
        }
        RecyclerView rows = (RecyclerView) detail.findViewById(R.id.rvChildDetail);
        waitFor("the child's class", () -> {
            rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);  // the user scrolls down
            return AppHarness.withText(page, "王老师（1班）") != null;
        });
        onMain(() -> rows.scrollToPosition(0));
        waitFor("the top rows", () -> detail.findViewById(R.id.llRealName) != null && detail.findViewById(R.id.llRealName).isShown());
        for (int[] row : new int[][] {{R.id.llRealName, 1}, {R.id.llIdCard, 2}, {R.id.llStudentNumber, 0}}) {
            click(detail, row[0]);
            assertEquals(row[1], started(ChangeInformationActivity.class).getIntExtra("type", -1));
        }
        click(detail, R.id.rlHomeAddress);
        assertNotNull(started(ChildHomeAddressActivity.class));
        click(detail, R.id.llSex);
        waitFor("the sex picker", () -> ShadowDialog.getLatestDialog() instanceof SubjectPickerDialog);
        click(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_save));
        // the row shows the sex once the save's answer is back
        waitFor("the sex saved", () -> child.has("gender") && "男".equals(child.get("gender").getAsString())
                && "男".contentEquals(((TextView) detail.findViewById(R.id.tvSex)).getText()));
        assertEquals("男", ((TextView) shown(detail, R.id.tvSex)).getText().toString());

        // The two are one child: the merge takes both, the confirm keeps the one the user ticks and gets the other's class.
        click(screen, R.id.myChildTips);
        FragmentActivity merge = (FragmentActivity) open(started(ChildInformationMergeActivity.class));
        FromMain.tapRow(merge, "王小明");
        FromMain.tapRow(merge, "李小红");
        waitFor("the next step", () -> merge.findViewById(R.id.btnNext).isEnabled());
        click(merge, R.id.btnNext);
        Intent confirming = started(ChildInformationConfirmActivity.class);
        FragmentActivity confirm = (FragmentActivity) open(confirming);
        waitFor("the confirm screen laid out", () -> confirm.findViewById(R.id.btConfirm).getHeight() > 0);
        assertEquals(new ArrayList<String>(), FromMain.wordless(confirm.getWindow().getDecorView()));
        assertTrue("the title bar above the children, the button below", onMain(() -> confirm.findViewById(R.id.titleView).getBottom()
                <= confirm.findViewById(R.id.rvChild).getTop() && confirm.findViewById(R.id.rvChild).getBottom() <= confirm.findViewById(R.id.btConfirm).getTop()));
        FromMain.tapRow(confirm, "李小红");
        click(confirm, R.id.btConfirm);
        waitFor("the merge", () -> !store.personal.students.containsKey("s" + user.id + "王小明".hashCode()));
        assertEquals(2, child.getAsJsonArray("classroomIds").size());
        waitFor("the confirm to close", confirm::isFinishing);
        onMain(() -> shadowOf(merge).receiveResult(confirming, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent()));
        assertTrue(merge.isFinishing());
        click(main, R.id.ll_child);
        RecyclerView merged = (RecyclerView) open(started(MyChildActivity.class)).findViewById(R.id.myChildRv);
        waitFor("the one child in two classes", () -> merged.getAdapter().getItemCount() == 1
                && AppHarness.withText(merged, screen.getString(R.string.join_classroom_count, 2)) != null);

        AppHarness.signIn(newMobile(), "PARENT");
        Activity none = open(MyChildActivity.class);
        waitFor("the empty view", () -> none.findViewById(R.id.myChildListEmpty).getVisibility() == View.VISIBLE);
    }
}
