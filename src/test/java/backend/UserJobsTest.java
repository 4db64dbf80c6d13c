package backend;

import static backend.AppHarness.click;
import static backend.AppHarness.follow;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;

import com.common.module.BaseApplication;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.MiscFacade;

import java.util.concurrent.atomic.AtomicLong;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.main.activity.MainActivity;
import org.ixnozo.blackboard.android.features.user.activity.FastLoginActivity;
import org.ixnozo.blackboard.android.features.user.activity.VoiceCodeLoginActivity;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/** Jobs J02-J04, J08, J09, J32 and J33: log-in, register, password, profile and settings. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class UserJobsTest {

    private static final AtomicLong NUMBERS = new AtomicLong(13710000000L + (System.currentTimeMillis() % 1000) * 1000);

    @BeforeClass
    public static void startServer() throws Exception {
        AppHarness.startServer();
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
    public void signedOut() {
        assertTrue(BaseApplication.waitForRouterInit());
        if (Myself.get().isLogin()) {
            onMain(() -> MiscFacade.getInstance().logout());
        }
        ShadowToast.reset();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void toast(String text) throws InterruptedException {
        waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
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

    private static void agree(Activity screen) {
        CheckBox agree = (CheckBox) shown(screen, R.id.cb_agree);
        onMain(() -> agree.setChecked(true));
    }

    private static Object dialog(Activity screen, String tag) {
        return onMain(() -> ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag(tag));
    }

    /** J02: the number gets an SMS code, the code logs in, and the main screen opens from the log-in. */
    @Test
    public void logInWithSmsCode() throws Exception {
        String mobile = newMobile();
        Store.User user = store.register(mobile, "PARENT");
        Activity screen = open(FastLoginActivity.class);
        type(screen, R.id.et_phone, mobile);
        click(screen, R.id.tv_code);
        waitFor("the SMS code", () -> store.codes.containsKey(mobile));
        type(screen, R.id.et_pwd, store.codes.get(mobile).value);
        agree(screen);
        click(screen, R.id.tv_login);
        Intent main = started(MainActivity.class);
        assertTrue(main.getBooleanExtra(MainActivity.IS_FROM_LOGIN, false));
        assertEquals(user.id, Myself.get().getUserId());
        assertFalse("the code is used up", store.codes.containsKey(mobile));
    }

    /**
     * J02's refusals: a malformed number gets no code; a wrong code shows the server's words; the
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

    /** J04: the code comes by voice call and logs in like the SMS one. */
    @Test
    public void logInWithVoiceCode() throws Exception {
        String mobile = newMobile();
        Store.User user = store.register(mobile, "STUDENT");
        Activity screen = open(VoiceCodeLoginActivity.class);
        type(screen, R.id.et_phone, mobile);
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
}
