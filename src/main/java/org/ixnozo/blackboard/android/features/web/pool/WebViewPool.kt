/*
 * Pools BridgeWebView instances so screens can reuse a warmed-up view instead of building a new
 * one. When the webview pool preference is on, scheduleWarmUp fills available once the UI thread
 * goes idle. obtain moves a view from available to inUse and points its MutableContextWrapper at
 * the caller. release tears the page down, then returns the view to available or destroys it.
 */
package org.ixnozo.blackboard.android.features.web.pool

import android.content.Context
import android.content.MutableContextWrapper
import android.os.Looper
import android.os.MessageQueue
import android.view.ViewGroup
import android.widget.LinearLayout
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.ixravel.commons.Logger2
import com.ixravel.coremedia.core.AndroidUtilities
import org.ixnozo.blackboard.android.utils.AppPreferences

object WebViewPool {

    /** 池中容量 */
    private var poolSize = 3

    /** 可用池 */
    private val available = ArrayList<BridgeWebView>()
    /** 使用中 */
    private val inUse = ArrayList<BridgeWebView>()

    fun scheduleWarmUp(context: Context) {
        AndroidUtilities.runOnUIThread { registerIdleWarmUp(context) }
    }

    /**
     * Reuses the first available view whenever one exists, even if the preference is now off.
     * Otherwise the preference chooses between a re-pointable view on the application context and
     * a plain view on the given context. Returns null if building or setup throws.
     */
    fun obtain(context: Context): BridgeWebView? {

        val preferences = AppPreferences.getInstance(context)
        val webviewPoolSetting = preferences.isWebviewPoolSetting

        val webView: BridgeWebView
        try {
            webView = when {
                available.isNotEmpty() -> available.removeAt(0)
                webviewPoolSetting     -> {
                    BridgeWebView(MutableContextWrapper(context.applicationContext))
                }
                else                   -> {
                    BridgeWebView(context)
                }
            }

            if (webviewPoolSetting) {
                inUse.add(webView)
            }

            (webView.context as? MutableContextWrapper)?.setBaseContext(context)
            webView.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            )
            webView.a()
            webView.settings.setTextZoom(100)

            return webView
        } catch (e: Exception) {
            Logger2.logStackTrace(e)
        }


        return null
    }


    /**
     * Stops and blanks the page at once, then passes the rest of the teardown to runOnUIThread
     * with a 500 argument. The preference is read again there, so a view released after pooling
     * was switched off is destroyed and stays in inUse.
     */
    fun release(parentView: ViewGroup, webView: BridgeWebView) {
        parentView.removeView(webView)
        webView.removeAllViews()
        webView.stopLoading()
        webView.loadUrl("about:blank")

        AndroidUtilities.runOnUIThread({
                                           webView.d()
                                           webView.webViewClient =
                                                   null // 如果需要的话，也可以清除其中的 WebViewClient
                                           webView.webChromeClient =
                                                   null // 如果需要的话，也可以清除其中的 WebChromeClient

                                           webView.clearCache(false)
                                           webView.clearHistory()

                                           val preferences = AppPreferences.getInstance(parentView.context)
                                           val webviewPoolSetting = preferences.isWebviewPoolSetting

                                           if (webviewPoolSetting) {
                                               inUse.remove(webView)
                                               (webView.context as? MutableContextWrapper)?.apply {
                                                   val baseContext = baseContext
                                                   setBaseContext(baseContext.applicationContext)
                                               }
                                               // With poolSize 3 and two views waiting, this view
                                               // is kept and available reaches 3; the next release
                                               // then destroys its view.
                                               if (available.size < poolSize && webviewPoolSetting) {
                                                   available.add(webView)
                                               } else {
                                                   webView.destroy()
                                               }
                                           } else {
                                               webView.destroy()
                                           }

                                       }, 500)
    }


    fun clear() {
        available.clear()
        inUse.clear()
    }

    /**
     * Does nothing with the preference off. Otherwise registers a one-shot idle handler, removed
     * because it returns false, that adds poolSize new views however many are already available.
     */
    private fun registerIdleWarmUp(context: Context) {

        val preferences = AppPreferences.getInstance(context)
        val webviewPoolSetting = preferences.isWebviewPoolSetting
        if (!webviewPoolSetting) return

        Looper.myQueue().addIdleHandler {
            for (i in 0..<poolSize) {
                val webView = BridgeWebView(MutableContextWrapper(context.applicationContext))
                webView.layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
                available.add(webView)
            }
            false
        }
    }

}
