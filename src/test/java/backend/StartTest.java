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

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.cache.CacheManager;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.MessageFacade;
import com.ixravel.logic.http.packet.messsagepanel.FetchUserHistoryMessagePacket;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.main.activity.LoadingActivity;
import org.ixnozo.blackboard.android.features.main.activity.MainActivity;
import org.ixnozo.blackboard.android.features.main.fragment.MainFragment;
import org.ixnozo.blackboard.android.features.message.home.fragment.MsgInfoFragment;
import org.ixnozo.blackboard.android.features.user.activity.FastLoginActivity;
import org.ixnozo.blackboard.android.features.user.activity.SelectSkinActivity;
import org.ixnozo.blackboard.android.ui.dialog.PrivacyPolicyDialog;
import org.ixnozo.blackboard.android.utils.AppPreferences;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/** J01 and J02: the launcher, the first-start privacy dialog and skin guide, log-in by SMS code and the main screen. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class StartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHarness.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppHarness.stopServer();
    }

    @Test
    public void launcherLogInAndMainScreenWithItsTabs() throws Exception {
        Store.User teacher = store.register("13800000001", "TEACHER");
        teacher.realname = "王老师";
        teacher.subject = "语文";
        teacher.grade = "一年级";

        onMain(() -> AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setShowSkinGuide(true));  // a first start
        open(LoadingActivity.class);
        Activity screen = follow();
        assertEquals(SelectSkinActivity.class, screen.getClass());
        // J01: the privacy dialog of a first start shows its words; the agreement is sent without a
        // token and kept, with no log-out (which would open the log-in with its invalid-session dialog)
        AppHarness.waitFor("the privacy dialog", () -> ShadowDialog.getLatestDialog() instanceof PrivacyPolicyDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog policy = ShadowDialog.getLatestDialog();
        for (int id : new int[] {R.id.btn_privatePolicy_agree, R.id.btn_privatePolicy_disagree, R.id.tv_userAgreement, R.id.tv_privatePolicy}) {
            TextView control = policy.findViewById(id);
            assertTrue(control.isShown() && control.getText().length() > 0);
        }
        View agreePolicy = policy.findViewById(R.id.btn_privatePolicy_agree);
        onMain(() -> {
            agreePolicy.performClick();
        });
        AppHarness.waitFor("the agreement kept", () -> CacheManager.getInstance().getPrivacyPolicies().stream().anyMatch(kept -> kept.getAgree()));
        assertFalse(policy.isShowing());
        click(screen, R.id.tv_go_on);
        screen = follow();
        assertEquals(FastLoginActivity.class, screen.getClass());
        assertFalse("no log-out", screen.getIntent().getBooleanExtra("INVALID_DIALOG", false));
        assertFalse("the skin guide is seen", AppPreferences.getInstance(screen).isShowSkinGuide());

        type(screen, R.id.et_phone, "13800000001");
        click(screen, R.id.tv_code);
        AppHarness.waitFor("the SMS code", () -> store.codes.containsKey("13800000001"));
        type(screen, R.id.et_pwd, store.codes.get("13800000001").value);
        CheckBox agree = (CheckBox) shown(screen, R.id.cb_agree);
        onMain(() -> agree.setChecked(true));
        click(screen, R.id.tv_login);
        screen = follow();

        assertEquals(MainActivity.class, screen.getClass());
        assertTrue(Myself.get().isLogin());
        assertEquals("13800000001", Myself.get().getMobile());
        FragmentActivity main = (FragmentActivity) screen;
        AppHarness.waitFor("the main fragment", () -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MainFragment);
        MainFragment fragment = (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
        String[] titles = {"消息", "班级", "成长", "私聊", "我的"};
        int[] boxes = {R.id.box_main_tab_0, R.id.box_main_tab_1, R.id.box_main_tab_2, R.id.box_main_tab_3, R.id.box_main_tab_4};
        for (int i = 0; i < boxes.length; i++) {
            TextView title = fragment.getView().findViewById(boxes[i]).findViewById(R.id.tv_main_tab);
            assertEquals(titles[i], title.getText().toString());
        }
        AppHarness.waitFor("the messages tab", () -> fragment.getChildFragmentManager().getFragments().stream()
                .anyMatch(page -> page instanceof MsgInfoFragment && page.isVisible()));
        assertEquals(5, onMain(() -> fragment.getChildFragmentManager().getFragments().size()).intValue());
    }

    /** A kept session skips the log-in; a banned account's next request shows the error and logs out. */
    @Test
    public void keptSessionOpensMainAndABannedAccountIsLoggedOut() throws Exception {
        AppHarness.signIn("13800000002", "PARENT");
        onMain(() -> AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setShowSkinGuide(false));
        open(LoadingActivity.class);
        Activity screen = follow();
        assertEquals(MainActivity.class, screen.getClass());

        store.banned.add("13800000002");
        FragmentActivity main = (FragmentActivity) screen;
        onMain(() -> MessageFacade.getInstance().fetchUserHistoryMessages(0, 20).subscribe(new ValueListener.CompletionListener<FetchUserHistoryMessagePacket.ResponseData>() {
            @Override
            public void onComplete() {
            }
        }));
        AppHarness.waitFor("the error dialog", () -> main.getSupportFragmentManager().findFragmentByTag("CommonDialogService") != null);
        View dialog = onMain(() -> ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("CommonDialogService"))
                .getDialog().getWindow().getDecorView());
        View confirm = AppHarness.withText(dialog, main.getString(R.string.confirm));
        onMain(confirm::performClick);
        screen = follow();
        assertEquals(FastLoginActivity.class, screen.getClass());
        assertFalse(Myself.get().isLogin());
    }
}
