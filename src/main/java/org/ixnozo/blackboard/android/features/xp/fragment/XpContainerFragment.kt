/*
 * Hosts one Weex-rendered page inside a swipe-back fragment. The page and parameter models arrive
 * as arguments. onActivityCreated builds a WXSDKInstance, subscribes to bus events, configures the
 * title bar and attaches itself to XpPreloader for the first load. Direct loads pick a path by URI
 * scheme: file URIs are read on a background scheduler, and http(s) bundles are first downloaded
 * into an appId/version directory and then read the same way; both end in onSuccess, which renders
 * the text. initWxInstance replaces wxInstance on reload or new page values, and handlers read the
 * field when they run. Back and close both go through handleFinish, which may ask for confirmation
 * when a FinishModel is set.
 */
package org.ixnozo.blackboard.android.features.xp.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.common.module.AppExecutors
import com.common.module.rx.RxBusUtils
import com.common.module.event.model.OralResultEvent
import com.common.module.facade.base.ui.BaseFragment
import com.common.module.facade.service.impl.CommonDialogService
import com.common.module.skin.SkinResources
import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.taobao.weex.IWXRenderListener
import com.taobao.weex.RenderContainer
import com.taobao.weex.WXSDKInstance
import com.taobao.weex.common.WXRenderStrategy
import com.taobao.weex.ui.component.NestedContainer
import com.ixravel.CommonUtils
import com.ixravel.commons.Logger2
import com.ixravel.commons.StringUtils
import com.ixravel.core.lazy.LazyValue
import com.ixravel.core.lifecircle.Lifecycle
import com.ixravel.core.observable.ValueListener
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.facade.XpUploadFacade
import com.ixravel.logic.statistics.link.LinkProvider
import com.ixravel.logic.statistics.module.xp.XpPageTitleConfig
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.FileCallBack
import com.zhy.http.okhttp.request.RequestCall
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import com.ixravel.core.function.Consumer
import java.io.File
import okhttp3.Call
import me.yokeyword.fragmentation.SupportHelper
import me.yokeyword.fragmentation.SwipeBackLayout
import me.yokeyword.fragmentation_swipeback.core.ISwipeBackFragment
import me.yokeyword.fragmentation_swipeback.core.SwipeBackFragmentDelegate
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.xp.bottom.TitleBarConfigurer
import org.ixnozo.blackboard.android.features.xp.host.XpPageHost
import org.ixnozo.blackboard.android.features.xp.host.XpPagePresenter
import org.ixnozo.blackboard.android.features.xp.host.XpPageView
import org.ixnozo.blackboard.android.features.xp.host.getXpHost
import org.ixnozo.blackboard.android.features.xp.helper.XpPreloader
import org.ixnozo.blackboard.android.features.xp.helper.XpStackRegistry
import org.ixnozo.blackboard.android.features.xp.helper.getXpBuryManager
import org.ixnozo.blackboard.android.features.xp.helper.getXpDirectory
import org.ixnozo.blackboard.android.features.xp.helper.getXpVersionInfo
import org.ixnozo.blackboard.android.features.xp.model.FinishModel
import org.ixnozo.blackboard.android.features.xp.model.XpChildPageModel
import org.ixnozo.blackboard.android.features.xp.model.XpChildPageParamsModel
import org.ixnozo.blackboard.android.support.audio.AudioPlayerManager
import org.ixnozo.blackboard.android.ui.widget.TitleView
import org.ixnozo.blackboard.android.utils.BlackboardFileUtils
import org.ixnozo.blackboard.android.utils.JsonUtils
import org.ixnozo.blackboard.android.utils.LogUtils

/**
 * Implements the render listener, the nested-instance interceptor, the swipe-back interface and
 * the page view and presenter contracts itself, so `this` is what gets registered with each of
 * them.
 */
open class XpContainerFragment : BaseFragment(), IWXRenderListener, WXSDKInstance.NestedInstanceInterceptor, LinkProvider, ISwipeBackFragment, XpPageView,
    XpPagePresenter, XpPreloader.PreloadCallback {

    /**
     * Receives the swipe-back lifecycle calls: onCreate, onViewCreated, onHiddenChanged and
     * onDestroy each forward to it.
     */
    private val swipeBackDelegate = SwipeBackFragmentDelegate(this)
    /**
     * Class name of the root page. That page is never allowed to swipe back.
     */
    private val rootTag = XpRootContainerFragment::class.simpleName
    /**
     * Set in onActivityCreated from the host activity. Before that every `host?.` call is skipped,
     * so title, finish and orientation logic that needs it does nothing.
     */
    private var host: XpPageHost? = null
    /**
     * True while a custom view is shown in videoContainer. While it is true, back leaves full
     * screen instead of navigating.
     */
    private var isFullScreen = false
    /**
     * Kept from showCustomView and told the view is hidden when refreshPage leaves full screen.
     */
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null
    private var pageModel: XpChildPageModel? = null
    private var paramsModel: XpChildPageParamsModel? = null
    /**
     * Lazily yields the page's JSON params. That string is compared with title-config routes and
     * is also the statistics link. resetPage rebuilds it so the value is taken from the updated
     * params model.
     */
    private var paramSupplier: LazyValue<String>? = null
    /**
     * Recreated together with each instance, and placed into container by onSuccess before
     * rendering.
     */
    private var renderContainer: RenderContainer? = null
    private var wxInstance: WXSDKInstance? = null
    /**
     * The bundle download in flight. It is cancelled before a new download starts and in
     * onDestroy.
     */
    private var requestCall: RequestCall? = null
    /**
     * Stored by finishWithResult. While it is null, back and close leave without asking.
     */
    private var finishModel: FinishModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The keys must match those written by create and createRoot. With no arguments,
        // paramsModel stays null and loadPage shows the error view.
        val arguments = arguments
        if (arguments != null) {
            pageModel = arguments.getParcelable("key_page_model")
            paramsModel = arguments.getParcelable("key_page_params_model")
            paramSupplier = object : LazyValue<String>() {
                override fun create(): String? {
                    return paramsModel?.getJsonParams()
                }
            }
        }
        swipeBackDelegate.onCreate(savedInstanceState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val xpBuryManager = getXpBuryManager()
        xpBuryManager?.register(this@XpContainerFragment)
        // Title configs are published for any page. Only one whose route equals this page's JSON
        // params is applied, and that can happen at any time after attach.
        addDisposable(XpUploadFacade.getInstance().observeTitleConfig().subscribe(object : ValueListener.ValueListenerBase<XpPageTitleConfig>() {
            override fun onValue(value: XpPageTitleConfig?) {
                handleTitleConfig(value as XpPageTitleConfig?)
            }

            private fun handleTitleConfig(config: XpPageTitleConfig?) {
                config ?: return
                val route = config.route
                // For example, a config for another page's route returns here unchanged. If
                // paramSupplier is null, only a null route passes.
                if (route != paramSupplier?.get()) return
                val configurer = TitleBarConfigurer(this@XpContainerFragment)
                try {
                    configurer.applyTitleConfig(config.title)
                    configurer.applyStatusBar(config.background)
                    // requireView throws once the view is gone. The catch below turns that, and
                    // any configurer failure, into a log entry.
                    val titleView: TitleView = requireView().findViewById(R.id.titleView)
                    titleView.visibility = if (config.isHideNavigationBar) View.GONE else View.VISIBLE
                    // The root page keeps swipe-back disabled whatever the config says. Every
                    // other page follows isDisableSwipe.
                    if (this@XpContainerFragment is XpRootContainerFragment) {
                        setSwipeBackEnable(false)
                        return
                    }
                    setSwipeBackEnable(!config.isDisableSwipe)
                } catch (e: Exception) {
                    Logger2.logStackTrace(e)
                }
            }
        }))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Returns the wrapper built by the swipe-back delegate rather than the inflated layout
        // itself.
        return attachToSwipeBack(inflater.inflate(R.layout.fragment_wx_container, container, false))

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        swipeBackDelegate.onViewCreated(view, savedInstanceState)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        swipeBackDelegate.onHiddenChanged(hidden)
    }

    /**
     * Weex render callback. Adding a view that already has a parent throws, so the view is added
     * only when it is parentless. A layout pass is requested either way.
     */
    override fun onViewCreated(instance: WXSDKInstance?, view: View?) {
        if (view?.parent == null) requireView().findViewById<ViewGroup>(R.id.container).addView(view)
        requireView().findViewById<ViewGroup>(R.id.container).requestLayout()
        LogUtils.debugWithTag(TAG, "IWXRenderListener, onViewCreated: ${System.currentTimeMillis()}")
    }

    /**
     * The order matters: host must be set before setupTitleBar and loadPage read it, and the
     * instance must exist before the subscriptions and the load that use it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        host = hostActivity.getXpHost()
        initWxInstance()
        // Subscribed once. The bus subjects are keyed by this fragment, and each handler reads
        // wxInstance when it runs, so events reach the newest instance.
        subscribeEvents()
        setupTitleBar()
        loadPage()
    }

    /**
     * Destroys any previous instance before replacing it, then wires a fresh RenderContainer and
     * registers this fragment as render listener and nested-instance interceptor. setPageValue and
     * reloadPage call this again.
     */
    private fun initWxInstance() {
        wxInstance?.destroy()
        wxInstance = WXSDKInstance(hostContext)
        renderContainer = RenderContainer(hostContext)
        wxInstance?.setRenderContainer(renderContainer)
        wxInstance?.registerRenderListener(this)
        wxInstance?.setNestedInstanceInterceptor(this)
    }

    private fun setupTitleBar() {
        // An alert-style host hides the title bar completely and skips all title actions, the
        // double-tap gesture and the title config.
        if (host?.onBackground()?.isAlert == true) {
            requireView().findViewById<TitleView>(R.id.titleView).visibility = View.GONE
        } else {
            setupTitleBarActions()
        }
    }

    /**
     * The first load always goes through the preloader. Without params there is nothing to load,
     * so a static error view fills the container.
     */
    private fun loadPage() {
        if (paramsModel == null) {
            requireView().findViewById<ViewGroup>(R.id.container).addView(createErrorView())
            return
        }
        loadWxPage(true)
    }

    // preload: wait for the preloader to deliver the page instead of loading the uri directly
    private fun loadWxPage(preload: Boolean = false) {
        // Preload path: this fragment is handed to XpPreloader as the callback for its pageId.
        // Without a pageId nothing loads at all.
        if (preload) {
            val pageId = pageModel?.pageId
            pageId ?: return
            XpPreloader.attachListener(pageId, this)
            return
        }
        // Direct path chosen by scheme: file is read locally, and http or https is downloaded
        // first. Any other scheme, or a null URI, loads nothing.
        paramsModel?.let {
            val uri = it.getUri()
            if (uri != null) {
                val scheme = uri.scheme
                if (StringUtils.equals(scheme, "file")) {
                    readLocalFile(uri)
                } else if (StringUtils.equals(scheme, "http") || StringUtils.equals(scheme, "https")) {
                    loadRemoteBundle(uri.toString())
                }
            }
        }
    }

    /**
     * Reads the file on the AppExecutors scheduler and hands the text to onSuccess on the main
     * thread. An empty or unreadable file emits nothing, so nothing renders and no error view
     * appears.
     */
    private fun readLocalFile(uri: Uri) {
        val path = uri.path
        if (path != null) {
            addDisposable(Flowable.create(FileReadObservable(path), BackpressureStrategy.LATEST)
                    .subscribeOn(AppExecutors.getScheduler()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(io.reactivex.functions.Consumer<String> { onSuccess(uri, it) }))
        }
    }

    /**
     * Renders bundle text. The params query string is parsed into the render options, and the URI
     * path becomes the bundle URL, which Weex uses to resolve relative resources.
     */
    override fun onSuccess(uri: Uri, result: String) {
        val params = paramsModel?.query ?: ""
        val options = CommonUtils.parseQueryParams(params) as Map<String, Any>
        val url = uri.path
        // With an empty path or no instance, the page leaves exactly as a back press would.
        if (!StringUtils.isEmpty(url) && wxInstance != null) {
            wxInstance?.setBundleUrl(url)
            wxInstance?.setTrackComponent(true)
            // The container may still hold an error view or an earlier render, so it is emptied
            // before the current RenderContainer is added.
            requireView().findViewById<ViewGroup>(R.id.container).run {
                removeAllViews()
                addView(renderContainer)
            }
            wxInstance?.render(TAG, result, options, null, WXRenderStrategy.APPEND_ASYNC)
            // Once a render has started, the preload request for this page is dropped from
            // XpPreloader.
            pageModel?.pageId?.apply { XpPreloader.removeRequest(this) }
        } else {
            this.handleFinish(false)
        }
    }

    /**
     * Goes through the same path as a render exception, which also clears the XP directory.
     */
    override fun onError(uri: Uri, throwable: Throwable) {
        showErrorPage()
    }
    override fun getPageView(): XpPageView = this
    override fun getPageUrl(): String = paramsModel?.query ?: StringUtils.EMPTY
    /**
     * The title reported to callers is the JSON params string, not a display title.
     */
    override fun getPageTitle(): String = paramsModel?.getJsonParams() ?: StringUtils.EMPTY
    /**
     * When visible is true, the first right button is hidden and the second is pushed flush to the
     * right edge. When it is false, only the first button is shown again. Failures are logged.
     */
    override fun setTitleVisible(visible: Boolean) {
        try {
            val titleView: TitleView = requireView().findViewById(R.id.titleView)
            if (visible) {
                titleView.getRightIconBtn().visibility = View.GONE
                val params = titleView.getRightIconBtn1().layoutParams as FrameLayout.LayoutParams

                // 删除右边距
                params.rightMargin = 0
                params.marginEnd = 0
                params.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL

                // 应用修改后的 LayoutParams
                titleView.getRightIconBtn1().layoutParams = params
            } else {
                titleView.getRightIconBtn().visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            Logger2.logStackTrace(e)
        }
    }
    /**
     * Swaps the page in place: updates params, replays lifecycle events, builds a new instance and
     * loads the URI directly, without the preloader.
     */
    override fun setPageValue(url: String, params: String) {
        paramsModel?.update(url, params)
        resetPage()
        initWxInstance()
        loadWxPage()
    }

    /**
     * Dispatches pause and stop, rebuilds paramSupplier and clears the bottom frame, then
     * dispatches start, create and resume in that order, so lifecycle observers see the page
     * restart.
     */
    private fun resetPage() {
        lifeCycle.dispatch(Lifecycle.LifecycleState.ON_PAUSE)
        lifeCycle.dispatch(Lifecycle.LifecycleState.ON_STOP)
        paramSupplier = object : LazyValue<String>() {
            override fun create(): String? {
                return paramsModel?.getJsonParams()
            }
        }
        requireView().findViewById<ViewGroup>(R.id.wxBottomFl).removeAllViews()
        lifeCycle.dispatch(Lifecycle.LifecycleState.ON_START)
        lifeCycle.dispatch(Lifecycle.LifecycleState.ON_CREATE)
        lifeCycle.dispatch(Lifecycle.LifecycleState.ON_RESUME)
    }

    /**
     * Colours the title bar and passes the same colour and the visible flag to the status bar
     * helper. A missing view or a helper failure is only logged.
     */
    override fun setProgressVisible(color: Int, visible: Boolean) {
        try {
            val titleView: TitleView = requireView().findViewById(R.id.titleView)
            titleView.setBackgroundColor(color)
            com.ding.statusbarlib.e.a(getPageActivity(), color, visible)
        } catch (e: Exception) {
            Logger2.logStackTrace(e)
        }
    }

    override fun getTitleView(): TitleView = requireView().findViewById(R.id.titleView)
    /**
     * Hands out the bottom frame, which resetPage empties when the page changes.
     */
    override fun refreshList(): FrameLayout {
        return requireView().findViewById(R.id.wxBottomFl)
    }
    override fun getFullscreenLayout(): FrameLayout {
        return requireView().findViewById(R.id.container)
    }
    fun getPageActivity(): Activity = hostActivity
    override fun getHost2(): XpPageHost? = host
    override fun reloadPage() {
        // Clears the container and renders the page again on a new instance.
        requireView().findViewById<ViewGroup>(R.id.container).removeAllViews()
        // Unlike loadPage, this reload skips the preloader and reads or downloads the URI again.
        initWxInstance()
        loadWxPage()
    }

    /**
     * Only stored here. handleFinish and onBackPressedSupport consult it later.
     */
    override fun finishWithResult(finishModel: FinishModel) {
        this.finishModel = finishModel
    }

    /**
     * Dropped silently when there is no instance or the page has no root component yet.
     */
    override fun sendEvent(event: String, data: HashMap<String, Any>) {
        wxInstance?.rootComponent?.fireEvent(event, data)
    }

    /**
     * Enters full-screen video mode: toggles the orientation, hides the page and the bottom frame,
     * and shows the custom view in videoContainer. refreshPage reverses each of these steps.
     */
    override fun showCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
        updateOrientation()
        requireView().findViewById<FrameLayout>(R.id.wxBottomFl).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.container).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.videoContainer).visibility = View.VISIBLE
        requireView().findViewById<FrameLayout>(R.id.videoContainer).addView(view)
        customViewCallback = callback
        isFullScreen = true
    }

    /**
     * Leaves full-screen mode. updateOrientation toggles from the current orientation, so after
     * showCustomView switched to landscape, this switches back to portrait.
     */
    override fun refreshPage() {
        updateOrientation()
        customViewCallback?.onCustomViewHidden()
        requireView().findViewById<FrameLayout>(R.id.wxBottomFl).visibility = View.VISIBLE
        requireView().findViewById<FrameLayout>(R.id.container).visibility = View.VISIBLE
        requireView().findViewById<FrameLayout>(R.id.videoContainer).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.videoContainer).visibility = View.GONE
        requireView().findViewById<ViewGroup>(R.id.container).requestLayout()
        isFullScreen = false
    }

    /**
     * Activity results reach the page only through the current instance. Before initWxInstance
     * they are dropped.
     */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        this.wxInstance?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Toggles the orientation. Orientation 1 is Configuration.ORIENTATION_PORTRAIT, so a portrait
     * screen gets the fullscreen flag, a hidden title and a landscape request. Any other
     * orientation gets the reverse and a portrait request.
     */
    private fun updateOrientation() {
        val config = resources.configuration
        val requestedOrientation = if (config.orientation == 1) {
            this.host?.getWindow2()?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            requireView().findViewById<TitleView>(R.id.titleView).visibility = View.GONE
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            // setFlags with value 0 and mask FLAG_FULLSCREEN clears only the fullscreen bit and
            // leaves other window flags alone.
            this.host?.getWindow2()?.setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            requireView().findViewById<TitleView>(R.id.titleView).visibility = View.VISIBLE
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        host?.setPageOrientation(requestedOrientation)
    }

    private fun setupTitleBarActions() {
        val mTitleView: TitleView = requireView().findViewById(R.id.titleView)
        // A null params model counts as not full screen, so the back button is shown.
        if (paramsModel?.isFullScreen ?: false) {
            mTitleView.hideBackBtn()
        } else {
            mTitleView.showBackBtn()
        }
        // The close icon ends the whole stack for the host through handleFinish(true). The back
        // button only steps back.
        mTitleView.setRightIconBtn(R.drawable.icon_20px_shut_off) { view ->
            EventDispatcher.onViewClick(view)
            handleFinish(true)
        }
        mTitleView.setBackBtnOnClick { handleFinish(false) }
        // Cacheable pages get their back button shown and given a listener that reports the click
        // to EventDispatcher before going back.
        if (paramsModel?.isCacheable ?: false) {
            mTitleView.showBackBtn().setOnClickListener { view ->
                EventDispatcher.onViewClick(view)
                handleFinish(false)
            }
        }
        // Double-tapping the title bar scrolls the bridge web view to the top, if this view
        // contains one.
        val detector = GestureDetector(hostContext, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(e: MotionEvent): Boolean {
                view?.findViewById<BridgeWebView>(R.id.xp_bridge_webView)?.scrollTo(0, 0)
                return true
            }
        })
        mTitleView.setOnTouchListener(GestureTouchListener(detector))
        val configurer = TitleBarConfigurer(this)
        // Applies the title and status bar from the params. Whether the bar is shown depends on
        // the params and on the host's foreground state. Errors are logged.
        try {
            paramsModel?.let {
                configurer.applyTitleConfig(it.getTitle())
                configurer.applyStatusBar(it.background)
                host?.let { hos -> configurer.setTitleBarVisible(it.shouldShow(hos.onForeground())) }
            }
        } catch (e: Exception) {
            Logger2.logStackTrace(e)
        }
    }

    /**
     * Built in code as a full-size vertical layout with a centred image 300 px below the top and
     * the hint text 50 px below the image. Margins in LayoutParams are pixels.
     */
    private fun createErrorView(): LinearLayout {
        val root = LinearLayout(hostContext)
        root.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        root.orientation = LinearLayout.VERTICAL
        val imageView = ImageView(hostContext)
        val params0 = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params0.gravity = Gravity.CENTER_HORIZONTAL
        params0.topMargin = 300
        imageView.setImageResource(R.drawable.ic_blank_program)
        imageView.layoutParams = params0
        val textView = TextView(hostContext)
        val params1 = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params1.gravity = Gravity.CENTER_HORIZONTAL
        params1.topMargin = 50
        textView.text = getString(R.string.xp_error_hint)
        textView.setTextColor(SkinResources.getInstance().getColor2(R.color.message_result_text_color))
        textView.layoutParams = params1
        root.addView(imageView)
        root.addView(textView)
        return root
    }

    /**
     * Without a FinishModel, close removes the host's stack and back calls goBack. With one, a
     * disallowed action that has dialog text asks first. For example, isCanBack false with a back
     * model shows the dialog, while isCanBack false with back null goes straight back.
     */
    private fun handleFinish(isClose: Boolean) {
        val finishContent = finishModel
        if (finishContent == null) {
            if (isClose) {
                host?.let { XpStackRegistry.removeStack(it.onForeground()) }
            } else {
                goBack()
            }
            return
        }
        if (isClose) {
            val model = finishContent.close
            if (!finishContent.isCanClose && model != null) {
                showFinishDialog(true, model.title, model.content, model.cancelButton, model.sureButton)
            } else {
                host?.let { XpStackRegistry.removeStack(it.onForeground()) }
            }
        } else {
            val model = finishContent.back
            if (!finishContent.isCanBack && model != null) {
                showFinishDialog(
                    false, model.title, model.content, model.cancelButton, model.sureButton
                )
            } else {
                goBack()
            }
        }
    }

    /**
     * Pops to the previous fragment when one exists. The first page in the stack finishes the
     * activity instead.
     */
    private fun goBack() {
        if (SupportHelper.getPreFragment(this) != null) {
            pop()
        } else {
            hostActivity.finish()
        }
    }

    override fun onCreateNestInstance(instance: WXSDKInstance?, container: NestedContainer?) {
    }

    override fun onRenderSuccess(instance: WXSDKInstance?, width: Int, height: Int) {
        LogUtils.debugWithTag(TAG, "IWXRenderListener, onRenderSuccess: ${System.currentTimeMillis()}")
    }

    override fun onRefreshSuccess(instance: WXSDKInstance?, width: Int, height: Int) {
        LogUtils.debugWithTag(TAG, "IWXRenderListener, onRefreshSuccess[with:${width}][height:${height}]: ${System.currentTimeMillis()}")
    }

    /**
     * Reuses the render-exception path with no instance, code or message.
     */
    private fun showErrorPage() {
        onException(null, null, null)
    }

    /**
     * Runs for Weex render failures as well as for load and download errors. When the host has
     * version info, the directory from getXpDirectory is cleared. The container is then replaced
     * by the error view.
     */
    override fun onException(instance: WXSDKInstance?, errCode: String?, msg: String?) {
        LogUtils.debugWithTag(TAG, "IWXRenderListener, onException, [errorCode:$errCode][msg:$msg] ")
        host?.onBackground()?.getVersionInfo()?.run {
            BlackboardFileUtils.clearDirectory(getXpDirectory())
        }
        requireView().findViewById<ViewGroup>(R.id.container).run {
            removeAllViews()
            addView(createErrorView())
        }
    }

    /**
     * Downloads into XP dir/appId/version, naming the file after the last URL segment, then
     * renders it through readLocalFile. For example, a URL ending in /a/page.js is saved as
     * page.js. Any exception shows the error page.
     */
    private fun loadRemoteBundle(weexPageUrl: String) {
        try {
            val index = weexPageUrl.lastIndexOf("/") + 1
            val fileName = weexPageUrl.substring(index)

            // Without version info there is no target directory, so the error page is shown and
            // nothing is requested.
            val versionInfo = host?.getXpVersionInfo() ?: run {
                showErrorPage()
                return
            }

            val appTargetPath = File(
                File(
                    BlackboardFileUtils.getInstance().getXpDir(hostContext),
                    versionInfo.appId),
                versionInfo.version
            )

            // Cancels a download still in flight, so only the latest request reaches onResponse.
            requestCall?.cancel()
            requestCall = OkHttpUtils.get().url(weexPageUrl).build()
            requestCall?.execute(object : FileCallBack(appTargetPath.absolutePath, fileName) {
                override fun onError(call: Call, e: Exception, id: Int) {
                    showErrorPage()
                }

                // The downloaded file takes the same read-and-render path as a file URI.
                override fun onResponse(response: File, id: Int) {
                    try {
                        val fileUri: Uri = Uri.fromFile(response)
                        readLocalFile(fileUri)
                    } catch (e: Exception) {
                        Logger2.logStackTrace(e)
                        showErrorPage()
                    }
                }

                override fun inProgress(progress: Float, total: Long, id: Int) {}
            })

        } catch (e: Exception) {
            Logger2.logStackTrace(e)
            showErrorPage()
        }
    }

    /**
     * Cancel only dismisses. Confirming a close removes the host's stack. Confirming a back pops
     * this fragment, then in a posted block removes the stack if no fragment is left on top.
     */
    private fun showFinishDialog(isClose: Boolean, title: String?, content: String?, cancelButton: String?, sureButton: String?) {
        CommonDialogService.peekInstance()
            .createDialog(hostContext)
            .setTitle(title)
            .setContent(content)
            .setCancelButton(cancelButton, DismissDialogListener())
            .setSureButton(sureButton, object : DialogClickListener {
                override fun onClick(dialog: CommonDialog) {
                    dialog.dismiss()
                    if (isClose) {
                        host?.let { XpStackRegistry.removeStack(it.onForeground()) }
                    } else {
                        pop()
                        post {
                            if (topFragment == null) {
                                host?.let { XpStackRegistry.removeStack(it.onForeground()) }
                            }
                        }
                    }
                }
            })
            .show(childFragmentManager, "finish_wx_dialog")
    }

    /**
     * Back first leaves video full screen. Without a FinishModel the default handling applies.
     * Otherwise handleFinish decides and the event is consumed.
     */
    override fun onBackPressedSupport(): Boolean {
        if (isFullScreen) {
            refreshPage()
            return true
        } else return if (this.finishModel == null) super.onBackPressedSupport() else {
            handleFinish(false)
            true
        }
    }

    override fun onStart() {
        super.onStart()
        // Instance start and stop follow the fragment's own onStart and onStop.
        wxInstance?.onActivityStart()
    }

    /**
     * Resume and pause come from the fragmentation library's visibility callbacks, so the page
     * also sees onShow and onHide when it is covered or uncovered in the stack.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        wxInstance?.onActivityResume()
        wxInstance?.rootComponent?.fireEvent("onShow")
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        wxInstance?.onActivityPause()
        wxInstance?.rootComponent?.fireEvent("onHide")
    }

    override fun onStop() {
        super.onStop()
        wxInstance?.onActivityStop()
    }

    /**
     * Cancels the download, sends onDestroy to the page, then tells the instance its host is
     * destroyed. It also calls destroy on the AudioPlayerManager instance and releases the
     * swipe-back delegate.
     */
    override fun onDestroy() {
        super.onDestroy()
        requestCall?.cancel()
        // The onDestroy event is fired before the instance is told it is being destroyed.
        wxInstance?.rootComponent?.fireEvent("onDestroy")
        wxInstance?.onActivityDestroy()
        AudioPlayerManager.getInstance().destroy()
        swipeBackDelegate.onDestroyView()
    }

    /**
     * This and the following swipe-back members all forward to swipeBackDelegate.
     */
    override fun attachToSwipeBack(view: View): View {
        return swipeBackDelegate.attachToSwipeBack(view)
    }

    override fun getSwipeBackLayout(): SwipeBackLayout {
        return swipeBackDelegate.swipeBackLayout
    }

    override fun setSwipeBackEnable(enable: Boolean) {
        swipeBackDelegate.setSwipeBackEnable(enable)
    }

    override fun setEdgeLevel(widthPixel: SwipeBackLayout.EdgeLevel) {
        swipeBackDelegate.setEdgeLevel(widthPixel)
    }

    override fun setEdgeLevel(widthPixel: Int) {
        swipeBackDelegate.setEdgeLevel(widthPixel)
    }

    override fun setParallaxOffset(offset: Float) {
        swipeBackDelegate.setParallaxOffset(offset)
    }

    /**
     * The statistics link is the JSON params string, the same value that identifies this page in
     * title configs.
     */
    override fun buildLink(): String? {
        return paramsModel?.getJsonParams()
    }

    /**
     * Three bus subjects keyed by this fragment are each turned into a systemAction event on the
     * current root component. Nothing is sent while there is no instance or root.
     */
    private fun subscribeEvents() {
        // A close notice's appId is wrapped as event listenerCloseApp, module systemAction, params
        // holding appId.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "notice_xp_close", String::class.java).subscribe { appId ->
            val map = HashMap<String, Any>()
            map["event"] = "listenerCloseApp"
            map["module"] = "systemAction"
            val params = HashMap<String, Any>()
            params["appId"] = appId
            map["params"] = params
            wxInstance?.rootComponent?.fireEvent("systemAction", map)
        })
        // A bury notice has the same shape but uses event listenBasePoint.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "notice_xp_bury", String::class.java).subscribe { appId ->
            val map = HashMap<String, Any>()
            map["event"] = "listenBasePoint"
            map["module"] = "systemAction"
            val params = HashMap<String, Any>()
            params["appId"] = appId
            map["params"] = params
            wxInstance?.rootComponent?.fireEvent("systemAction", map)
        })
        // An oral result reuses listenerCloseApp and adds message as JSON only when it is present.
        // LinkedHashMap keeps appId first.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "xp_event_send_oral_result", OralResultEvent::class.java).subscribe { oralResult ->
            val map = HashMap<String, Any>()
            map["event"] = "listenerCloseApp"
            map["module"] = "systemAction"
            val params = LinkedHashMap<String, Any>()
            params["appId"] = oralResult.appId
            if (oralResult.message != null) {
                params["message"] = JsonUtils.toJson2(oralResult.message)
            }
            map["params"] = params
            wxInstance?.rootComponent?.fireEvent("systemAction", map)
        })
    }

    companion object {
        private val TAG = XpContainerFragment::class.java.simpleName

        /**
         * Packs both models into the arguments that onCreate reads back.
         */
        fun create(model: XpChildPageModel, params: XpChildPageParamsModel): XpContainerFragment {
            val instance = XpContainerFragment()
            val config = Bundle()
            config.putParcelable("key_page_model", model)
            config.putParcelable("key_page_params_model", params)
            instance.arguments = config
            // The pageId becomes the support tag; the root page is recognised by its class.
            model.pageId?.let { instance.supportTag = it.toString() }
            return instance
        }

        /**
         * Same arguments as create, but builds XpRootContainerFragment, which handleTitleConfig
         * checks to keep swipe-back disabled.
         */
        fun createRoot(model: XpChildPageModel, params: XpChildPageParamsModel): XpContainerFragment {
            val instance = XpRootContainerFragment()
            val config = Bundle()
            config.putParcelable("key_page_model", model)
            config.putParcelable("key_page_params_model", params)
            instance.arguments = config
            model.pageId?.let { instance.supportTag = it.toString() }
            return instance
        }
    }

}
