/*
 * Hosts a stack of Weex container pages for one task, driven by a task model and a task-params
 * model read from the launch intent. The extras are parsed early, inside setTheme, so the ratio
 * they carry can choose between a full-screen theme and a scaled, transparent dialog window.
 * onPrepareData then loads a root XpContainerFragment, and openChildPage pushes more pages on top.
 * Both draw page ids from a counter shared by every instance in the process. The host also relays
 * NFC intents, socket messages and activity results to the top child page. The companion assigns
 * task ids and chooses which activity and start call a launch uses.
 */
package org.ixnozo.blackboard.android.features.xp.activity

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.nfc.NfcAdapter
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.DisplayMetrics
import android.view.Window
import android.view.WindowManager
import com.common.module.facade.base.ui.ActivityStack
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.b.NfcHelper
import com.common.module.skin.Skin
import com.taobao.weex.bridge.JSCallback
import com.ixravel.commons.DeviceDependence
import com.ixravel.commons.Logger2
import com.ixravel.commons.StringUtils
import com.ixravel.commons.Task
import com.ixravel.core.lazy.LazyValue
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.XpUploadFacade
import com.ixravel.logic.present.XpMessageEvent
import com.ixravel.logic.statistics.XpPageObserver
import me.yokeyword.fragmentation.ISupportFragment
import org.json.JSONArray
import org.json.JSONObject
import org.ixnozo.blackboard.android.features.xp.XpTaskAffinityRouter
import org.ixnozo.blackboard.android.features.xp.fragment.XpContainerFragment
import org.ixnozo.blackboard.android.features.xp.fragment.XpRootContainerFragment
import org.ixnozo.blackboard.android.features.xp.helper.XpPreloader
import org.ixnozo.blackboard.android.features.xp.helper.XpStackRegistry
import org.ixnozo.blackboard.android.features.xp.host.XpPageHost
import org.ixnozo.blackboard.android.features.xp.host.XpPageListener
import org.ixnozo.blackboard.android.features.xp.host.XpPagePresenter
import org.ixnozo.blackboard.android.features.xp.host.getXpTopChild
import org.ixnozo.blackboard.android.features.xp.model.XpChildPageModel
import org.ixnozo.blackboard.android.features.xp.model.XpChildPageParamsModel
import org.ixnozo.blackboard.android.features.xp.model.XpTaskModel
import org.ixnozo.blackboard.android.features.xp.model.XpTaskParamsModel
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.AppPreferences
import java.io.InvalidClassException
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

open class XpPageActivity : BaseActivity(), XpPageHost, XpPageListener {
    private var taskModel: XpTaskModel? = null
    private var taskParamsModel: XpTaskParamsModel? = null
    private var callback: JSCallback? = null

    /**
     * Map exposed to pages through getPageParams; ConcurrentHashMap lets it be read and written
     * from more than one thread.
     */
    private val pageParams: ConcurrentHashMap<String, String> = ConcurrentHashMap()
    /**
     * Tag given to the root fragment, so refresh and resetPageState can pop back to it.
     */
    private val supportTag = XpRootContainerFragment::class.simpleName

    private var rootFragment: ISupportFragment? = null
    /**
     * Starts true and is cleared by the first updateSkin call.
     */
    private var skinApplied = true
    private var _statistics: LazyValue<XpPageObserver>? = null
    /**
     * Written by setRefreshing and read back by showEmpty2; no other code here touches it.
     */
    private var handlingBack = false

    /**
     * Exposes the companion's process-wide page id counter to subclasses.
     */
    protected fun getPageIdCounter(): AtomicInteger = pageIdCounter

    override fun setTheme(resId: Int) {
        // Extras are parsed here, not in onCreate, so the ratio is known when the theme is chosen.
        // A null params model or a failed parse gives a ratio of 1.
        parseIntentExtras()
        val dialogScale = taskParamsModel?.getRatio() ?: 1f
        // Any ratio other than 1, for example 0.8, gives a scaled window with a transparent theme;
        // exactly 1 keeps the normal app theme.
        if (dialogScale != 1f) {
            overridePendingTransition(org.ixnozo.blackboard.android.R.anim.activity_up_in, org.ixnozo.blackboard.android.R.anim.activity_down_out)
            applyDialogSize(dialogScale)
            super.setTheme(org.ixnozo.blackboard.android.R.style.TransparentActivity)
        } else {
            super.setTheme(org.ixnozo.blackboard.android.R.style.myAppTheme)
        }
    }

    override fun getStatistics(): XpPageObserver? = _statistics?.get()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before registerDeviceCallback and super.onCreate, so the posted task and
        // getStatistics can already reach it; XpStackRegistry.createBuryInfo runs only when get is
        // first called.
        _statistics = object : LazyValue<XpPageObserver>() {
            override fun create(): XpPageObserver? {
                return XpStackRegistry.createBuryInfo(this@XpPageActivity)
            }
        }
        registerDeviceCallback()
        super.onCreate(savedInstanceState)
    }

    private fun registerDeviceCallback() {
        // Builds the statistics observer ahead of its first use
        DeviceDependence.current.dataStore.post(object : Task {
            override fun execute() {
                val statistics = _statistics
                if (statistics != null) {
                    val bury = statistics.get()
                }
            }
        })
    }

    private fun refreshSkin() {
        val name = skin.support.content.res.SkinCompatResources.getInstance()
        // An empty key is treated as the white skin's name, so the skin manager is called only
        // when a different, non-empty skin key is set.
        var skinKey = name.e()
        if (StringUtils.isEmpty(skinKey)) {
            skinKey = Skin.get().white.name
        }
        if (Skin.get().white.name != skinKey) {
            skin.support.SkinCompatManager.getInstance().a(true, this)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        adjustDisplayCutout()
    }

    /**
     * Runs once the view is attached to the window, where root insets are read. On API 28 and
     * above, a reported cutout switches the window to never lay out into it; otherwise only a log
     * line is written.
     */
    private fun adjustDisplayCutout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val decorView = window.decorView
            val rootWindowInsets = decorView.rootWindowInsets
            if (rootWindowInsets != null) {
                val displayCutout = rootWindowInsets.displayCutout
                if (displayCutout != null) {
                    Logger2.logInfo("cutout info:cutout is not null")
                    val windowAttributes = window.attributes
                    windowAttributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER
                    window.attributes = windowAttributes
                } else {
                    Logger2.logInfo("cutout info:cutout is null")
                }
            } else {
                Logger2.logInfo("cutout info:rootWindowInsets is null")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val paramsModel = taskParamsModel
        // Alert pages skip the skin refresh; every other page, including one without a params
        // model, runs it on each resume.
        if (paramsModel == null || !paramsModel.isAlert) {
            refreshSkin()
        }
    }

    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        setContentView(org.ixnozo.blackboard.android.R.layout.activity_wx_page)
        // When createRootFragment returns null, no fragment is loaded and rootFragment stays null,
        // but the socket subscription is still made.
        val createRootFragment = createRootFragment()
        if (createRootFragment != null) {
            rootFragment = createRootFragment
            loadRootFragment(skin.support.design.R.id.container, createRootFragment)
        }
        subscribeSocketEvents()
    }

    private fun parseIntentExtras() {
        try {
            // The safe casts give null when an extra is missing or of another type; only a thrown
            // exception finishes the activity.
            taskModel = intent.getParcelableExtra<Parcelable>("KEY_TASK_MODEL") as? XpTaskModel
            taskParamsModel = intent.getParcelableExtra<Parcelable>("KEY_TASK_PARAM_MODEL") as? XpTaskParamsModel
        } catch (e: InvalidClassException) {
            Logger2.logDebug(e.message)
            finish()
        } catch (e: Exception) {
            Logger2.logDebug(e.message)
            finish()
        }
    }

    private fun applyDialogSize(dialogScale: Float) {
        val displayMetrics = DisplayMetrics()
        val attributes = window.attributes
        this.windowManager.defaultDisplay.getMetrics(displayMetrics)
        val statusBarHeight = ContentUtils.getStatusBarHeight(this)
        // With a 1080 px wide screen and a ratio of 0.8, the width is 864 px.
        attributes.width = (displayMetrics.widthPixels.toFloat() * dialogScale).toInt()
        // The status bar and title heights are taken off before scaling: (2340 − 80 − 144) × 0.8 =
        // 1692.8, truncated to 1692 px.
        attributes.height =
            (((displayMetrics.heightPixels - statusBarHeight).toFloat() - this.applicationContext.resources.getDimension(
                org.ixnozo.blackboard.android.R.dimen.title_height
            )) * dialogScale).toInt()
        window.attributes = attributes
        window.setBackgroundDrawableResource(org.ixnozo.blackboard.android.R.color.trans)
    }

    open fun createRootFragment(): XpContainerFragment? {
        // The id is taken before the null check, so the counter still advances when there is no
        // params model.
        val pageId = allocateTaskId()
        val pageModel = XpChildPageModel(pageId)
        val currentParams = taskParamsModel ?: return null
        val pageParamsModel = XpChildPageParamsModel(currentParams.getUrl(), currentParams.getQueryUrl(), null, false, true).also {
            val registerVersion = taskParamsModel?.getVersionInfo()
            // The page stack is registered under this activity's task id only when the version
            // info carries an app id.
            if (registerVersion != null) {
                val appId = registerVersion.appId
                if (appId != null) {
                    XpStackRegistry.addStack(onForeground(), appId)
                    XpStackRegistry.attachActivity(onForeground(), this)
                }
            }
        }
        val deepLinkUri = currentParams.getUri()
        // Preloading is keyed by the new page id and the task id, so it begins before the fragment
        // is created.
        if (deepLinkUri != null) {
            XpPreloader.preload(pageId, onForeground(), deepLinkUri)
        }
        return XpContainerFragment.createRoot(pageModel, pageParamsModel).also {
            // Swipe-back is disabled, so the root page cannot be swiped away.
            it.supportTag = supportTag
            it.setSwipeBackEnable(false)
        }
    }

    override fun openChildPage(xpChildPageModel: XpChildPageModel, xpChildPageParamsModel: XpChildPageParamsModel) {
        // Any page id already set on the incoming model is overwritten with a fresh one from the
        // shared counter.
        val pageId = allocateTaskId()
        xpChildPageModel.pageId = pageId
        val deepLinkUri = xpChildPageParamsModel.getUri()
        if (deepLinkUri != null) {
            XpPreloader.preload(pageId, onForeground(), deepLinkUri)
        }
        start(XpContainerFragment.create(xpChildPageModel, xpChildPageParamsModel))
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Only NDEF-discovered intents are handled; every other new intent goes only to the base
        // class.
        if (intent != null && intent.action == NfcAdapter.ACTION_NDEF_DISCOVERED) {
            handleNfcIntent(intent)
        }
    }

    override fun finish() {
        val dialogScale = taskParamsModel?.getRatio() ?: 1f
        // The closing animation plays only for ratios strictly between 0 and 1. A ratio of 1, 0 or
        // above 1 uses the default transition.
        if (dialogScale > 0 && dialogScale < 1f) {
            overridePendingTransition(org.ixnozo.blackboard.android.R.anim.activity_up_in, org.ixnozo.blackboard.android.R.anim.activity_down_out)
        }
        super.finish()
    }

    override fun setPageOrientation(requestedOrientation: Int) {
        this.requestedOrientation = requestedOrientation
    }

    override fun setRefreshing(refreshing: Boolean) {
        handlingBack = refreshing
    }

    override fun setJsCallback(callback: JSCallback?) {
        this.callback = callback
    }

    private fun allocateTaskId(): Int = pageIdCounter.getAndIncrement()

    /**
     * Returns the task id assigned in buildLaunchIntent, or -1 when no task model was parsed.
     */
    override fun onForeground(): Int = taskModel?.taskId ?: -1

    override fun onBackground(): XpTaskParamsModel? = taskParamsModel

    open fun getTaskModel(): XpTaskModel? = taskModel

    /**
     * Returns null when the top fragment is not an XpPagePresenter.
     */
    override fun finishLoadMore(): XpPagePresenter? = topFragment as? XpPagePresenter

    /**
     * Routes this call to the support library's back handling.
     */
    override fun finishRefresh() {
        onBackPressedSupport()
    }

    override fun showEmpty2(): Boolean = handlingBack

    override fun getWindow2(): Window = window

    override fun getPageParams(): ConcurrentHashMap<String, String> = pageParams

    override fun refresh() {
        // Pops every page above the root but keeps the root, since the target fragment is
        // excluded.
        extraTransaction().apply { popTo(supportTag, false) }
    }

    /** Pops every page, the root too, so that a new root page can be loaded in its place. */
    protected fun resetPageState() {
        extraTransaction().apply { popTo(supportTag, true) }
    }

    override fun onDestroy() {
        // Detaches using the same task id that createRootFragment used when it registered the
        // stack.
        XpStackRegistry.detachActivity(onForeground(), this)
        XpStackRegistry.resetSkin()
        super.onDestroy()
    }

    private fun handleNfcIntent(intent: Intent) {
        val parseNdefIntent = NfcHelper.parseNdefIntent(intent)
        // For one parsed tag, the result is {"msg":"success","data":[tag],"code":"200"}.
        val jSONObject = JSONObject().also {
            it.put("msg", "success")
            it.put("data", JSONArray().apply { put(parseNdefIntent) })
            it.put("code", "200")
        }
        // The callback is kept alive, so the same JS callback can receive later tags; with no
        // callback set, the result is dropped.
        callback?.invokeAndKeepAlive(jSONObject.toString())
    }

    private fun subscribeSocketEvents() {
        // The subscription is handed to addDisposable; each message is repackaged and sent as a
        // "socketPost" event to the top child page.
        addDisposable(XpUploadFacade.getInstance().observeMessages().subscribe(object : ValueListener.ValueListenerBase<XpMessageEvent>() {
            override fun onValue(value: XpMessageEvent) {
                // The outer map carries the message type as "event"; the nested "params" map
                // carries the type, id, sender id and result id.
                val notifyContentMap = HashMap<String, Any>().apply { put("event", value.type) }
                val socketParamsMap = HashMap<String, Any>().apply { put("type", value.type) }
                socketParamsMap.put("", value.id)
                socketParamsMap.put("senderId", value.senderId)
                socketParamsMap.put("resultId", value.resultId)
                notifyContentMap.put("params", socketParamsMap)
                // A message that arrives with no child page is dropped.
                this@XpPageActivity.getXpTopChild()?.sendEvent("socketPost", notifyContentMap)
            }
        }))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result is handled by the base class first, then passed to the top child page if one
        // exists.
        getXpTopChild()?.handleActivityResult(requestCode, resultCode, data)
    }

    // Only the first skin update reaches the base class
    override fun updateSkin(observable: skin.support.observe.SkinObservable?, arg: Any?) {
        if (skinApplied) {
            skinApplied = false
            super.updateSkin(observable, arg)
        }
    }

    companion object Launcher {
        /**
         * Both counters start at 1 and are shared by every instance in the process, so ids stay
         * unique across activities.
         */
        private val pageIdCounter = AtomicInteger(1)
        private val taskIdCounter = AtomicInteger(1)

        fun launch(from: Activity, xpTaskModel: XpTaskModel, xpTaskParamsModel: XpTaskParamsModel, requestCode: Int = -1) {
            val intent = buildLaunchIntent(from, xpTaskModel, xpTaskParamsModel)
            val exchangeOverLimit = AppPreferences.getInstance().isWebviewPoolSetting
            // Primary mode only swaps the target component and adds a flag; the intent then still
            // passes through the checks below.
            if (xpTaskParamsModel.isPrimaryMode) {
                intent.component = ComponentName(from, XpShortcutActivity::class.java)
                intent.addFlags(268435456)
            }
            // With the pool setting on and a fully cached task, the router does the launch, and
            // the request code is passed on to it.
            if (exchangeOverLimit && xpTaskParamsModel.isFullyCached) {
                XpTaskAffinityRouter.launch(from, intent, getAppId(xpTaskParamsModel), xpTaskParamsModel.getVersionInfo().isCached, requestCode)
                return
            }
            if (xpTaskParamsModel.isSecondaryMode) {
                // Any existing prepared activity is finished before a new one starts, and it is
                // started without asking for a result.
                ActivityStack.getInstance().findActivity(XpTaskAffinityPreparedActivity::class.java)?.finish()
                intent.component = ComponentName(from, XpTaskAffinityPreparedActivity::class.java)
                from.startActivity(intent)
                return
            }
            // Default path; the request code defaults to -1.
            from.startActivityForResult(intent, requestCode)
        }

        private fun buildLaunchIntent(activity: Activity, taskModel: XpTaskModel, taskParamsModel: XpTaskParamsModel): Intent {
            // The task id is written before the model is put in the intent, so the parceled copy
            // carries it and onForeground can read it back.
            taskModel.taskId = taskIdCounter.getAndIncrement()
            return Intent(activity, XpPageActivity::class.java).also {
                it.action = "com.melnofen.android.intent.action.WEEX"
                it.addCategory("com.melnofen.android.intent.category.WEEX")
                it.putExtra("KEY_TASK_MODEL", taskModel)
                it.putExtra("KEY_TASK_PARAM_MODEL", taskParamsModel)
            }
        }

        fun getAppId(xpTaskParamsModel: XpTaskParamsModel): String = xpTaskParamsModel.getVersionInfo().appId
    }
}
