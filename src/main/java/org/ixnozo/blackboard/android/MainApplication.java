/*
 * Holds process-wide application state: a static instance, a static map of activities keyed by
 * simple class name, one shared Apache HTTP client, and the dependency-injection setup. onCreate
 * stores the instance, builds the HTTP client, records the protocol-version header, configures the
 * image loader, registers service beans with Injections, and then starts the notifier service. The
 * HTTP client is created lazily under the instance lock, shut down on low memory or terminate, and
 * rebuilt by the next getHttpClient call. The activity map is static, so finishAllActivities
 * reaches every activity stored through putActivity on any instance.
 */
package org.ixnozo.blackboard.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.ixnozo.blackboard.android.data.DataStore;
import org.ixnozo.blackboard.android.data.support.DefaultDataStore;
import org.ixnozo.blackboard.android.service.AccountService;
import org.ixnozo.blackboard.android.service.BoardService;
import org.ixnozo.blackboard.android.service.ClassService;
import org.ixnozo.blackboard.android.service.ContactService;
import org.ixnozo.blackboard.android.service.FileService;
import org.ixnozo.blackboard.android.service.MessageService;
import org.ixnozo.blackboard.android.service.NoticeService;
import org.ixnozo.blackboard.android.service.SessionService;
import org.ixnozo.blackboard.android.service.SlipService;
import org.ixnozo.blackboard.android.service.UserService;
import org.ixnozo.blackboard.android.service.support.BoardServiceBeanFactory;
import org.ixnozo.blackboard.android.service.support.ContactServiceBeanFactory;
import org.ixnozo.blackboard.android.service.support.DefaultAccountService;
import org.ixnozo.blackboard.android.service.support.DefaultClassService;
import org.ixnozo.blackboard.android.service.support.DefaultNoticeService;
import org.ixnozo.blackboard.android.service.support.DefaultSessionService;
import org.ixnozo.blackboard.android.service.support.DefaultUserService;
import org.ixnozo.blackboard.android.service.support.FileServiceBeanFactory;
import org.ixnozo.blackboard.android.service.support.MessageServiceBeanFactory;
import org.ixnozo.blackboard.android.service.support.SlipServiceBeanFactory;
import org.ixnozo.blackboard.android.util.AppInfoUtils;
import org.ixnozo.blackboard.android.ui.activity.classes.ClassListActivity;
import org.ixnozo.blackboard.android.ui.activity.msg.MsgInfoActivity;
import org.ixnozo.blackboard.android.ui.activity.person.MeSettingActivity;
import org.ixnozo.blackboard.android.ui.activity.slip.SlipContactPersonActivity;
import org.ixnozo.blackboard.android.ui.service.BlackboardNotifierService;

import welvevio.android.injection.Injections;
import welvevio.logging.Logger;
import welvevio.rest.WelvevioRestTemplate;
import welvevio.storage.support.WelvevioStorageTemplate;

public class MainApplication extends Application implements IConstant {
    private static MainApplication instance;
    /**
     * Keyed by getSimpleName, so a second put for the same simple name replaces the earlier
     * activity, even if the two classes live in different packages.
     */
    private static Map<String, Activity> activities = new HashMap<String, Activity>();
    public Activity currentActivity;
    private HttpClient httpClient;
    Logger logger = Logger.create(getClass());

    /**
     * Empty until onCreate adds the protocol-version entry; an instance built by getInstance
     * before onCreate keeps it empty.
     */
    Map<String, String> defaultHeaders = new HashMap<String, String>();

    /**
     * Holds four activity classes in a fixed order: messages, class list, slip contacts, then
     * settings.
     */
    public Class<?> tabActivities[] = {MsgInfoActivity.class, ClassListActivity.class,
            SlipContactPersonActivity.class, MeSettingActivity.class};

    /**
     * Before the system has called onCreate this builds a bare instance with no beans (its HTTP
     * client is built on the first getHttpClient call); once onCreate has run, the system-created
     * object replaces it.
     */
    public static synchronized MainApplication getInstance() {
        if (instance == null) {
            instance = new MainApplication();
        }
        return instance;
    }

    /**
     * Calls finish on each stored activity, but the map keeps its entries afterwards; any
     * exception is caught and dropped without reaching the caller.
     */
    public static void finishAllActivities() {
        try {
            for (Activity aty : activities.values()) {
                aty.finish();
            }
        } catch (Exception e) {
        }
    }

    private HttpClient createHttpClient() {
        // Uses HTTP/1.1 with Expect: 100-continue, 20 000 ms (20 * 1000) for both the connect and
        // read timeouts, and an 8192-byte socket buffer.
        final HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.DEFAULT_CONTENT_CHARSET);
        HttpProtocolParams.setUseExpectContinue(params, true);

        HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);// 20秒
        HttpConnectionParams.setSoTimeout(params, 20 * 1000);// 20秒
        HttpConnectionParams.setSocketBufferSize(params, 8192);

        // Register standard protocols.
        final SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        // A thread-safe connection manager lets this one client serve requests from several
        // threads at once over both registered schemes.
        final ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);

        return new DefaultHttpClient(manager, params);
    }

    /**
     * 初始化图片加载配置
     */
    private void initImageLoader() {
        // Images are cached on disk only, not in memory; RGB_565 uses 2 bytes per pixel instead of
        // 4, and IN_SAMPLE_INT decodes large images with an integer subsampling factor.
        DisplayImageOptions options1 = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.getApplicationContext())
                .defaultDisplayImageOptions(options1)
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(60)
                .writeDebugLogs()
                .build();
        // Must run before any ImageLoader display call, which is why it happens in onCreate.
        ImageLoader.getInstance().init(config);
    }

    private synchronized void shutdownHttpClient() {
        // Safe to call when no client has been created yet; after shutdown the client is dropped,
        // and getHttpClient() builds a new one on its next call.
        if (httpClient != null && httpClient.getConnectionManager() != null) {
            httpClient.getConnectionManager().shutdown();
        }
        httpClient = null;
    }

    /**
     * Unchecked cast: returns null when nothing is stored under the class's simple name, and a
     * stored activity of another type fails with ClassCastException where the caller assigns it.
     */
    public <T extends Activity> T getActivity(Class<T> clazz) {
        return (T) activities.get(clazz.getSimpleName());
    }

    @SuppressWarnings("rawtypes")
    public void putActivity(Class clazz, Activity aty) {
        activities.put(clazz.getSimpleName(), aty);
    }

    /**
     * Shares the instance lock with shutdownHttpClient, so building and tearing down the client
     * never interleave.
     */
    public synchronized HttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = createHttpClient();
        }
        return httpClient;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        httpClient = createHttpClient();

        // The header is filled in before the beans are registered, using the protocol version read
        // from the application context.
        defaultHeaders.put("protocol-version", AppInfoUtils.getProtocolVersion(getApplicationContext()));

        initImageLoader();

        // The last registerBean argument is evaluated only after the preceding calls in the chain
        // have run, so getBean(DefaultAccountService.class) finds the singleton registered a few
        // calls earlier and AccountService resolves to that same object. Moving that registration
        // below it would break the lookup.
        Injections.initialize(this)
                .enableJackson()
                .enableKeyValueStore("blackboard_pref", Context.MODE_PRIVATE)
                .registerBean(WelvevioRestTemplate.class, new RestTemplateBeanFactory(this))
                .registerBean(WelvevioStorageTemplate.class, new StorageTemplateBeanFactory(this))
                .registerBean(FileService.class, new FileServiceBeanFactory(this))
                .registerSingleton(DataStore.class, DefaultDataStore.class)
                .registerSingleton(NoticeService.class, DefaultNoticeService.class)
                .registerSingleton(DefaultAccountService.class, DefaultAccountService.class)
                .registerSingleton(UserService.class, DefaultUserService.class)
                .registerBean(BoardService.class, new BoardServiceBeanFactory(this))
                .registerSingleton(ClassService.class, DefaultClassService.class)
                .registerBean(ContactService.class, new ContactServiceBeanFactory(this))
                .registerSingleton(SessionService.class, DefaultSessionService.class)
                .registerBean(MessageService.class, new MessageServiceBeanFactory(this))
                .registerBean(SlipService.class, new SlipServiceBeanFactory(this))
                .registerBean(AccountService.class, Injections.getBean(DefaultAccountService.class));


        // Runs last, once every bean above is registered.
        startService(new Intent(this, BlackboardNotifierService.class));
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Shuts the shared client down; the next getHttpClient() call builds a new one.
        shutdownHttpClient();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android calls onTerminate only in emulated process environments, never on production
        // devices, so this teardown cannot be relied on there.
        Injections.destroy();
        shutdownHttpClient();
    }
}
