package backend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.module.AppExecutors;
import com.ixravel.commons.AppConfig;
import com.ixravel.core.network.HttpServerConfig;
import com.ixravel.core.socket.ConnectionManager;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.ClassroomUserFacade;
import com.ixravel.logic.facade.MiscFacade;
import com.ixravel.logic.http.request.user.LoginRequest;
import com.ixravel.logic.http.response.LoginResponse;
import com.ixravel.logic.inner.InnerLogicManager;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.Printer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.ixnozo.blackboard.android.support.album.model.AlbumImage;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: the stand-in backend, and the app as its manifest starts it (features.MainApplication).
 * Tests that use it run with @LooperMode(INSTRUMENTATION_TEST): the main looper has a thread of its
 * own, as com.ixravel.component.CrashHandler re-enters Looper.loop() in it. Views are touched on that
 * thread through onMain.
 */
public final class AppHarness {

    public static final Store store = new Store();
    private static StandInServer server;
    /** The screens open() started and the log-out has not closed yet. */
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    private AppHarness() {
    }

    /** Starts the stand-in and points the app at it: call from @BeforeClass. */
    public static void startServer() throws Exception {
        // a device's default handler reports a crash; the app's CrashHandler hands crashes on to it
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.err.println("crash in " + thread.getName() + ":");
            e.printStackTrace();
        });
        // each test makes a new app in this JVM, and each app adds its log adapters (DefaultLogger) to
        // the logger's one static printer while the last app's threads still log through it (a device
        // runs one app a process): the printer is taken one caller at a time
        Object lock = new Object();
        java.lang.reflect.Field field = Logger.class.getDeclaredField("printer");
        field.setAccessible(true);
        Printer printer = (Printer) field.get(null);
        Printer[] shared = new Printer[1];
        shared[0] = (Printer) Proxy.newProxyInstance(Printer.class.getClassLoader(), new Class<?>[] {Printer.class}, (proxy, method, args) -> {
            synchronized (lock) {
                Object result = method.invoke(printer, args);
                return result == printer ? shared[0] : result;
            }
        });
        Logger.printer(shared[0]);
        server = new StandInServer(store, 0, 0);
        server.start();
        trust(server.certificate());
        System.setProperty(HttpServerConfig.BACKEND_PROPERTY, server.baseUrl());
    }

    /**
     * The device trusts the stand-in's certificate as a CA its user installed, beside the system's: the JVM's default
     * trust store, which every HTTP stack of the app (OkHttp, Glide's and Fresco's HttpURLConnection) reads when it
     * first makes its TLS context, after this.
     */
    private static void trust(java.security.cert.Certificate certificate) throws Exception {
        char[] password = "changeit".toCharArray();
        java.security.KeyStore trusted = java.security.KeyStore.getInstance(java.security.KeyStore.getDefaultType());
        try (InputStream in = new java.io.FileInputStream(new File(System.getProperty("java.home"), "lib/security/cacerts"))) {
            trusted.load(in, password);  // the system's (JKS or PKCS12: the JDK reads either as its default type)
        }
        trusted.setCertificateEntry("stand-in", certificate);
        File file = File.createTempFile("trusted", ".keystore");
        file.deleteOnExit();
        try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
            trusted.store(out, password);
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", trusted.getType());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(password));
        // the JDK's TLS (the stand-in's, and HttpURLConnection's) reads its named groups once, from the first security
        // provider that describes EC parameters; each test's Robolectric puts Conscrypt first, which describes no
        // binary-field curve (the reading fails): the JDK's TLS reads them now, from the JDK's providers
        javax.net.ssl.SSLContext.getDefault().createSSLEngine();
    }

    /** The running stand-in, for tests that add to what it serves (e.g. AppCentreApi.publish). */
    static StandInServer server() {
        return server;
    }

    /**
     * Closes the screens open() started that are still open: call from @After, while the test's app
     * and main looper still run (a screen left open would draw into the next test's main looper).
     */
    public static void closeScreens() throws InterruptedException {
        waitForRequests();  // an answer still out would reach a screen already closed
        onMain(() -> {
            screens.stream().filter(screen -> !screen.get().isDestroyed()).forEach(ActivityController::close);
            screens.clear();
        });
        // a stopped screen checks the device on the app's pool (ActivityLifecycleDelegate.checkSafety)
        waitForPool();
    }

    /** Waits until the app's pool (AppExecutors: its start, MiscFacade.initialize, among others) has no work. */
    static void waitForPool() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AppExecutors.getExecutor();
        waitFor("the app's pool to finish", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Runs the task on the main looper's thread; fails, rather than waits for ever, when that thread is stuck. */
    public static void onMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
            return;
        }
        FutureTask<Void> future = new FutureTask<>(task, null);
        new Handler(Looper.getMainLooper()).post(future);
        try {
            // stuck: 60 s without an answer in which the thread used less than a second of the processor; a loaded
            // machine gives it little time for long work (a screen's first start loads and instruments its classes)
            java.lang.management.ThreadMXBean cpu = java.lang.management.ManagementFactory.getThreadMXBean();
            long main = Looper.getMainLooper().getThread().getId();
            long used = cpu.getThreadCpuTime(main);
            while (true) {
                try {
                    future.get(60, TimeUnit.SECONDS);
                    break;
                } catch (TimeoutException e) {
                    if (cpu.getThreadCpuTime(main) - used < 1_000_000_000L) {
                        throw e;
                    }
                    used = cpu.getThreadCpuTime(main);
                }
            }
        } catch (TimeoutException e) {
            Thread.getAllStackTraces().forEach((thread, stack) -> {
                System.err.println("thread " + thread.getName() + " " + thread.getState());
                for (StackTraceElement frame : stack) {
                    System.err.println("    at " + frame);
                }
            });
            Looper.getMainLooper().dump(new android.util.PrintWriterPrinter(new java.io.PrintWriter(System.err, true)), "main looper: ");
            throw new AssertionError("the main thread ran nothing for 60 s, nor used the processor: it is blocked (the threads' stacks are above)");
        } catch (ExecutionException e) {
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public static <T> T onMain(Callable<T> task) {
        Object[] result = new Object[1];
        onMain(() -> {
            try {
                result[0] = task.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    /**
     * The app's foreground tracker (ForegroundTracker, a static the app registers with its application once) follows this
     * test's app: a device runs one app a process, where here each test makes a new app in the same JVM.
     */
    static void foregroundTrackerFollowsThisApp() {
        onMain(() -> {
            android.app.Application app = RuntimeEnvironment.getApplication();
            app.unregisterActivityLifecycleCallbacks(com.common.module.a.ForegroundTracker.getInstance());
            app.registerActivityLifecycleCallbacks(com.common.module.a.ForegroundTracker.getInstance());
        });
    }

    /** Builds the intent's activity on the main looper's thread and takes it to resumed. */
    public static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return onMain(() -> {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
            // a device lists the task the screen runs in, which the app reads when a screen stops (AntiHijackingUtil)
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = intent.getComponent();
            shadowOf((ActivityManager) screen.get().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(java.util.Collections.singletonList(task));
            screens.add(screen);
            return screen.get();
        });
    }

    public static Activity open(Class<? extends Activity> type) throws Exception {
        return open(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The phone turned: Android makes the open screen anew from its saved state; gives the new one. */
    public static Activity turn(Activity screen) {
        return onMain(() -> {
            ActivityController<? extends Activity> controller = screens.stream().filter(each -> each.get() == screen).findFirst().get();
            // Android builds it anew from the intent the screen holds (its setIntent's), not from the one that started it
            org.robolectric.util.ReflectionHelpers.setField(controller, "intent", screen.getIntent());
            return controller.recreate().get();
        });
    }

    /** An intent the app started with CLEAR_TOP and SINGLE_TOP, as Android hands it to that screen below: its onNewIntent. */
    public static void handTo(Activity screen, Intent intent) {
        onMain(() -> {
            screens.stream().filter(each -> each.get() == screen).findFirst().get().newIntent(intent);
        });
    }

    /** Lets the main looper and the network run a little: System's clock here is Robolectric's. */
    public static void pause() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Thread.sleep(50);
    }

    /** Runs the app until the condition holds, failing after 20 s of real time. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!onMain(condition::getAsBoolean)) {
            if (System.nanoTime() > end) {
                fail("waited 20 s for " + what);
            }
            pause();
        }
    }

    /** Waits until the app has no request out, in two looks one pause apart (an answer may send the next). */
    public static void waitForRequests() throws InterruptedException {
        int[] idle = {0};
        waitFor("the app's requests to come back", () -> (idle[0] = requestsOut() ? 0 : idle[0] + 1) >= 2);
    }

    private static boolean requestsOut() {
        try {
            java.lang.reflect.Field client = android.OkHttpRequestClient.class.getDeclaredField("client");
            client.setAccessible(true);
            for (Object each : new Object[] {AppConfig.instance.httpClient(), AppConfig.instance.secondaryHttpClient()}) {
                okhttp3.Dispatcher dispatcher = ((okhttp3.OkHttpClient) client.get(each)).dispatcher();
                if (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0) {
                    return true;
                }
            }
            return false;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to start an activity and opens it. */
    public static Activity follow() throws Exception {
        Intent[] next = new Intent[1];
        waitFor("an activity to start", () -> (next[0] = nextStarted()) != null && next[0].getComponent() != null);
        return open(next[0]);
    }

    /** A small JPEG photo in a file of its own, as a phone's album holds one. */
    public static File photo() throws IOException {
        File file = File.createTempFile("photo", ".jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** A JPEG photo of one colour (0xRRGGBB) and that size in a file of its own, so a screen that shows it can be told from a placeholder. */
    public static File photo(int width, int height, int rgb) throws IOException {
        File file = File.createTempFile("photo", ".jpg");
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /**
     * Whether the view, drawn as the screen draws it, shows a photo of that colour (photo(width, height, rgb)) at its
     * middle, give or take a JPEG's loss: the picture decoded, not a placeholder. Under NATIVE graphics, which draw.
     */
    static boolean showsPhoto(View view, int rgb) {
        return view.isShown() && near(shownColor(view, 0.5f, 0.5f), rgb);
    }

    /** The colour the view draws at that point (fractions of its width and height); 0 for a view of no size. */
    static int shownColor(View view, float x, float y) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return 0;
        }
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(shot));
        return shot.getPixel((int) (view.getWidth() * x), (int) (view.getHeight() * y));
    }

    /** Whether two colours (0xRRGGBB) are the same but for a JPEG's loss. */
    static boolean near(int color, int rgb) {
        for (int shift = 0; shift <= 16; shift += 8) {
            if (Math.abs((color >> shift & 0xFF) - (rgb >> shift & 0xFF)) > 24) {
                return false;
            }
        }
        return true;
    }

    /**
     * Why the words don't read plainly where the screen shows them, or null: a colour of theirs (the view's, its spans') under
     * 4.5:1 (WCAG) against the commonest colour drawn in their box (under NATIVE graphics, on the main thread).
     */
    static String unreadable(TextView words) {
        return unreadable(words, 4.5);
    }

    /** Why the words don't read where the screen shows them, or null: as unreadable, with that floor for the ratio. */
    static String unreadable(TextView words, double floor) {
        int ground = ground(words);
        List<Integer> inks = new ArrayList<>();
        java.util.BitSet spanned = new java.util.BitSet();
        if (words.getText() instanceof android.text.Spanned) {
            android.text.Spanned text = (android.text.Spanned) words.getText();
            for (android.text.style.ForegroundColorSpan span : text.getSpans(0, text.length(), android.text.style.ForegroundColorSpan.class)) {
                inks.add(span.getForegroundColor());
                spanned.set(text.getSpanStart(span), text.getSpanEnd(span));
            }
        }
        if (spanned.cardinality() < words.length()) {  // some words in the view's own colour
            inks.add(words.getCurrentTextColor());
        }
        for (int ink : inks) {
            double ratio = contrast(androidx.core.graphics.ColorUtils.compositeColors(ink, ground), ground);
            if (!words.isShown() || words.length() == 0 || ratio < floor) {
                return String.format("\"%s\" #%08X on #%06X: %.1f:1", words.getText(), ink, ground & 0xFFFFFF, ratio);
            }
        }
        return null;
    }

    /**
     * Why the empty box's hint doesn't read plainly where the screen shows it, or null: its colour under 4.5:1 against the
     * commonest colour drawn in the box (under NATIVE graphics, on the main thread).
     */
    static String unreadableHint(TextView box) {
        int ground = ground(box);
        int ink = box.getCurrentHintTextColor();
        double ratio = contrast(androidx.core.graphics.ColorUtils.compositeColors(ink, ground), ground);
        if (!box.isShown() || box.length() > 0 || box.getHint() == null || box.getHint().length() == 0 || ratio < 4.5) {
            return String.format("the hint \"%s\" #%08X on #%06X: %.1f:1", box.getHint(), ink, ground & 0xFFFFFF, ratio);
        }
        return null;
    }

    /** The light skin again, for the next tests, after a test that ticked 深色模式 (MsgJobsTest.darkSkin). */
    static void lightSkin() {
        onMain(() -> {
            if (!com.common.module.skin.Skin.get().isWhiteSkin()) {
                skin.support.SkinCompatManager.getInstance().restoreDefaultTheme(false);
            }
        });
    }

    /** The commonest colour the screen draws in the view's box (under NATIVE graphics, on the main thread). */
    static int ground(View view) {
        View root = view.getRootView();
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(shot));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        java.util.Map<Integer, Integer> colours = new java.util.HashMap<>();
        for (int x = Math.max(0, at[0]); x < Math.min(shot.getWidth(), at[0] + view.getWidth()); x++) {
            for (int y = Math.max(0, at[1]); y < Math.min(shot.getHeight(), at[1] + view.getHeight()); y++) {
                colours.merge(shot.getPixel(x, y), 1, Integer::sum);
            }
        }
        return colours.entrySet().stream().max(java.util.Map.Entry.comparingByValue()).map(java.util.Map.Entry::getKey).orElse(0);
    }

    /** What keeps each shown text in the view from reading plainly (unreadable), none when all read (NATIVE graphics, main thread). */
    static List<String> unreadableWords(View view) {
        List<String> faults = new ArrayList<>();
        String fault = view.isShown() && view instanceof TextView && ((TextView) view).length() > 0 ? unreadable((TextView) view) : null;
        if (fault != null) {
            faults.add(fault);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            faults.addAll(unreadableWords(((ViewGroup) view).getChildAt(i)));
        }
        return faults;
    }

    /** The contrast ratio of two colours (WCAG). */
    static double contrast(int one, int other) {
        double a = android.graphics.Color.luminance(one) + 0.05, b = android.graphics.Color.luminance(other) + 0.05;
        return Math.max(a, b) / Math.min(a, b);
    }

    /**
     * Why the bar, as drawn, doesn't show its level, or null: its picture has a track and a filled part (the progress drawable's
     * background and progress layers) of colours apart, and an eighth and seven eighths along it shows the fill where the level
     * passes that point, the track where it doesn't (under NATIVE graphics, on the main thread).
     */
    static String levelFault(android.widget.ProgressBar bar) {
        android.graphics.drawable.Drawable picture = bar.getProgressDrawable();
        if (!(picture instanceof android.graphics.drawable.LayerDrawable)
                || ((android.graphics.drawable.LayerDrawable) picture).findDrawableByLayerId(android.R.id.background) == null
                || ((android.graphics.drawable.LayerDrawable) picture).findDrawableByLayerId(android.R.id.progress) == null) {
            return "the bar's picture has no track and filled part: " + picture;
        }
        int track = colourOf(((android.graphics.drawable.LayerDrawable) picture).findDrawableByLayerId(android.R.id.background));
        int fill = colourOf(((android.graphics.drawable.LayerDrawable) picture).findDrawableByLayerId(android.R.id.progress));
        if (contrast(track, fill) < 1.5) {
            return String.format("the track #%08X and the fill #%08X look alike", track, fill);
        }
        float level = (bar.getProgress() - bar.getMin()) / (float) (bar.getMax() - bar.getMin());
        android.graphics.Rect bounds = picture.getBounds();
        for (float along : new float[] {0.125f, 0.875f}) {
            float x = bar.getPaddingLeft() + bounds.left + along * bounds.width();
            int shown = shownColor(bar, x / bar.getWidth(), (bar.getPaddingTop() + bounds.exactCenterY()) / bar.getHeight());
            int expected = level > along ? fill : track;
            if (!near(shown, expected)) {
                return String.format("at %d%% the bar at %d%% shows #%08X, not #%08X", (int) (along * 100), (int) (level * 100), shown, expected);
            }
        }
        return null;
    }

    /** The colour a copy of a layer draws at its middle, filled to the full. */
    private static int colourOf(android.graphics.drawable.Drawable layer) {
        android.graphics.drawable.Drawable copy = layer.getConstantState().newDrawable().mutate();
        copy.setBounds(0, 0, 40, 8);
        copy.setLevel(10000);
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(40, 8, android.graphics.Bitmap.Config.ARGB_8888);
        copy.draw(new android.graphics.Canvas(shot));
        return shot.getPixel(20, 4);
    }

    /** Whether the icon shows 12 dp or more a side: an image view's picture as its matrix draws it, else the drawable's bounds (main thread). */
    static boolean seen(View view, android.graphics.drawable.Drawable icon) {
        if (icon == null || !view.isShown()) {
            return false;
        }
        android.graphics.RectF drawn = new android.graphics.RectF(icon.getBounds());
        if (view instanceof android.widget.ImageView && ((android.widget.ImageView) view).getDrawable() == icon) {
            ((android.widget.ImageView) view).getImageMatrix().mapRect(drawn);
        }
        float least = 12 * view.getResources().getDisplayMetrics().density;
        return drawn.width() >= least && drawn.height() >= least;
    }

    /** Waits for the screen to start the album and hands the screen the user's pick, as the album does (1001, "albumlist"). */
    public static void pickInAlbum(Activity screen, File photo) throws InterruptedException {
        Intent[] album = new Intent[1];
        waitFor("the album", () -> (album[0] = nextStarted()) != null && album[0].getComponent() != null
                && album[0].getComponent().getClassName().endsWith(".AlbumActivity"));
        ArrayList<AlbumImage> picked = new ArrayList<>();
        picked.add(new AlbumImage(photo.getPath(), false));
        onMain(() -> shadowOf(screen).receiveResult(album[0], 1001, new Intent().putExtra("albumlist", picked)));
    }

    /**
     * The user's pick in the album that covered the screen, as a device returns it to an app of this target SDK (29):
     * the screen stopped while the album was up; it gets the result, then restarts and resumes.
     */
    public static void pickInAlbumOver(Activity screen, File photo) throws InterruptedException {
        Intent[] album = new Intent[1];
        waitFor("the album", () -> (album[0] = nextStarted()) != null && album[0].getComponent() != null
                && album[0].getComponent().getClassName().endsWith(".AlbumActivity"));
        ArrayList<AlbumImage> picked = new ArrayList<>();
        picked.add(new AlbumImage(photo.getPath(), false));
        onMain(() -> {
            ActivityController<? extends Activity> controller = screens.stream().filter(each -> each.get() == screen).findFirst().get();
            controller.pause().stop();
            shadowOf(screen).receiveResult(album[0], 1001, new Intent().putExtra("albumlist", picked));
            controller.restart().resume();
        });
    }

    /** The file at the URL the app names an upload by (https://<bucket domain>/<key>), from the stand-in. */
    public static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return Call.readAll(in);
        }
    }

    /** The first URL of an uploaded file (at a bucket domain: image, audio, video, file) in what the app sent, or null. */
    public static String urlIn(Object sent) {
        java.util.regex.Matcher url = java.util.regex.Pattern.compile("https?://[^\"\\\\/]+/(image|audio|video|file)/[^\"\\\\]+")
                .matcher(String.valueOf(sent));
        return url.find() ? url.group() : null;
    }

    public static View shown(Activity screen, int id) {
        View view = screen.findViewById(id);
        if (view == null || !view.isShown()) {
            fail(screen.getClass().getName() + " shows no " + screen.getResources().getResourceEntryName(id));
        }
        return view;
    }

    /** The last shown view under view whose text is text, or null (a dialog's button comes after its title, which may say the same). */
    public static View withText(View view, String text) {
        return withText(view, text, false);
    }

    /**
     * The same on the pages that pagers show (where a finger taps): a pager's page beside the one it shows or turns to,
     * off the screen, is passed over.
     */
    static View withTextOnPages(View view, String text) {
        return withText(view, text, true);
    }

    private static View withText(View view, String text, boolean shownPagesOnly) {
        if (!view.isShown()) {
            return null;
        }
        View found = view instanceof TextView && text.contentEquals(((TextView) view).getText()) ? view : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            if (shownPagesOnly && view instanceof androidx.viewpager.widget.ViewPager
                    && !((androidx.viewpager.widget.ViewPager.LayoutParams) child.getLayoutParams()).isDecor
                    && pageOf(child) != ((androidx.viewpager.widget.ViewPager) view).getCurrentItem()) {
                continue;
            }
            View inner = withText(child, text, shownPagesOnly);
            found = inner != null ? inner : found;
        }
        return found;
    }

    /** The position of the pager's page that the view is (ViewPager.LayoutParams.position). */
    private static int pageOf(View page) {
        try {
            java.lang.reflect.Field position = androidx.viewpager.widget.ViewPager.LayoutParams.class.getDeclaredField("position");
            position.setAccessible(true);
            return position.getInt(page.getLayoutParams());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void click(Activity screen, int id) {
        click(() -> screen.findViewById(id));
    }

    /** A finger's tap on the view: see click(Callable). */
    public static void click(View view) {
        click(() -> view);
    }

    /**
     * A finger's tap on the view that find finds on the main thread, once a finger can: the view is scrolled into sight,
     * as a swipe would, then touched at its centre (down and up dispatched to its window's root view). One that is not
     * shown there, or of no size, within 20 s (at once when called on the main thread) fails the test; one that a view
     * above it covers gets no click, as under a finger. Returns once the click has run.
     */
    public static void click(Callable<? extends View> find) {
        long end = System.nanoTime() + 20_000_000_000L;
        String why;
        while ((why = onMain(() -> {
            View view = find.call();
            String untappable = view == null ? "a finger finds nothing to tap" : untappable(view);
            if (untappable == null) {
                int[] at = new int[2];
                view.getLocationInWindow(at);
                long now = android.os.SystemClock.uptimeMillis();
                for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
                    android.view.MotionEvent touch = android.view.MotionEvent.obtain(now, now, action,
                            at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2, 0);
                    view.getRootView().dispatchTouchEvent(touch);
                    touch.recycle();
                }
                // the click the up posts runs now, as on an idle phone: here a list that binds its rows anew first drops it
                java.lang.reflect.Field posted = View.class.getDeclaredField("mPerformClick");
                posted.setAccessible(true);
                Runnable click = (Runnable) posted.get(view);
                if (click != null && view.getHandler() != null && view.getHandler().hasCallbacks(click)) {
                    view.getHandler().removeCallbacks(click);
                    click.run();
                }
            }
            return untappable;
        })) != null) {
            if (Looper.myLooper() == Looper.getMainLooper() || System.nanoTime() > end) {
                fail(why);
            }
            try {
                pause();  // a view the screen has not laid out yet
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        onMain(() -> { });  // the click the touch posts has run
    }

    /** Scrolls the view into sight; null when a finger can tap it there, else why it can't (on the main thread). */
    static String untappable(View view) {
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int x = at[0] + view.getWidth() / 2;
        int y = at[1] + view.getHeight() / 2;
        android.graphics.Rect shown = new android.graphics.Rect();
        if (!view.isShown()) {
            return "a finger can't tap " + view + ": it is not shown";
        }
        if (!view.getGlobalVisibleRect(shown) || !shown.contains(x, y)) {
            return "a finger can't tap " + view + ": its centre " + x + "," + y + " is not in its shown part " + shown
                    + " (" + view.getWidth() + "x" + view.getHeight() + ")";
        }
        return null;
    }

    public static void type(Activity screen, int id, String text) {
        TextView view = (TextView) shown(screen, id);
        onMain(() -> view.setText(text));
    }

    /**
     * Makes the account on the stand-in and signs in the way the log-in screen's presenter does
     * (ClassroomUserFacade.login with an SMS code), waiting until the app holds the session and its
     * start has loaded the user's classes and their members (InnerLogicManager.isInitDataReady).
     */
    public static Store.User signIn(String mobile, String role) throws InterruptedException {
        return signIn(store.register(mobile, role));
    }

    /**
     * Logs the signed-in user out and in again, so the session start loads what the stand-in has
     * come to hold for them since the log-in (classes and members a test made there).
     */
    public static Store.User signInAgain() throws InterruptedException {
        return signIn(store.usersById.get(onMain(() -> Myself.get().getUserId())));
    }

    /** Signs in with an account the stand-in already has; one signed in before logs out first, as in the app. */
    public static Store.User signIn(Store.User user) throws InterruptedException {
        if (onMain(() -> Myself.get().isLogin())) {
            // a request of the old session answered after the new log-in would end it (401: role change);
            // the app's start (on its pool) sends the session's refresh
            waitForPool();
            waitForRequests();
            onMain(() -> MiscFacade.getInstance().logout());
            // the app closes every screen with the log-out (LogoutConfirmListener); one left open would
            // still act on the next session's changes (a class home closes what lies above it when its class is gone)
            closeScreens();
            waitFor("the log-out", () -> !Myself.get().isLogin());
            waitForRequests();  // answers to the old token come back while none is held, and are dropped
            waitForPool();  // and are handled on the app's pool
        }
        String mobile = user.mobile;
        store.codes.put(mobile, new Store.Code("123456", "短信", System.currentTimeMillis()));
        LoginRequest request = new LoginRequest(mobile, "123456");
        request.setVerificationCode("123456");
        request.setLoginMode(LoginRequest.LoginMode.VERIFICATION_CODE);
        onMain(() -> ClassroomUserFacade.getInstance().login(request).subscribe(new ValueListener.CompletionListener<LoginResponse>() {
            @Override
            public void onComplete() {
            }
        }));
        // the push connection is the session start's last step: no request of this start is sent after it
        waitFor("the session of " + mobile, () -> Myself.get().isLogin() && user.id.equals(Myself.get().getUserId())
                && InnerLogicManager.getInstance().isInitDataReady() && ConnectionManager.getInstance().isConnected());
        return user;
    }
}
