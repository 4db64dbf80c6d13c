package backend;

import static backend.AppHarness.click;
import static backend.AppHarness.follow;
import static backend.AppHarness.nextStarted;
import static backend.AppHarness.onMain;
import static backend.AppHarness.open;
import static backend.AppHarness.store;
import static backend.AppHarness.type;
import static backend.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.MiscFacade;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.main.activity.MainActivity;
import org.ixnozo.blackboard.android.features.user.activity.FastLoginActivity;
import org.ixnozo.blackboard.android.features.user.activity.WebLoginActivity;
import org.ixnozo.blackboard.android.utils.AppPreferences;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** Jobs J05 J06 J07 J37 J40 J41 J42 (misc), through the app's own screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class MiscJobsTest {

    private static int next;

    @BeforeClass
    public static void start() throws Exception {
        AppHarness.startServer();
    }

    @AfterClass
    public static void stop() {
        AppHarness.stopServer();
    }

    /** A new mobile of this area's range for each account. */
    private static String mobile() {
        return String.format("13770%06d", (System.nanoTime() / 1000 + next++) % 1_000_000);
    }

    private static void signedOut() {
        onMain(() -> {
            if (Myself.get().isLogin()) {
                MiscFacade.getInstance().logout();
            }
        });
    }

    private static Intent link(Class<? extends Activity> screen, String uri) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).setData(Uri.parse(uri));
    }

    private static Intent started(String what, Class<?> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(what, () -> {
            Intent intent;
            while ((intent = nextStarted()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    // J05: a public-service id nobody has bound sends the user to the bind log-in; the SMS log-in
    // there binds it, and the next link with it logs the account straight in.
    @Test
    public void j05_logInWithPublicServiceId() throws Exception {
        signedOut();
        String phone = mobile();
        Store.User user = store.register(phone, "PARENT");
        String id = "ps-" + phone;

        open(link(WebLoginActivity.class, "blackboard://webopen?publicServiceId=" + id));
        Intent bindLogin = started("the bind log-in", FastLoginActivity.class);
        assertEquals("WEB_LOGIN_DIAN_JIAO", bindLogin.getStringExtra("KEY_WEB_LOGIN_TYPE"));
        Activity login = open(bindLogin);
        store.codes.put(phone, new Store.Code("246810", "短信", System.currentTimeMillis()));
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_pwd, "246810");
        onMain(() -> ((android.widget.CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true));
        click(login, R.id.tv_login);
        started("the main screen after the bind log-in", MainActivity.class);
        assertEquals(id, user.publicServiceId);
        assertEquals("", AppPreferences.getInstance(login).getEduManagerPid());

        signedOut();
        open(link(WebLoginActivity.class, "blackboard://webopen?publicServiceId=" + id));
        started("the main screen after the id log-in", MainActivity.class);
        assertEquals(user.id, Myself.get().getUserId());
    }
}
