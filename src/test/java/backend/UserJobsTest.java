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

import java.util.concurrent.atomic.AtomicLong;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.main.activity.MainActivity;
import org.ixnozo.blackboard.android.features.user.activity.FastLoginActivity;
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

    /** The screens here are opened without the launcher, which waits for the router the dialogs come from. */
    @Before
    public void routerReady() {
        assertTrue(BaseApplication.waitForRouterInit());
    }

    private static String newMobile() {
        return Long.toString(NUMBERS.incrementAndGet());
    }

    /** The next screen the app starts (the main screen is the lead's: its intent is the outcome here). */
    private static Intent started() throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor("a screen to start", () -> (next[0] = nextStarted()) != null && next[0].getComponent() != null);
        return next[0];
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
        Intent main = started();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra(MainActivity.IS_FROM_LOGIN, false));
        assertEquals(user.id, Myself.get().getUserId());
        assertFalse("the code is used up", store.codes.containsKey(mobile));
    }
}
