package org.ixnozo.blackboard.android.features.xp.helper

import com.common.module.facade.base.ui.BaseActivity
import com.ixravel.CommonUtils
import com.ixravel.commons.Logger2
import com.ixravel.commons.StringUtils
import com.ixravel.core.observable.Action
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.MiscFacade
import com.ixravel.logic.model.XpVersionInfo
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.FileCallBack
import io.reactivex.Observable
import io.reactivex.Observer
import java.io.File
import java.lang.ref.WeakReference
import okhttp3.Call
import org.ixnozo.blackboard.android.utils.AppPreferences
import org.ixnozo.blackboard.android.utils.BlackboardFileUtils
import org.ixnozo.blackboard.android.utils.FileCopyUtils
import org.ixnozo.blackboard.android.utils.NativeRouterUtils

object XpButtonResolver {
    /**
     * Link of the most recent prepare call; success handling ignores caches built for any other
     * link.
     */
    private var currentText: String? = null
    private var lastContext: WeakReference<BaseActivity>? = null
    /** Button ids whose page has already reported documentReady. */
    private val resolvedButtons = HashSet<String>()

    /**
     * Held only in memory, so it starts empty again in a new process.
     */
    fun isResolved(buttonId: String): Boolean = resolvedButtons.contains(buttonId)

    fun markResolved(buttonId: String) {
        resolvedButtons.add(buttonId)
    }

    @JvmStatic
    fun resolve(context: BaseActivity, url: String): Action {
        // The activity is held weakly; if it is gone when the version info arrives, the flow ends
        // with error code 3.
        return prepare(WeakReference(context), url)
    }

    private fun prepare(reference: WeakReference<BaseActivity>, text: String): Action {
        // Set before subscribing, so any earlier request still in flight is superseded at once.
        currentText = text
        lastContext = reference
        val prefix = "xp://"
        val observable = object : Observable<XpCache>() {
            override fun subscribeActual(observer: Observer<in XpCache>) {
                val params = CommonUtils.getParamsAfterPrefix(text, prefix)
                // An empty link, or one with nothing after the prefix, fails with code 1 before
                // any fetch.
                if (StringUtils.isEmpty(text) || StringUtils.isEmpty(params) || params == null) {
                    observer.onError(XpCacheException("$text is not xp type !", 1))
                    return
                }
                val action = MiscFacade.getInstance().fetchXpVersionInfo(params, CommonUtils.extractParamsPart(text))
                action.addListener(object : ValueListener.ValueListenerBase<XpVersionInfo>() {
                    override fun onValue(value: XpVersionInfo?) {
                        val xpVersionInfo = value as XpVersionInfo
                        // Emitted first without a directory; only a cache with an unpacked directory opens the page
                        observer.onNext(XpCache(text = text, xpVersionInfo = xpVersionInfo, zipDir = null))
                        Logger2.logInfo("$xpVersionInfo prepared, To check zip")
                        val activity = reference.get()
                        if (activity == null) {
                            observer.onError(XpCacheException("context has gone", 3))
                            return
                        }
                        val root = BlackboardFileUtils.getInstance().getXpDir(activity)
                        val appDir = File(root, xpVersionInfo.appId)
                        val versionDir = File(appDir, xpVersionInfo.version)
                        // appId and version come from the fetched info; a version of "../x"
                        // resolves to root/appId's sibling and an empty version resolves to appDir
                        // itself, and both are refused with code 1 before any directory is made.
                        if (!isInside(File(root.toString()), appDir) || !isInside(appDir, versionDir)) {
                            observer.onError(XpCacheException("$xpVersionInfo has an invalid path", 1))
                            return
                        }
                        if (!appDir.exists()) {
                            appDir.mkdirs()
                        }
                        // An existing version directory is reused as it is, with no download or
                        // integrity check.
                        if (versionDir.exists() && versionDir.isDirectory) {
                            observer.onNext(XpCache(text = text, xpVersionInfo = xpVersionInfo, zipDir = versionDir.absolutePath))
                        } else {
                            val zipFileName = xpVersionInfo.version + ".zip"
                            // The zip is saved as "<version>.zip" inside the app directory, beside
                            // the folder it is unpacked into.
                            OkHttpUtils.get().url(xpVersionInfo.url).build().execute(object : FileCallBack(appDir.absolutePath, zipFileName) {
                                override fun onResponse(response: File, id: Int) {
                                    try {
                                        val unzipDir = File(appDir, xpVersionInfo.version)
                                        FileCopyUtils.unzip(response, unzipDir)
                                        // The zip is deleted only after a successful unzip; on
                                        // failure the half-filled version directory is removed so
                                        // a later call does not find it and reuse it.
                                        response.delete()
                                        observer.onNext(XpCache(text = text, xpVersionInfo = xpVersionInfo, zipDir = unzipDir.absolutePath))
                                    } catch (e: Exception) {
                                        versionDir.deleteRecursively()
                                        observer.onError(XpCacheException(e.message ?: "unzip error", 4))
                                    }
                                }

                                override fun onError(call: Call?, e: Exception?, id: Int) {
                                    // Removes any partial download before reporting error code 2.
                                    File(appDir, zipFileName).delete()
                                    observer.onError(XpCacheException(e?.message ?: "download error", 2))
                                }
                            })
                        }
                    }
                })
            }
        }.subscribe(
            { cache -> onXpCachePreparedSuccess(cache) },
            { err -> onXpCachePreparedError(err) }
        )
        // Disposing only stops delivery to the success and error handlers; nothing in this chain
        // cancels the fetch or the download.
        return Action { observable.dispose() }
    }

    /**
     * Opens only when the cache has a directory, the activity still exists and the link is still
     * the latest, so the first, directory-less emission always stops at the first check.
     */
    private fun onXpCachePreparedSuccess(cache: XpCache) {
        if (StringUtils.isEmpty(cache.zipDir)) {
            return
        }
        val weakRef = lastContext
        if (weakRef == null) {
            return
        }
        val activity = weakRef.get()
        if (activity == null) {
            return
        }
        if (cache.text != currentText) {
            return
        }
        val queryParams = CommonUtils.parseQueryParams(cache.text)
        // A "__lazyLoad" query value of "1" selects flag 2; any other value or no value selects 0.
        val flag = if (StringUtils.equalsNullSafe(queryParams["__lazyLoad"], "1")) 2 else 0
        NativeRouterUtils.openXpVersion(cache.xpVersionInfo, activity, cache.xpVersionInfo.appId, cache.text, -1, flag)
    }

    /**
     * Every failure, including the numbered XpCacheException codes, ends here and is only logged.
     */
    private fun onXpCachePreparedError(error: Throwable) {
        Logger2.logStackTrace(error)
    }

    /**
     * Compares canonical paths, so ".." and links are resolved first; the added separator keeps
     * "/xp/app" from counting as inside "/xp/ap" and means a path is never inside itself.
     */
    private fun isInside(base: File, child: File): Boolean {
        val basePath = base.canonicalPath
        val childPath = child.canonicalPath
        return childPath.startsWith(basePath + File.separator)
    }

    /**
     * Stored under "XP_BUTTON_<id>", so unlike resolvedButtons it lasts across restarts; false
     * until markButtonClicked runs for that id.
     */
    fun isButtonEnabled(buttonId: String): Boolean {
        return AppPreferences.getInstance().getDefaultBoolean("XP_BUTTON_$buttonId", false)
    }

    fun markButtonClicked(buttonId: String) {
        AppPreferences.getInstance().putDefaultPreference("XP_BUTTON_$buttonId", true)
    }
}
