/*
 * Holds the application-wide dependencies, all passed in once through the constructor and exposed
 * through plain accessors, and derives values that depend on the Environment it is given. Other
 * code reaches it through the static instance field: Logger2 and UrlAdapter read
 * AppConfig.instance rather than taking a reference. Construction also routes the database
 * library's logging into the supplied LogSink, and takes serverConfig from the environment at that
 * moment.
 */
package com.ixravel.commons;

import com.dbmars.dbcore.AbstractDaoMaster;
import com.dbmars.dbcore.log.DbLogger;
import com.ixravel.core.callback.ListenerFactory;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.network.HttpServerConfig;
import com.ixravel.core.network.MediaUploaderFactory;
import com.ixravel.core.network.XpUrlConfig;
import com.ixravel.core.network.event.DefaultHttpEventListener;
import com.ixravel.core.network.event.HttpEventFactory;
import com.ixravel.core.socket.SocketConnectionFactory;
import com.ixravel.logic.entity.Device;
import com.ixravel.logic.entity.Myself;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 整个应用的配置类
 */

public class AppConfig {

    /**
     * The constructor does not assign this, so other code must set it. Logger2 drops output while
     * it is null, but UrlAdapter.withToken and cropImage dereference it directly, so it must be
     * set before they run.
     */
    public static AppConfig instance;

    private final XpUrlConfig urlConfig = new XpUrlConfig();

    /**
     * groupIds() picks one of these four lists: DEBUG chooses the debug pair and any other
     * environment the release pair, then the current user's teacher flag picks within the pair.
     */
    private final List<String> debugStudentGroupIds = Arrays.asList("592540bf2794e827cf9422e1", "5b9934e8c513cbcbb18cbac7");
    private final List<String> debugTeacherGroupIds = Arrays.asList("57b015a20cf2c4f4d0c25ddb", "5b0d6d815a93858efd30576c");
    private final List<String> releaseStudentGroupIds = Arrays.asList("592540c9af1a471d66bc4283", "5b9934e8c513cbcbb18cbac7");
    private final List<String> releaseTeacherGroupIds = Arrays.asList("57b015a20cf2c4f4d0c25ddb", "5b0d6d815a93858efd30576c");
    /**
     * singletonList is immutable and the Arrays.asList lists above are fixed-size, so callers of
     * the accessors cannot add or remove ids.
     */
    private final List<String> adminGroupIds = Collections.singletonList("5a7bb8eaaf364449a9fd8c0c");

    private Device device;
    private HttpRequestClient httpClient;
    private HttpRequestClient secondaryHttpClient;
    private SocketConnectionFactory socket;
    private AbstractDaoMaster daoMaster;
    private Dispatcher dataStore;
    private HttpServerConfig serverConfig;
    private MediaUploaderFactory mediaUploaderFactory;
    private LogSink logSink;
    private ResetCallback resetCallback;
    private ListenerFactory eventLogger;
    private HttpServerConfig.Environment environment;
    private UrlResolver urlResolver;

    public AppConfig(Device device,
                     HttpRequestClient httpClient,
                     HttpRequestClient secondaryHttpClient,
                     SocketConnectionFactory socket,
                     AbstractDaoMaster daoMaster,
                     Dispatcher dataStore,
                     ListenerFactory eventLogger,
                     HttpServerConfig.Environment environment,
                     MediaUploaderFactory mediaUploaderFactory,
                     LogSink logSink, ResetCallback resetCallback,
                     UrlResolver urlResolver) {
        this.device = device;
        this.httpClient = httpClient;
        this.secondaryHttpClient = secondaryHttpClient;
        this.socket = socket;
        this.daoMaster = daoMaster;
        this.dataStore = dataStore;
        this.eventLogger = eventLogger;
        this.environment = environment;
        // A null environment leaves serverConfig null, so serverConfig() returns null and
        // isDebug() returns false.
        if (environment != null) {
            this.serverConfig = environment.getHttpServerConfig();
        }
        this.mediaUploaderFactory = mediaUploaderFactory;
        this.logSink = logSink;
        this.resetCallback = resetCallback;
        this.urlResolver = urlResolver;
        // The adapter passes each database log line straight to logSink.write.
        DbLogger.init(LogListenerAdapter.wrap(logSink));
    }

    public Device.Type deviceType() {
        return device.getType();
    }

    public HttpRequestClient httpClient() {
        return httpClient;
    }

    public HttpRequestClient secondaryHttpClient() {
        return secondaryHttpClient;
    }

    public SocketConnectionFactory socket() {
        return socket;
    }

    public AbstractDaoMaster daoMaster() {
        return daoMaster;
    }

    public Device device() {
        return device;
    }

    public Dispatcher dataStore() {
        return dataStore;
    }

    public HttpServerConfig serverConfig() {
        return serverConfig;
    }

    public MediaUploaderFactory mediaUploaderFactory() {
        return mediaUploaderFactory;
    }

    public LogSink logSink() {
        return logSink;
    }

    public ResetCallback resetCallback() {
        return resetCallback;
    }

    public XpUrlConfig urlConfig() {
        return urlConfig;
    }

    public final String helpUrl() {
        // Any value but RELEASE, including DEBUG and null, gives the test address; messageUrl()
        // follows the same rule.
        if (environment == HttpServerConfig.Environment.RELEASE) {
            return "https://h5.classboard.example/xp/help";
        }
        return "https://h5-test.classboard.example/xp/help";
    }

    public String messageUrl() {
        if (environment == HttpServerConfig.Environment.RELEASE) {
            return "https://h5.classboard.example/message";
        }
        return "https://h5-test.classboard.example/message";
    }

    public HttpEventFactory httpEventFactory() {
        // Each call returns a new constructor reference, so each listener it creates is a fresh
        // DefaultHttpEventListener.
        return DefaultHttpEventListener::new;
    }

    public ListenerFactory eventLogger() {
        return eventLogger;
    }

    public boolean isDebug() {
        return environment == HttpServerConfig.Environment.DEBUG;
    }

    public HttpServerConfig.Environment environment() {
        return environment;
    }

    public List<String> groupIds() {
        // Read on every call, so the result follows whoever Myself.get() returns now. For example,
        // a teacher in RELEASE gets releaseTeacherGroupIds, and a null environment also counts as
        // release.
        boolean isTeacher = Myself.get().isTeacher();
        return environment == HttpServerConfig.Environment.DEBUG ?
                (isTeacher ? debugTeacherGroupIds : debugStudentGroupIds) :
                (isTeacher ? releaseTeacherGroupIds : releaseStudentGroupIds);
    }

    public List<String> adminGroupIds() {
        return adminGroupIds;
    }

    public UrlResolver urlResolver() {
        return urlResolver;
    }
}
