/*
 * Exposes native navigation, title bar, dialogs, toasts, media panels and desktop shortcuts to
 * Weex JavaScript pages, mostly through JSON string arguments. Calls look up the host, page stack
 * or top child from the Weex context when they run, except the title-bar helper, which is built
 * once and kept. Navigation resolves a path to a native route, an XP page, or a local or server
 * URL that is opened as a new child page or swapped into the current one. The record and emoji
 * panels are created on first request and reused, and the record panel follows the activity's
 * lifecycle callbacks.
 */
package org.ixnozo.blackboard.android.features.xp.weex.module

import android.app.Activity
import android.app.PendingIntent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.drawable.Icon
import android.os.Build
import android.util.Base64
import android.view.View
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.fragment.app.FragmentActivity
import com.common.module.AppExecutors
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.facade.service.impl.CommonDialogService
import com.common.module.view.ToastHelper
import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.common.WXModule
import com.ixravel.CommonUtils
import com.ixravel.commons.DeviceDependence
import com.ixravel.commons.SafeJson
import com.ixravel.commons.Logger2
import com.ixravel.commons.StringUtils
import com.ixravel.coremedia.core.AndroidUtilities
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.http.packet.parser.ImageParser
import com.ixravel.logic.model.XpVersionInfo
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import java.util.Collections
import org.json.JSONObject
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.main.app.XpKeys
import org.ixnozo.blackboard.android.features.xp.activity.XpRouterActivity
import org.ixnozo.blackboard.android.features.xp.bottom.EmojiBottomPanel
import org.ixnozo.blackboard.android.features.xp.bottom.RecordBottomPanel
import org.ixnozo.blackboard.android.features.xp.bottom.TitleBarConfigurer
import org.ixnozo.blackboard.android.features.xp.helper.XpStackRegistry
import org.ixnozo.blackboard.android.features.xp.helper.getXpVersionInfo
import org.ixnozo.blackboard.android.features.xp.host.getXpHost
import org.ixnozo.blackboard.android.features.xp.host.getXpStack
import org.ixnozo.blackboard.android.features.xp.host.getXpTopChild
import org.ixnozo.blackboard.android.features.xp.model.FinishModel
import org.ixnozo.blackboard.android.features.xp.model.XpChildPageModel
import org.ixnozo.blackboard.android.features.xp.model.XpChildPageParamsModel
import org.ixnozo.blackboard.android.features.xp.widget.ImageToast
import org.ixnozo.blackboard.android.support.media.activity.ImagePagerActivity
import org.ixnozo.blackboard.android.utils.BlackboardFileUtils
import org.ixnozo.blackboard.android.utils.NativeRouterUtils
import org.ixnozo.blackboard.android.utils.AppPreferences

class WXNavigationModule : WXModule() {

    /**
     * Built on first access from the top child of the context at that moment, then reused. Both
     * the context and the top child must be non-null at that point or the !! throws. Later title,
     * color and back-button calls keep targeting that same child.
     */
    private val statusBarDelegate by lazy {
        val context = mWXSDKInstance.context!!
        TitleBarConfigurer(context.getXpTopChild()!!)
    }

    /**
     * 标题栏
     */
    @JSMethod(uiThread = true)
    fun setTitle(param: String) {
        statusBarDelegate.applyTitleConfig(param)
    }

    /**
     * 设置状态栏
     * {
     * "backgroundColor":"#fff000"
     * }
     */
    @JSMethod(uiThread = true)
    fun setBackgroundColor(param: String) {
        // Any exception from applyStatusBar is logged and swallowed, so the script gets no error
        // back.
        try {
            statusBarDelegate.applyStatusBar(param)
        } catch (e: Exception) {
            Logger2.logStackTrace(e)
        }
    }

    @JSMethod
    fun showBackItem() {
        // Goes through the lazily built helper, so the back button belongs to the child that first
        // used the helper.
        statusBarDelegate.xp.getPageView().getTitleView().showBackBtn()
    }

    @JSMethod
    fun hideBackItem() {
        statusBarDelegate.xp.getPageView().getTitleView().hideBackBtn()
    }

    @JSMethod(uiThread = true)
    fun showNavRightButton(json: String?) {
        json?.let {
            val jsonObject = JSONObject(json)
            val show = SafeJson.optStringOrEmpty(jsonObject, "show")
            val imagePath = SafeJson.optStringOrEmpty(jsonObject, "imagePath")
            val filename = SafeJson.optStringOrEmpty(jsonObject, "extend")
            // All three must hold: show equal to "show", and non-empty imagePath and extend
            // values. Otherwise the call does nothing.
            if ("show" == show && StringUtils.isNotEmpty(imagePath) && StringUtils.isNotEmpty(
                    filename
                )
            ) {
                // The icon is looked up from imagePath, with the extend value passed as the file
                // name.
                val rightIcon = statusBarDelegate.findLocalIcon(imagePath, filename)
                statusBarDelegate.xp.getPageView().getTitleView().setRightIconBtn1(rightIcon, object :
                    View.OnClickListener {
                    override fun onClick(v: View) {
                        // The tap is reported to EventDispatcher first, then the script is
                        // notified through a navRightAction event on the root component.
                        EventDispatcher.onViewClick(v)
                        mWXSDKInstance.rootComponent.fireEvent("navRightAction")
                    }
                })
            }
        }
    }

    @JSMethod(uiThread = true)
    fun popToRoot() {
        val context = mWXSDKInstance.context!!
        // If no page stack is found for the context, the call does nothing.
        context.getXpStack()?.refresh()
    }


    @JSMethod
    fun navigateTo(json: String?) {
        // A null argument and an empty path both show the same toast and stop.
        if (json == null) {
            ToastHelper.ToastUtils.showToast("you have not pass navigation url")
            return
        }
        try {
            val jsonObject = JSONObject(json)
            val enterUrl = SafeJson.optStringOrEmpty(jsonObject, "path")
            if (!StringUtils.isNotEmpty(enterUrl)) {
                ToastHelper.ToastUtils.showToast("you have not pass navigation url")
                return
            }
            // Only the first two pieces after splitting on # are used. "list.html#detail" gives
            // pagePath "list.html" and routeName "detail", while "a#b#c" drops "c". Without a #,
            // the whole path is pagePath.
            val routeNames = enterUrl.split("#")
            val pagePath: String
            var routeName: String? = null
            if (routeNames.size >= 2) {
                pagePath = routeNames[0]
                routeName = routeNames[1]
            } else {
                pagePath = enterUrl
            }
            // params is a JSON string that is rewritten below for HTML pages.
            var params = SafeJson.optStringOrEmpty(jsonObject, "params")
            val type = SafeJson.optStringOrEmpty(jsonObject, "replace")
            mWXSDKInstance?.context?.let { context ->
                val xFabric = context.getXpHost()
                // Without a host or version info, the call returns silently.
                if (xFabric != null) {
                    val info = xFabric.getXpVersionInfo()
                    info?.let {
                        // Its a native path
                        val nativePath = CommonUtils.getParamsAfterPrefix(pagePath, "native://")
                        if (StringUtils.isNotEmpty(nativePath)) {
                            NativeRouterUtils.router.openNativeRoute(
                                mWXSDKInstance.context as BaseActivity, nativePath!!, pagePath
                            )
                            return
                        }
                        // Its an Xp Path
                        val xpPath =
                            CommonUtils.getParamsAfterPrefix(pagePath, "xp://")
                        if (StringUtils.isNotEmpty(xpPath)) {
                            NativeRouterUtils.router.openXpPage(
                                mWXSDKInstance.context as BaseActivity, xpPath!!, pagePath, true
                            )
                            return
                        }

                        // Any path containing .html is loaded through the /xp.js entry. The
                        // original path and route name are carried in params as enter and
                        // routeName.
                        val htmlPage = pagePath.contains(".html")
                        var entry = pagePath

                        if (htmlPage) {
                            // An empty or non-object params string makes this constructor throw,
                            // which ends in the catch below with the "param error" toast.
                            val paramsJson = JSONObject(params)
                            paramsJson.put("enter", pagePath)
                            routeName?.let {
                                paramsJson.put("routeName", it)
                            }
                            params = paramsJson.toString()
                            entry = "/xp.js"
                        }

                        // 拼接网络 URL
                        val url = if (!entry.startsWith("/")) "/$entry" else entry
                        val packageUrl = "/${it.appId}$url"

                        // 拼接本地 URL
                        val localUrl = File(
                            BlackboardFileUtils.getInstance().getXpDir(mWXSDKInstance.context),
                            it.appId
                        ).run {
                            File(this, it.version)
                        }.run {
                            File(this, entry)
                        }

                        // The local copy is looked for at xpDir/appId/version/entry and is
                        // preferred when present. Only when it is missing is the server's
                        // xProgramHost prefixed to packageUrl.
                        val finalUrl = if (localUrl.exists()) {
                            localUrl.absolutePath
                        } else {
                            val serverConfig = DeviceDependence.current.serverConfig
                            serverConfig.xProgramHost + packageUrl
                        }

                        val xpHost = mWXSDKInstance.context.getXpHost()
                        // A replace value of exactly "replace" sends the URL and params to the
                        // object returned by finishLoadMore instead of opening a page. Any other
                        // value opens a cacheable, non-full-screen child page.
                        xpHost?.let { host ->
                            if (StringUtils.equalsNullSafe(type, "replace")) {
                                host.finishLoadMore()?.setPageValue(finalUrl, params)
                            } else {
                                val model = XpChildPageModel()
                                val paramsModel = XpChildPageParamsModel(
                                    url = finalUrl,
                                    jsonParams = params,
                                    cacheable = true,
                                    fullScreen = false
                                )
                                host.openChildPage(model, paramsModel)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception in parsing or routing is reported with a generic toast and logged, not
            // passed back to the script.
            ToastHelper.ToastUtils.showToast("param error")
            Logger2.logStackTrace(e)
        }
    }

    /**
     * Declared with uiThread = false and returns a String, so the script receives the value as the
     * call's result.
     */
    @JSMethod(uiThread = false)
    fun getParams(): String {
        val context = mWXSDKInstance.context
        // The top child's pageTitle is what gets parsed and returned. A missing child or empty
        // value yields "{}", while a non-JSON value throws and is not caught here.
        val params = context!!.getXpTopChild()?.pageTitle

        val resultJson = if (StringUtils.isEmpty(params)) {
            JSONObject("{}")
        } else {
            JSONObject(params)
        }
        return resultJson.toString()
    }

    @JSMethod(uiThread = true)
    fun setClosePage(params: String) {
        try {
            // The JSON is converted by FinishModel.fromJson and passed to the top child's
            // finishWithResult. With no top child nothing happens, and parse errors are only
            // logged.
            val model = JSONObject(params)
            val context = mWXSDKInstance.context
            val child = context!!.getXpTopChild() ?: return
            child.finishWithResult(FinishModel.fromJson(model))
        } catch (e: Exception) {
            Logger2.logStackTrace(e)
        }
    }

    @JSMethod(uiThread = true)
    fun close() {
        val context = mWXSDKInstance.context
        // Without a host, nothing is closed.
        val host = context!!.getXpHost() ?: return
        val xpModule = host.onForeground()
        XpStackRegistry.finishStack(xpModule)
    }

    @JSMethod(uiThread = true)
    fun navigateBack(params: String) {
        try {
            val model = JSONObject(params)
            // delta is required: a missing or non-integer value throws from getInt and is only
            // logged. Values below 1 are ignored, and {"delta":2} passes 2 to finishTopActivities.
            val delta = model.getInt("delta")
            if (delta < 1) {
                return
            }

            val context = mWXSDKInstance.context
            val host = context!!.getXpHost() ?: return

            val xpModule = host.onForeground()

            XpStackRegistry.finishTopActivities(xpModule, delta)
        } catch (e: Exception) {
            Logger2.logStackTrace(e)
        }
    }

    @JSMethod(uiThread = true)
    fun closeCurrentPage() {
        val context = mWXSDKInstance.context
        context!!.getXpHost()?.finishRefresh()
    }

    @JSMethod(uiThread = true)
    fun copyToPastboard(param: String) {
        // Empty text is ignored, so the clipboard keeps its current content.
        if (StringUtils.isNotEmpty(param)) {
            AndroidUtilities.addToClipboard(param)
        }
    }

    /**
     * Created by the first showAudioPanel call that has a show key, then reused. The lifecycle
     * overrides below act on it only once it exists.
     */
    private var recordVoiceDelegate: RecordBottomPanel? = null

    /**{
     *      "show": "show",               // 隐藏以及展开
     *      "showChooseButton": true,   // 开启相册选择
     *      "saveTitle":"title",        // 设置你发给我保存的title
     *      "preTime":20,               // 开始提示时间
     *      "overTime":20,              // 最多录制时间
     *      "countBackward":5,          // 倒数提示时间
     *      "statistics":{}             // 统计内容
     * }*/
    @JSMethod(uiThread = true)
    fun showAudioPanel(json: String?) {
        if (!StringUtils.isNotEmpty(json)) {
            return
        }

        val jsonObject = JSONObject(json)
        // Requests without a show key are ignored. With one, the panel is configured through
        // show(...) every time, even when the request only hides it.
        if (jsonObject.has("show")) {
            val recordVoiceDelegate = this.recordVoiceDelegate
                ?: RecordBottomPanel().also { this.recordVoiceDelegate = it }
            val showChooseButton = SafeJson.optBoolean(jsonObject, "showChooseButton")
            val saveTitle = SafeJson.optStringOrEmpty(jsonObject, "saveTitle")

            // Timing values default to 0 when absent.
            val preTime = SafeJson.optLong(jsonObject, "preTime", 0L)
            val overTime = SafeJson.optLong(jsonObject, "overTime", 0L)
            val countBackward = SafeJson.optLong(jsonObject, "countBackward", 0L)

            val statistics = SafeJson.optJsonObject(jsonObject, "statistics")

            recordVoiceDelegate.show(
                mWXSDKInstance,
                showChooseButton,
                saveTitle,
                preTime,
                overTime,
                countBackward,
                statistics
            )

            val show = SafeJson.optStringOrEmpty(jsonObject, "show")

            // Only the exact string "show" opens the panel; any other value, including an empty
            // one, hides it.
            if ("show" == show) {
                recordVoiceDelegate.showPanel()
            } else {
                recordVoiceDelegate.hide()
            }
        }
    }

    /*
        {
            "title": "",
            "content": "",
            "cancel": "",
            "sure": ""
        }
    */
    @JSMethod
    fun alert(json: String?, callback: JSCallback?) {
        // Empty input shows no dialog and never invokes the callback.
        if (!StringUtils.isNotEmpty(json)) {
            return
        }
        val jsonObject = JSONObject(json)
        val title = SafeJson.optStringOrEmpty(jsonObject, "title")
        val content = SafeJson.optStringOrEmpty(jsonObject, "content")
        val cancel = SafeJson.optStringOrEmpty(jsonObject, "cancel")
        val sure = SafeJson.optStringOrEmpty(jsonObject, "sure")

        (mWXSDKInstance.context as? FragmentActivity)?.let {
            // The dialog appears only when the context is a FragmentActivity, since it is shown
            // through supportFragmentManager. Otherwise the callback is never called.
            CommonDialogService.peekInstance().createDialog(
                mWXSDKInstance.context!!
            )
                .setTitle(title)
                .setContent(content)
                .addButton(cancel, object : DialogClickListener {
                    override fun onClick(dialog: CommonDialog) {
                        // Each button dismisses the dialog before reporting its choice, "cancel"
                        // or "sure", to the script.
                        dialog.dismiss()
                        setAlertCallback("cancel", callback)
                    }
                })
                .addButton(sure, object : DialogClickListener {
                    override fun onClick(dialog: CommonDialog) {
                        dialog.dismiss()
                        setAlertCallback("sure", callback)
                    }
                })
                .show(it.supportFragmentManager, "wx_alert_dialog")
        }
    }

    /**
     * Wraps the choice in a fixed envelope, for example code "200", msg "" and data "sure", with
     * code as a string. A null callback is skipped.
     */
    private fun setAlertCallback(result: String, callback: JSCallback?) {
        val responseObj = JSONObject()
        responseObj.put("code", "200")
        responseObj.put("msg", "")
        responseObj.put("data", result)
        callback?.invoke(responseObj.toString())
    }

    @JSMethod(uiThread = true)
    fun showSlideImages(param: String) {
        if (StringUtils.isEmpty(param)) {
            return
        }
        try {
            val jsonObject = JSONObject(param)
            // index defaults to 0, and params is a JSON array of images that ImageParser turns
            // into pager options.
            val index = SafeJson.optInt(jsonObject, "index", 0)
            val params = SafeJson.optJsonArray(jsonObject, "params")

            val options = ImageParser.parseImages(params)
            val imageOptions = ArrayList(options)

            val context = mWXSDKInstance.context
            val xFabric = context!!.getXpHost() ?: return

            // The host is marked refreshing before the pager opens. With no host, the pager is not
            // opened at all.
            xFabric.setRefreshing(true)
            ImagePagerActivity.startAtWithOptions(
                mWXSDKInstance.context!!, imageOptions, index, R.drawable.img_party_logo
            )
        } catch (e: Exception) {
            Logger2.logStackTrace(e)
        }
    }

    @JSMethod
    fun toastImage(param: String) {
        if (StringUtils.isEmpty(param)) return

        try {
            val jsonObject = JSONObject(param)
            val content = SafeJson.optStringOrEmpty(jsonObject, "content")
            // duration is in seconds with a default of 1, and is converted to milliseconds: 2
            // becomes 2000.
            val duration = SafeJson.optInt(jsonObject, "duration", 1)
            val width = SafeJson.optIntOrZero(jsonObject, "width")
            val height = SafeJson.optIntOrZero(jsonObject, "height")

            // content is split on commas and the second piece is Base64-decoded, as in
            // "data:image/png;base64,<payload>". Content without a comma throws and is only
            // logged.
            val imageBytes = content.split(",").run {
                Base64.decode(this[1], Base64.DEFAULT)
            }

            ImageToast.show(imageBytes, duration * 1000, width, height)
        } catch (e: Exception) {
            Logger2.logStackTrace(e)
        }
    }

    @JSMethod
    fun toast(params: String) {
        if (StringUtils.isEmpty(params)) return

        try {
            val jsonObject = JSONObject(params)
            val content = SafeJson.optStringOrEmpty(jsonObject, "content")
            // duration defaults to 3 seconds and is passed on as 3000 milliseconds.
            val duration = SafeJson.optInt(jsonObject, "duration", 3)

            ToastHelper.ToastUtils.showDurationToast(content, duration * 1000)
        } catch (e: Exception) {
            Logger2.logStackTrace(e)
        }
    }

    @JSMethod
    fun createDesktopLink(params: String) {
        // Each failed lookup ends the call silently: a non-BaseActivity context, no version info,
        // or no query URL from onBackground.
        val activity = mWXSDKInstance.context as? BaseActivity ?: return
        val info = activity.getXpHost()?.getXpVersionInfo() ?: return
        val queryUrl = activity.getXpHost()?.onBackground()?.getQueryUrl() ?: return

        // The logo loads on the AppExecutors scheduler, results are handled on the main thread,
        // and the disposable is handed to the activity. If the logo fails to load, the emitter
        // only completes, so neither the shortcut nor the prompt appears.
        activity.addDisposable(
            Observable.create<Bitmap>(LogoBitmapEmitter(activity, info))
                .subscribeOn(AppExecutors.getScheduler()).observeOn(AndroidSchedulers.mainThread())
                .subscribe { bitmap ->
                    this@WXNavigationModule.createDesktopLink(activity, info, queryUrl, bitmap)
                    this@WXNavigationModule.toastCreateDesktopLink(activity)
                }
        )
    }

    /**
     * Shown only while isToastDesktopLink is true. Both buttons store the inverse of the checkbox
     * into it, so ticking the box silences future prompts.
     */
    private fun toastCreateDesktopLink(activity: FragmentActivity) {
        val preferences = AppPreferences.getInstance(activity)
        if (!preferences.isToastDesktopLink) {
            return
        }

        CommonDialogService.peekInstance().createDialog(activity)
            .setTitleRes(R.string.desktop_link_toast_title)
            .setContentRes(R.string.desktop_link_toast_content)
            .setCheckBoxRes(R.string.desktop_link_toast_no_repeat)
            .addButtonRes(R.string.cancel, NoRepeatPromptListener(activity))
            .addButtonRes(R.string.desktop_link_toast_learn_more, object : DialogClickListener {
                override fun onClick(dialog: CommonDialog) {
                    // Applies the same preference rule as the cancel button, then opens the
                    // shortcut help URL before closing the dialog.
                    AppPreferences.getInstance(activity).isToastDesktopLink = !dialog.isChecked()
                    NativeRouterUtils.router.openUrl(
                        mWXSDKInstance.context!!, DeviceDependence.current.xpShortcutUrl
                    )
                    dialog.dismiss()
                }
            })
            .show(activity.supportFragmentManager, "RepeatDialog")
    }

    private fun createDesktopLink(activity: Activity, info: XpVersionInfo, queryUrl: String, bitmap: Bitmap) {
        // Below API 25 nothing happens here, though the caller still shows the prompt. The
        // shortcut id comes from XpKeys.key(appId), so each appId maps to one shortcut.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            val shortcutManager = activity.getSystemService(ShortcutManager::class.java)
            // Also stops when the launcher cannot pin shortcuts.
            if (shortcutManager == null) return
            if (!ShortcutManagerCompat.isRequestPinShortcutSupported(activity)) return

            val shortcuts = shortcutManager.pinnedShortcuts
            val shortcutInfo = shortcuts.firstOrNull { it.id == XpKeys.key(info.appId) }
            val intent = XpRouterActivity.createIntent(queryUrl)

            // A pinned shortcut with the same id is updated in place with the current name, logo
            // and intent instead of asking to pin again.
            if (shortcutInfo != null) {
                val replaceInfo = ShortcutInfo.Builder(
                    activity, shortcutInfo.id
                )
                    .setShortLabel(info.name)
                    .setLongLabel(info.name)
                    .setIcon(Icon.createWithBitmap(bitmap))
                    .setIntent(intent).build()
                //有就更新
                shortcutManager.updateShortcuts(Collections.singletonList(replaceInfo))
                Logger2.logInfo("update short cut : " + shortcutInfo)
            } else {
                val sample = ShortcutInfoCompat.Builder(activity, XpKeys.key(info.appId))
                    .setShortLabel(info.name)
                    .setLongLabel(info.name)
                    .setIcon(IconCompat.createWithBitmap(bitmap))
                    .setIntent(intent).build()
                // 传入shortcut。用户同意后就创建
                val result = ShortcutManagerCompat.createShortcutResultIntent(activity, sample)
                // requestPinShortcut fires this IntentSender, a broadcast of the result intent
                // with request code and flags 0, once the user pins the shortcut.
                val pinnedShortcutCallbackIntent = PendingIntent.getBroadcast(activity, 0, result, 0)
                ShortcutManagerCompat.requestPinShortcut(activity, sample, pinnedShortcutCallbackIntent.intentSender)
                Logger2.logInfo("create short cut : " + sample)
            }
        }
    }

    override fun onActivityStart() {
        // Record panel hooks run before the superclass and are skipped if no audio panel was ever
        // created.
        recordVoiceDelegate?.resetRecordView()
        super.onActivityStart()
    }

    override fun onActivityStop() {
        recordVoiceDelegate?.restoreRecordState(mWXSDKInstance)
        super.onActivityStop()
    }

    override fun onActivityDestroy() {
        recordVoiceDelegate?.cancelUpload()
        super.onActivityDestroy()
    }

    /**
     * Created by the first showEmojiPanel call with a show key, then reused. Unlike the record
     * panel, it has no lifecycle hooks here.
     */
    private var faceDelegate: EmojiBottomPanel? = null

    @JSMethod(uiThread = true)
    fun showEmojiPanel(json: String?) {
        if (!StringUtils.isNotEmpty(json)) {
            return
        }
        val jsonObject = JSONObject(json)
        if (jsonObject.has("show")) {
            val faceDelegate = this.faceDelegate ?: EmojiBottomPanel().also { this.faceDelegate = it }
            // attachPanel runs on every request with a show key, before showing or hiding. Only
            // the exact value "show" opens the panel.
            faceDelegate.attachPanel(mWXSDKInstance)
            val show = SafeJson.optStringOrEmpty(jsonObject, "show")
            if ("show" == show) {
                faceDelegate.show()
            } else {
                faceDelegate.hide()
            }
        }
    }

}
