/*
 * Hosts one web page in a video-capable WebView and ties it to native features: sharing, opening
 * or downloading an attachment, saving images, apply forms and growth-record screens.
 * onPrepareData first builds the title bar, then the share dialog, which reads the intent's
 * attachment, then the WebView, so titleView and attachment are set before setupWebView and the
 * chrome client use them. Page scripts call two bridges registered as JSAction and local_obj, and
 * some bridge calls post RxBus events that this activity's own subscriptions turn into screen
 * starts on the main thread. The fields shareHidden, noShare, pageTitle, shareLink and history are
 * shared by the web client, the chrome client and the bridges, and they decide whether the share
 * icon shows, what is shared and where back and reload go.
 */
package org.ixnozo.blackboard.android.features.web;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import cn.ixravel.onekeyshare.ShareLauncher;
import cn.ixravel.onekeyshare.SharePlatform;
import cn.ixravel.onekeyshare.params.ShareImage;

import com.baidu.mobstat.StatService;
import com.common.module.facade.base.ui.BaseActivity;
import com.common.module.facade.service.impl.CommonDialogService;
import com.common.module.rx.RxBusUtils;
import com.common.module.rx.ViewClicks;
import com.common.module.view.ToastHelper;
import com.common.module.view.dialog.CommonDialog;
import com.google.gson.Gson;
import com.ixravel.CommonUtils;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.coremedia.core.AndroidUtilities;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.ClassroomFacade;
import com.ixravel.logic.facade.GrowthActivityFacade;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.growth.GrowthActivity;
import com.ixravel.logic.model.visit.VisitTable;
import com.ixravel.logic.statistics.StatisticTracker;
import com.quadanix.permission.PermissionCallback;
import com.quadanix.permission.PermissionsUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.observer.LoadingDialogCallback;
import org.ixnozo.blackboard.android.entity.Payload;
import org.ixnozo.blackboard.android.features.MainApplication;
import org.ixnozo.blackboard.android.features.growth.activity.AddGrowthRecorderActivity;
import org.ixnozo.blackboard.android.features.growth.activity.GrowthRecordActivity;
import org.ixnozo.blackboard.android.features.growth.support.GrowthShareViewModel;
import org.ixnozo.blackboard.android.features.message.weekly.activity.WeeklyActivityActivity;
import org.ixnozo.blackboard.android.features.message.weekly.activity.WeeklyActivityAddActivity;
import org.ixnozo.blackboard.android.model.ActivityH5Event;
import org.ixnozo.blackboard.android.model.IConstant;
import org.ixnozo.blackboard.android.model.QualityJsEntity;
import org.ixnozo.blackboard.android.support.attachment.FileOpenChooserActivity;
import org.ixnozo.blackboard.android.ui.dialog.ActionSheetDialog;
import org.ixnozo.blackboard.android.ui.dialog.ApplyFormFragment;
import org.ixnozo.blackboard.android.ui.dialog.UploadProgressDialog;
import org.ixnozo.blackboard.android.ui.dialog.helper.DialogHelper;
import org.ixnozo.blackboard.android.ui.widget.LineProgress;
import org.ixnozo.blackboard.android.ui.widget.TitleView;
import org.ixnozo.blackboard.android.ui.widget.VideoEnabledWebView;
import org.ixnozo.blackboard.android.ui.widget.attachment.ShareDialog;
import org.ixnozo.blackboard.android.ui.widget.video.VideoChromeClient;
import org.ixnozo.blackboard.android.utils.ClipboardUtils;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.DownloadManager;
import org.ixnozo.blackboard.android.utils.FileOpenUtils;
import org.ixnozo.blackboard.android.utils.LinkUtils;
import org.ixnozo.blackboard.android.utils.NativeRouterUtils;
import org.ixnozo.blackboard.android.utils.NetworkUtils;
import org.ixnozo.blackboard.android.utils.RxSchedulers;
import org.ixnozo.blackboard.android.utils.ScreenUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

/**
 * Implements OnLongClickListener because setupWebView registers this activity as the WebView's
 * long-click listener. IConstant supplies POST_CONN.URL_DOWN_FILE, which downloadOrOpen uses as
 * the base for attachment download URLs.
 */
public class WebActivity extends BaseActivity implements View.OnLongClickListener,
        IConstant {

    private static boolean resumed;

    /**
     * 用于弹出新的网页Activity窗口
     */
    public static void openWebPage(Activity act, String url) {
        // Passes newTask as false, so no new-task flag is added and the page opens in the caller's
        // task.
        openWebPage(act, url, false);
    }

    /**
     * 用于弹出新的网页Activity窗口
     */
    public static void openWebPage(Activity act, String url, boolean newTask) {
        try {
            // The URL is placed behind the same custom prefix that setupWebView strips again, so
            // the receiving activity gets back the exact string passed in here.
            Uri uri = Uri.parse("ixnozo_blackboard:\\" + url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (newTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.setData(uri);
            act.startActivity(intent);
        } catch (Exception e) {
            // Any failure here is only logged, for example when no activity handles the intent, so
            // callers get no signal that the page did not open.
            Logger2.logStackTrace(e);
        }
    }

    /**
     * Set from the page's share meta tag through JsShareBridge. ChromeClient resets it to false
     * while progress is 95 or lower, so each new load allows sharing until the page says
     * otherwise.
     */
    private boolean shareHidden = false;
    private DialogHelper loadingView;
    private VideoEnabledWebView webView;
    private ShareDialog attachmentView;
    private TitleView titleView;
    private LineProgress progressBar;
    /**
     * A full-width dialog anchored to the bottom. It holds shareView only when there is no
     * attachment; in attachment mode attachmentView is shown instead and this dialog stays empty.
     */
    private Dialog shareDialog;
    private WebShareView shareView;
    /**
     * The most recent URL loaded or intercepted. The first web-function entry of the share sheet
     * copies it, and onPrepareData passes it to fetchLinkExtras.
     */
    private String shareLink;
    /**
     * Filled asynchronously by fetchLinkExtras, so it can still be null when the user shares;
     * buildShareImage then falls back to another image.
     */
    private String imageUrl;
    /**
     * Comes from KEY_NO_SHARE and is forced to true when a classroom id is given. While it is
     * true, none of the visibility checks show the share icon.
     */
    private boolean noShare;
    /**
     * The last title the chrome client received. It stays null until the first title arrives, and
     * while it is null a back press finishes the activity.
     */
    private String pageTitle;

    /**
     * A non-null value puts the screen in document mode: it selects the attachment share dialog,
     * inflates the open-with panel, and enables the bundled error page and the load timeout.
     */
    private MessageAttachment attachment = null;

    /**
     * Only the most recent download is tracked here. The download dialog's cancel action and
     * onDestroy dispose it.
     */
    private Disposable downloadDisposable;
    /**
     * Replaced by a new dialog each time a download or image save starts.
     */
    private UploadProgressDialog downloadDialog;

    /**
     * 每次点击跳转链接的历史记录
     */
    private List<String> history = new ArrayList<>();

    /**
     * Its share result is observed in onForeground; onActivityResult feeds it.
     */
    private GrowthShareViewModel growthHelper = new GrowthShareViewModel();

    @Override
    protected void onPrepareData(Bundle savedInstanceState) {
        super.onPrepareData(savedInstanceState);
        // Unregistered in onDestroy. While registered, onEventNotify receives Payload events on
        // the main thread.
        EventBus.getDefault().register(this);

        setContentView(R.layout.web_activity);
        loadingView = new DialogHelper(this);
        webView = (VideoEnabledWebView) findViewById(R.id.wb_content);
        progressBar = (LineProgress) findViewById(2131297379);
        // The order of these three calls matters. finishLoadMore sets titleView, which the chrome
        // client's fullscreen toggle and progress callbacks use. onBackground sets attachment,
        // which setupWebView reads to decide whether to inflate the open-with panel.
        finishLoadMore();
        onBackground();
        setupWebView();
        onForeground();

        // When the SEND_WEEK_WORK_SUCCESS subject emits, the page is told through its
        // backPaint(true) script function.
        addDisposable(
                RxBusUtils.getOrCreateSubject(this, "SEND_WEEK_WORK_SUCCESS", GrowthActivity.class)
                        .subscribe(growthActivity ->
                                webView.loadUrl("javascript:backPaint(true)")));
        // The page's script bridge (JsActionBridge, on the bridge's thread) opens a work's upload or an activity's works.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "ON_START_WORK_FROM_JS", ActivityH5Event.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(event -> WeeklyActivityAddActivity.start(this,
                        event.getActivityType(), Long.parseLong(event.getActivityId()), event.getWorldTag())));
        // Parses the event's activity id with Integer.parseInt, so an id that is not numeric
        // throws inside this subscriber instead of opening the screen.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "ON_VIEW_PAINTS_FROM_JS", ActivityH5Event.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(event -> WeeklyActivityActivity.start(this,
                        event.getActivityType(), Integer.parseInt(event.getActivityId()), event.getWorldTag())));

        // 抓取页面的时候获取关于分享的图片
        addDisposable(LinkUtils.fetchLinkExtras(shareLink).compose(RxSchedulers.backgroundToMain())
                .subscribe(link -> imageUrl = link.getImageUrl()));
    }

    private void onForeground() {
        // The observer is bound to this activity's lifecycle. Only a true value opens
        // GrowthRecordActivity; null or false is ignored.
        growthHelper.getShareResult().observe(this, success -> {
            if (success != null && success) {
                GrowthRecordActivity.start(this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (webView != null) {
            // Runs on every resume, including the first one straight after onPrepareData, so the
            // page's pageReload function is asked to refresh whenever the user returns.
            webView.loadUrl("javascript:pageReload()");
        }
    }

    public void dismissDownloadDialog() {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
        // Also hides the page loading view, so both the download and page indicators close
        // together.
        loadingView.dismiss();
    }

    private void updateDownloadProgress(int progress) {
        if (downloadDialog != null) {
            // If downloadFile could not show the dialog because the window was not attached yet,
            // the first progress value shows it here.
            if (!downloadDialog.isShowing()) {
                downloadDialog.show();
            }
            downloadDialog.setProgress(progress);
        }
    }

    private UploadProgressDialog createDownloadDialog(String message, boolean cancelable) {
        UploadProgressDialog dialog = new UploadProgressDialog(this);
        dialog.setMessage(message);
        // Every call in this class passes true, so back and an outside touch both cancel.
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setCancelable(cancelable);
        // Cancelling disposes the running download and shows a toast. The partial file is left
        // where it is.
        dialog.setOnCancelListener(di -> {
            dialog.dismiss();
            if (downloadDisposable != null && !downloadDisposable.isDisposed()) {
                downloadDisposable.dispose();
            }
            ToastHelper.ToastUtils.show(R.string.cancel_download);
        });
        return dialog;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventNotify(Payload payload) {
        // Only a payload with index 9 makes the page run flushWebUrl; every other index is
        // ignored.
        if (payload.getIndex() == 9) {
            webView.loadUrl("javascript:flushWebUrl()");
        }
    }

    private void onBackground() {
        Intent intent = getIntent();
        // Defaults to true when the extra is absent and is passed on to the attachment
        // ShareDialog.
        boolean needBag = intent.getBooleanExtra("KEY_NEED_BAG", true);

        boolean isTeacher = Myself.get().getRole() == User.Role.TEACHER;

        shareDialog = new Dialog(this, R.style.generalDialogStyle);
        // KEY_ATTACH must hold a MessageAttachment; any other Serializable throws
        // ClassCastException on the cast below.
        Serializable serializable = getIntent().getSerializableExtra("KEY_ATTACH");
        if (serializable != null) {
            attachment = (MessageAttachment) serializable;
        }
        if (attachment != null) {
            attachmentView = new ShareDialog(this,
                    getIntent().getStringExtra("KEY_FILE_TYPE"), needBag,
                    attachment);
        } else {
            shareView = new WebShareView(this);
            shareDialog.setContentView(shareView);
        }

        // Widens the dialog to the screen width, pins it to the bottom and dims the page behind it
        // to half.
        WindowManager.LayoutParams layoutParams = shareDialog.getWindow().getAttributes();
        layoutParams.width = ScreenUtils.getScreenWidth(this);
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.dimAmount = 0.5f;

        shareDialog.getWindow().setAttributes(layoutParams);
        shareDialog.setCanceledOnTouchOutside(true);

        int type;

        if (attachment == null) {
            type = 4;
        } else if (isTeacher && needBag) {
            type = 0;
        } else if (!isTeacher) {
            type = needBag ? 3 : 2;
        } else {
            type = 1;
        }
        if (attachment == null) {
            shareView.setType(type);
        }
        if (attachment == null) {
            // Names that match a social platform are shared. Otherwise the name is matched by
            // position in web_page_function: entry 0 copies shareLink if it is non-null, and entry
            // 1 reloads the newest history entry if there is one. For example, with history [A,
            // B], tapping entry 1 loads B. The dialog is dismissed in every case.
            shareView.setOnPageItemClickListener(name -> {

                SharePlatform sharePlatform = getSharePlatform(name);
                if (sharePlatform != null) {

                    shareTo(sharePlatform);
                } else {
                    String[] webFunction = getResources().getStringArray(R.array.web_page_function);
                    for (int i = 0; i < webFunction.length; i++) {
                        if (name.equals(webFunction[i])) {
                            if (i == 0) {
                                if (shareLink != null) {
                                    ClipboardUtils.copyText(this, shareLink);
                                    ToastHelper.ToastUtils.show(R.string.message_copy_successful);
                                }
                            } else if (i == 1 && !history.isEmpty()) {
                                webView.loadUrl(history.get(history.size() - 1));
                            }
                        }
                    }
                }
                shareDialog.dismiss();
            });
            shareView.setCancelButtonListener(new WebSecondButtonListener(this));
        }
    }

    /**
     * The view argument is ignored; this only closes the share dialog.
     */
    final void dismissShareDialog(View v) {
        shareDialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 分享相关的跳转回调
        if (data != null && resultCode == 100) {
            growthHelper.shareLink(data, webView.getUrl(), pageTitle, imageUrl);
        }
    }

    /**
     * Request for download or opening of a file .
     */
    private void requestStorageAndDownload(final boolean esave) {
        // The cache path is computed before permission is asked. If permission is denied, nothing
        // happens and no message is shown.
        File file = ContentUtils.getAttachmentCacheFile(attachment);
        PermissionsUtil.requestPermissions(this, new PermissionCallback() {
            @Override
            public void onGranted(String[] permissions) {
                downloadOrOpen(esave, file);
            }

            @Override
            public void onDenied(String[] permissions) {
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void downloadOrOpen(boolean esave, File file) {
        // A cached file is opened directly without using the network. With esave true the file is
        // always downloaded again, even if it is cached.
        if (file.exists() && !esave) {
            this.openFile(file);
        } else {
            if (NetworkUtils.isNetworkAvailable(MainApplication.getAppContext())) {
                String fileId = attachment.getId();
                // A file id that is not an http URL is appended to the download base URL; an id
                // that is already a URL is URL-decoded and used as it is.
                String downLoadUrl = !StringHelper.isHttpUrl(fileId)
                        ? IConstant.POST_CONN.URL_DOWN_FILE + fileId
                        : URLDecoder.decode(fileId);
                downloadFile(downLoadUrl, file.getAbsolutePath(), esave);
            } else {
                ToastHelper.ToastUtils.show(R.string.network_unavailable);
            }
        }
    }

    private void downloadFile(String downloadUrl, String filePath, final boolean esave) {
        downloadDialog = createDownloadDialog(getString(R.string.common_downloading), true);
        // Shows the dialog now only if the window is attached; otherwise updateDownloadProgress
        // shows it on the first progress value.
        if (!downloadDialog.isShowing() && ContentUtils.isWindowAttached(getWindow())) {
            downloadDialog.show();
        }
        // The error and completion callbacks switch to the UI thread before touching dialogs. On
        // completion, a save shows a toast with the file path and an open hands the file to
        // openFile.
        downloadDisposable = DownloadManager.download(downloadUrl, filePath)
                .subscribe(value -> updateDownloadProgress((int) value),
                        error -> runOnUiThread(() -> {
                            dismissDownloadDialog();
                            ToastHelper.ToastUtils.show(R.string.common_download_failure);
                        }),
                        () -> runOnUiThread(() -> {
                            if (esave) {
                                ToastHelper.ToastUtils.show(
                                        getResources().getString(R.string.documents_saving,
                                                filePath));
                                dismissDownloadDialog();
                            } else {
                                dismissDownloadDialog();
                                openFile(new File(filePath));
                            }
                        }));
    }


    private void setupWebView() {

        View nonVideoLayout = findViewById(R.id.nonVideoLayout);

        ViewStub otherAppStub = (ViewStub) findViewById(R.id.open_application_view);
        if (attachment != null) {
            // The ViewStub is inflated only in attachment mode, so the open-with panel exists only
            // for documents.
            LinearLayout otherApp = (LinearLayout) otherAppStub.inflate().findViewById(R.id.ll_other_app);
            otherApp.setOnClickListener(new OtherAppClickListener(this));
        }
        ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
        // Null is passed as the chrome client's loading view. Entering video fullscreen switches
        // to landscape and hides the title bar; leaving it restores portrait and shows the title
        // bar.
        ChromeClient chromeClient = new ChromeClient(nonVideoLayout, videoLayout, null, webView);
        chromeClient.setOnToggledFullscreen(
                isVideoFullscreen -> {
                    setRequestedOrientation(
                            isVideoFullscreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    titleView.setVisibility(isVideoFullscreen ? View.GONE : View.VISIBLE);
                });

        Uri u = getIntent().getData();
        // Without intent data there is no page to show, so the activity finishes before any
        // WebView settings or bridges are applied.
        if (u == null) {
            finish();
            return;
        }

        String uri = u.toString();
        // Removes the prefix that openWebPage adds, leaving the plain URL.
        if (uri.startsWith("ixnozo_blackboard:\\")) {
            uri = uri.substring("ixnozo_blackboard:\\".length());
        }

        WebSettings settings = webView.getSettings();
        // Appends a marker to the default user agent so pages can tell they run inside this app.
        settings.setUserAgentString(settings.getUserAgentString() + ",DawnBlackBoard");
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setPluginState(WebSettings.PluginState.ON);
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setDomStorageEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets some insecure subresources load on secure pages, as the
            // platform defines for this mode.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Methods on these bridge objects are called on a WebView background thread, not the UI
        // thread, which is why the bridges post UI work with runOnUiThread. The scripts in
        // onPageFinished and the chrome client call local_obj.getWebShareElement.
        webView.addJavascriptInterface(new JsActionBridge(), "JSAction");
        webView.addJavascriptInterface(new JsShareBridge(), "local_obj");
        webView.setWebViewClient(new WebClient());
        webView.setDownloadListener(new DownloadHandler());
        webView.setOnLongClickListener(this);

        String url;
        url = uri.replaceAll("ixnozo://", "https://");

        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "https://" + url;
        }

        boolean withoutToken = getIntent().getBooleanExtra("withoutToken", false);

        // A token is added only when a user is logged in, withoutToken is false and
        // isSchoolboardUrl accepts the host. The separator depends on whether the URL already has
        // a query: a URL ending in ?a=1 gets &token= and the user id, and one without a query gets
        // ?token= and the user id.
        if (Myself.get().isLogin() && !withoutToken) {
            if (url.contains("?")) {
                if (isSchoolboardUrl(url)) {
                    url = url + "&token=" + Myself.get().getUserId();
                }
            } else {
                if (isSchoolboardUrl(url)) {
                    url = url + "?token=" + Myself.get().getUserId();
                }
            }
        }
        boolean isMeFeedback = getIntent().getBooleanExtra("INTENT_ME_FROM_FEEDBACK", false);
        if (isMeFeedback) {
            // Appends the device brand in lower case with an & separator, whether or not the URL
            // already has a query.
            url = url + "&type=" + Build.BRAND.toLowerCase();
        }

        StatisticTracker.track("WebActivity", null, url);
        // The URL is recorded and set as shareLink before loading. onPrepareData calls
        // fetchLinkExtras(shareLink) after this method returns, so it needs the value set here.
        history.add(url);
        setShareLink(url);
        webView.loadUrl(url);

        webView.setWebChromeClient(chromeClient);
        loadingView.show();

        // Starts the 30-second document load timeout, which has an effect only in attachment mode.
        scheduleLoadTimeout();
    }

    final void openWithOtherApp(View v) {
        // Always calls with esave false, so a cached copy is opened without downloading it again.
        requestStorageAndDownload(false);
    }

    private static boolean isSchoolboardUrl(String url) {
        // Hosts are compared in lower case. A null host, as for a string with no authority, is
        // rejected. The leading dot in the suffix test accepts real subdomains but rejects a host
        // that merely ends with the same letters.
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase();
        return host.equals("schoolboard.example") || host.endsWith(".schoolboard.example");
    }

    class WebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // webView的链接加载拦截
            // 如果是 app链接
            String xinpinTarget = CommonUtils.getParamsAfterPrefix(url, "xp://");
            // The two prefixes are checked in order, so a URL that matches the first one is routed
            // with the extra arguments and never reaches the second check.
            String nativeTarget = CommonUtils.getParamsAfterPrefix(url, "native://");
            if (StringUtils.isNotEmpty(xinpinTarget)) {
                NativeRouterUtils.router.route(WebActivity.this, xinpinTarget, url, true, 0);
                return true;
            }
            if (StringUtils.isNotEmpty(nativeTarget)) {
                // 通知native 功能
                NativeRouterUtils.router.route(WebActivity.this, nativeTarget, url);
                return true;
            }
            // Every URL that is not routed natively is recorded, including mailto, tel and payment
            // schemes, even though they leave the page.
            history.add(url);
            setShareLink(url);
            // Returning false lets the WebView load this payment host itself, without the
            // history-based handling below.
            if (url.contains("wx.tenpay.com")) {
                // 微信APP支付
                return false;
            }
            if (url.startsWith("mailto:") || // 邮件
                    url.startsWith("geo:") || // 地图
                    url.startsWith("tel:") //拨号
                    || url.startsWith("weixin://wap/pay?") // 微信付款
                    || url.startsWith("alipays:")
                    || url.startsWith("alipay")) { // 支付宝付款
                // When no installed app handles the scheme, startActivity throws. For the two
                // payment schemes a dialog then offers to install the app; for mail, map and dial
                // links the failure is silent. The URL counts as handled either way.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    final boolean isAlipay = url.startsWith("alipays:") || url.startsWith("alipay");
                    final boolean isWechat = url.startsWith("weixin://wap/pay?");
                    if (isAlipay || isWechat) {
                        new AlertDialog.Builder(WebActivity.this).setMessage(
                                isAlipay
                                        ? R.string.web_alipay_not_found
                                        : R.string.web_weixin_not_found)
                                .setPositiveButton(R.string.web_install,
                                        new WebDialogClickListener(this, isAlipay))
                                .setNegativeButton(R.string.common_cancel, null).show();
                    }
                }
                return true;
            } else if (url.startsWith("http://") || url.startsWith("https://")) {
                // Web URLs are loaded explicitly and reported as handled; any other scheme is
                // dropped.
                view.loadUrl(url);
            } else {
                return true;
            }
            return true;
        }

        /**
         * Only isAlipay decides which store page opens; dialog and which are not used.
         */
        final void openStoreLink(boolean isAlipay, DialogInterface dialog, int which) {
            Uri uri = Uri.parse(
                    isAlipay
                            ? "https://d.alipay.com"
                            : "https://weixin.qq.com");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Resets the share icon from the current flags; the script below may change it again
            // through the bridge.
            if (shareHidden || noShare) {
                titleView.getRightIconBtn().setVisibility(View.GONE);
            } else {
                titleView.getRightIconBtn().setVisibility(View.VISIBLE);
            }
            // Asks the page for the content of its share-disabling meta tag. If the tag is
            // missing, reading content from undefined throws in the page, the bridge is never
            // called, and shareHidden keeps its previous value.
            view.loadUrl("javascript:(function(){window.local_obj.getWebShareElement("
                    + "document.getElementsByTagName('meta')" +
                    "['xiaoheiban_disable_share'].content" +
                    ");})()");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Only in attachment mode is the failed page replaced by the bundled document error
            // page; ordinary pages keep the WebView's own error display.
            if (attachment != null) {
                webView.loadUrl("file:///android_asset/document_loading_failed.html");
            }
        }
    }


    private class DownloadHandler implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                String contentDisposition, String mimetype, long contentLength) {
            try {
                // Downloads are not saved by this class; the URL is given to whatever app handles
                // a VIEW intent, and a toast appears if none does.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception e) {
                ToastHelper.ToastUtils.show(R.string.web_app_not_found);
                Logger2.logStackTrace(e);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false on any early exit leaves the long press to the WebView, for example for
        // text selection. Only images and image links open the save sheet, and returning true
        // consumes the press.
        WebView.HitTestResult result = ((WebView) v).getHitTestResult();
        if (null == result) {
            return false;
        }
        int type = result.getType();
        if (type == WebView.HitTestResult.UNKNOWN_TYPE) {
            return false;
        }
        if (type == WebView.HitTestResult.EDIT_TEXT_TYPE) {
            return false;
        }
        // 只有图片或带图片的链接才提供保存
        if (type != WebView.HitTestResult.IMAGE_TYPE
                && type != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            return false;
        }
        new ActionSheetDialog(this)
                .addItem(new ActionSheetDialog.Item(R.string.save_img,
                        new WebHitTestDialogListener(this, result)))
                .setTitleVisible(true).show();
        return true;
    }

    final void saveImage(WebView.HitTestResult hitTestResult, DialogInterface dialog, int which) {
        // The file path and download dialog are prepared before the empty check, so an empty URL
        // ends here without showing anything.
        String imgUrl = hitTestResult.getExtra();
        File imgFile = ContentUtils.getImageCacheFile(imgUrl, false);
        downloadDialog = createDownloadDialog(getString(R.string.common_downloading), true);
        if (StringUtils.isNotEmpty(imgUrl)) {
            PermissionsUtil
                    .requestPermissions(this,
                            new PermissionCallback() {
                                @Override
                                public void onGranted(String[] permissions) {
                                    // The subscription is stored both as downloadDisposable and in
                                    // the activity's disposables, so cancel and teardown both stop
                                    // it. On completion the media scanner is told about the file
                                    // before the success toast.
                                    addDisposable(
                                            downloadDisposable =
                                                    DownloadManager.download(imgUrl, imgFile)
                                                            .subscribe(progress ->
                                                                            updateDownloadProgress(
                                                                                    progress),
                                                                    error -> {
                                                                        dismissDownloadDialog();
                                                                        ToastHelper
                                                                                .ToastUtils
                                                                                .show(R.string
                                                                                        .common_save_failure);
                                                                    },
                                                                    () -> {
                                                                        dismissDownloadDialog();
                                                                        FileOpenUtils.scanFile(WebActivity
                                                                                        .this,
                                                                                imgFile.getAbsolutePath());
                                                                        ToastHelper.ToastUtils
                                                                                .show(
                                                                                        getString(
                                                                                                R.string.image_save_success,
                                                                                                imgFile.getAbsolutePath()));
                                                                    }));

                                }

                                @Override
                                public void onDenied(String[] permissions) {
                                }
                            }, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    private void logShareEvent(String url, String platform) {
        // Records the same URL and platform twice under two pairs of keys in one statistics event.
        Map<String, String> map = new HashMap<>();

        map.put("url", url);
        map.put("platform", platform);
        map.put("weburl", url);
        map.put("shareplatform", platform);
        StatService.onEvent(this, "web_share",
                getResources().getString(R.string.web_share), 1, map);
    }

    private void finishLoadMore() {
        // The title bar is found by a literal resource id rather than an R constant, so it must
        // match the layout's id.
        titleView = (TitleView) findViewById(2131298365);
        titleView.setRightIconBtn(R.drawable.icon_20px_more, new WebBackButtonListener(this));
        titleView.showBackBtn()
                .setBackBtnOnClick(
                        v -> {
                            ContentUtils.hideKeyboard(this);
                            finish();
                        });
        noShare = getIntent().getBooleanExtra("KEY_NO_SHARE", false);
        if (noShare) {
            titleView.getRightIconBtn().setVisibility(View.GONE);
        }

        String classroomId = getIntent().getStringExtra("KEY_VISIT_CLASSROOM_ID");

        // A classroom id turns the right button into an export action. The exported table is
        // converted to an attachment and opened without sharing; a null table or null attachment
        // is ignored.
        if (StringUtils.isNotEmpty(classroomId)) {
            noShare = true;
            titleView.getRightIconBtn().setVisibility(View.GONE);
            titleView.setRightTextBtn(R.string.export, null);
            addDisposable(
                    ViewClicks.setClickListener(titleView.getRightTextBtn(),
                            v ->
                                    ClassroomFacade.getInstance()
                                            .exportVisitTable(classroomId)
                                            .withCallback(
                                                    new LoadingDialogCallback())
                                            .subscribe(
                                                    new ValueListener.ValueListenerBase() {
                                                        @Override
                                                        public void onValue(Object o) {
                                                            handleTable((VisitTable) o);
                                                        }

                                                        public void handleTable(VisitTable table) {
                                                            if (table != null) {
                                                                MessageAttachment att =
                                                                        ContentUtils
                                                                                .toMessageAttachment(
                                                                                        table);
                                                                if (att != null) {
                                                                    FileOpenChooserActivity
                                                                            .startWithNoShare(
                                                                                    WebActivity.this,
                                                                                    att, false);
                                                                }
                                                            }
                                                        }
                                                    })));
        }
    }

    /**
     * In attachment mode the attachment dialog is shown on every tap. Otherwise the bottom share
     * dialog opens or closes on alternate taps.
     */
    final void toggleShareDialog(View v) {
        if (attachment != null) {
            attachmentView.show();
        } else {
            if (!shareDialog.isShowing()) {
                shareDialog.show();
            } else {
                shareDialog.dismiss();
            }
        }
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    @Override
    public void onBackPressed() {
        // A null title means no page title has arrived, so back simply finishes. Document titles
        // also finish straight away.
        if (pageTitle == null) {
            finish();
        } else {
            if (pageTitle.startsWith("document_")) {
                finish();
                return;
            }
            // Steps back in the WebView and drops the newest history entry, for example history
            // [A, B] becomes [A]. The size check keeps an empty list from throwing.
            if (webView.canGoBack()) {
                webView.goBack();
                int size = history.size();
                if (size > 0) {
                    history.remove(size - 1);
                }
            } else {
                finish();
            }
        }
    }

    private void scheduleLoadTimeout() {
        // After 30000 ms, which is 30 seconds, a document that is still below 100% progress is
        // replaced by the bundled error page. Ordinary pages are never timed out.
        ContentUtils.postDelayed2(
                () -> {
                    if (attachment != null) {
                        if (webView != null && webView.getProgress() < 100) {
                            loadingView.dismiss();
                            webView.loadUrl("file:///android_asset/document_loading_failed.html");
                        }
                    }
                }, 30000);

    }

    private SharePlatform getSharePlatform(String name) {
        String[] webPageSocial = getResources().getStringArray(R.array.web_page_social);
        // The first four entries of web_page_social map in order to the four platform constants. A
        // match at a later index, or no match at all, returns null, and the click handler then
        // checks the web functions.
        for (int i = 0; i < webPageSocial.length; i++) {
            if (name.equals(webPageSocial[i])) {
                if (i == 0) {
                    return SharePlatform.WECHAT;
                } else if (i == 1) {
                    return SharePlatform.WECHAT_MOMENTS;
                } else if (i == 2) {
                    return SharePlatform.QQ;
                } else if (i == 3) {
                    return SharePlatform.QQ_ZONE;
                }
            }
        }

        return null;
    }

    private void shareTo(SharePlatform sharePlatform) {
        StatService.onEvent(this, "web_share_click",
                getResources().getString(R.string.web_share_click));
        // Shares the WebView's current URL and pageTitle rather than shareLink, logging the
        // platform's enum name first.
        String url = webView.getUrl();
        String imgUrl = imageUrl;
        logShareEvent(url, sharePlatform.name());
        ShareLauncher.INSTANCE
                .shareTextWithImage(this, sharePlatform, url, pageTitle, null,
                        buildShareImage(url));
    }

    private ShareImage buildShareImage(String url) {
        String shareImageUrl;
        // Uses imageUrl when it is an http URL that is not a GIF. For example, an image ending in
        // .gif falls through to the next branch. A weekly page URL gets a fixed logo URL; anything
        // else uses a bundled link icon, with -1 marking that no drawable is used when a URL is
        // given.
        if (StringUtils.isNotEmpty(imageUrl) && imageUrl.startsWith("http")
                && !imageUrl.endsWith(".gif")) {
            shareImageUrl = imageUrl;
        } else if (url != null && url.contains("www.schoolboard.example/Weekly")) {
            shareImageUrl = "https://schoolboard.example/Public/images/app_logo.png";
        } else {
            return new ShareImage(null, null, null, R.drawable.icon_48px_link, null);
        }
        return new ShareImage(null, null, shareImageUrl, -1, null);
    }

    private void openFile(File file) {
        try {
            // Any failure to open the file, such as no viewer app, leads to the dialog that offers
            // a viewer download.
            AndroidUtilities.openForView(file.getAbsolutePath(), this, null);
        } catch (Exception e) {
            showEmpty2();
        }
    }

    private void showEmpty2() {
        ((CommonDialog.CommonDialogBuilder) CommonDialogService.getInstance().createDialog(this)
                .setTitle(R.string.select_open_application_title))
                .setMessage(R.string.select_open_application_content)
                .addButton(R.string.cancel, CommonDialog::dismiss, null)
                .addButton(R.string.select_open_application_go_download,
                        dlg -> {
                            dlg.dismiss();
                            // The dialog is dismissed before openWpsApp runs, so a market or page
                            // change does not leave it on screen.
                            openWpsApp();
                        },
                        null)
                .show(getSupportFragmentManager(), "download_dialog");
    }

    private void openWpsApp() {
        // With an app market available, the store page for a fixed package opens. If there is no
        // market or opening it throws, a fixed website loads in this WebView instead.
        boolean b = ContentUtils.isAppMarketAvailable(this);

        if (b) {
            try {
                ContentUtils.openAppMarket(this, "cn.wps.moffice_eng");
            } catch (Exception e) {
                webView.loadUrl("http://www.wps.cn");
            }
        } else {
            webView.loadUrl("http://www.wps.cn");
        }
    }

    public void showApplyForm(String activityId) {
        try {
            // The id must parse as an int. A non-numeric id is logged and no form is shown.
            int positiveInt = Integer.parseInt(activityId);
            ApplyFormFragment applyForm = ApplyFormFragment.Factory.newInstance(positiveInt);
            applyForm.setOnApplyListener(
                    apply ->
                            addDisposable(GrowthActivityFacade.getInstance()
                                    .applyActivity(apply)
                                    .subscribe(
                                            new ValueListener() {
                                                @Override
                                                public void onValue(Object o) {
                                                    handleResponse((BooleanResponse) o);
                                                }

                                                public void handleResponse(
                                                        BooleanResponse booleanResponse) {
                                                    // Only a non-null, successful response closes the
                                                    // form and calls the page's applySuccess function;
                                                    // anything else, including a network error, shows
                                                    // the apply-failure toast and keeps the form open.
                                                    if (booleanResponse != null && booleanResponse
                                                            .isSuccessful()) {
                                                        applyForm.dismiss();
                                                        webView.loadUrl(
                                                                "javascript:applySuccess()");
                                                    } else {
                                                        ToastHelper.ToastUtils
                                                                .show(R.string.weekly_apply_fail);
                                                    }
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    ToastHelper.ToastUtils
                                                            .show(R.string.weekly_apply_fail);
                                                }

                                                @Override
                                                public void onComplete() {
                                                }
                                            })));
            applyForm.show(getSupportFragmentManager(), "fragment_apply_form");
        } catch (NumberFormatException ex) {
            Logger2.logStackTrace(ex);
        }
    }

    @Override
    protected void onDestroy() {
        // Tears down in a fixed order: the tracked download, the EventBus registration, the
        // WebView, and then the attachment dialog's resources.
        super.onDestroy();
        if (downloadDisposable != null) {
            downloadDisposable.dispose();
        }
        EventBus.getDefault().unregister(this);
        if (webView != null) {
            webView.destroy();
        }
        resumed = false;
        if (attachmentView != null) {
            attachmentView.release();
        }
    }


    /* Java Script 调用原生交互Bridge*/
    final class JsShareBridge {

        @JavascriptInterface
        public void getWebShareElement(String shareFlag) {
            Logger2.logInfo("shareFlag:" + shareFlag);
            if (StringHelper.isNotBlank(shareFlag)) {
                //此网页禁用原生的分享
                shareHidden = true;
                ContentUtils.runOnUiThread(
                        () -> titleView.getRightIconBtn().setVisibility(View.GONE));
            } else {
                shareHidden = false;
                if (!noShare) {
                    ContentUtils.runOnUiThread(
                            () -> titleView.getRightIconBtn().setVisibility(View.VISIBLE));
                }
            }
        }

        @JavascriptInterface
        public void showApplicationOther() {
            // Does the same as tapping the open-with panel: a cached file opens, otherwise it is
            // downloaded first.
            requestStorageAndDownload(false);
        }
    }

    /* 与原生交互  */
    final class JsActionBridge {

        @JavascriptInterface
        public void sendGrowth(String parameter) {
            runOnUiThread(
                    () -> {
                        // Parsing runs on the UI thread, and the parameter must be JSON that maps
                        // to QualityJsEntity. The label is sent on EventBus as a Payload with
                        // index 21 before the recorder screen opens with the same label.
                        QualityJsEntity entity =
                                new Gson().fromJson(parameter, QualityJsEntity.class);
                        Payload msg = new Payload();
                        msg.setIndex(21);
                        msg.setKey(entity.getLabel());
                        EventBus.getDefault().post(msg);
                        AddGrowthRecorderActivity.startWithLabel(WebActivity.this, "",
                                entity.getLabel(), -1);
                    });
        }

        @JavascriptInterface
        public void openUpload(String itemId) {
            // Posts an event with type 0, the item id and an empty tag; the subscription in
            // onPrepareData starts the upload screen on the main thread.
            RxBusUtils.postEvent("ON_START_WORK_FROM_JS", new ActivityH5Event(0,
                    itemId, ""));
        }

        @JavascriptInterface
        public void viewPaint(String itemId) {
            RxBusUtils.postEvent("ON_VIEW_PAINTS_FROM_JS", new ActivityH5Event(0,
                    itemId, ""));
        }

        @JavascriptInterface
        public void worldActivity(String id, String type, int activityType) {
            // Type "0" opens the apply form on the UI thread, and type "1" posts an upload event;
            // any other type is ignored. activityType 0 selects the plant_kingdom string, and any
            // other value selects insect_world.
            if (type.equals("0")) {
                runOnUiThread(() -> showApplyForm(id));
            } else if (type.equals("1")) {
                String ecosystem = getString(activityType == 0
                        ? R.string.plant_kingdom
                        : R.string.insect_world);
                RxBusUtils.postEvent("ON_START_WORK_FROM_JS", new ActivityH5Event(1,
                        id, ecosystem));
            }
        }

        @JavascriptInterface
        public void viewWorldActivity(String id, int activityType) {
            // Uses the same activityType mapping as worldActivity and posts a type 1 event that
            // opens the works screen.
            String ecosystem = getString(activityType == 0
                    ? R.string.plant_kingdom
                    : R.string.insect_world);
            RxBusUtils.postEvent("ON_VIEW_PAINTS_FROM_JS", new ActivityH5Event(1,
                    id, ecosystem));
        }
    }

    // 自定义实现网页的加载进度条
    public class ChromeClient extends VideoChromeClient {

        public ChromeClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView,
                VideoEnabledWebView webView) {
            super(nonVideoLayout, videoLayout, loadingView, webView);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Skips all work once the activity is destroyed or before the title bar and progress
            // bar are bound.
            if (isPageInvalid()) {
                return;
            }
            // Above 95% the title is refreshed and the page is probed for its share tag again. At
            // 95% or lower shareHidden is reset. For example, 50 leaves the bar visible at 50, and
            // 100 runs the probe and hides the bar.
            if (newProgress > 95) {
                String title = WebActivity.this.webView.getTitle();
                if (title == null) {
                    title = "";
                }
                titleView.setTitleText(title);

                String javaScriptStr =
                        "javascript:(function(){window"
                                + ".local_obj"
                                + ".getWebShareElement(document.getElementsByTagName('meta')"
                                + "['xiaoheiban_disable_share'].content"
                                + ");})()";
                view.loadUrl(javaScriptStr);
                if (shareHidden || noShare) {
                    titleView.getRightIconBtn().setVisibility(View.GONE);
                } else {
                    titleView.getRightIconBtn().setVisibility(View.VISIBLE);
                }
            } else {
                shareHidden = false;
            }
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
            progressBar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (isPageInvalid()) {
                return;
            }
            pageTitle = title;
            // In attachment mode a title starting with document_ is shown as the document_file
            // label instead of the raw title.
            if (title.startsWith("document_") && attachment != null) {
                titleView.setTitleText(R.string.document_file);
            } else {
                titleView.setTitleText(title);
            }
            String javaScriptStr =
                    "javascript:(function(){window.local_obj.getWebShareElement("
                            +
                            "document.getElementsByTagName('meta')" +
                            "['xiaoheiban_disable_share'].content" +
                            ");})()";
            view.loadUrl(javaScriptStr);

            if (shareHidden || noShare) {
                titleView.getRightIconBtn().setVisibility(View.GONE);
            } else {
                titleView.getRightIconBtn().setVisibility(View.VISIBLE);
            }
            // The first title received ends the loading view that setupWebView showed. In
            // attachment mode, a title containing "error" in any letter case also switches to the
            // bundled error page.
            WebActivity.this.loadingView.dismiss();
            if (!TextUtils.isEmpty(title) && title.toLowerCase().contains("error")) {
                if (attachment != null) {
                    WebActivity.this.webView.loadUrl("file:///android_asset/document_loading_failed.html");
                }
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Returning true reports the alert as handled, so no dialog is attached to a finishing
            // or destroyed activity.
            if (WebActivity.this.isFinishing() || WebActivity.this.isDestroyed()) {
                return true;
            }
            return super.onJsAlert(view, url, message, result);
        }
    }


    private boolean isPageInvalid() {
        // Combines the base class's isActivityDestroyed with checks that the title bar and
        // progress bar are bound, guarding the chrome client callbacks.
        return isActivityDestroyed() || titleView == null || progressBar == null;
    }
}
