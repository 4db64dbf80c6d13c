package backend;

import static org.junit.Assert.fail;
import static backend.AppHarness.click;
import static backend.AppHarness.onMain;
import static backend.AppHarness.open;
import static backend.AppHarness.shown;
import static backend.AppHarness.type;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;


import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.dialog.PrivacyPolicyDialog;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Not a test (surefire's default includes skip it): starts the stand-in backend and the app from the
 * launcher its manifest names, follows the screens it opens, prints the reached screen's texts and
 * writes target/app-start.png. With -Dstart.user it makes that account on the stand-in and logs in,
 * with -Dstart.password by password (the stand-in reads it only with -Dbackend.keys), else by SMS code,
 * and shows the screen reached after it.
 * Run: mvn -B test -Dtest=AppStart [-Dstart.user=13800000000 [-Dstart.password=..]] [-Dbackend.keys=dir]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)  // the main looper on a thread of its own: CrashHandler loops in it
public class AppStart {

    private static final String MANIFEST = "src/main/AndroidManifest.xml";
    private static final Store store = AppHarness.store;
    private static String launcher;

    /** Runs before Robolectric makes the manifest's application, so a missing class fails clearly. */
    @BeforeClass
    public static void startServer() throws Exception {
        String manifest = new String(Files.readAllBytes(Paths.get(MANIFEST)), StandardCharsets.UTF_8);
        String pkg = find(manifest, "<manifest[^>]*package=\"([^\"]+)\"");
        String application = find(manifest, "<application[^>]*android:name=\"([^\"]+)\"");
        launcher = find(manifest, "<activity[^>]*android:name=\"([^\"]+)\"[^>]*>(?:(?!</activity>).)*"
                + "android.intent.category.LAUNCHER");
        application = application.startsWith(".") ? pkg + application : application;
        launcher = launcher.startsWith(".") ? pkg + launcher : launcher;
        for (String name : new String[] {application, launcher}) {
            try {
                Class.forName(name, false, AppStart.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                fail(name + " (named in " + MANIFEST + ") is not in the build yet (outside-build.txt): the app can't start");
            }
        }
        String keys = System.getProperty("backend.keys");
        for (File file : keys == null ? new File[0] : new File(keys).listFiles((dir, name) -> name.endsWith(".pem"))) {
            String pem = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                    .replaceAll("-----[A-Z ]+-----|\\s", "");
            store.privateKeys.put(file.getName().replace(".pem", ""), KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem))));
        }
        AppHarness.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppHarness.stopServer();
    }

    @Test
    public void start() throws Exception {
        Activity screen = follow(open(new Intent(RuntimeEnvironment.getApplication(), Class.forName(launcher))));
        if (ShadowDialog.getLatestDialog() instanceof PrivacyPolicyDialog && ShadowDialog.getLatestDialog().isShowing()) {
            View agree = ShadowDialog.getLatestDialog().findViewById(R.id.btn_privatePolicy_agree);
            click(agree);  // a first start's privacy dialog: the user agrees
            System.out.println("privacy dialog: agreed");
        }
        String user = System.getProperty("start.user");
        String password = System.getProperty("start.password");
        if (user != null) {
            if (screen.findViewById(R.id.tv_go_on) != null) {  // the skin guide of a first start
                click(screen, R.id.tv_go_on);
                screen = follow(screen);
            }
            Store.User account = store.register(user, "TEACHER");
            account.password = password;
            account.realname = "王老师";  // a teacher whose profile is complete goes on to the main screen
            account.subject = "语文";
            account.grade = "一年级";
            if (password == null) {  // log-in by SMS code: the code the stand-in sends is read from its store
                type(screen, R.id.et_phone, user);
                click(screen, R.id.tv_code);
                screen = follow(screen);
                Store.Code code = store.codes.get(user);
                type(screen, R.id.et_pwd, code == null ? "" : code.value);
            } else {
                if (screen.findViewById(R.id.et_user_name) == null || !screen.findViewById(R.id.et_user_name).isShown()) {
                    click(screen, R.id.text_right);
                    screen = follow(screen);  // "password log-in"
                }
                type(screen, R.id.et_user_name, user);
                type(screen, R.id.et_pwd, password);
            }
            CheckBox agree = (CheckBox) shown(screen, R.id.cb_agree);
            onMain(() -> agree.setChecked(true));
            click(screen, R.id.tv_login);
            screen = follow(screen);
        }
        System.out.println("screen reached: " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/app-start.png");
    }

    /**
     * Lets the screen run for a while, moving to each activity it starts: counted in real sleeps (for
     * the network), as System's clock in the sandbox is Robolectric's, which idleFor moves on.
     */
    private static Activity follow(Activity screen) throws Exception {
        for (int quiet = 0; quiet < 120; quiet++) {
            AppHarness.pause();
            Intent next = AppHarness.nextStarted();
            if (next != null && next.getComponent() != null) {
                System.out.println("started: " + next.getComponent().getClassName());
                screen = open(next);
                quiet = 0;
            }
        }
        return screen;
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static String find(String text, String regex) {
        Matcher matcher = Pattern.compile(regex, Pattern.DOTALL).matcher(text);
        if (!matcher.find()) {
            fail(MANIFEST + " names no " + regex);
        }
        return matcher.group(1);
    }
}
