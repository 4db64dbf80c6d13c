/*
 * Singleton hub for app-wide chores that belong to no single feature: start-up wiring, logout
 * teardown, foreground and background transitions, a throttled data refresh, upgrade checks, and a
 * set of thin HTTP calls. Each call builds a ServerHttpPacket, often as an anonymous subclass, and
 * maps its response into a model. initialize must run first: it records the stored and running app
 * versions and subscribes to loading status, network changes and inner push messages, and it may
 * start a statistics upload. The paused flag is set by onEnterBackground and cleared by
 * resumeConnection, and it gates both the network listener and push resets. The foreground and
 * background trace reports pair up through deviceTraceUuid and backgroundTime: each foreground
 * report stamps a time that the next background report consumes.
 */
package com.ixravel.logic.facade;

import com.ixravel.CommonUtils;
import com.ixravel.commons.AppConfig;
import com.ixravel.commons.Callback;
import com.ixravel.commons.JsonConverter;
import com.ixravel.commons.JsonString;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.observable.Observable;
import com.ixravel.core.observable.Relay;
import com.ixravel.core.observable.Source;
import com.ixravel.core.observable.Subscriber;
import com.ixravel.core.observable.TaskQueue;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.core.packet.HttpRequestPacketException;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.packet.XpHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.core.socket.ConnectionManager;
import com.ixravel.core.socket.NetworkMonitor;
import com.ixravel.core.socket.NetworkState;
import com.ixravel.core.socket.ServerAddress;
import com.ixravel.db.DbUpgradeManager;
import com.ixravel.db.entity.StatisticCacheTable;
import com.ixravel.logic.cache.CacheManager;
import com.ixravel.logic.entity.Category;
import com.ixravel.logic.entity.Device;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.http.packet.classroom.UpdateClassroomsPacket;
import com.ixravel.logic.http.packet.commentTemplate.AddCommentPacket;
import com.ixravel.logic.http.packet.commentTemplate.DeleteCommentPacket;
import com.ixravel.logic.http.packet.commentTemplate.EditCommentPacket;
import com.ixravel.logic.http.packet.commentTemplate.GetAllCommentPacket;
import com.ixravel.logic.http.packet.commentTemplate.SaveCommentTemplatePacket;
import com.ixravel.logic.http.packet.misc.ApplyLecturePacket;
import com.ixravel.logic.http.packet.misc.GetAppliedLecturePacket;
import com.ixravel.logic.http.packet.misc.GetOssFederationTokenPacket;
import com.ixravel.logic.http.packet.parser.AllAppsParser;
import com.ixravel.logic.http.packet.parser.ClipboardTokenParser;
import com.ixravel.logic.http.packet.parser.CommentTemplateParser;
import com.ixravel.logic.http.packet.parser.InvitedNumberParser;
import com.ixravel.logic.http.packet.parser.SystemNotificationResponseParser;
import com.ixravel.logic.http.packet.parser.UpgradedAppVersionParser;
import com.ixravel.logic.http.packet.parser.UserParser;
import com.ixravel.logic.http.packet.parser.XpVersionInfoParser;
import com.ixravel.logic.http.packet.user.UploadStatisticsPacket;
import com.ixravel.logic.http.request.activity.HttpAverageEventRequest;
import com.ixravel.logic.http.request.misc.ApplyLectureRequest;
import com.ixravel.logic.http.request.user.DisconnectRequest;
import com.ixravel.logic.http.request.user.UpgradeAppVersionRequest;
import com.ixravel.logic.http.response.AllAppsResp;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.http.response.ClipboardToken;
import com.ixravel.logic.http.response.OpenNoticeGuideResponse;
import com.ixravel.logic.http.response.PushVoiceSettingResponse;
import com.ixravel.logic.http.response.StartUpScreenInfoResponse;
import com.ixravel.logic.http.response.SystemNotificationResponse;
import com.ixravel.logic.inner.InnerLogicManager;
import com.ixravel.logic.inner.PushMessageWrapper;
import com.ixravel.logic.model.CacheXpVersion;
import com.ixravel.logic.model.InviteModel;
import com.ixravel.logic.model.InvitedNumber;
import com.ixravel.logic.model.PrivacyPolicyCache;
import com.ixravel.logic.model.UpgradedAppVersion;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.XpVersionInfo;
import com.ixravel.logic.model.http.HttpEventStatistics;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;
import com.ixravel.logic.model.template.CommentTemplate;
import com.ixravel.logic.model.topic.TopicMessage;
import com.ixravel.logic.statistics.StatisticTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiscFacade {

    private Callback<HttpRequestPacketException> errorHandler;

    /**
     * Last result of the upgrade request, stored by requestUpgrade's value handler; it stays null
     * until a check returns a value, and while it is null isUpgradeAvailable returns false.
     */
    private UpgradedAppVersion upgradedAppVersion;

    /**
     * Copy-on-write, so a listener can be added while notifyForeground or notifyBackground is
     * looping without a ConcurrentModificationException; a running loop sees the snapshot taken
     * when it began.
     */
    private List<LifecycleListener> lifecycleListeners = new CopyOnWriteArrayList<>();

    /**
     * 是否处于离开状态
     */
    private boolean paused = false;

    /**
     * Wall-clock millis of the last refreshData call that passed its guards; -1, or any value <=
     * 0, means no refresh has run yet, and that makes the first refresh publish LOADING_MESSAGE.
     */
    private long lastRefreshTime = -1;

    /**
     * Publishes loading status; initialize subscribes to mirror each value into
     * currentLoadingStatus, which the network listener reads to decide whether to retry after a
     * failure.
     */
    private Relay<LoadingMessageStatus> loadingStatusHolder = new Relay<>();
    private LoadingMessageStatus currentLoadingStatus = LoadingMessageStatus.DONE;
    /**
     * True when no app version was stored before initialize ran; together with updateRequired it
     * drives hasPendingUpdate.
     */
    private boolean tokenMissing;
    /**
     * True while an upgrade request is in flight; checkUpgrade skips automatic checks during that
     * time, and requestUpgrade clears it on value, error or completion.
     */
    private boolean upgrading;

    private boolean updateRequired;
    /**
     * Cached result of getOssFederationToken, reused while its own timestamp is less than ten
     * minutes old.
     */
    private GetOssFederationTokenPacket.ResponseData ossFederationToken;
    /**
     * Trace id sent with the enter-foreground and enter-background reports; reportEnterForeground
     * replaces it, so each foreground session has its own id, which its matching background report
     * also sends.
     */
    private String deviceTraceUuid = UUID.randomUUID().toString();
    /**
     * Holds the millis at which reportEnterForeground last ran; reportEnterBackground turns it
     * into an online duration and resets it to 0, so a second background report with no foreground
     * in between sends nothing.
     */
    private long backgroundTime = 0;
    private Relay<Boolean> updateAvailableHolder = new Relay<>();
    private Relay<String> toastMessageHolder = new Relay<>();
    /**
     * Read by isEduAdviceEnabled; no code in this class changes it from true.
     */
    private boolean eduAdviceEnabled = true;
    private Relay<Boolean> eduAdviceHolder = new Relay<>();

    /** Same as getInstance. */
    public static MiscFacade get() {
        return getInstance();
    }

    /**
     * Returns the singleton that InstanceHolder creates on first access.
     */
    public static MiscFacade getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Emits true each time an upgrade check finishes with isUpgradeAvailable true; this class
     * never publishes false on it.
     */
    public Observable<Boolean> observeUpdateAvailable() {
        return updateAvailableHolder.getObservable().observeOn();
    }

    /**
     * Carries the text passed to showVersionMessage, or that method's default text when the
     * message is empty.
     */
    public Observable<String> observeToastMessage() {
        return toastMessageHolder.getObservable().observeOn();
    }

    /** Whether the settings screen offers the education office advice entry. */
    public boolean isEduAdviceEnabled() {
        return eduAdviceEnabled;
    }

    public Observable<Boolean> getEduAdviceChanges() {
        return eduAdviceHolder.getObservable().observeOn();
    }

    public Callback<HttpRequestPacketException> getErrorHandler() {
        return errorHandler;
    }

    public void setErrorHandler(Callback<HttpRequestPacketException> errorHandler) {
        this.errorHandler = errorHandler;
    }

    public UpgradedAppVersion getUpgradedAppVersion() {
        return upgradedAppVersion;
    }

    /**
     * Values are fixed once initialize has run: true on a start with no stored version, or when
     * compareVersions of the stored version against the running one was positive.
     */
    public boolean hasPendingUpdate() {
        return tokenMissing || updateRequired;
    }

    public void clearLocalDatabase() {
        // Delegates entirely to DbUpgradeManager.upgrade; what gets cleared depends on that
        // method.
        DbUpgradeManager.upgrade();
    }

    public void initialize() {

        // Reads the version stored by the previous run before it is overwritten below. If the two
        // steps were swapped, the stored and running versions would always be equal, so
        // tokenMissing and updateRequired would both stay false.
        String localVersion = CacheManager.getInstance().getPreference8();
        tokenMissing = StringUtils.isEmpty(localVersion);
        if (StringUtils.isNotEmpty(localVersion)) {
            // A positive compareVersions(stored, running) sets updateRequired; when the stored
            // value is empty, updateRequired keeps its default false and tokenMissing covers that
            // case instead.
            updateRequired = CommonUtils.compareVersions(localVersion,
                    AppConfig.instance.device().getAppVersion()) > 0;
        }

        StatisticTracker.init();

        // markSendingAsFailed runs on every start, before any refresh can begin.
        CacheManager.getInstance().markSendingAsFailed();

        // Stores the running version so that the next start compares against it.
        CacheManager.getInstance().setPreference8(AppConfig.instance.device().getAppVersion());

        // Keeps currentLoadingStatus in step with every status published on loadingStatusHolder,
        // including values pushed by other code through observeLoadingStatus.
        loadingStatusHolder.getObservable().subscribe(
                new ValueListener.ValueListenerBase<LoadingMessageStatus>() {
                    @Override
                    public void onValue(LoadingMessageStatus value) {
                        applyStatus(value);
                    }

                    public void applyStatus(LoadingMessageStatus value) {
                        currentLoadingStatus = value;
                    }
                }
        );

        // Registers the inner logic manager before the subscription to its message observable
        // further down.
        InnerLogicManager.getInstance().register();

        // Network listener, ignored while paused. When either state is TYPE_UNKNOWN, it refreshes
        // only to recover from a FAILED load, and only if the new state is neither NOT_CONNECTED
        // nor UNKNOWN. Any change between two known states forces a refresh, which bypasses the
        // ten-second throttle in refreshData.
        NetworkMonitor.getInstance().addListener((previousStatus, currentStatus) -> {
            if (paused) {
                return;
            }

            if (previousStatus == NetworkState.TYPE_UNKNOWN
                    || currentStatus == NetworkState.TYPE_UNKNOWN) {
                // For example, UNKNOWN to a connected type after a failed load refreshes; UNKNOWN
                // to NOT_CONNECTED, or any transition involving UNKNOWN while the status is DONE
                // or LOADING_MESSAGE, does nothing.
                if (currentLoadingStatus == LoadingMessageStatus.FAILED) {
                    if (currentStatus != NetworkState.TYPE_NOT_CONNECTED &&
                            currentStatus != NetworkState.TYPE_UNKNOWN) {
                        refreshData(true);
                    }
                }
                return;
            }

            // 前后网络状态均已知时请求一次数据
            refreshData(true);
        });

        // Push handler. For the listed types, it calls AppConfig's resetCallback only while the
        // app is in the foreground and the wrapper is not yet handled. Types missing from the
        // switch, and wrappers with a null type, have no effect.
        InnerLogicManager.getInstance().getMessageObservable().subscribe(
                new ValueListener.ValueListenerBase<PushMessageWrapper>() {
                    @Override
                    public void onValue(PushMessageWrapper value) {
                        handlePushMessage(value);
                    }

                    public void handlePushMessage(PushMessageWrapper wrapper) {
                        if (wrapper.getSocketMessageType() == null) {
                            return;
                        }
                        switch (wrapper.getSocketMessageType()) {
                            case MESSAGE:
                            case SCHOOL_MESSAGE:
                            case APPLY_JOIN_CLASSROOM:
                            case AUDI_JOIN_CLASSROOM:
                            case REMOVE_MEMBER_FROM_CLASSROOM:
                            case CLASSROOM_REMOVED:
                            case PUNCH_PRAISE:
                            case PUNCH_COMMENT:
                            case ACTIVITY_COMMENT:
                            case ACTIVITY_PRAISE:
                            case APPLY_LEAVE:
                            case CLASS_REMIND_JOIN:
                                if (shouldNotify(wrapper)) {
                                    AppConfig.instance.resetCallback().reset();
                                }
                                break;
                            // A private message resets only if it carries a chat message whose
                            // conversation differs from the one PrivateChatFacade reports as
                            // current.
                            case PRIVATE_MESSAGE:
                                if (shouldNotify(wrapper)) {
                                    if (wrapper.getPrivateChatMessage() != null) {
                                        PrivateChatMessage chatMessage = wrapper.getPrivateChatMessage();
                                        if (!StringUtils.equals(PrivateChatFacade.getInstance()
                                                .getCurrentConversation(), chatMessage.getConversationId())) {
                                            {
                                                AppConfig.instance.resetCallback().reset();
                                            }
                                        }
                                    }
                                }
                                break;
                            // Topic events also need a non-empty topic id that is not the current
                            // topic and is not marked do-not-disturb in TopicMessageManager.
                            case TOPIC_MESSAGE:
                            case TOPIC_COMMENT:
                            case TOPIC_LIKE:
                                if (shouldNotify(wrapper)) {
                                    if (wrapper.getTopicMessage() != null) {
                                        TopicMessage topicMessage = wrapper.getTopicMessage();
                                        if (!StringUtils.equals(TopicMessageManager.getInstance()
                                                        .getCurrentTopicId(),
                                                topicMessage.getTopicId())) {
                                            if (!wrapper.isHandled()
                                                    && !StringUtils.isEmpty(topicMessage.getTopicId())
                                                    && !TopicMessageManager.getInstance()
                                                    .isDoNotDisturb(topicMessage.getTopicId())) {
                                                AppConfig.instance.resetCallback().reset();
                                            }
                                        }

                                    }
                                }
                                break;
                        }
                    }
                }
        );

        // Uploads statistics at most once a day: 24 * 60 * 60 * 1000 = 86,400,000 ms. A stored 0
        // means no time has been recorded, so the upload runs. For example, a timestamp 25 hours
        // old uploads and one 3 hours old does not; reportLatency writes this value.
        long lastUploadStatisticsTimestamp = CacheManager.getInstance().getPreference110();
        if (lastUploadStatisticsTimestamp == 0
                || System.currentTimeMillis() - lastUploadStatisticsTimestamp >= 24 * 60 * 60 * 1000) {
            HttpEventStatistics.upload();
        }

    }

    /**
     * Gate for push resets: the app is in the foreground and no other consumer has marked the
     * message handled.
     */
    private boolean shouldNotify(PushMessageWrapper wrapper) {
        return !paused && !wrapper.isHandled();
    }

    /**
     * Wipes the whole cache but keeps four values: the stored app version, the int read as
     * cacheVersion, the privacy policy caches and paidTimeRemained. All four must be read before
     * clearAll and written back after it; then MessageFacade's periods are cleared.
     */
    private void preserveLoginState() {
        String currentVersion = CacheManager.getInstance().getPreference8();
        int cacheVersion = CacheManager.getInstance().getPreference16();
        List<PrivacyPolicyCache> privacyPolicyCaches = CacheManager.getInstance().getPrivacyPolicies();
        long paidTimeRemained = CacheManager.getInstance().getPreference111();
        CacheManager.getInstance().clearAll();
        CacheManager.getInstance().setPreference8(currentVersion);
        CacheManager.getInstance().setPreference16(cacheVersion);
        CacheManager.getInstance().savePrivacyPolicies(privacyPolicyCaches);
        CacheManager.getInstance().setPreference111(paidTimeRemained);
        MessageFacade.getInstance().clearPeriods();
    }

    /**
     * Logout teardown. The disconnect request is built while Myself still holds the token and user
     * id, and preserveLoginState runs before Myself.clear. It then marks a preference, closes the
     * socket, publishes false on the classroom status subject, clears classroom caches and resets
     * private chat state.
     */
    public void logout() {
        StatisticTracker.clearUser(Myself.get().getUserId());
        ClassroomUserFacade.getInstance().disconnect(new DisconnectRequest(Myself.get().getToken(),
                AppConfig.instance.device()));

        // Resets MessageFacade's preload flag and top-message count so the next login starts from
        // scratch.
        MessageFacade.getInstance().preloaded = false;
        MessageFacade.getInstance().resetTopMessageCount();
        MessageFacade2.getInstance().reset();

        preserveLoginState();

        Myself.get().clear();

        CacheManager.getInstance().markPreference11();
        ConnectionManager.getInstance().disconnect();
        ClassroomUserFacade.getInstance().getStatusSubject().onNext(false);

        ClassroomFacade.getInstance().clearCaches();
        PrivateChatFacade.getInstance().resetStatus();
    }

    public Observable<PushMessageWrapper> observeInnerEvents() {
        return InnerLogicManager.getInstance().getMessageObservable().observeOn();
    }

    public Observable<Boolean> observeConnectionState() {
        return InnerLogicManager.getInstance().getRoleChangeObservable().observeOn();
    }


    /**
     * paused is cleared first so the network listener and push handling respond again. With a
     * token, it reconnects the socket, runs a non-forced refresh (skipped within ten seconds of
     * the last one) and refreshes the token if it has expired. The foreground report runs in every
     * case; without a token its body is an empty object.
     */
    public void resumeConnection() {
        paused = false;

        if (!StringUtils.isEmpty(Myself.get().getToken())) {
            ConnectionManager.getInstance().connectToServer();

            refreshData(false);

            InnerLogicManager.getInstance().refreshTokenIfExpired();
        }

        reportEnterForeground();
    }

    /**
     * Returns an empty observable when the user is not logged in. For automatic checks, where
     * neither force nor userCheck is set, it also returns empty while a request is in flight or
     * within 86,400,000 ms of the time stored by the last parsed response. For example, a check 23
     * hours ago gives empty and one 25 hours ago sends a request. Setting either flag bypasses
     * both the time window and the in-flight check.
     */
    public Observable<UpgradedAppVersion> checkUpgrade(boolean force, boolean userCheck) {

        long timestamp = CacheManager.getInstance().getPreference9();

        if (!Myself.get().isLogin()) {
            return Observable.empty();
        }

        if (!force && !userCheck) {
            if (upgrading || System.currentTimeMillis() - timestamp <= 1000L * 60 * 60 * 24) {
                return Observable.empty();
            }
        }

        // Describes this device to the server: app version, OS type name, device uuid, OS version,
        // brand and phone model.
        UpgradeAppVersionRequest request = new UpgradeAppVersionRequest();
        request.setVersion(AppConfig.instance.device().getAppVersion());
        request.setOs(AppConfig.instance.device().getType().getName());
        request.setDeviceId(AppConfig.instance.device().getDeviceUuid());
        request.setOsVersion(AppConfig.instance.device().getOsVersion());
        request.setBrand(AppConfig.instance.device().getBrand());
        request.setPhoneModel(AppConfig.instance.device().getPhoneModel());

        return requestUpgrade(request, userCheck);
    }

    /**
     * Listeners are notified before paused is set. Only on iOS does it stop the heartbeat and
     * disconnect the socket; other device types keep the connection while paused. The background
     * trace report runs last.
     */
    public void onEnterBackground() {
        notifyBackground();

        paused = true;

        if (AppConfig.instance.deviceType() == Device.Type.IOS) {
            InnerLogicManager.getInstance().stopHeartbeat();

            ConnectionManager.getInstance().disconnect();
        }

        reportEnterBackground();
    }

    public boolean isInBackground() {
        return paused;
    }

    /**
     * upgrading is set as soon as this method is called; the value, error and completion handlers
     * below each clear it.
     */
    private Observable<UpgradedAppVersion> requestUpgrade(final UpgradeAppVersionRequest request,
                                                          final boolean userCheck) {

        upgrading = true;

        return Observable.create((subscriber, taskQueue) -> new ServerHttpPacket<HttpResponseData>(request) {
            @Override
            public String getPath() {
                // The token is a path segment and userCheck travels as a query flag.
                return "version/upgrade/" + getToken2() + "?userCheck=" + userCheck;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            public void afterParse(HttpResponseData httpResponseData) {
                // Writes the timestamp that checkUpgrade uses for its 24-hour window; in this
                // class, only this hook writes it.
                CacheManager.getInstance().setPreference9(System.currentTimeMillis());
            }

            @Override
            protected boolean isErrorReportSkipped() {
                return true;
            }
        }.send()
                .map(httpResponseData -> UpgradedAppVersionParser.parse(httpResponseData.getJsonObject()))
                .subscribe(new ValueListener.ValueListenerBase<UpgradedAppVersion>() {
                    @Override
                    public void onValue(UpgradedAppVersion value) {
                        handleVersion(value);
                    }

                    // Stores the version and copies the test-user flag to Myself, then clears
                    // upgrading before forwarding the value. It turns on log upload when the
                    // server asks for it and publishes update-available when isUpgradeAvailable,
                    // which reads the version just stored, is true.
                    public void handleVersion(UpgradedAppVersion value) {
                        upgradedAppVersion = value;
                        Myself.get().setTester(value.isTestUser());

                        upgrading = false;
                        subscriber.onNext(value);

                        if (value.isNeedUploadLog()) {
                            AppConfig.instance.urlResolver().enableUploadLog(true);
                        }

                        if (isUpgradeAvailable()) {
                            updateAvailableHolder.getObserver().onNext(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        upgrading = false;
                        subscriber.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        upgrading = false;
                        subscriber.onComplete();
                    }
                })
        );
    }

    /**
     * Reads the push setting, copies its mute flag into Myself and persists Myself before
     * returning the response.
     */
    public Observable<PushVoiceSettingResponse> fetchPushVoiceSetting() {

        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "push/setting/" + getToken2();
            }
        }.send().map(httpResponseData -> {
            PushVoiceSettingResponse pushVoiceSettingResponse = new PushVoiceSettingResponse(httpResponseData.getJson());

            Myself.get().setMute(pushVoiceSettingResponse.isMute());

            Myself.get().save();
            return pushVoiceSettingResponse;
        });

    }

    /**
     * PUT with the token and the given md5 as path segments; the response JSON is wrapped with no
     * further checks.
     */
    public Observable<OpenNoticeGuideResponse> authorizeNotice(String md5) {

        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "version/auth/" + getToken2() + "/" + md5;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.PUT;
            }
        }.send()
                .map(httpResponseData -> new OpenNoticeGuideResponse(httpResponseData.getJson()));

    }

    /**
     * Throttled refresh: non-forced calls within 10,000 ms of the last run are dropped. For
     * example, with a last run at 100,000 a call at 105,000 returns. It also returns when init
     * data is not ready, and then lastRefreshTime is left untouched, so a later call can still
     * run.
     */
    public void refreshData(boolean force) {
        if (!force && System.currentTimeMillis() - lastRefreshTime < 10 * 1000L) {
            return;
        }

        if (!InnerLogicManager.getInstance().isInitDataReady()) {
            return;
        }

        // Only the very first refresh that gets this far publishes LOADING_MESSAGE.
        if (lastRefreshTime <= 0) {
            loadingStatusHolder.getObserver().onNext(LoadingMessageStatus.LOADING_MESSAGE);
        }

        // The stamp is taken before the fetches start, so the throttle counts from the start of a
        // refresh, not its end.
        lastRefreshTime = System.currentTimeMillis();

        // Fetches classroom updates with false first; on each value it calls
        // fetchClassroomUpdates(true) and does not subscribe to the observable that call returns.
        ClassroomFacade.getInstance().fetchClassroomUpdates(false).subscribe(
                new ValueListener.ValueListenerBase<UpdateClassroomsPacket.ResponseData>() {
                    @Override
                    public void onValue(UpdateClassroomsPacket.ResponseData value) {
                        handleUpdate(value);
                    }

                    public void handleUpdate(UpdateClassroomsPacket.ResponseData responseData) {
                        ClassroomFacade.getInstance().fetchClassroomUpdates(true);
                    }
                }
        );

        // The remaining syncs (users, messages, conversation updates, updated private messages and
        // opening punchcard) start one after another without waiting for each other.
        ClassroomFacade.getInstance().syncUsers();

        MessageFacade.getInstance().refreshMessages(true, null);

        PrivateChatFacade.getInstance().fetchConversationUpdates();
        PrivateChatFacade.getInstance().syncUpdatedMessages();

        MessageFacade.getInstance().fetchOpeningPunchcard();
    }

    /**
     * Reuses the token while it is less than 600,000 ms old by its own timestamp. For example, a
     * 9-minute-old token is replayed through Observable.create with the true flag, while an
     * 11-minute-old one triggers a new packet with argument 3600, and that packet's value replaces
     * the cache.
     */
    public Observable<GetOssFederationTokenPacket.ResponseData> getOssFederationToken() {
        final int tenMinutes = 10 * 60 * 1000;
        if (ossFederationToken != null
                && System.currentTimeMillis() - ossFederationToken.getTimestamp() < tenMinutes) {
            return Observable.create((subscriber, taskQueue) -> {
                subscriber.onNext(ossFederationToken);
                subscriber.onComplete();
            }, true);
        }

        return new GetOssFederationTokenPacket(3600).send()
                .addValueCallback(responseData -> ossFederationToken = (GetOssFederationTokenPacket.ResponseData) responseData);
    }

    /**
     * Exposes the relay itself, so callers can push statuses such as DONE or FAILED, which
     * initialize mirrors into currentLoadingStatus.
     */
    public Relay<LoadingMessageStatus> observeLoadingStatus() {
        return loadingStatusHolder;
    }

    /**
     * A timestamp <= 0 requests the notice list without paging parameters; a positive one adds
     * size=10 and that timestamp to the query.
     */
    public Observable<SystemNotificationResponse> fetchSystemNotices(final long timestamp) {

        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                if (timestamp <= 0) {
                    return "system/notice/" + getToken2();
                }
                return "system/notice/" + getToken2() + "?size=10" + "&timestamp=" + timestamp;
            }
        }.send()
                .map(httpResponseData -> SystemNotificationResponseParser.parse(httpResponseData.getJsonObject()));
    }

    public Observable<BooleanResponse> removeSystemNotice(final String id) {

        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "system/notice/remove/" + getToken2() + "/" + id;
            }
        }.send()
                .map(httpResponseData -> new BooleanResponse(httpResponseData.getJson()));

    }

    /**
     * Runs on the dataStore queue. A non-empty cached user list is delivered directly; otherwise
     * the list is fetched, parsed from the "users" array, saved and delivered. A response without
     * "users" emits an empty list and caches nothing, so the next call requests again.
     */
    public Observable<List<User>> fetchCustomerService() {
        return Observable.create((subscriber, taskQueue) -> AppConfig.instance.dataStore().post(() -> {
            List<User> users = CacheManager.getInstance().getUserList();

            if (users.isEmpty()) {
                new ServerHttpPacket<HttpResponseData>() {
                    @Override
                    public String getPath() {
                        return "v2/customer/service/" + getToken2();
                    }

                }.send().map(httpResponseData -> {

                    JSONObject jsonObject = httpResponseData.getJsonObject();
                    if (jsonObject.has("users")) {
                        List<User> users1 = new ArrayList<>();
                        JSONArray jsonArray = SafeJson.optJsonArray(jsonObject, "users");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            users1.add(UserParser.parse(SafeJson.optJsonObject(jsonArray, i)));
                        }
                        CacheManager.getInstance().saveUserList(users1);
                        return users1;
                    }

                    return Collections.<User>emptyList();
                }).observeOn().subscribe(new ValueListener<List<User>>() {
                    @Override
                    public void onValue(List<User> users) {
                        deliverUsers(users);
                    }

                    public void deliverUsers(List<User> users) {
                        subscriber.onNext(users);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        subscriber.onError(throwable);
                    }

                    @Override
                    public void onComplete() {
                        subscriber.onComplete();
                    }
                });
            } else {
                // The cached list is emitted through dataStore().execute followed by completion;
                // it makes no network call.
                AppConfig.instance.dataStore().execute(() -> {
                    subscriber.onNext(users);
                    subscriber.onComplete();
                });
            }
        }));
    }

    /**
     * Uses a raw ServerHttpPacket whose parseResponse wraps the response's "data" object in a
     * StartUpScreenInfoResponse. The body carries the app version, the phone model under
     * "deviceType" and the token; a JSON error is logged and the partly filled object is still
     * sent.
     */
    public Observable<StartUpScreenInfoResponse> fetchStartUpScreenInfo() {
        return new ServerHttpPacket() {

            @Override
            public HttpResponseData parseResponse(JsonString httpResponse) {
                return toStartUpScreenInfo(httpResponse);
            }

            @Override
            protected JSONObject getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("version", AppConfig.instance.device().getAppVersion());
                    jsonObject.put("deviceType", AppConfig.instance.device().getPhoneModel());
                    jsonObject.put("token", getToken2());
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return jsonObject;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            public StartUpScreenInfoResponse toStartUpScreenInfo(JsonString jsonString) {
                JSONObject object = jsonString.toJsonObject();
                return new StartUpScreenInfoResponse(SafeJson.optJsonObject(object, "data"));
            }

            @Override
            public String getPath() {
                return "tips/getTips";
            }

            @Override
            protected boolean isErrorReportSkipped() {
                return true;
            }
        }.send();
    }

    public Observable<BooleanResponse> clearSystemNotices() {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "system/notice/clear/" + getToken2();
            }
        }.send()
                .map(httpResponseData -> new BooleanResponse(httpResponseData.getJson()));

    }

    public Observable<InvitedNumber> fetchInvitedNumber() {

        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "role/invited/number/" + getToken2();
            }
        }.send().map(httpResponseData -> InvitedNumberParser.parseInvitedNumber(httpResponseData.getJsonObject()));

    }

    /**
     * An empty name is ignored; the value is stored with saveDraft, the same store that
     * getCachedValue reads through getDraft.
     */
    public void saveSetting(String name, String value) {
        if (StringUtils.isEmpty(name)) {
            return;
        }
        CacheManager.getInstance().saveDraft(name, value);
    }

    /**
     * On a successful response, preference107 is set to the current time on the dataStore queue;
     * an unsuccessful one leaves it unchanged.
     */
    public Observable<BooleanResponse> uploadStatistics(List<StatisticCacheTable> cacheTables) {


        return new UploadStatisticsPacket(cacheTables).send()
                .addValueCallback(booleanResponse -> {
                    if (booleanResponse.isSuccessful()) {
                        AppConfig.instance.dataStore().post(() -> {
                            CacheManager.getInstance().setPreference107(System.currentTimeMillis());
                        });
                    }
                });
    }

    /**
     * Builds the server list with priorityAddress first (an empty string when missing), then each
     * waitingList entry serialized as JSON text. Strings for which ServerAddress.parse returns
     * null are dropped. Myself's addresses are replaced only when at least one entry parses, so an
     * unusable response keeps the old list.
     */
    public Observable<BooleanResponse> fetchConnectionAddresses() {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "v1/connection/getAddress/" + getToken2();
            }

            @Override
            public void afterParse(HttpResponseData responseData) {
                super.afterParse(responseData);

                JSONObject dataJsonObject = responseData.getDataJsonObject();
                List<String> serverAddresses = new ArrayList<>();
                serverAddresses.add(SafeJson.optStringOrEmpty(dataJsonObject, "priorityAddress"));

                JSONArray waitingList = SafeJson.optJsonArray(dataJsonObject, "waitingList");
                for (int i = 0; i < waitingList.length(); i++) {
                    serverAddresses.add(SafeJson.optJsonObject(waitingList, i).toString());
                }

                List<ServerAddress> addresses = new ArrayList<>();
                if (!serverAddresses.isEmpty()) {
                    for (String addressString : serverAddresses) {
                        ServerAddress address = ServerAddress.parse(addressString);
                        if (address != null) {
                            addresses.add(address);
                        }
                    }

                    if (!addresses.isEmpty()) {
                        Myself.get().resetAddress(addresses);
                    }
                }
            }

            @Override
            protected boolean isErrorReportSkipped() {
                return true;
            }
        }.send().map(httpResponseData -> BooleanResponse.fromCodeApi(httpResponseData.getJsonObject()));
    }

    /**
     * Sends id, env and, only when non-empty, extraData as "params". The parsed info is cached
     * with the current time as JSON under "xp_" plus its app id, which getCachedXpVersion reads.
     */
    public Observable<XpVersionInfo> fetchXpVersionInfo(final String id, final String extraData) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            protected JSONObject getParams() {
                JSONObject params = new JSONObject();
                try {
                    params.put("id", id);
                    params.put("env", AppConfig.instance.environment().getXpEnvName());
                    if (StringUtils.isNotEmpty(extraData)) {
                        params.put("params", extraData);
                    }
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return params;
            }

            @Override
            public String getPath() {
                return "xprogram/info/" + getToken2();
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            protected boolean isErrorReportSkipped() {
                return true;
            }
        }.send().map(httpResponseData -> {
            XpVersionInfo versionInfo = XpVersionInfoParser.parseXpVersionInfo(httpResponseData.getDataJsonObject());
            CacheXpVersion cacheXpVersion = new CacheXpVersion();
            cacheXpVersion.setTimestamp(System.currentTimeMillis());
            cacheXpVersion.setXpVersionInfo(versionInfo);
            CacheManager.getInstance().saveXp("xp_" + versionInfo.getAppId(), JsonConverter.toJsonFromBean(cacheXpVersion).toString());
            return versionInfo;
        });
    }

    /**
     * Reads the key written by fetchXpVersionInfo; returns null when the value is empty or fails
     * to parse, and logs the parse error.
     */
    public CacheXpVersion getCachedXpVersion(final String appId) {
        String value = CacheManager.getInstance().getXpValue("xp_" + appId);
        CacheXpVersion versionInfo;
        if (StringUtils.isNotEmpty(value)) {
            try {
                versionInfo = CacheXpVersion.from(new JSONObject(value));
                return versionInfo;
            } catch (JSONException e) {
                Logger2.logStackTrace(e);
            }
        }
        return null;
    }

    /**
     * Returns empty when no foreground stamp is pending. Otherwise it sends onlineTime as now
     * minus the stamp; for example, a foreground at 1,000,000 and a background at 1,600,000 sends
     * 600,000. Without a token the body is an empty object.
     */
    public Observable<BooleanResponse> reportEnterBackground() {
        if (backgroundTime <= 0) {
            return Observable.empty();
        }
        // The stamp is copied into a final local because the field is zeroed on the next line,
        // while getParams reads the value only when the packet builds its body.
        final long onlineTime = backgroundTime;
        backgroundTime = 0;
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            protected String getBaseUrl() {
                return getServerConfig().getTraceHostUrl();
            }

            @Override
            protected JSONObject getParams() {
                JSONObject jsonObject = new JSONObject();
                if (!StringUtils.isEmpty(Myself.get().getToken())) {
                    try {
                        jsonObject.put("token", Myself.get().getToken());
                        jsonObject.put("type", Myself.get().getRole().name());
                        jsonObject.put("uuid", deviceTraceUuid);
                        jsonObject.put("timestamp", System.currentTimeMillis());
                        jsonObject.put("onlineTime", System.currentTimeMillis() - onlineTime);
                    } catch (JSONException e) {
                        Logger2.logStackTrace(e);
                    }
                }
                return jsonObject;
            }

            @Override
            public String getPath() {
                return "trace/device/enter-background";
            }

            @Override
            protected boolean isErrorReportSkipped() {
                return true;
            }
        }.send().map(httpResponseData -> BooleanResponse.fromCodeApi(httpResponseData.getJsonObject()));
    }

    /**
     * Notifies lifecycle listeners, then starts a new trace session with a fresh uuid and the
     * current time as the stamp that reportEnterBackground later consumes.
     */
    public Observable<BooleanResponse> reportEnterForeground() {
        notifyForeground();

        deviceTraceUuid = UUID.randomUUID().toString();
        backgroundTime = System.currentTimeMillis();
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            protected String getBaseUrl() {
                return getServerConfig().getTraceHostUrl();
            }

            @Override
            protected JSONObject getParams() {
                JSONObject jsonObject = new JSONObject();
                if (!StringUtils.isEmpty(Myself.get().getToken())) {
                    try {
                        jsonObject.put("token", Myself.get().getToken());
                        jsonObject.put("type", Myself.get().getRole().name());
                        jsonObject.put("uuid", deviceTraceUuid);
                        jsonObject.put("timestamp", System.currentTimeMillis());
                    } catch (JSONException e) {
                        Logger2.logStackTrace(e);
                    }
                }
                return jsonObject;
            }

            @Override
            public String getPath() {
                return "trace/device/enter-foreground";
            }

            @Override
            protected boolean isErrorReportSkipped() {
                return true;
            }
        }.send().map(httpResponseData -> BooleanResponse.fromCodeApi(httpResponseData.getJsonObject()));
    }

    /**
     * Parses the top-level response object with InviteModel.get; fetchInvite below maps its
     * response the same way.
     */
    public Observable<InviteModel> applyLecture(ApplyLectureRequest request) {
        return new ApplyLecturePacket(request).send()
                .map(httpResponseData -> InviteModel.get(httpResponseData.getJsonObject()));
    }

    public Observable<InviteModel> fetchInvite(String id) {
        return new GetAppliedLecturePacket(id).send()
                .map(httpResponseData -> InviteModel.get(httpResponseData.getJsonObject()));
    }

    /**
     * Requests templates by the enum's name and parses the data array into a list.
     */
    public Observable<List<CommentTemplate>> fetchCommentTemplates(CommentTemplate.Type templateType) {
        return new GetAllCommentPacket(templateType.name()).send()
                .map(httpResponseData -> CommentTemplateParser.parseList(httpResponseData.getDataJsonArray()));
    }

    /**
     * Sends an AddCommentPacket with the type name and text and parses the data object as one
     * template.
     */
    public Observable<CommentTemplate> fetchCommentTemplate(CommentTemplate.Type templateType, String comment) {
        return new AddCommentPacket(templateType.name(), comment).send()
                .map(httpResponseData -> CommentTemplateParser.parseCommentTemplate(httpResponseData.getDataJsonObject()));
    }

    /**
     * Sends the whole list in a SaveCommentTemplatePacket and parses the data object as a
     * BooleanResponse.
     */
    public Observable<BooleanResponse> updateCommentTemplates(List<CommentTemplate> list) {
        return new SaveCommentTemplatePacket(list).send()
                .map(httpResponseData -> CommentTemplateParser.parseBooleanResponse(httpResponseData.getDataJsonObject()));
    }

    /**
     * Sends an EditCommentPacket built from the template's id, create role, type and comment, and
     * returns the template parsed from the data object.
     */
    public Observable<CommentTemplate> createCommentTemplate(CommentTemplate commentTemplate) {
        return new EditCommentPacket(commentTemplate.getId(),
                commentTemplate.getCreateRole(), commentTemplate.getType(), commentTemplate.getComment()).send()
                .map(httpResponseData -> CommentTemplateParser.parseCommentTemplate(httpResponseData.getDataJsonObject()));
    }

    /**
     * Sends a DeleteCommentPacket with the same four fields; unlike the other template calls, it
     * parses the top-level JSON object.
     */
    public Observable<BooleanResponse> updateCommentTemplate(CommentTemplate commentTemplate) {
        return new DeleteCommentPacket(commentTemplate.getId(),
                commentTemplate.getCreateRole(), commentTemplate.getType(), commentTemplate.getComment()).send()
                .map(httpResponseData -> CommentTemplateParser.parseBooleanResponse(httpResponseData.getJsonObject()));
    }

    /**
     * Posts the events as a "list" array. After any mapped value, whatever its isSuccessful flag,
     * it stores the current time in preference110, the value initialize checks for its daily
     * statistics upload. A JSON error prints a stack trace and the partial body is still sent.
     */
    public Observable<BooleanResponse> reportLatency(List<HttpAverageEventRequest> list) {
        return new ServerHttpPacket<HttpResponseData>(){
            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            public String getPath() {
                return "clienttraffic/traffic/latency/" + getToken2();
            }

            @Override
            protected  JSONObject getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    JSONArray jsonArray = new JSONArray();
                    for (HttpAverageEventRequest eventRequest : list) {
                       jsonArray.put(eventRequest.toJson());
                    }
                    jsonObject.put("list", jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonObject;
            }

            @Override
            protected boolean isErrorReportSkipped() {
                return true;
            }
        }.send().map((httpResponseData) -> BooleanResponse.fromCodeApi(httpResponseData.getJson().toJsonObject())).addValueCallback(booleanResponse -> {
           CacheManager.getInstance().setPreference110(System.currentTimeMillis());
        });
    }

    /**
     * A URL that CommonUtils.isHttpUrl rejects is emitted unchanged. Otherwise a GET is sent
     * without a token; on a 302 whose headers hold "location", the first value replaces the URL.
     * Any other code, a missing header or an empty value list yields the original URL.
     */
    public Observable<String> resolveRedirectUrl(final String url) {
        return Observable.create(new Source<String>() {
            @Override
            public void subscribe(Subscriber<String> subscriber, TaskQueue taskQueue) {
                if (!CommonUtils.isHttpUrl(url)) {
                    subscriber.onNext(url);
                    subscriber.onComplete();
                } else {
                    new XpHttpPacket.JsonParamPacket(null, null) {
                        @Override
                        protected String getUrl() {
                            return url;
                        }

                        @Override
                        public HttpRequestClient.Method getMethod() {
                            return HttpRequestClient.Method.GET;
                        }

                        @Override
                        public boolean requiresToken() {
                            return false;
                        }

                    }.send().map(httpResponseData -> {
                        // 302 时取 location 头作为真实地址
                        String location = url;
                        if (httpResponseData.getHttpCode() == 302) {
                            Map<String, List<String>> headers = httpResponseData.getHeaders();
                            // The header map is checked for the exact key "location" only.
                            if (headers != null && headers.containsKey("location")) {
                                List<String> values = headers.get("location");
                                if (!values.isEmpty()) {
                                    location = values.get(0);
                                }
                            }
                        }

                        return location;
                    }).subscribe(new ValueListener.ValueListenerBase<String>() {
                        @Override
                        public void onValue(String value) {
                            deliver(value);
                        }

                        public void deliver(String location) {
                            subscriber.onNext(location);
                            subscriber.onComplete();
                        }

                        // Errors go to the base listener first, then to the subscriber of the
                        // returned observable.
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            subscriber.onError(e);
                        }
                    });
                }

            }
        }, true);
    }

    /**
     * GET request; parses the "apps" array inside the data object into entries.
     */
    public Observable<ArrayList<AllAppsResp.AppEntry>> fetchHomeApps() {
        return new ServerHttpPacket<HttpResponseData>(){
            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.GET;
            }

            @Override
            public String getPath() {
                return "entry/app/home";
            }
        }.send().map((httpResponseData) -> AllAppsParser.parseAppEntries(SafeJson.optJsonArray(httpResponseData.getDataJsonObject(), "apps")));
    }

    /**
     * The role goes into the path as a number.
     */
    public Observable<AllAppsResp> fetchAllApps(int  role) {
        return new ServerHttpPacket<HttpResponseData>(){
            @Override
            public String getPath() {
                return "entry/app/all/" + role;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.GET;
            }
        }.send().map((httpResponseData -> AllAppsParser.parseAllApps(httpResponseData.getDataJsonObject())));
    }

    /**
     * Serializes five fields per entry under "apps". Success means the response code is exactly 0;
     * a missing code defaults to -1 and counts as failure.
     */
    public Observable<BooleanResponse> saveHomeApps(List<AllAppsResp.AppEntry> homeApps) {
        return new ServerHttpPacket<HttpResponseData>(){
            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            protected JSONObject getParams() {
                JSONObject params = new JSONObject();

                try {
                    JSONArray jsonArray = new JSONArray();

                    for (AllAppsResp.AppEntry entry : homeApps) {
                        JSONObject item = new JSONObject();
                        item.put("appName", entry.getAppName());
                        item.put("icon", entry.getIcon());
                        item.put("category", entry.getCategory());
                        item.put("url", entry.getUrl());
                        item.put("uniqueId", entry.getUniqueId());
                        jsonArray.put(item);
                    }

                    params.put("apps", jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return params;
            }

            @Override
            public String getPath() {
                return "entry/app/home";
            }

            @Override
            protected boolean isErrorReportSkipped() {
                return true;
            }
        }.send().map((httpResponseData) -> {
            BooleanResponse response = new BooleanResponse(false);
            response.setSuccessful(SafeJson.optInt2(httpResponseData.getJsonObject(), "code", -1) == 0);
            return response;
        });
    }

    /**
     * PUT with the uniqueId as a path segment; success is judged the same way as in saveHomeApps.
     */
    public Observable<BooleanResponse> updateAppStatus(String uniqueId) {
        return new ServerHttpPacket<HttpResponseData>(){
            @Override
            public String getPath() {
                return "entry/app/status/" + uniqueId;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.PUT;
            }

            @Override
            protected boolean isErrorReportSkipped() {
                return true;
            }
        }.send().map((httpResponseData) -> {
            BooleanResponse response = new BooleanResponse(false);
            response.setSuccessful(SafeJson.optInt2(httpResponseData.getJsonObject(), "code", -1) == 0);
            return response;
        });
    }

    /**
     * Fetches the token for the code and sets the code on it. When the sharer is the current user,
     * it completes without a value; otherwise it emits the bean and completes. Both signals come
     * from inside map, which returns null; the listener ignores values and forwards only errors.
     */
    public Observable<ClipboardToken.XiaoTokenBean> fetchShareToken(final String code) {
        return Observable.create(new Source<ClipboardToken.XiaoTokenBean>() {

            @Override
            public void subscribe(Subscriber<ClipboardToken.XiaoTokenBean> subscriber, TaskQueue taskQueue) {
                (new ServerHttpPacket<HttpResponseData>(){
                    @Override
                    public String getPath() {
                        return "xiaotoken/share/" + code;
                    }

                    @Override
                    public HttpRequestClient.Method getMethod() {
                        return HttpRequestClient.Method.GET;
                    }
                }).send().map((httpResponseData -> {
                    ClipboardToken.Token token = ClipboardTokenParser.parseClipboardToken(httpResponseData);
                    token.setCode(code);
                    ClipboardToken.XiaoTokenBean bean = new ClipboardToken.XiaoTokenBean();
                    bean.setXiaoToken(token);
                    // 自己分享的口令不回调
                    if(Myself.get().getUserId().equals(token.getSharer().getId())) {
                        subscriber.onComplete();
                        return null;
                    } else {
                        subscriber.onNext(bean);
                        subscriber.onComplete();
                        return null;
                    }
                })).subscribe(new ValueListener<Object>() {
                    @Override
                    public void onValue(Object value) {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        subscriber.onError(throwable);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
            }
        });
    }

    public String getShareLink(Category category) {
        return Category.getShareLink(category);
    }

    /**
     * True only when compareVersions(running version, server versionName) returns exactly 1; any
     * other result, or no stored upgrade result, gives false.
     */
    public boolean isUpgradeAvailable() {
        final int higherVersion = 1;

        if (upgradedAppVersion != null) {
            final String localAppVersion = AppConfig.instance.device().getAppVersion();
            final String versionName = upgradedAppVersion.getVersionName();
            if (CommonUtils.compareVersions(localAppVersion, versionName) == higherVersion) {
                return true;
            }
        }

        return false;
    }

    /**
     * An empty message is replaced by a fixed Chinese default text before it is published to the
     * toast observable.
     */
    public void showVersionMessage(String message) {
        toastMessageHolder.getObserver().onNext(
                StringUtils.isEmpty(message) ? "您当前的示例应用版本过低，已无法正常使用，请马上更新" : message);
    }

    public String getCachedValue(String cacheName) {
        return CacheManager.getInstance().getDraft(cacheName);
    }

    /**
     * True when the current user's id is in AppConfig's groupIds collection.
     */
    public boolean isSpecialUser() {
        return AppConfig.instance.groupIds().contains(Myself.get().getUserId());
    }

    public void addLifecycleListener(LifecycleListener lifecycleListener) {
        this.lifecycleListeners.add(lifecycleListener);
    }

    /**
     * Calls every listener synchronously on the caller's thread, in registration order;
     * notifyBackground below works the same way.
     */
    private void notifyForeground() {
        for (LifecycleListener l : lifecycleListeners) {
            l.onForeground();
        }
    }

    private void notifyBackground() {
        for (LifecycleListener l : lifecycleListeners) {
            l.onBackground();
        }
    }

    /**
     * Returns fixed Chinese text made of tab-indented paragraphs ending in newlines; nothing is
     * substituted into it.
     */
    public String getUserAgreement(){
        return "\t\t亲爱的用户，本提示是告诉您，我们（示例企业）关于《示例应用用户协议》和《示例应用隐私政策》进行了明确的约定和规范。请您仔细阅读，在需要时，根据相关文本的指引，做出您认为适当的选择。\n" +
                "\t\t《示例应用用户协议》和《示例应用隐私政策》明确阐述了示例应用将如何处理您的个人信息和隐私信息，并申明了示例应用对于保护您个人隐私信息的承诺：\n" +
                "\t\t示例应用不会滥用用户信息。示例应用一直严格按照《中华人民共和国网络安全法》、《信息安全技术个人信息安全规范》等相关法律法规执行。用户隐私一直享有示例应用的最高优先级的保障。我们将按照业界成熟的安全标准，采取相应的安全保护措施来保护用户的个人信息。保护用户隐私是示例应用一切业务目标发展的底线，我们会在充分尊重用户知情权的基础上，坚决保用户的信息安全。同时，您同意接受隐私政策不代表示例应用即开始收集和使用您的个人信息，只有当您使用相关业务时，示例应用才会根据实际业务需要进行相关信息的收集和使用，以便向您提供平台服务。\n" +
                "\t\t示例应用重视未成人的个人信息保护。若您是18周岁以下的未成年人，请您的父母或监护人仔细阅读《示例应用隐私政策》，并请您在已征得您父母或监护人的同意后使用我们服务或向我们提供个人信息。\n";
    }

    /**
     * In this class only refreshData publishes a status, LOADING_MESSAGE. DONE is the initial
     * mirrored value, and FAILED is what the network listener waits for before retrying on an
     * unknown-state transition.
     */
    public enum LoadingMessageStatus {
        LOADING_MESSAGE,
        DONE,
        FAILED
    }

    /**
     * onForeground is called at the start of reportEnterForeground, and onBackground at the start
     * of onEnterBackground, before paused is set.
     */
    public interface LifecycleListener {
        void onForeground();

        void onBackground();
    }

    /**
     * Holder idiom: the JVM initialises this nested class on first access, so the singleton is
     * created lazily and only once, with no explicit locking.
     */
    private static final class InstanceHolder {
        public static final MiscFacade instance = new MiscFacade();
    }
}
