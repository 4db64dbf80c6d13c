package org.ixnozo.blackboard.android.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.alibaba.android.arouter.launcher.ARouter
import com.ixravel.CommonUtils
import com.ixravel.commons.Logger2
import com.ixravel.commons.StringUtils
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.MiscFacade
import com.ixravel.logic.model.XpVersionInfo
import org.ixnozo.blackboard.android.features.web.WebActivity
import org.ixnozo.blackboard.android.features.xp.activity.XpLoadingActivity

/**
 * Opens the app's links: "xp://" targets as xp pages, "native://" targets through the router
 * paths, anything else as a web page.
 */
object NativeRouterUtils {

    @JvmField
    val router = Router()

    class Router {
        fun route(context: Context, url: String) = openUrl(context, url)

        fun route(context: Context, xpTarget: String, url: String, newTask: Boolean, type: Int) =
            openXpPage(context, xpTarget, url, newTask)

        fun route(context: Context, nativeTarget: String, url: String) = openNativeRoute(context, nativeTarget, url)

        fun openUrl(context: Context, url: String) = openUrl(context, url, true, true, 0)

        // An xp target is checked first and wins over a native one. Otherwise the kind of context
        // decides between WebActivity and an external intent. A non-Activity context can start an
        // activity only with FLAG_ACTIVITY_NEW_TASK, which the else branch adds.
        fun openUrl(context: Context, url: String, newTask: Boolean, autoClear: Boolean, type: Int) {
            val xpTarget = CommonUtils.getParamsAfterPrefix(url, "xp://")
            val nativeTarget = CommonUtils.getParamsAfterPrefix(url, "native://")
            when {
                StringUtils.isNotEmpty(xpTarget) -> openXpPage(context, xpTarget!!, url, newTask)
                StringUtils.isNotEmpty(nativeTarget) -> openNativeRoute(context, nativeTarget!!, url)
                context is Activity -> WebActivity.openWebPage(context, url)
                else -> context.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("ixnozo_blackboard:\\" + url))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
        }

        /** A native target is a router path, its query becoming the page's extras. */
        fun openNativeRoute(context: Context, nativePath: String, url: String) {
            try {
                // Trimming the leading slashes and then adding one gives exactly one leading
                // slash, so "//mine/home" and "mine/home" both become "/mine/home". A navigation
                // error is logged instead of thrown, so a bad path leaves the user on the current
                // screen.
                ARouter.getInstance().build(Uri.parse("/" + nativePath.trimStart('/'))).navigation(context)
            } catch (e: Exception) {
                Logger2.logStackTrace(e)
            }
        }

        fun openXpPage(context: Context, xpPath: String, url: String, newTask: Boolean) =
            openPage(context, xpPath, url, newTask, true, 0)

        /**
         * The named xp page, given the page url as its params: the package's version info comes
         * first (XpLoadingActivity downloads and opens only a package it is given), as RouterHelper does.
         */
        fun openPage(context: Context, name: String, url: String, newTask: Boolean, autoClear: Boolean, type: Int) {
            // Only the url's params part goes to the fetch. The page opens only inside onValue, so
            // nothing opens until a version info arrives.
            MiscFacade.getInstance().fetchXpVersionInfo(name, CommonUtils.extractParamsPart(url))
                .subscribe(object : ValueListener.ValueListenerBase<XpVersionInfo>() {
                    override fun onValue(info: XpVersionInfo) = openXpVersion(info, context, name, url, -1, type)
                })
        }
    }

    fun openUrl(context: Context, url: String) = router.openUrl(context, url)

    fun openUrl(context: Context, url: String, autoClear: Boolean) = router.openUrl(context, url, true, autoClear, 0)

    fun openUrlWithShare(context: Context, url: String, source: String, autoClear: Boolean) =
        router.openUrl(context, url, true, autoClear, 0)

    fun openNativeRoute(context: Context, nativePath: String, url: String) = router.openNativeRoute(context, nativePath, url)

    fun route(context: Context, url: String, autoClear: Boolean, type: Int) = router.openUrl(context, url, true, autoClear, type)

    /**
     * Passes appId, url and the fetched info straight to XpLoadingActivity.start.
     */
    fun openXpVersion(info: XpVersionInfo, context: Context, appId: String, url: String, requestCode: Int, type: Int) =
        XpLoadingActivity.start(context, appId, url, info, requestCode)

    fun openXpVersionScaled(context: Context, appId: String, info: XpVersionInfo, url: String, widthRatio: Float) =
        openXpVersion(info, context, appId, url, -1, 0)
}
