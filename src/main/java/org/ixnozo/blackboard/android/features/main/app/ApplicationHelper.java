/*
 * Process-wide singleton that wires the app's global listeners, builds the shared AppConfig, and
 * handles logout and invitation sharing. init must run before getInstance, which throws otherwise.
 * initSession sets AppConfig.instance, whose alert callback pushes into alertSubject.
 * initListeners subscribes to that subject, maps network changes, installs the facade error
 * handler and connection listener, and queues a background start-up job. logout is reached from
 * the connection listener with reason 1001, and from the error dialog or logoutByUser with 1000.
 * It tears down session, media and evaluation state before opening the fast-login screen.
 */
package org.ixnozo.blackboard.android.features.main.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.v4.media.session.MediaControllerCompat;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import cn.ixravel.onekeyshare.ShareLauncher;
import cn.ixravel.onekeyshare.SharePlatform;
import cn.ixravel.onekeyshare.callback.ShareCallback;
import cn.ixravel.onekeyshare.params.ShareImage;

import com.baidu.mobstat.StatService;
import com.common.module.AppExecutors;
import com.common.module.DebugFlags;
import com.common.module.facade.base.ui.ActivityStack;
import com.common.module.facade.service.impl.CommonDialogService;
import com.common.module.facade.session.LiveSessionState;
import com.common.module.view.dialog.CommonDialog;
import com.common.module.view.dialog.DialogClickListener;
import com.common.module.view.ToastUtils;
import com.dbmars.dbcore.AbstractDaoMaster;
import com.talroro.imageloader.ErrorCallback;
import com.talroro.imageloader.ImageLoader;
import com.tencent.bugly.crashreport.CrashReport;
import com.ixravel.commons.AppConfig;
import com.ixravel.commons.Dispatcher;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.StringUtils;
import com.ixravel.commons.Task;
import com.ixravel.core.callback.Listener;
import com.ixravel.core.callback.ListenerFactory;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.core.packet.HttpRequestPacketException;
import com.ixravel.core.socket.NetworkMonitor;
import com.ixravel.core.socket.NetworkState;
import com.ixravel.coremedia.audio.MediaSessionConnection;
import com.ixravel.coremedia.core.AndroidUtilities;
import com.ixravel.logic.entity.Device;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.MiscFacade;
import com.ixravel.logic.lifecycle.OwnerWatcher;
import com.ixravel.logic.model.Classroom;
import com.ixravel.logic.model.User;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.MainApplication;
import org.ixnozo.blackboard.android.features.main.DeviceIdProvider;
import org.ixnozo.blackboard.android.features.main.RequestSigner;
import org.ixnozo.blackboard.android.features.message.spoken.helper.audio.EvaluationManager;
import org.ixnozo.blackboard.android.features.message.spoken.helper.listener.singsound.SpokenEvalManager;
import org.ixnozo.blackboard.android.features.message.spoken.helper.chivox.file.ChivoxEvaluationHelper;
import org.ixnozo.blackboard.android.features.message.spoken.helper.chivox.recognition.ChivoxHelper;
import org.ixnozo.blackboard.android.features.user.activity.FastLoginActivity;
import org.ixnozo.blackboard.android.features.user.activity.LoginActivity;
import org.ixnozo.blackboard.android.features.user.activity.VoiceCodeLoginActivity;
import org.ixnozo.blackboard.android.features.user.common.SessionState;
import org.ixnozo.blackboard.android.features.xp.helper.XpPopupCenter;
import org.ixnozo.blackboard.android.model.IConstant;
import org.ixnozo.blackboard.android.receiver.NetChangeReceiver;
import org.ixnozo.blackboard.android.support.logging.DefaultLogger;
import org.ixnozo.blackboard.android.utils.AppPreferences;
import org.ixnozo.blackboard.android.utils.AppUtils;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.upload.OssMediaUploader;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;
import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig;

public class ApplicationHelper {

    /**
     * Set by init; a second init call replaces it with a helper for the new Application.
     */
    private static ApplicationHelper instance;
    /**
     * PublishSubject keeps no history, so alerts emitted before initListeners subscribes are lost
     * rather than replayed.
     */
    private final PublishSubject<Boolean> alertSubject = PublishSubject.create();
    private Application application;

    private ApplicationHelper(Application application){
        this.application = application;
    }

    public static void init(Application application){
        instance = new ApplicationHelper(application);
    }

    public static ApplicationHelper getInstance(){
        if (instance == null){
            throw new NullPointerException("ApplicationHelper does not init,call init(\uff09in your application");
        }
        return instance;
    }

    public void initListeners(){
        // Plays the notification sound and/or vibrates, at most once per two seconds
        alertSubject.throttleFirst(2000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    // Both preferences are read per event, so toggling sound or vibration takes
                    // effect at the next alert without resubscribing.
                    if (AppPreferences.getInstance().isVoice()) {
                        Uri notificationSound = android.net.Uri.parse("android.resource://" + application.getPackageName() + "/" + R.raw.message);
                        Ringtone rt = RingtoneManager.getRingtone(application, notificationSound);
                        rt.play();
                    }
                    if (AppPreferences.getInstance().isShock()) {
                        Vibrator mVibrator = (Vibrator) application.getSystemService(Context.VIBRATOR_SERVICE);
                        if (mVibrator != null) {
                            // From API 26 VibrationEffect is used; older devices take the
                            // long-duration overload. Both paths vibrate for 150 ms.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                mVibrator.vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE));
                            } else {
                                mVibrator.vibrate(150);
                            }
                        }
                    }
                });

        NetChangeReceiver.addListener(new NetChangeReceiver.NetStateListener() {
            @Override
            public void onNetTypeChanged(NetChangeReceiver.NetType type) {
                // WIFI maps to TYPE_WIFI and every other type except NONE maps to TYPE_DATA. NONE
                // changes nothing here; loss of connection is reported through onDisconnected.
                if(type == NetChangeReceiver.NetType.WIFI) {
                    NetworkMonitor.getInstance().updateState(NetworkState.TYPE_WIFI, null);
                }else if(type != NetChangeReceiver.NetType.NONE){
                    NetworkMonitor.getInstance().updateState(NetworkState.TYPE_DATA, null);
                }
            }

            @Override
            public void onDisconnected() {
                NetworkMonitor.getInstance().updateState(NetworkState.TYPE_NOT_CONNECTED, null);
            }
        });

        MiscFacade.getInstance().setErrorHandler(error -> {
            if(error!=null){
                // Handling is posted to the UI thread because every branch may show a toast or
                // dialog.
                AndroidUtilities.runOnUIThread(() -> {
                    // Errors that are not default-handled, or that have an empty message, produce
                    // no feedback at all.
                    if (HttpRequestPacketException.isDefaultHandleException(error.getErrorCode()) && StringUtils.isNotEmpty(error.getMessage())) {
                        // A message containing "html" gets the generic network toast instead of
                        // having its raw text shown.
                        if (error.getMessage().contains("html")) {
                            ToastUtils.show(R.string.network_unavailable);
                        } else {
                            // Codes 10121 and 10122 open a dialog whose confirm button logs out.
                            // Code 10544 is dropped silently, and any other code shows its message
                            // as a toast.
                            if (error.getErrorCode() == 10121 || error.getErrorCode() == 10122) {
                                handlePacketException(error);
                            } else if (error.getErrorCode() == 10544) {
                                return;
                            } else {
                                ToastUtils.show(error.getMessage());
                            }
                        }
                    }
                });

            }
        });

        MiscFacade.getInstance().observeConnectionState().addListener(new ValueListener.ValueListenerBase() {
            @Override
            public void onValue(Object value) {
                handleValue((Boolean) value);
            }

            // The connected value is ignored: every reported state, true or false, runs
            // logout(1001), which opens fast login with its flag set.
            public void handleValue(Boolean connected) {
                logout(1001);
            }
        });

        // Runs off the calling thread in a fixed order: clear the local database, enable crash
        // reporting on release builds, initialize the facade, then set up the web-view cache.
        AppExecutors.getExecutor().execute(() -> {
            MiscFacade.getInstance().clearLocalDatabase();
            if(DebugFlags.isReleaseBuild()){
                initCrashReport();
            }

            MiscFacade.getInstance().initialize();

            CacheExtensionConfig cacheExtensionConfig = new CacheExtensionConfig();
            // html, htm and ico are removed from the interceptor's cacheable extensions.
            cacheExtensionConfig.removeExtension("html").removeExtension("htm").removeExtension("ico");
            WebViewCacheInterceptor.Builder builder = new WebViewCacheInterceptor.Builder(application);
            builder.setCacheExtensionConfig(cacheExtensionConfig);
            builder.setDebug(false);
            WebViewCacheInterceptorInst.getInstance().init(builder);
        });

        ImageLoader.setErrorCallback(new ErrorCallback() {
            @Override
            public void onError(String msg) {
                Logger2.logDebug(msg);
            }
        });

        // Unlike the job above, this runs synchronously on the caller's thread.
        initHttpClient();
    }

    public void initSession(AbstractDaoMaster daoMaster){
        // The device snapshot combines DeviceIdProvider's two id lookups with build manufacturer,
        // model, OS release, brand and the app's version name.
        Device deviceInfo = Device.create(
                Device.Type.ANDROID, new DeviceIdProvider(application).getDeviceId(), Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, AppUtils.getVersionName(application),
                Build.BRAND, Build.MODEL, new DeviceIdProvider(application).queryDeviceId(application));
        // AppConfig.instance is static, so every later initSession call replaces the whole
        // configuration.
        AppConfig.instance = new AppConfig(deviceInfo, new android.OkHttpRequestClient(),
                new android.OkHttpRequestClient(), android.socket.FramedNioSocket::new, daoMaster,
                new Dispatcher() {
                    @Override
                    public void post(Task task) {
                        // post runs tasks on the UI thread, while execute hands them to the shared
                        // background executor.
                        ContentUtils.runOnUiThread(task::execute);
                    }

                    @Override
                    public void execute(Task task) {
                        AppExecutors.getExecutor().execute(task::execute);
                    }
                },
                new ListenerFactory() {
                    @Override
                    public Listener create(int threadPriority, String name) {
                        // Each task gets a new thread with the requested name and priority;
                        // threads are not reused.
                        return task -> {
                            Thread thread = new Thread(name) {
                                @Override
                                public void run() {
                                    // The Thread is built without a Runnable, so super.run()
                                    // returns at once and task.execute does the work.
                                    super.run();
                                    task.execute();
                                }
                            };
                            thread.setPriority(threadPriority);
                            thread.start();
                        };
                    }
                }, AppPreferences.getInstance().getEnvironment(), OssMediaUploader::new, new DefaultLogger(),
                () -> {
                    // Each alert pushes TRUE into the throttled subject set up in initListeners.
                    alertSubject.onNext(Boolean.TRUE);
                }, new RequestSigner());
        OwnerWatcher.getInstance().addListener(owner -> Logger2.logInfo("on release object:" + owner));
    }

    private void initHttpClient() {
        com.hunter.library.okhttp.OkHttpHooker.a(android.f.a);
    }


    private void handlePacketException(HttpRequestPacketException error) {

        Activity activity = ActivityStack.getInstance().getCurrentActivity();
        // Errors are shown only on a top activity that is an AppCompatActivity and not finishing;
        // otherwise they are dropped.
        if (activity instanceof AppCompatActivity && !activity.isFinishing()) {
            showErrorDialog((AppCompatActivity) activity, error.getMessage());
        }
    }

    private void initCrashReport() {
        // Failures here are logged and not rethrown, so the start-up job still goes on to
        // initialize the facade.
        try {
            CrashReport.initCrashReport(application, "YOUR_BUGLY_APP_ID", false);
            CrashReport.setUserId(Myself.get().getMobile());
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }
    }

    private void showErrorDialog(AppCompatActivity activity, final String message) {
        // A null activity or an empty message shows nothing.
        if (null == activity || TextUtils.isEmpty(message))
            return;

        CommonDialogService.getInstance().createDialog(activity)
                .setMessage(message)
                .setPositiveButton(activity.getResources().getString(R.string.confirm), new DialogClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog) {
                        dialog.dismiss();
                        // On the three login screens confirm only dismisses the dialog; elsewhere
                        // it logs out with reason 1000.
                        if (!(activity instanceof FastLoginActivity)
                                && !(activity instanceof LoginActivity)
                                && !(activity instanceof VoiceCodeLoginActivity))
                            logout(1000);
                    }
                }, null)
                .show(activity.getSupportFragmentManager(), CommonDialogService.class.getSimpleName());
    }

    /**
     * The reason only affects the boolean passed to FastLoginActivity.start: 1001 gives true and
     * 1000 gives false.
     */
    private void logout(int repLoginReason) {
        LiveSessionState.manager.reset();
        XpPopupCenter.getInstance().destroy();
        SessionState.getInstance().setEnabled(false);
        MiscFacade.getInstance().logout();
        MediaControllerCompat.TransportControls controls = MediaSessionConnection.get(MainApplication.getContext()).getTransportControls();
        if (controls != null)
            controls.stop();
        Activity activity = ActivityStack.getInstance().getCurrentActivity();
        String phone = Myself.get().getMobile();

        // The current activity is preferred as the start context, with the application context
        // used when the stack has no activity.
        if (activity != null) {
            FastLoginActivity.start(activity, phone, repLoginReason == 1001);
        } else if (application != null) {
            FastLoginActivity.start(application, phone, repLoginReason == 1001);
        }
        // Resets the stored count to zero for the next session.
        com.quadanix.count.CountManager.getInstance().setCount(0).apply(application);
        EvaluationManager.getInstance().destroy();

        SpokenEvalManager.getInstance().destroy();
        ChivoxEvaluationHelper.release();
        ChivoxHelper.release();
    }

    public void logoutByUser(){
        logout(1000);
    }

    public void shareClassInvite(Activity activity, SharePlatform platform, Classroom classroom, ShareCallback shareCallback, Boolean wikiIntroUrl) {
        // Only WECHAT and QQ are handled; for any other platform nothing is shared and the
        // callback is never invoked.
        if (ContentUtils.equalsAny(platform.name(), SharePlatform.WECHAT.name(), SharePlatform.QQ.name())) {
            String url = IConstant.POST_CONN.NEW_WEB_URL + "add-class?device=android&code=";
            if(platform == SharePlatform.WECHAT){
                StatService.onEvent(MainApplication.getContext(), "btn_classroom_invite_wechat", MainApplication.getContext().getString(R.string.btn_classroom_invite_wechat));
            }else if(platform == SharePlatform.QQ){
                StatService.onEvent(MainApplication.getContext(), "btn_classroom_invite_qq", MainApplication.getContext().getString(R.string.btn_classroom_invite_qq));
            }

            // For code "AB12" and user "7" this yields NEW_WEB_URL +
            // "add-class?device=android&code=AB12&userId=7". "&token=..." is appended when
            // wikiIntroUrl is false and a share token exists.
            String replaceUrl = url + classroom.getCode() + "&userId=" + Myself.get().getUserId();

            // wikiIntroUrl is unboxed here, so it must not be null.
            if (!wikiIntroUrl && classroom.getClassShareToken() != null) {
                replaceUrl = replaceUrl + "&token=" + classroom.getClassShareToken();
            }
            String content = application.getString(R.string.invite_content);
            String userName = Myself.get().getRealname();
            // The sender name defaults to the real name but is replaced by the user's display name
            // in the class when they are one of its teachers.
            for (User teacher : classroom.getTeachers()) {
                if (Myself.get().getUserId().equals(teacher.getId())) {
                    userName = teacher.getDisplayName();
                    break;
                }

            }
            // Every occurrence of the teacher alias string is stripped from the name before it is
            // formatted into the title.
            String title = application.getString(R.string.share_invite_title, userName.replace(application.getString(R.string.teacher_alias), ""));
            shareWithPlatform(activity, platform, shareCallback, replaceUrl, content, title, "https://cdn.example/Public/images/app_logo.png");
        }
    }

    public void shareTeacherInvite(Activity activity, SharePlatform platform, Classroom classroom, ShareCallback shareCallback) {
        if (ContentUtils.equalsAny(platform.name(), SharePlatform.WECHAT.name(), SharePlatform.QQ.name())) {

            String url = IConstant.POST_CONN.NEW_WEB_URL + "add-class?device=android&code=";

            String replaceUrl = url + classroom.getCode();
            // For code "AB12" and user "7" this yields "...code=AB12&type=teacher&userId=7"; no
            // token is added and no stats event is sent.
            replaceUrl = replaceUrl + "&type=teacher&userId=" + Myself.get().getUserId();

            String content = application.getString(R.string.class_share_invite_teacher_content);
            String userName = Myself.get().getRealname();
            for (User teacher : classroom.getTeachers()) {
                if (Myself.get().getUserId().equals(teacher.getId())) {
                    userName = teacher.getDisplayName();
                    break;
                }

            }
            String title = application.getString(R.string.class_share_invite_teacher_title, userName.replace(application.getString(R.string.teacher_alias), ""));
            shareWithPlatform(activity, platform, shareCallback, replaceUrl, content, title, "https://cdn.example/Public/images/app_logo.png");
        }
    }

    private void shareWithPlatform(Activity activity, SharePlatform platform, ShareCallback shareCallback, String shareUrl, String shareContent, String shareTitle, String avatar) {
        ShareLauncher shareLauncher = ShareLauncher.INSTANCE;
        // The link is shared with an image built only from the logo URL, with -1 for its numeric
        // field.
        shareLauncher.shareLink(activity, platform, shareUrl, shareTitle, shareContent, new ShareImage(null, null, avatar, -1, null), null, shareCallback);
    }
}
