package org.ixnozo.blackboard.android.support.arouter

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.common.module.facade.base.ui.ActivityStack
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.a.ForegroundTracker
import com.ixravel.CommonUtils
import com.ixravel.commons.Logger2
import com.ixravel.commons.StringUtils
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.MiscFacade
import com.ixravel.logic.model.XpVersionInfo
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.FileCallBack
import okhttp3.Call
import org.ixnozo.blackboard.android.features.main.activity.MainActivity
import org.ixnozo.blackboard.android.utils.BlackboardFileUtils
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.FileCopyUtils
import org.ixnozo.blackboard.android.utils.NativeRouterUtils
import java.io.File

class RouterHelper {
    companion object {
        /**
         * Set on the first open with non-empty text, so the MainActivity creation callback is
         * registered only once per process.
         */
        private var pending = false
        /**
         * Holds at most one deferred request; a later stash overwrites an earlier one, and the
         * creation callback clears it before replaying.
         */
        private var cache: Cache? = null

        private data class Cache(
            val text: String,
            val xpVersionInfo: XpVersionInfo?,
            val widthRatio:Float?
        )

        fun open(context: Context, text: String?,  widthRatio:Float?) {
            /**
             * Null or empty text is ignored entirely, including the callback registration below.
             */
            if (text != null && !StringUtils.isEmpty(text)) {
                Logger2.logInfo("router helper init $text")
                // An empty result means the text is not an xp link, and the else branch opens it
                // as a plain URL.
                val xpId = CommonUtils.getParamsAfterPrefix(text, "xp://")

                if (StringUtils.isNotEmpty(xpId)) {
                    Logger2.logInfo("router helper init xpId $xpId")
                    val facade: MiscFacade = MiscFacade.getInstance()

                    // The id and the text's params part are sent together; the answer arrives
                    // asynchronously through the listener, so open returns before any bundle is
                    // opened.
                    facade.fetchXpVersionInfo(xpId!!, CommonUtils.extractParamsPart(text))
                        .subscribe(object : ValueListener.ValueListenerBase<XpVersionInfo>() {
                            override fun onValue(valueWant: XpVersionInfo) {
                                val info: XpVersionInfo = valueWant as XpVersionInfo
                                val blackboardFileUtils = BlackboardFileUtils.getInstance()
                                val dir = blackboardFileUtils.getXpDir(context)
                                val targetDir = File(dir, info.appId)
                                // Bundles live under <xp dir>/<appId>/<version>; e.g. appId app1
                                // and version 3 give .../app1/3/main.js and .../app1/3/xp.js, and
                                // either file counts as installed.
                                val file = File(File(targetDir, info.version), "main.js")
                                val xpFile = File(File(targetDir, info.version), "xp.js")
                                if (file.exists() || xpFile.exists()) {
                                    openWhenReady(info, text, widthRatio)
                                } else {
                                    val version = info.version

                                    // The archive is saved beside the version directory, e.g.
                                    // .../app1/3.zip, and is deleted after the copy or on error.
                                    val name = "$version.zip"
                                    OkHttpUtils.get()
                                        .url(info.url)
                                        .build()
                                        .execute(object : FileCallBack(targetDir.absolutePath, name) {
                                            override fun inProgress(progress: Float, total: Long, id: Int) {
                                            }

                                            // On a failed download the call is cancelled and any
                                            // partial archive removed; no retry is made and
                                            // nothing is opened.
                                            override fun onError(call: Call, e: Exception, id: Int) {
                                                call.cancel()
                                                val zipFile = File(targetDir, name)

                                                try {
                                                    zipFile.delete()
                                                } catch (e2: Exception) {
                                                    Logger2.logStackTrace(e2)
                                                }
                                            }

                                            override fun onResponse(response: File, id: Int) {
                                                try {
                                                    val target = File(targetDir, version)
                                                    // The copy target is the same version directory that
                                                    // file and xpFile point into, which is why the
                                                    // checks below can pass after the copy.
                                                    FileCopyUtils.copyFile(response, target)
                                                    val del = File(targetDir, name)
                                                    del.delete()
                                                    // If both entry files are still missing after the
                                                    // copy, the request is dropped without opening
                                                    // anything.
                                                    if (file.exists() || xpFile.exists()) {
                                                        openWhenReady(info, text, widthRatio)
                                                    }
                                                } catch (exception: Exception) {
                                                    Logger2.logStackTrace(exception)
                                                }
                                            }
                                        })
                                }
                            }

                            // A failed lookup is only logged; nothing is opened or cached.
                            override fun onError(throwable: Throwable?) {
                                super.onError(throwable)
                                Logger2.logInfo("router helper error")
                                Logger2.logStackTrace(throwable)
                            }
                        })
                } else {
                    // Non-xp text has no version info, so openInActivity will route it as a plain
                    // URL.
                    openWhenReady(null, text, widthRatio)
                }
                if (!pending) {
                    pending = true
                    ForegroundTracker.getInstance().addActivityCallback(object : ForegroundTracker.SimpleActivityCallback() {
                        override fun onCreated(activity: Activity?, savedInstanceState: Bundle?) {
                            // Exact class match, so a subclass of MainActivity does not trigger a
                            // replay.
                            if (activity?.javaClass === MainActivity::class.java) {
                                Logger2.logInfo("router helper observe MainActivity create...")
                                val cache2 = cache
                                // Clearing before posting means a stashed request is replayed at
                                // most once, even if MainActivity is created again.
                                cache = null
                                cache2?.let { cacheObj ->
                                    ContentUtils.postDelayed2({
                                        openWhenReady(cacheObj.xpVersionInfo, cacheObj.text, cacheObj.widthRatio)
                                    }, 500L)
                                }
                            }
                        }
                    })
                }
            }
        }

        /**
         * Opens, after a 500 ms delay, only when the app is in the foreground and a MainActivity
         * is alive; otherwise the request waits in cache for the next MainActivity creation.
         */
        fun openWhenReady(info: XpVersionInfo?, text: String, widthRatio:Float?) {
            val isAlive = ActivityStack.getInstance().isActivityAlive(MainActivity::class.java)
            val tracker = ForegroundTracker.getInstance()
            if (tracker.isForeground && isAlive) {
                ContentUtils.postDelayed2({
                    // The top activity is read when the delayed task runs, not when it was
                    // scheduled; if there is none, the request is dropped.
                    val currentActivity = BaseActivity.getTopActivity()
                    Logger2.logInfo("router helper ready to pop")
                    currentActivity?.let {
                        // Exceptions from openInActivity are caught and logged so a failed open
                        // does not propagate out of the delayed task.
                        try {
                            openInActivity(it, info, text, widthRatio)
                        } catch (e: Exception) {
                            Logger2.logStackTrace(e)
                        }
                    }
                }, 500L)
            } else {
                Logger2.logInfo("router helper stash to pop")
                cache = Cache(
                    text,
                    info,
                    widthRatio
                )
            }
        }

        @Throws(Exception::class)
        fun openInActivity(current: BaseActivity, info: XpVersionInfo?, text: String, widthRatio:Float?) {
            // With version info, the bundle is opened scaled by widthRatio, which defaults to 1.0
            // when null; without info, the text is opened as a URL.
            info?.let {
                NativeRouterUtils.openXpVersionScaled(
                    current,
                    it.getAppId(), it, text, widthRatio?:1.0f
                )
            } ?: run {
                NativeRouterUtils.openUrl(current, text)
            }
        }
    }
}
