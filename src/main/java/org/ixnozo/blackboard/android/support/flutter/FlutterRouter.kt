package org.ixnozo.blackboard.android.support.flutter

import android.content.Intent
import android.os.Handler
import android.os.Looper

import com.common.module.facade.base.ui.BaseActivity
import com.ixravel.CommonUtils
import com.ixravel.commons.Logger2
import com.ixravel.commons.StringUtils
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.ExamExistFacade
import com.ixravel.logic.model.achievement.ExamExistResponse

import io.flutter.embedding.android.BaseFlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache

import java.util.HashMap

import org.ixnozo.blackboard.android.support.flutter.delay.DelayedActionScheduler
import org.ixnozo.blackboard.android.utils.Callback
import org.ixnozo.blackboard.android.utils.RetryTimer

/**
 * FlutterRouter manages multiple Flutter engine instances.
 *
 * It creates, caches, and destroys FlutterEngine instances as needed.
 * Also handles channel configuration and page navigation.
 */
object FlutterRouter {

    private val mainHandler = Handler(Looper.getMainLooper())  // Handler for main thread
    /**
     * Non-null while an engine creation is pending, and createEngine clears it.
     */
    private var loader: DelayedActionScheduler? = null  // Loader for pending actions
    /**
     * Keeps each host reachable so destroyEngine can dispose it, while the engine itself lives in
     * FlutterEngineCache.
     */
    private val enginesByName = HashMap<String, FlutterPageHost>()  // Holds FlutterPageHost instances mapped by engineName

    /**
     * Create a new Flutter engine and associate it with the provided engineName, sets the initial route.
     *
     * @param activity: BaseActivity context
     * @param page: Flutter route
     * @param engineName: FlutterEngine unique identifier
     */
    private fun createEngine(activity: BaseActivity, page: String, engineName: String) {
        // The host constructor already puts the engine in FlutterEngineCache, so the
        // openWhenEngineReady call below finds it and launches at once.
        val host = FlutterPageHost(activity, engineName, "xhb.flutter.channel/io", page)
        // Clearing the loader lets the next openFlutterPage call for an uncached engine schedule a
        // new one.
        loader = null
        openWhenEngineReady(activity, engineName, page)
        enginesByName[engineName] = host
    }

    /**
     * 此方法为中转方法。
     * flutter://achievement 时，请求 achievement 接口返回后，然后执行 openFlutterPage；
     * 其他 url 直接执行 openFlutterPage。
     */

    @JvmStatic
    fun openUrl(activity: BaseActivity, url: String) {
        val routePage = CommonUtils.getParamsAfterPrefix(url, "flutter://")
        if (StringUtils.equalsNullSafe(routePage, "achievement")) {
            openAchievementPage(activity, url)
            return
        }

        openFlutterPage(activity, url)
    }

    /**
     * Start unique flutter page using default name + page.
     */
    private fun openFlutterPage(activity: BaseActivity, url: String) {
        val page = CommonUtils.getParamsAfterPrefix(url, "flutter://") ?: return

        // Joins the route with the page query value, so route "comment" with page=2 gives
        // "comment_2", and with no page parameter gives "comment_".
        val engineName = "${page}_" + (CommonUtils.getQueryParam(url, "page") ?: "")
        // For an engine that is already cached, the launch is posted to the main thread instead of
        // creating another engine.
        if (FlutterEngineCache.getInstance().get(engineName) != null) {
            mainHandler.post(OpenPageRunnable(engineName, url, activity))
            return
        }

        // While a creation is pending, calls for other uncached engines do nothing.
        if (loader == null) {
            loader = createLoader()
            val action = EngineReadyRunnable(engineName, url, activity)
            loader?.schedule(action)
            loader?.dispatch(mainHandler)
        }

    }

    /**
     * 执行请求个人成绩接口，返回后打开 flutter 页面。
     */
    private fun openAchievementPage(activity: BaseActivity, url: String) {
        // The response goes to AchievementCallback, which adds hasHistory before opening the page,
        // and the subscription is registered with the activity through addDisposable.
        val disposable = ExamExistFacade.getInstance().fetchExamExist().subscribe(AchievementCallback(url, activity))
        activity.addDisposable(disposable)
    }


    /**
     * Load and delay engine setup.
     */
    private fun createLoader(): DelayedActionScheduler {
        return DelayedActionScheduler()
    }

    /**
     * Starts the Flutter page after the engine with the given name is ready.
     */
    @JvmStatic
    fun openWhenEngineReady(activity: BaseActivity, engineName: String, page: String) {
        // While the engine is not cached, RetryTimer is started with 3 and 300L. Each callback
        // checks the cache again, and once the engine appears it cancels the timer and launches.
        if (FlutterEngineCache.getInstance().get(engineName) == null) {
            val timer = RetryTimer()
            timer.startRetry(3, 300L, object : Callback {
                override fun onComplete() {
                    val engine: FlutterEngine? = FlutterEngineCache.getInstance().get(engineName)
                    if (engine != null) {
                        timer.cancelRetry()
                        launchFlutterActivity(page, engineName, activity)
                    }
                }
            })
        } else {
            launchFlutterActivity(page, engineName, activity)
        }
    }

    /**
     * Launch the Flutter activity with appropriate settings.
     */
    private fun launchFlutterActivity(page: String, engineName: String, activity: BaseActivity) {
        // showType defaults to push when the parameter is missing, and a name that is not a
        // PageShowType constant also falls back to push through the caught
        // IllegalArgumentException.
        val showTypeStr = CommonUtils.getQueryParam(page, "showType") ?: PageShowType.push.name
        val showType = try {
            PageShowType.valueOf(showTypeStr)
        } catch (e: IllegalArgumentException) {
            PageShowType.push
        }

        val intent = if (showType == PageShowType.pageSheet) {
            val heightStr = CommonUtils.getQueryParam(page, "pageHeight")
            // A missing or unparsable height, for example pageHeight=abc, falls back to 625.
            val pageHeight = heightStr?.toFloatOrNull() ?: 625f
            BaseFlutterActivity
                .withCachedEngine(engineName, PageShowType.pageSheet, pageHeight)
                .destroyEngineWithActivity(true)
                .build(activity)
        } else {
            BaseFlutterActivity
                .withCachedEngine(engineName)
                .destroyEngineWithActivity(true)
                .build(activity)
        }

        activity.startActivity(intent)
    }

    /**
     * Release and remove the engine associated with the name.
     */
    @JvmStatic
    fun destroyEngine(engineName: String) {
        // An unknown name does nothing, while a found host is disposed, which also destroys its
        // engine and removes it from the cache.
        val host = enginesByName.remove(engineName)
        if (host != null) {
            host.dispose()
        }
    }

    private class EngineReadyRunnable(
        private val engineName: String,
        private val url: String,
        private val activity: BaseActivity
    ) : Runnable {
        override fun run() {
            // The full url is passed as the route, so the engine starts at that whole string.
            createEngine(activity, url, engineName)
        }
    }

    private class OpenPageRunnable(
        private val engineName: String,
        private val url: String,
        private val activity: BaseActivity
    ) : Runnable {
        override fun run() {
            openWhenEngineReady(activity, engineName, url)
        }
    }

    private class AchievementCallback(private val url: String, private val activity: BaseActivity) : ValueListener.ValueListenerBase<ExamExistResponse>() {
        override fun onValue(t: ExamExistResponse) {
            handleExamExist(t)
        }

        fun handleExamExist(t: ExamExistResponse) {
            Logger2.logInfo(url)
            // Appends the flag, for example url plus &hasHistory=true, and calls openFlutterPage
            // directly so the achievement request is not repeated.
            val urlNew = "${url}&hasHistory=${t.isExist()}"
            openFlutterPage(activity, urlNew)
        }
    }

}
