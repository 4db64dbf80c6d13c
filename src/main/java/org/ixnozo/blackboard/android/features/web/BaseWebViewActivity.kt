/*
 * Hosts a pooled BridgeWebView that loads a page, routes its navigations to native screens or
 * external apps, and takes messages from page JavaScript through named bridge handlers. Those
 * handlers fill the share fields, the share-menu bit flags and the proxied API requests. The
 * bottom share sheet and the class-share picker read those fields later. Image long-press,
 * data-URI saving, WebView downloads and the file chooser all go through runtime permission
 * requests and Rx downloads, and those downloads are tracked with addDisposable. onPrepareData
 * fixes the setup order, and onDestroy hands the WebView back to the pool.
 */
package org.ixnozo.blackboard.android.features.web

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.DownloadListener
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import cn.ixravel.onekeyshare.SharePlatform
import cn.ixravel.onekeyshare.ShareLauncher
import cn.ixravel.onekeyshare.params.ShareImage
import com.baidu.mobstat.StatService
import com.bralanor.tracker.provider.PageTagProvider
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.rx.RxBusUtils
import com.common.module.region.DensityUtils
import com.common.module.view.ToastUtils
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.ixravel.CommonUtils
import com.ixravel.commons.AppConfig
import com.ixravel.commons.Logger2
import com.ixravel.commons.SafeJson
import com.ixravel.commons.StringUtils
import com.ixravel.core.callback.HttpCallback
import com.ixravel.core.response.ResponseData
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.entity.Myself
import com.ixravel.logic.facade.XpUploadFacade
import com.ixravel.logic.http.packet.parser.ListParser
import com.ixravel.logic.model.Classroom
import com.ixravel.logic.model.Extras
import com.ixravel.logic.model.User
import com.ixravel.logic.statistics.StatisticTracker
import com.ixravel.teacherhelp.ErrorPageUrls
import com.quadanix.permission.PermissionCallback
import com.quadanix.permission.PermissionsUtil
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import com.ixravel.core.function.Consumer
import java.io.File
import java.io.Serializable
import java.net.URLDecoder
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONObject
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.classroom.contact.activity.MsgContactActivity
import org.ixnozo.blackboard.android.features.growth.support.GrowthShareViewModel
import org.ixnozo.blackboard.android.features.message.common.model.ClassroomMembers2
import org.ixnozo.blackboard.android.features.web.pool.WebViewPool
import org.ixnozo.blackboard.android.model.FileDisplayBundle
import org.ixnozo.blackboard.android.support.ParamStore
import org.ixnozo.blackboard.android.support.attachment.FileDisplayActivity
import org.ixnozo.blackboard.android.support.download.FileDownloader
import org.ixnozo.blackboard.android.support.scan.ClassJoinScanHandler
import org.ixnozo.blackboard.android.support.scan.ImageQrDecoder
import org.ixnozo.blackboard.android.support.share.NoticeSender
import org.ixnozo.blackboard.android.ui.dialog.ActionSheetDialog
import org.ixnozo.blackboard.android.ui.dialog.UploadProgressDialog
import org.ixnozo.blackboard.android.ui.dialog.helper.DialogHelper
import org.ixnozo.blackboard.android.ui.widget.LineProgress
import org.ixnozo.blackboard.android.ui.widget.TitleView
import org.ixnozo.blackboard.android.ui.widget.WebShareView2
import org.ixnozo.blackboard.android.utils.AppUtils
import org.ixnozo.blackboard.android.utils.BlackboardFileUtils
import org.ixnozo.blackboard.android.utils.ClipboardUtils
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.DownloadManager
import org.ixnozo.blackboard.android.utils.FileOpenUtils
import org.ixnozo.blackboard.android.utils.LinkUtils
import org.ixnozo.blackboard.android.utils.NativeRouterUtils
import org.ixnozo.blackboard.android.utils.RxSchedulers
import org.ixnozo.blackboard.android.utils.ScreenUtils
import org.ixnozo.blackboard.android.utils.StringHelper

/**
 * Registered as the long-click listener of its own WebView, and reports the last started page URL
 * as its page tag for the tracker.
 */
open class BaseWebViewActivity : BaseActivity(), View.OnLongClickListener, PageTagProvider {

    /**
     * Start page after scheme stripping and token appending in loadPage; back navigation and the
     * download listener compare against it.
     */
    private var launchUrl: String = ""
    var pageTitle: String = ""
    /**
     * URL of the last page that started loading; onPageStarted uses it to close the previous
     * page's statistics span before opening a new one.
     */
    private var currentUrl: String? = null

    /**
     * Share data pushed by the page through the shareClassroom or specialShare bridge handlers;
     * all four stay empty until the page sends them.
     */
    private var shareTitle: String = ""
    private var shareUrl: String = ""
    private var shareImage: String = ""
    private var shareContent: String = ""

    private var shareDialog: Dialog? = null
    private var webShareView: WebShareView2? = null
    private var downloadHelper: FileDownloader? = null
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null
    /**
     * Set when the page sends shareClassroom data; the menu button then rebuilds the share dialog
     * once and clears it.
     */
    private var hasPageShareData = false
    /**
     * When false, shouldOverrideUrlLoading skips handleUrl and leaves every navigation to the
     * bridge client; set from the intent extra in loadPage.
     */
    var handleResourceRequests = true
        private set
    /**
     * Bit set of share options passed to WebShareView2.setType: WECHAT_SHARE 1, COPY_LINK 2,
     * CLASSROOM_SHARE 4, so the default 3 means WeChat plus copy link.
     */
    protected var shareFlags = 3
    /**
     * Only parseWebConfig sets this; once true, showShareDialog shares the page-sent data instead
     * of its own arguments.
     */
    private var shareReady = false
    private var disposable: Disposable? = null
    /**
     * Cover image for shared links, filled from fetched link extras or from specialShare;
     * buildShareImage reads it.
     */
    private var shareImageUrl: String? = null
    private lateinit var loadingDialogHelper: DialogHelper
    /**
     * Pending answer for a WebView file chooser; onActivityResult must deliver a value and clear
     * it before the page can open another chooser.
     */
    private var fileChooserCallback: ValueCallback<Array<Uri>>? = null

    private val statHelper = GrowthShareViewModel()

    /**
     * Taken from WebViewPool on first access and returned to it in onDestroy; a null result makes
     * the activity finish wherever it is checked.
     */
    protected val bridgeWebView: BridgeWebView? by lazy {
        WebViewPool.obtain(this)
    }

    /**
     * The order matters: the layout must exist before any findViewById, loadPage attaches and
     * configures the WebView that registerJsHandlers uses, and loadExtrasLink reads launchUrl,
     * which only loadPage sets.
     */
    override fun onPrepareData(bundle: Bundle?) {
        super.onPrepareData(bundle)
        setContentView(R.layout.activity_bridge_webview)

        loadingDialogHelper = DialogHelper(this)

        setupShareDialog()
        setupTitleBar()
        loadPage()
        registerJsHandlers()
        loadExtrasLink()
    }

    /**
     * Fetches link extras on the io scheduler and delivers on the main thread; a null or blank
     * image URL leaves any earlier shareImageUrl in place.
     */
    private fun loadExtrasLink() {
        addDisposable(
            LinkUtils.fetchLinkExtras(launchUrl)
                .compose(RxSchedulers.ioToMain<Extras.ExtrasLink>())
                .subscribe { link ->
                    val imageUrl = link.imageUrl
                    if (imageUrl != null && !imageUrl.isBlank()) {
                        shareImageUrl = imageUrl
                    }
                }
        )
    }

    /**
     * Handles shareClassroom data: reads title, content, imageUrl and url, appends the user token
     * to app-server URLs, then marks the share data ready. If the JSON fails to parse, the fields
     * assigned before the failure keep their new values and the flags stay unchanged.
     */
    private fun parseWebConfig(json: String) {
        try {
            val jsonObject = JSONObject(json)
            shareTitle = SafeJson.optStringOrEmpty(jsonObject, "title")
            shareContent = SafeJson.optStringOrEmpty(jsonObject, "content")
            shareImage = SafeJson.optStringOrEmpty(jsonObject, "imageUrl")
            var url = SafeJson.optStringOrEmpty(jsonObject, "url")

            // The token goes only on URLs under the configured base address that do not already
            // carry one. For example, base+"/a" becomes base+"/a?token=ID", and base+"/a?x=1"
            // becomes base+"/a?x=1&token=ID".
            if (!url.contains("token=") && url.startsWith(AppConfig.instance.serverConfig().baseAddress + "/")) {
                val myself = Myself.get()
                val tokenParam = "token=${myself.userId}"
                url = if (url.contains("?")) {
                    "$url&$tokenParam"
                } else {
                    "$url?$tokenParam"
                }
            }
            shareUrl = url
            hasPageShareData = true
            shareReady = true
        } catch (t: Throwable) {
            Logger2.logException(t)
        }
    }

    /**
     * Handles specialShare data: it updates title and content, and also the image when it is not
     * blank. shareUrl and shareReady are left untouched, so class sharing still needs
     * shareClassroom data.
     */
    private fun parseShareJsonWithoutUrl(json: String) {
        try {
            val jsonObject = JSONObject(json)
            shareTitle = SafeJson.optStringOrEmpty(jsonObject, "title")
            shareContent = SafeJson.optStringOrEmpty(jsonObject, "content")
            val imageUrl = SafeJson.optStringOrEmpty(jsonObject, "imageUrl")
            if (!imageUrl.isBlank()) {
                shareImage = imageUrl
                shareImageUrl = imageUrl
            }
        } catch (t: Throwable) {
            Logger2.logException(t)
        }
    }

    /**
     * Builds the bottom share sheet. It runs once from onPrepareData and again from the menu
     * button when new page share data has arrived or no dialog exists.
     */
    private fun setupShareDialog() {
        shareDialog = Dialog(this, R.style.generalDialogStyle)
        webShareView = WebShareView2(this)

        // Captured when the dialog is built, so a cover URL that arrives later reaches this
        // listener only after the dialog is rebuilt.
        val imageUrl = shareImageUrl
        webShareView?.setOnPageItemClickListener(object : WebShareView2.PageItemListener {
            override fun onPageItemClick(item: String) {
                // An item is tried in this order: a social platform, then share-to-class, then a
                // native function such as copy or reload. The dialog is dismissed after any of
                // them.
                val platform = getSharePlatform(item)
                if (platform != null) {
                    // Platform sharing uses the WebView's current URL, not shareUrl; it falls back
                    // to the page title when no share title was sent and to null content when none
                    // was sent.
                    val currentUrl = bridgeWebView?.url
                    if (currentUrl != null) {
                        val title = if (!shareTitle.isBlank()) shareTitle else pageTitle
                        val content = if (!shareContent.isBlank()) shareContent else null
                        shareToPlatform(platform, title, content, imageUrl, currentUrl)
                    }
                } else if (isShareToClass(item)) {
                    showSharePicker()
                } else {
                    handleNativeFunction(item)
                }
                shareDialog?.dismiss()
            }
        })

        webShareView?.setCancelButtonListener { view ->
            EventDispatcher.onViewClick(view)
            shareDialog?.dismiss()
        }

        shareDialog?.apply {
            setContentView(webShareView)
            // A Dialog built from an Activity context has a window, so the non-null assertion
            // holds here; the width is set to the full screen and the sheet is anchored to the
            // bottom.
            window!!.apply {
                val attrs = attributes
                attrs.width = ScreenUtils.getScreenWidth(this@BaseWebViewActivity)
                attrs.gravity = Gravity.BOTTOM
                attrs.dimAmount = 0.5f
                attributes = attrs
            }
            setCanceledOnTouchOutside(true)
        }
    }

    /**
     * Requires a non-empty shareUrl. It stores an empty parameter map under SHARE_KEY and opens
     * the contact picker; the picked classes come back through onActivityResult.
     */
    private fun showSharePicker() {
        if (!hasShareData()) {
            ToastUtils.show(R.string.param_error)
            return
        }

        val param = HashMap<String, Serializable>()
        ParamStore.put(ParamStore.SHARE_KEY, param, ArrayList<Any?>(), false)
        MsgContactActivity.start(this, ParamStore.SHARE_KEY, 1, 1)
    }

    private fun hasShareData(): Boolean {
        return StringUtils.isNotEmpty(shareUrl)
    }

    /**
     * Pairs each picked classroom with its selected and full member lists, looked up by classroom
     * id, with a missing entry treated as an empty list. The link is then sent as a notice to
     * those classrooms.
     */
    private fun sendShareToClassrooms(
        classrooms: List<Classroom>,
        allUsers: Map<String, List<User>>,
        selectedUsers: Map<String, List<User>>
    ) {
        val members = mutableListOf<ClassroomMembers2>()

        if (classrooms.isNotEmpty()) {
            for (classroom in classrooms) {
                val selectedUserList = selectedUsers[classroom.id] ?: Collections.emptyList()
                val allUserList = allUsers[classroom.id] ?: Collections.emptyList()
                members.add(ClassroomMembers2(classroom, selectedUserList, allUserList))
            }
        }

        val link = if (StringUtils.isNotEmpty(shareUrl)) {
            Extras.ExtrasLink().apply {
                title = if (StringUtils.isNotEmpty(shareTitle)) shareTitle else pageTitle
                url = shareUrl
                image = shareImage
                content = shareContent
            }
        } else {
            null
        }

        // An empty selection is reported before a missing link, so picking no class while shareUrl
        // is empty shows the choose-class message.
        if (members.isEmpty()) {
            ToastUtils.show(R.string.survey_choose_class)
        } else if (link == null) {
            ToastUtils.show(R.string.param_error)
        } else {
            NoticeSender.sendNotice(members, getString(R.string.open_article), listOf(link))
        }
    }

    /**
     * The back button clears the clipboard before finishing; the system back key goes through
     * onBackPressed instead and does not clear it.
     */
    private fun setupTitleBar() {
        findViewById<TitleView>(R.id.title_view).showBackBtn().setBackBtnOnClick(object : Consumer<View> {
            override fun accept(view: View?) {
                ContentUtils.clearClipboard()
                finish()
            }
        })

        // With KEY_NO_SHARE the menu button starts hidden, but onPageFinished sets it visible
        // again for any non-blank page URL.
        if (intent.getBooleanExtra("KEY_NO_SHARE", false)) {
            findViewById<TitleView>(R.id.title_view).getRightIconBtn().visibility = View.GONE
        } else {
            findViewById<TitleView>(R.id.title_view).setRightIconBtn(R.drawable.icon_20px_more, View.OnClickListener { view: View? ->
                EventDispatcher.onViewClick(view)
                // A rebuild is needed to pick up freshly sent page data; the flag is cleared so
                // later taps reuse the same dialog.
                when {
                    hasPageShareData -> {
                        setupShareDialog()
                        hasPageShareData = false
                    }
                    shareDialog == null -> {
                        setupShareDialog()
                    }
                }
                // The flags are applied on every tap, so a webConfig message received after the
                // dialog was built still changes which options show.
                webShareView?.setType(shareFlags)
                // Each tap toggles the sheet: it shows when hidden and dismisses when already
                // showing.
                shareDialog?.let { dialog ->
                    if (!dialog.isShowing) {
                        dialog.show()
                    } else {
                        dialog.dismiss()
                    }
                }
            })
        }
    }

    /**
     * Without intent data the activity shows a parameter error and finishes. Otherwise it attaches
     * the pooled WebView, configures settings and both clients, installs the download listener and
     * starts loading.
     */
    private fun loadPage() {
        val intentData = intent.data
        val urlString = intentData?.toString()

        if (urlString != null) {
            if (urlString.startsWith("xhb_blackboard:\\")) {
                val len = urlString.length
                launchUrl = urlString.substring(16, len)
                if (!launchUrl.startsWith("http://") && !launchUrl.startsWith("https://")) {
                    launchUrl = "https://$launchUrl"
                }

                val myself = Myself.get()
                // For a logged-in user the user id is added as a token query parameter, joined
                // with & when the URL already has a query and with ? when it does not.
                if (myself.isLogin) {
                    if (launchUrl.contains("?")) {
                        if (launchUrl.contains("")) {
                            launchUrl += "&token=" + Myself.get().userId
                        }
                    } else {
                        if (launchUrl.contains("")) {
                            launchUrl += "?token=" + Myself.get().userId
                        }
                    }
                }
            }

            val webView = bridgeWebView
            if (webView == null) {
                finish()
                return
            }
            findViewById<LinearLayout>(R.id.webLayout).addView(webView)
            // The extra defaults to true, so native URL routing is on unless the caller turns it
            // off.
            handleResourceRequests = intent.getBooleanExtra("isHandlerWebResourceRequest", true)

            val settings = webView.getSettings()
            // Appends the app's own marker to the default user agent so pages can recognize that
            // they are running inside the app.
            settings.setUserAgentString(settings.getUserAgentString() + " DawnBlackBoard/" + AppUtils.getInstance(this))
            settings.setJavaScriptEnabled(true)
            settings.setDomStorageEnabled(true)
            settings.setSupportZoom(true)
            settings.setDefaultTextEncodingName("utf-8")
            settings.setUseWideViewPort(true)

            // These plugin and file-URL settings are applied only on Jelly Bean and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                settings.setPluginState(WebSettings.PluginState.ON)
                settings.setAllowFileAccessFromFileURLs(true)
                settings.setDomStorageEnabled(true)
            }

            // Compatibility mode lets secure pages load some insecure subresources, and only
            // applies from Lollipop on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }

            webView.setOnLongClickListener(this)

            webView.setWebChromeClient(object : WebChromeClient() {
                override fun onReceivedTitle(view: WebView, title: String?) {
                    super.onReceivedTitle(view, title)
                    // Titles equal to about:blank are ignored entirely, so neither the title bar
                    // nor the injected script runs for them.
                    if ("about:blank" == title) {
                        return
                    }
                    if (title != null) {
                        pageTitle = title
                        findViewById<TitleView>(R.id.title_view).setTitleText(title)
                    }
                    // After each real title, it runs a script that reads the content of the meta
                    // tag named xiaoheiban_disable_share and passes it to
                    // window.local_obj.getWebShareElement in the page.
                    view.loadUrl("javascript:(function(){window.local_obj.getWebShareElement(document.getElementsByTagName('meta')['xiaoheiban_disable_share'].content);})()")
                }

                // The bar hides at 100 and is made visible for any lower value; the progress value
                // is set in both cases.
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    if (newProgress == 100) {
                        findViewById<LineProgress>(R.id.line_progress).visibility = View.GONE
                    } else {
                        if (findViewById<LineProgress>(R.id.line_progress).visibility != View.VISIBLE) {
                            findViewById<LineProgress>(R.id.line_progress).visibility = View.VISIBLE
                        }
                    }
                    findViewById<LineProgress>(R.id.line_progress).setProgress(newProgress)
                    super.onProgressChanged(view, newProgress)
                    val currentUrl = view?.url
                    if (currentUrl != null && currentUrl.contains("")) {
                        Logger2.logInfo("progress,[$currentUrl,$newProgress]")
                    }
                }

                // Any file type is offered through GET_CONTENT with request code 291. Returning
                // true commits the activity to answering the stored callback in onActivityResult.
                override fun onShowFileChooser(
                    webView: WebView?,
                    filePathCallback: ValueCallback<Array<Uri>>?,
                    fileChooserParams: FileChooserParams?
                ): Boolean {
                    fileChooserCallback = filePathCallback
                    val intent = Intent("android.intent.action.GET_CONTENT")
                    intent.type = "*/*"
                    intent.addCategory("android.intent.category.OPENABLE")
                    startActivityForResult(intent, 291)
                    return true
                }

                // Falls back to a bundled play icon when the WebView supplies no default poster.
                override fun getDefaultVideoPoster(): Bitmap {
                    val defaultVideo = super.getDefaultVideoPoster()
                    return if (defaultVideo != null) {
                        defaultVideo
                    } else {
                        BitmapFactory.decodeResource(resources, R.drawable.ic_video_play)
                    }
                }

                // For fullscreen video, the web layout is swapped for the video container and the
                // screen is forced to landscape. The callback is kept so that onHideCustomView can
                // tell the WebView the view was hidden.
                override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                    findViewById<LinearLayout>(R.id.webLayout).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.videoContainer).visibility = View.VISIBLE
                    findViewById<FrameLayout>(R.id.videoContainer).addView(view)
                    customViewCallback = callback
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    super.onShowCustomView(view, callback)
                }

                // Reverses onShowCustomView and forces portrait, which also drives
                // onConfigurationChanged to show the title bar again.
                override fun onHideCustomView() {
                    customViewCallback?.onCustomViewHidden()
                    findViewById<LinearLayout>(R.id.webLayout).visibility = View.VISIBLE
                    findViewById<FrameLayout>(R.id.videoContainer).removeAllViews()
                    findViewById<FrameLayout>(R.id.videoContainer).visibility = View.GONE
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    super.onHideCustomView()
                }

                // Returning true marks the alert as handled while the activity is finishing or
                // destroyed, so no alert dialog is opened on a dead window.
                override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                    return if (!isFinishing && !isDestroyed) {
                        super.onJsAlert(view, url, message, result)
                    } else {
                        true
                    }
                }
            })

            webView.setWebViewClient(object : BridgeWebViewClient(webView) {
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    // Native routing is tried first; only when handleUrl does not consume the URL
                    // does the bridge client handle it.
                    val result = if (url != null && handleResourceRequests) handleUrl(url) else false
                    return if (!result) super.shouldOverrideUrlLoading(view, url) else result
                }

                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    val result = if (request != null && handleResourceRequests) {
                        handleUrl(request.url.toString())
                    } else false
                    return if (!result) super.shouldOverrideUrlLoading(view, request) else result
                }

                // Statistics spans are paired by URL: a different previous URL is ended before the
                // new one starts, while about:blank and empty URLs are skipped.
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    Logger2.logInfo("onPageStarted: $url")
                    if (url != null && "about:blank" != url && StringUtils.isNotEmpty(url)) {
                        val pageTag = this@BaseWebViewActivity.javaClass.simpleName
                        val previousUrl = currentUrl
                        if (previousUrl != null && previousUrl != url) {
                            StatisticTracker.onPageEnd(pageTag, null, previousUrl)
                        }
                        currentUrl = url
                        StatisticTracker.onPageStart(pageTag, null, url)
                    }
                }

                // Re-shows the menu button after each real page finishes loading.
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    Logger2.logInfo("onPageFinish: $url")
                    if (url != null && "about:blank" != url && StringUtils.isNotEmpty(url)) {
                        findViewById<TitleView>(R.id.title_view).getRightIconBtn().visibility = View.VISIBLE
                    }
                }
            })

            setupDownloadListener()

            // The WebView loads the URL built by ErrorPageUrls from launchUrl, not launchUrl
            // itself, and the loading dialog is shown right after.
            val errorUrl = ErrorPageUrls.buildErrorPageUrl(launchUrl)
            Logger2.logInfo("load url=>[$launchUrl, $errorUrl]")
            webView.loadUrl(errorUrl)
            loadingDialogHelper.show()
        } else {
            ToastUtils.show(R.string.param_error)
            finish()
        }
    }

    protected fun handleUrl(url: String?): Boolean {
        if (url == null) {
            return false
        }
        // The JS bridge handshake URL is left to the bridge client so the library can finish its
        // setup.
        if (url.contains("wvjbscheme://__BRIDGE_LOADED__")) {
            return false
        }

        val urlParam = CommonUtils.getParamsAfterPrefix(url, "")
        val nativePart = CommonUtils.getParamsAfterPrefix(url, "native://")

        if (StringUtils.isNotEmpty(urlParam) && urlParam != null) {
            NativeRouterUtils.openUrlWithShare(this, urlParam, url, true)
            return true
        } else if (StringUtils.isNotEmpty(nativePart)) {
            NativeRouterUtils.openNativeRoute(this, nativePart!!, url)
            return true
        } else if (url.contains("quality/complete") || url.contains("active-enter")) {
            WebActivity.openWebPage(this, url)
            return true
        } else if (!url.startsWith("http:") && !url.startsWith("https:")) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            if (intent.resolveActivity(packageManager) != null) {
                try {
                    startActivity(intent)
                    return true
                } catch (_: Exception) {
                }
            }
        }
        return false
    }

    /**
     * Registers the four page-callable handlers by name; the names must match what the page's
     * JavaScript calls.
     */
    private fun registerJsHandlers() {
        val webView = bridgeWebView
        if (webView == null) {
            finish()
            return
        }
        webView.registerHandler("js_native_interaction", NativeInteractionHandler)
        webView.registerHandler("shareClassroom", object : BridgeHandler {
            override fun handler(data: String, callback: CallBackFunction) {
                parseWebConfig(data)
            }
        })
        webView.registerHandler("specialShare", object : BridgeHandler {
            override fun handler(data: String, callback: CallBackFunction) {
                parseShareJsonWithoutUrl(data)
            }
        })
        // webConfig rebuilds shareFlags from actionList. For example, ["share","shareClassroom"]
        // gives 1|4 = 5. An empty list, or data that fails to parse, leaves the previous flags.
        webView.registerHandler("webConfig", object : BridgeHandler {
            override fun handler(data: String, callback: CallBackFunction) {
                try {
                    val jsonObject = JSONObject(data)
                    SafeJson.optStringOrEmpty(jsonObject, "title")
                    val options = SafeJson.optStringOrEmpty(jsonObject, "actionList")
                    val jsonArray = JSONArray(options)
                    val list = ListParser.parseStrings(jsonArray)
                    if (list.isNotEmpty()) {
                        val shareClassroom = list.contains("shareClassroom")
                        val share = list.contains("share")
                        val copy = list.contains("copy")
                        shareFlags = 0
                        if (shareClassroom) {
                            shareFlags = shareFlags or CLASSROOM_SHARE
                        }
                        if (share) {
                            shareFlags = shareFlags or WECHAT_SHARE
                        }
                        if (copy) {
                            shareFlags = shareFlags or COPY_LINK
                        }
                    }
                } catch (e: Exception) {
                }
            }
        })
        webView.registerHandler("requestData", object : BridgeHandler {
            override fun handler(data: String, callback: CallBackFunction) {
                requestData(data, callback)
            }
        })
    }

    /**
     * Proxies an API call for the page and returns the raw response string through the bridge
     * callback. It requires method and url, and the current page must sit under the app's base
     * address. Data that is not JSON throws from the JSONObject constructor before these checks
     * run.
     */
    private fun requestData(data: String, callback: CallBackFunction) {
        val json = JSONObject(data)
        val method = SafeJson.optStringOrEmpty(json, "method")
        val apiUrl = SafeJson.optStringOrEmpty(json, "url")
        val params = SafeJson.optStringOrEmpty(json, "reqParams")
        var headers = SafeJson.optStringOrEmpty(json, "headers")

        if (StringUtils.isEmpty(method)) {
            Logger2.logWarning("request method can not be null or empty!")
        } else if (StringUtils.isEmpty(apiUrl)) {
            Logger2.logWarning("request url can not be null or empty!")
        } else if (bridgeWebView?.url?.startsWith(AppConfig.instance.serverConfig().baseAddress + "/") != true) {
            Logger2.logWarning("request from a page off the app's web address refused!")
        } else {
            val config = AppConfig.instance.serverConfig()
            val fullUrl = config.baseAddress + apiUrl
            if (StringUtils.isEmpty(headers)) {
                headers = ""
            }

            // Method names must be lowercase; any other value sends nothing, and the page callback
            // is never called.
            when (method) {
                "get" -> {
                    addDisposable(XpUploadFacade.getInstance().getResource(fullUrl, headers).subscribe(GetRequestCallback(callback)))
                }
                "post" -> {
                    addDisposable(XpUploadFacade.getInstance().postResource(fullUrl, params, headers).subscribe(PostRequestCallback(callback)))
                }
                "put" -> {
                    addDisposable(XpUploadFacade.getInstance().putResource(fullUrl, params, headers).subscribe(PutRequestCallback(callback)))
                }
                "delete" -> {
                    addDisposable(XpUploadFacade.getInstance().deleteResource(fullUrl, params, headers).subscribe(DeleteRequestCallback(callback)))
                }
            }
        }
    }

    /**
     * Only image hits that carry a URL in extra are handled. The save sheet opens at once, while
     * the image is fetched in the background so a QR entry can be added if it decodes.
     */
    override fun onLongClick(v: View): Boolean {
        val webView = v as WebView
        val hitTestResult = webView.hitTestResult ?: return false
        val type = hitTestResult.type
        return when {
            type == WebView.HitTestResult.UNKNOWN_TYPE -> false
            type == WebView.HitTestResult.EDIT_TEXT_TYPE -> false
            (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) -> {
                val extra = hitTestResult.extra
                if (StringUtils.isEmpty(extra)) {
                    false
                } else {
                    val actionSheetDialog = ActionSheetDialog(this)
                    actionSheetDialog.addItem(ActionSheetDialog.Item(R.string.save_img, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            EventDispatcher.onDialogClick(this, dialog, which)
                            saveImageOrFile(extra!!)
                        }
                    }))
                    actionSheetDialog.setTitleVisible(true)
                    actionSheetDialog.show()
                    downloadOrSaveImage(extra!!, actionSheetDialog)
                    true
                }
            }
            else -> {
                false
            }
        }
    }

    /**
     * A cached copy is opened directly. A data:image URI is decoded and written, and anything else
     * is downloaded into the cache file with a progress dialog.
     */
    private fun saveImageOrFile(url: String) {
        val targetFile = ContentUtils.getImageCacheFile(url, false)
        if (targetFile.exists()) {
            FileOpenUtils.openFile(this, targetFile.absolutePath)
            val message = getString(R.string.save_success_with_path, targetFile.absolutePath)
            ToastUtils.show(message)
        } else if (StringHelper.startsWith(url, "data:image/")) {
            saveBase64Image(url, targetFile)
        } else {
            downloadFile(url, targetFile)
        }
    }

    /**
     * The data URI must contain a comma, because the payload after the first comma is taken by
     * index and a missing comma makes that index throw.
     */
    private fun saveBase64Image(base64Data: String, targetFile: File) {
        val base64Array = base64Data.split(",")
        val base64String = base64Array[1]
        val imageData = Base64.decode(base64String, Base64.DEFAULT)
        val bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.size)
        if (StringUtils.isNotEmpty(base64Data)) {
            PermissionsUtil.requestPermissions(MainApplication.instance, object : PermissionCallback {
                override fun onGranted(permission: Array<String>) {
                    val savedFile = BlackboardFileUtils.saveBitmap(bitmap, targetFile)
                    if (savedFile != null && savedFile.exists()) {
                        ContentUtils.runOnUiThread(Runnable {
                            FileOpenUtils.openFile(this@BaseWebViewActivity, savedFile.absolutePath)
                            val message = getString(R.string.save_success_with_path, savedFile.absolutePath)
                            ToastUtils.show(message)
                        })
                    } else {
                        ToastUtils.show(R.string.common_save_failure)
                    }
                }

                override fun onDenied(permission: Array<String>) {
                    ToastUtils.show(R.string.memtion_no_sd_camera)
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    /**
     * Shows a cancelable progress dialog. A failed download deletes the partial file, and a
     * completed one opens it and shows the saved path.
     */
    private fun downloadFile(url: String, targetFile: File) {
        PermissionsUtil.requestPermissions(this, object : PermissionCallback {
            override fun onGranted(permission: Array<String>) {
                val downloadingText = getString(R.string.common_downloading)
                val progressDialog = createLoadingDialog(downloadingText, true)
                val disposable = DownloadManager.download(url, targetFile).subscribe(
                    DownloadProgressConsumer(progressDialog),
                    io.reactivex.functions.Consumer<Throwable> {
                        progressDialog.dismiss()
                        ToastUtils.show(R.string.common_save_failure)
                        targetFile.delete()
                    },
                    Action {
                        progressDialog.dismiss()
                        FileOpenUtils.openFile(this@BaseWebViewActivity, targetFile.absolutePath)
                        val message = getString(R.string.save_success_with_path, targetFile.absolutePath)
                        ToastUtils.show(message)
                    }
                )
                progressDialog.setOnCancelListener(DownloadCancelListener(progressDialog))
                addDisposable(disposable)
            }

            override fun onDenied(permission: Array<String>) {
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /**
     * Prepares the cached image for QR decoding; the download runs silently, and errors only
     * delete the partial file.
     */
    private fun downloadOrSaveImage(url: String, dialog: ActionSheetDialog) {
        val imageCacheFile = ContentUtils.getImageCacheFile(url, false)
        if (imageCacheFile.exists()) {
            downloadOrOpen(imageCacheFile, dialog)
        } else {
            PermissionsUtil.requestPermissions(this, object : PermissionCallback {
                override fun onGranted(permission: Array<String>) {
                    val disposable = DownloadManager.download(url, imageCacheFile).subscribe(
                        io.reactivex.functions.Consumer<Int> { },
                        io.reactivex.functions.Consumer<Throwable> {
                            imageCacheFile.delete()
                        },
                        Action {
                            downloadOrOpen(imageCacheFile, dialog)
                        }
                    )
                    addDisposable(disposable)
                }

                override fun onDenied(permission: Array<String>) {
                }
            }, Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    // Offers a "scan QR code" entry in the still-open action sheet when the image holds a QR code.
    private fun downloadOrOpen(imageFile: File, dialog: ActionSheetDialog) {
        ImageQrDecoder().decode(imageFile.path, object : ImageQrDecoder.DecodeCallback {
            override fun onDecoded(result: String) {
                // Decoding finishes asynchronously, so the QR entry is added only if the sheet is
                // still open.
                if (dialog.isShowing) {
                    dialog.addItem(ActionSheetDialog.Item(R.string.analise_image_qrcode, object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface, which: Int) {
                            EventDispatcher.onDialogClick(this, di, which)
                            // The decoded text goes to the class-join scan handler when the user
                            // taps the added QR entry.
                            ClassJoinScanHandler(this@BaseWebViewActivity).handleScanText(result)
                        }
                    }))
                }
            }

            override fun onFailed() {
            }
        })
    }

    /**
     * Builds a fresh share dialog on each call. Platform items share the page-sent data once
     * shareReady is set, otherwise they share the arguments passed in, and other items go to the
     * native functions.
     */
    fun showShareDialog(title: String, content: String, shareImageUrl: String, shareUrl: String, shareFlags: Int) {
        val dialog = Dialog(this, R.style.generalDialogStyle)
        WebShareView2(this).apply {
            dialog.setContentView(this)
            val window = dialog.window
            val attrs = window?.attributes
            attrs?.apply {
                width = ScreenUtils.getScreenWidth(this@BaseWebViewActivity)
                gravity = Gravity.BOTTOM
                dimAmount = 0.5f
            }
            dialog.window?.attributes = attrs
            dialog.setCanceledOnTouchOutside(true)
            setType(shareFlags)
            setOnPageItemClickListener(object : WebShareView2.PageItemListener {
                override fun onPageItemClick(item: String) {
                    val platform = getSharePlatform(item)
                    if (platform != null) {
                        if (shareReady) {
                            val activity = this@BaseWebViewActivity
                            shareToPlatform(platform, activity.shareTitle, activity.shareContent, activity.shareImage, activity.shareUrl)
                        } else {
                            shareToPlatform(platform, title, content, shareImageUrl, shareUrl)
                        }
                    } else {
                        handleNativeFunction(item)
                    }
                    dialog.dismiss()
                }
            })
            setCancelButtonListener(DismissClickListener(dialog))
            dialog.show()
        }
    }

    /**
     * Items are matched by position in the web_page_function array: index 0 copies the current
     * URL, and index 1 reloads the page.
     */
    private fun handleNativeFunction(functionName: String) {
        val functions = resources.getStringArray(R.array.web_page_function)
        for (i in functions.indices) {
            if (functionName == functions[i]) {
                when (i) {
                    0 -> {
                        val currentUrl = bridgeWebView?.url
                        if (currentUrl != null) {
                            ClipboardUtils.copy(this, currentUrl)
                            ToastUtils.show(R.string.message_copy_successful)
                        }
                    }
                    1 -> {
                        bridgeWebView?.reload()
                    }
                }
            }
        }
    }

    /**
     * Request 1 with result 100 is read as the class picker's answer, and its cache entry holds
     * classrooms, all members and selected members at indexes 0, 1 and 2.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == 100) {
            // Missing result data gives -1 to checkKey instead of the intent's default of 0.
            val componentKey = ParamStore.checkKey(data?.getIntExtra("KEY_COMPONENT_DATA_KEY", 0) ?: -1)
            // A missing cache entry returns from the whole method, so the file-chooser answer
            // below is skipped in that case.
            val paramCache = ParamStore.get(componentKey) ?: return
            try {
                @Suppress("UNCHECKED_CAST")
                val classrooms = paramCache[0] as ArrayList<Classroom>

                @Suppress("UNCHECKED_CAST")
                val allUsers = paramCache[1] as Map<String, List<User>>

                @Suppress("UNCHECKED_CAST")
                val selectedUsers = paramCache[2] as Map<String, List<User>>

                sendShareToClassrooms(classrooms, allUsers, selectedUsers)
            } catch (e: Exception) {
                Logger2.logException(e)
            }
        }

        // Any result arriving while a chooser is pending answers it; the value is null unless it
        // is an OK result for request 291 carrying a URI, and null tells the WebView the pick was
        // cancelled.
        var result: Array<Uri>? = null
        if (resultCode == Activity.RESULT_OK && requestCode == 291 && data != null) {
            val uri = data.data
            if (uri != null) {
                result = arrayOf(uri)
            }
        }
        fileChooserCallback?.onReceiveValue(result)
        fileChooserCallback = null
    }

    /**
     * Maps positions in the web_page_social array to platforms: 0 WeChat, 1 Moments, 2 QQ, 3 QQ
     * Zone; any other item returns null.
     */
    private fun getSharePlatform(item: String): SharePlatform? {
        val platforms = resources.getStringArray(R.array.web_page_social)
        for (i in platforms.indices) {
            if (item == platforms[i]) {
                when (i) {
                    0 -> return SharePlatform.WECHAT
                    1 -> return SharePlatform.WECHAT_MOMENTS
                    2 -> return SharePlatform.QQ
                    3 -> return SharePlatform.QQ_ZONE
                }
            }
        }
        return null
    }

    /**
     * Only the first entry of the share_web_to_class array counts as share-to-class.
     */
    private fun isShareToClass(item: String): Boolean {
        val options = resources.getStringArray(R.array.share_web_to_class)
        for (i in options.indices) {
            if (item == options[i] && i == 0) {
                return true
            }
        }
        return false
    }

    /**
     * Records two statistics events and then launches the share. The image comes from
     * buildShareImage, which reads shareImageUrl.
     */
    private fun shareToPlatform(platform: SharePlatform, title: String, content: String?, imageUrl: String?, url: String) {
        StatService.onEvent(this, "web_share_click", resources.getString(R.string.web_share_click))
        reportShare(url, platform)
        val image = buildShareImage(url)
        ShareLauncher.shareContent(this, platform, url, title, content, image)
    }

    /**
     * An http cover that is not a gif is used as is. Otherwise a non-empty link gets the app logo
     * plus a link icon resource, and an empty link gets only the logo.
     */
    private fun buildShareImage(url: String): ShareImage {
        val coverUrl = shareImageUrl
        return when {
            coverUrl != null && !StringHelper.isEmpty(coverUrl) && coverUrl.startsWith("http") && !coverUrl.endsWith(".gif") -> {
                ShareImage(url = coverUrl)
            }
            url.isNotEmpty() -> {
                ShareImage(
                    url = APP_LOGO,
                    resId = R.drawable.icon_48px_link
                )
            }
            else -> ShareImage(url = APP_LOGO)
        }
    }

    private fun createLoadingDialog(message: String, cancelable: Boolean): UploadProgressDialog {
        return UploadProgressDialog(this).apply {
            setMessage(message)
            setCanceledOnTouchOutside(cancelable)
            setCancelable(cancelable)
        }
    }

    /**
     * The URL and platform are each stored under two keys in the same event.
     */
    private fun reportShare(url: String, platform: SharePlatform) {
        val eventData = HashMap<String, String>()
        eventData["url"] = url
        eventData["platform"] = platform.name
        eventData["weburl"] = url
        eventData["shareplatform"] = platform.name
        StatService.onEvent(this, "web_share", resources.getString(R.string.web_share), 1, eventData)
    }

    /**
     * Finishes when the web view is missing, the title is empty or starts with "document_", or the
     * URL cannot be read. Otherwise it steps back in history.
     */
    override fun onBackPressed() {
        val webView = bridgeWebView
        if (webView == null) {
            finish()
            return
        }
        val title = findViewById<TitleView>(R.id.title_view).getTitleText()

        if (TextUtils.isEmpty(title)) {
            finish()
            return
        }

        if (title != null && title.startsWith("document_")) {
            finish()
            return
        }

        // The URL is decoded before comparing against launchUrl; if decoding fails, the raw URL is
        // used.
        var currentUrl: String? = null
        try {
            currentUrl = URLDecoder.decode(webView.url, "UTF-8")
        } catch (e: Exception) {
            currentUrl = webView.url
        }

        if (currentUrl == null) {
            finish()
        } else {
            // It steps back only when history exists and the page is neither about:blank nor the
            // start page; for example, after a redirect back to launchUrl the activity finishes
            // instead of going back.
            if (webView.canGoBack() && "about:blank" != currentUrl && launchUrl != currentUrl) {
                webView.goBack()
            } else {
                finish()
            }
        }
    }

    /**
     * Detaches the long-click listener and releases the WebView from the web layout back to the
     * pool so it can be reused.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
        val webView = bridgeWebView
        webView?.setOnLongClickListener(null)

        findViewById<LinearLayout>(R.id.webLayout)?.let {
            if (webView != null) {
                WebViewPool.release(it as ViewGroup, webView)
            }
        }
    }

    /**
     * Null until the first real page starts loading.
     */
    override fun getPageTag(): String? = currentUrl

    /**
     * Every WebView download first asks for storage permission, then reuses one FileDownloader
     * created lazily for the activity.
     */
    private fun setupDownloadListener() {
        val webView = this.bridgeWebView
        webView?.setDownloadListener(DownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            PermissionsUtil.requestPermissions(this@BaseWebViewActivity, object : PermissionCallback {
                override fun onGranted(permission: Array<String>) {
                    var downloader = downloadHelper
                    if (downloader == null) {
                        downloadHelper = FileDownloader(this@BaseWebViewActivity)
                        downloader = downloadHelper
                    }
                    if (downloader != null) {
                        // Office document MIME types are stored in the apk directory, and all
                        // other types in the cache directory, named after the URL.
                        val baseDir = if (mimetype.contains("officedocument")) {
                            BlackboardFileUtils.getInstance().getApkDir()
                        } else {
                            BlackboardFileUtils.getInstance().getCacheDir()
                        }
                        val targetFile = File(baseDir, ContentUtils.getFileNameFromUrl(url))
                        downloader.download(url, targetFile, object : FileDownloader.DownloadCallback {
                            override fun onDownloaded(file: File) {
                                if (!isActivityDestroyed) {
                                    // When the start page itself was the download, the file is
                                    // shown in FileDisplayActivity and this activity finishes; the
                                    // success toast and the file open below still run.
                                    if (StringUtils.equals(launchUrl, url)) {
                                        val bundle = FileDisplayBundle()
                                        bundle.setShowMenu(false)
                                        bundle.filePath = targetFile.absolutePath
                                        FileDisplayActivity.start(this@BaseWebViewActivity, bundle)
                                        finish()
                                    }

                                    val message = DensityUtils.getString(R.string.download_success, file.absolutePath)
                                    ToastUtils.show(message)

                                    if (file.exists()) {
                                        FileOpenUtils.openFile(this@BaseWebViewActivity, file.absolutePath)
                                    }
                                }
                            }
                        })
                    }
                }

                override fun onDenied(permission: Array<String>) {
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        })
    }

    /**
     * Hides the title bar in landscape, which is the orientation fullscreen video forces.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val titleView = findViewById<TitleView>(R.id.title_view)
        titleView.visibility = if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) View.GONE else View.VISIBLE
    }

    /**
     * The three share flags are separate bits so webConfig can OR them together.
     */
    companion object {
        private const val CLASSROOM_SHARE = 4
        private const val WECHAT_SHARE = 1
        private const val COPY_LINK = 2
        private const val APP_LOGO = "https://app.example/Public/images/app_logo.png"
    }

    /**
     * Posts the weekly-collected event whatever data arrives, and never answers the page callback.
     */
    object NativeInteractionHandler : BridgeHandler {
        override fun handler(data: String?, callback: CallBackFunction?) {
            RxBusUtils.postEvent("ONE_WEEKLY_COLLECTED", "")
        }
    }

    /**
     * Each of the four request callbacks forwards the raw response string to the page; onValue
     * casts the response to non-null, so a null response throws.
     */
    class PostRequestCallback(private val callback: CallBackFunction) : HttpCallback.NetworkBaseObserver() {
        override fun onValue(response: ResponseData?) {
            onResponse(response as ResponseData)
        }

        fun onResponse(value: ResponseData) {
            callback.onCallBack(value.responseString)
        }
    }

    class DeleteRequestCallback(private val callback: CallBackFunction) : HttpCallback.NetworkBaseObserver() {
        override fun onValue(response: ResponseData?) {
            onResponse(response as ResponseData)
        }

        fun onResponse(value: ResponseData) {
            callback.onCallBack(value.responseString)
        }
    }

    class PutRequestCallback(private val callback: CallBackFunction) : HttpCallback.NetworkBaseObserver() {
        override fun onValue(response: ResponseData?) {
            onResponse(response as ResponseData)
        }

        fun onResponse(value: ResponseData) {
            callback.onCallBack(value.responseString)
        }
    }

    class GetRequestCallback(private val callback: CallBackFunction) : HttpCallback.NetworkBaseObserver() {
        override fun onValue(response: ResponseData?) {
            onResponse(response as ResponseData)
        }

        fun onResponse(value: ResponseData) {
            callback.onCallBack(value.responseString)
        }
    }

    /**
     * Dismisses the progress dialog and shows a cancel message when the user cancels it.
     */
    class DownloadCancelListener(private val dialog: UploadProgressDialog) : DialogInterface.OnCancelListener {
        override fun onCancel(p0: DialogInterface?) {
            dialog.dismiss()
            ToastUtils.show(R.string.cancel_download)
        }
    }

    /**
     * Passes each download progress value from the Rx stream to the dialog.
     */
    class DownloadProgressConsumer(private val dialog: UploadProgressDialog) : io.reactivex.functions.Consumer<Int> {
        override fun accept(integer: Int) {
            dialog.setProgress(integer)
        }
    }

    /**
     * Logs the click through EventDispatcher, then closes the share dialog built by
     * showShareDialog.
     */
    class DismissClickListener(private val dialog: Dialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            EventDispatcher.onViewClick(v)
            dialog.dismiss()
        }
    }
}
