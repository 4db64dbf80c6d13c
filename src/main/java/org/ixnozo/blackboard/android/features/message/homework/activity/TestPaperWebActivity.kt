/*
 * Shows a web page in a WebView, loaded from the URL that the start helpers put in the intent,
 * under a title bar whose visibility comes first from an intent extra and later from the page. The
 * page calls back through a JavaScript bridge. The bridge moves each call onto the main thread and
 * dispatches it by event name to finish the screen, set a result, post a bus event, show a toast
 * or toggle the title bar. Back presses walk the web history only after the page has finished
 * loading without a main-frame error. A file-chooser request from the page is stored in
 * filePathCallback and answered later from the camera capture, from a gallery pick in
 * onActivityResult, or with null when cancelled.
 */
package org.ixnozo.blackboard.android.features.message.homework.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.MailTo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.rx.RxBusUtils
import com.common.module.view.ToastHelper
import com.ixravel.commons.SafeJson
import com.ixravel.commons.StringUtils
import com.ixravel.core.function.Consumer
import org.json.JSONObject
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.main.CameraCapture
import org.ixnozo.blackboard.android.ui.dialog.SelectImageDialog
import org.ixnozo.blackboard.android.ui.widget.LineProgress
import org.ixnozo.blackboard.android.ui.widget.LollipopFixedWebView
import org.ixnozo.blackboard.android.ui.widget.TitleView
import org.ixnozo.blackboard.android.utils.ContentUtils
import java.io.File

/**
 * 试卷网页展示
 */
@SuppressLint("SetJavaScriptEnabled")
class TestPaperWebActivity : BaseActivity() {
    /**
     *  页面是否加载完成
     */
    private var pageFinished: Boolean = false

    /**
     *  页面是否加载错误
     */
    private var loadFailed: Boolean = false

    /**
     * 选取图片回调
     */
    private var filePathCallback: ValueCallback<Array<Uri>?>? = null

    /**
     * The layout must be set before the title bar and web view are configured, because both look
     * their views up by id. The web view is set up before loadUrl so that the bridge and clients
     * are in place for the first load.
     */
    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        setContentView(R.layout.activity_web_test_paper)

        // Title View
        setupTitleBar()
        // The extra defaults to true, so the bar is shown unless the caller passes false; the page
        // can change this later through the setTitleBarEnable event.
        findViewById<TitleView>(R.id.title_view).visibility = if (intent.getBooleanExtra(PARAM_SHOW_TITLE_BAR, true)) View.VISIBLE else View.GONE
        // Web View
        setupWebView()
        // A missing extra falls back to an empty string instead of null.
        url = intent.getStringExtra(PARAM_URL) ?: ""
        findViewById<LollipopFixedWebView>(R.id.web_view).loadUrl(url)
    }

    /**
     * 设置标题栏
     */
    private fun setupTitleBar() {
        findViewById<TitleView>(R.id.title_view).setBackgroundColor(Color.WHITE)
        findViewById<TitleView>(R.id.title_view).setTitleColor(Color.parseColor("#333333"))
        // The back button hides the keyboard and then goes through onBackPressed, so it follows
        // the same history rules as the system back key.
        findViewById<TitleView>(R.id.title_view).showBackBtn().setBackBtnOnClick(object : Consumer<View> {
                override fun accept(view: View) {
                    ContentUtils.hideKeyboard(this@TestPaperWebActivity)
                    onBackPressed()
                }
            })
        // The close button finishes at once and skips the web history; it is hidden straight after
        // setup.
        findViewById<TitleView>(R.id.title_view).setRightTextBtn(R.string.close, object : Consumer<View> {
                override fun accept(view: View) {
                    finish()
                }
            })
        findViewById<TitleView>(R.id.title_view).getRightTextBtn().setTextColor(Color.parseColor("#333333"))
        findViewById<TitleView>(R.id.title_view).getRightTextBtn().visibility = View.GONE
    }

    override fun onBackPressed() {
        // Both flags are only ever set to true in this class. After one main-frame error, back
        // therefore always closes the screen, as it does before the first page finishes.
        if (pageFinished && !loadFailed) {
            if (findViewById<LollipopFixedWebView>(R.id.web_view).canGoBack()) {
                findViewById<LollipopFixedWebView>(R.id.web_view).goBack()
            } else {
                // At the root of the history the page's own webViewNavigateQuit runs if the page
                // defines one, and the page can then close the screen through the bridge, for
                // example with quitWebView. If the page defines no such function, back does
                // nothing.
                findViewById<LollipopFixedWebView>(R.id.web_view).loadUrl("javascript:if(window.webViewNavigateQuit){window.webViewNavigateQuit();}")
            }
        } else {
            finish()
        }
    }

    /**
     * 设置WebView
     */
    private fun setupWebView() {
        val webSettings = findViewById<LollipopFixedWebView>(R.id.web_view).settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.setSupportZoom(true)
        webSettings.defaultTextEncodingName = "utf-8"
        webSettings.useWideViewPort = true
        // Both version checks are true on any device at or above that level, so file-URL access
        // and plugin state are set on all newer devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.pluginState = WebSettings.PluginState.ON
            webSettings.allowFileAccessFromFileURLs = true
            webSettings.domStorageEnabled = true
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some plain-HTTP sub-resources instead of
            // blocking every one of them.
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        // 使js能够调用Android平台代码
        findViewById<LollipopFixedWebView>(R.id.web_view).addJavascriptInterface(JsBridge(), "AndroidJsInterface")
        findViewById<LollipopFixedWebView>(R.id.web_view).setWebChromeClient(object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                title?.let {
                    findViewById<TitleView>(R.id.title_view).setTitleText(title)
                }
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // At 100 the bar is hidden; any other value makes it visible again, so it
                // reappears when a new page starts loading.
                if (newProgress == 100) {
                    findViewById<LineProgress>(R.id.line_progress).visibility = View.GONE
                } else {
                    if (findViewById<LineProgress>(R.id.line_progress).visibility != View.VISIBLE) {
                        findViewById<LineProgress>(R.id.line_progress).visibility = View.VISIBLE
                    }
                }
                findViewById<LineProgress>(R.id.line_progress).setProgress(newProgress)
            }

            // Returning true tells the WebView that this activity now owns the callback. Every
            // path (camera, gallery or cancel) answers it through the stored field.
            override fun onShowFileChooser(webView: WebView?, callback: ValueCallback<Array<Uri>?>?, params: FileChooserParams?): Boolean {
                filePathCallback = callback
                SelectImageDialog(this@TestPaperWebActivity, object : SelectImageDialog.Listener {
                    override fun onCapture() {
                        onForeground()
                    }

                    override fun onAlbum() {
                        openGallery()
                    }

                    override fun onCancel2() {
                        filePathCallback?.onReceiveValue(null)
                    }
                }).show()
                return true
            }
        })
        findViewById<LollipopFixedWebView>(R.id.web_view).setWebViewClient(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // True only for mailto links, which keeps them from loading in the WebView;
                // nothing else is done with them here. All other URLs load in the WebView itself.
                return MailTo.isMailTo(request?.url?.toString() ?: "")
            }

            @Suppress("OverridingDeprecatedMember")
            override fun shouldOverrideUrlLoading(view: WebView?, s: String?): Boolean {
                return MailTo.isMailTo(s ?: "")
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                // Errors in sub-resources such as images or frames are ignored; only a failed main
                // document marks the page as failed.
                if (request?.isForMainFrame == true) {
                    loadFailed = true
                }
            }

            @Suppress("OverridingDeprecatedMember")
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                // This overload carries no request, so any error it reports marks the page as
                // failed.
                loadFailed = true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                pageFinished = true
            }
        })
    }

    /**
     * Methods marked JavascriptInterface run on a WebView background thread. Each call is moved to
     * the main thread because the handlers touch views and finish the activity.
     */
    private inner class JsBridge {
        @JavascriptInterface
        fun callHandler(name: String, params: String?) {
            if (Thread.currentThread() == Looper.getMainLooper().thread) {
                onEvent(name, params)
            } else {
                this@TestPaperWebActivity.runOnUiThread(object : Runnable {
                    override fun run() {
                        onEvent(name, params)
                    }
                })
            }
        }

        /**
         * A call from script with only a name lands in this overload and goes through with null
         * params.
         */
        @JavascriptInterface
        fun callHandler(name: String) {
            if (Thread.currentThread() == Looper.getMainLooper().thread) {
                onEvent(name, null)
            } else {
                this@TestPaperWebActivity.runOnUiThread(object : Runnable {
                    override fun run() {
                        onEvent(name, null)
                    }
                })
            }
        }

        /**
         * Handles events that take no params and mostly close the screen. Unknown names are
         * ignored.
         */
        fun onEvent(name: String?) {
            when (name) {

                "user-operation-callback" -> finish()
                "quitWebView" -> finish()
                /**
                 * 试卷发布成功
                 */
                "testpaper-resource-publish-sucess" -> {
                    // RESULT_OK reaches the caller only if it was started with a positive request
                    // code through start.
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                /**
                 * 作答中断
                 */
                "testpaper-respondence-breakoff" -> finish()

                else -> {
                }
            }
        }

        /**
         * Handles events that need params or a side effect; any other name falls through to the
         * single-argument onEvent.
         */
        fun onEvent(name: String?, params: String?) {
            when (name) {

                /**
                 * 试卷作答成功
                 */
                "testpaper-respondence-sucess" -> {
                    // Posts the success event without closing the screen; closing is left to a
                    // later event from the page.
                    RxBusUtils.postEvent("DO_TEST_PAPER_HOMEWORK_SUCCESS", "")
                }
                "setTitleBarEnable" -> {
                    // Shown only for a non-empty JSON object with isTitleBarEnable true. For
                    // example, {"isTitleBarEnable":true} shows the bar, while {}, a non-JSON
                    // string or null hides it.
                    findViewById<TitleView>(R.id.title_view).visibility = if (StringUtils.isNotEmpty(params) && SafeJson.isJsonObject(params) && SafeJson.optBoolean(JSONObject(params), "isTitleBarEnable")) View.VISIBLE else View.GONE
                }

                /**
                 * 作答超时
                 */
                "testpaper-resource-overtime" -> {
                    ToastHelper.showToast(R.string.do_test_paper_time_out)
                    finish()
                }

                else -> onEvent(name)
            }
        }
    }

    private var url = ""

    /**
     * 打开相册
     */
    private fun openGallery() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "image/*"
        // Request code 1000 is the one that onActivityResult matches to answer the stored chooser
        // callback.
        startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 1000)
    }

    /**
     * Held in a field so onActivityResult can forward results to the capture that is in progress.
     */
    private var imagePicker: CameraCapture? = null

    /**
     *  拍照
     */
    private fun onForeground() {
        imagePicker = CameraCapture(object : CameraCapture.Callback {
            override fun onPhotoReady(photoFile: File) {
                // Answers the page with a one-element array holding the photo's file URI, or with
                // null if the file does not exist.
                filePathCallback?.onReceiveValue(if (photoFile.exists()) arrayOf(Uri.fromFile(photoFile)) else null)
            }
        }, false)
        imagePicker?.launch(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is passed to the camera capture first, whatever its request code, before
        // the gallery code is checked.
        imagePicker?.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1000) {
            // A cancelled or failed pick still answers the callback with null, so the page's file
            // input is not left waiting.
            if (resultCode != Activity.RESULT_OK) {
                filePathCallback?.onReceiveValue(null)
                return
            }
            val shareImageUri = data?.data
            // Wraps the picked URI in a one-element array, or passes null if the result carried no
            // data.
            filePathCallback?.onReceiveValue(shareImageUri?.let { arrayOf(it) })
        }
    }

    @Suppress("ConstantConditionIf", "unused")
    companion object {

        /**
         * URL
         */
        private const val PARAM_URL = "url"

        /**
         * 显示标题
         */
        private const val PARAM_SHOW_TITLE_BAR = "show_title_bar"

        /**
         * The default request code of -1, or any value up to 0, makes a plain start, so the caller
         * gets no result back.
         */
        fun start(activity: Activity, url: String, showTitleBar: Boolean = true, requestCode: Int = -1) {
            val i = Intent(activity, TestPaperWebActivity::class.java)
            i.putExtra(PARAM_URL, url)
            i.putExtra(PARAM_SHOW_TITLE_BAR, showTitleBar)
            if (requestCode > 0) {
                activity.startActivityForResult(i, requestCode)
            } else {
                activity.startActivity(i)
            }
        }

        /**
         * This version builds the intent from the fragment's context and launches through the
         * fragment, so any result goes back to the fragment and not to its activity.
         */
        fun start(fragment: Fragment, url: String, showTitleBar: Boolean = true, requestCode: Int = -1) {
            val i = Intent(fragment.context, TestPaperWebActivity::class.java)
            i.putExtra(PARAM_URL, url)
            i.putExtra(PARAM_SHOW_TITLE_BAR, showTitleBar)
            if (requestCode > 0) {
                fragment.startActivityForResult(i, requestCode)
            } else {
                fragment.startActivity(i)
            }
        }
    }
}
