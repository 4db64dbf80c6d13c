/*
 * Bridges network calls from Weex pages to XpUploadFacade and reports the results back through JS
 * callbacks. requestData parses a JSON request and adds an X-XProgram-Build header taken from the
 * host's version info. It then picks the facade call by method and subscribes a per-method
 * callback, registering that subscription on the hosting BaseActivity. getHtml fetches a page
 * body, and getHtmlTitle looks up a link title as a Task handed to the data store. The nested
 * callback classes turn success into the raw response string or an XpHelper result map, and turn
 * errors into XpHelper error maps.
 */
package org.ixnozo.blackboard.android.features.xp.weex.module

import com.common.module.facade.base.ui.BaseActivity
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.common.WXModule
import com.ixravel.commons.DeviceDependence
import com.ixravel.commons.SafeJson
import com.ixravel.commons.StringUtils
import com.ixravel.commons.Task
import com.ixravel.commons.Logger2
import com.ixravel.core.observable.ValueListener.ValueListenerBase
import com.ixravel.core.response.ResponseData
import com.ixravel.core.socket.NetworkMonitor
import com.ixravel.core.socket.NetworkState
import com.ixravel.logic.facade.XpUploadFacade
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONObject
import org.ixnozo.blackboard.android.features.xp.host.getXpHost
import org.ixnozo.blackboard.android.features.xp.helper.XpHelper
import org.ixnozo.blackboard.android.utils.LinkUtils

class WXNetworkModule : WXModule() {
    @JSMethod
    fun requestData(value: String, callback: JSCallback?) {
        Logger2.logInfo(value)
        try {
            val json = JSONObject(value)
            val method = SafeJson.optStringOrEmpty(json, "method")
            val url = SafeJson.optStringOrEmpty(json, "url")
            val reqParams = SafeJson.optStringOrEmpty(json, "reqParams")
            var headers = SafeJson.optStringOrEmpty(json, "headers")
            val timeout = SafeJson.optIntOrZero(json, "timeout")

            if (StringUtils.isEmpty(method)) {
                Logger2.logDebug("request method can not be null or empty!")
                return
            }

            if (StringUtils.isEmpty(url)) {
                Logger2.logDebug("request url can not be null or empty!")
                return
            }

            if (StringUtils.isEmpty(headers)) {
                // An empty headers field becomes an empty object so that JSONObject(headers) below
                // can parse it.
                headers = "{}"
            }
            val context = mWXSDKInstance.context
            // Version info comes from the host's background params; when there is no host or no
            // version info, the build header is simply not added.
            val xpTaskParamsModel = context.getXpHost()?.onBackground()
            val versionInfo = xpTaskParamsModel?.getVersionInfo()
            val headersJson = JSONObject(headers)

            // A build header supplied by the page wins; the host version is only filled in when
            // the page did not set one.
            if (!headersJson.has("X-XProgram-Build") && versionInfo != null) {
                headersJson.put("X-XProgram-Build", versionInfo.version)
            }
            val headerString = headersJson.toString()

            // timeout is divided by 1000 with integer division, so 15000 becomes 15 and anything
            // under 1000 becomes 0. Each branch registers its subscription with the activity
            // through addDisposable.
            if (StringUtils.equalsNullSafe(method, "get")) {
                (context as BaseActivity).addDisposable(
                    XpUploadFacade.getInstance().getResource(
                        url,
                        headerString,
                        (timeout / 1000).toLong()
                    )
                        .subscribe(GetCallback(callback))
                )
            } else if (StringUtils.equalsNullSafe(method, "post")) {
                (context as BaseActivity).addDisposable(
                    XpUploadFacade.getInstance().postResource(
                        url,
                        reqParams,
                        headerString,
                        (timeout / 1000).toLong()
                    )
                        .subscribe(PostCallback(callback))
                )
            } else if (StringUtils.equalsNullSafe(method, "put")) {
                (context as BaseActivity).addDisposable(
                    XpUploadFacade.getInstance().putResource(
                        url,
                        reqParams,
                        headerString,
                        (timeout / 1000).toLong()
                    )
                        .subscribe(PutCallback(callback))
                )
            } else if (StringUtils.equalsNullSafe(method, "delete")) {
                (context as BaseActivity).addDisposable(
                    XpUploadFacade.getInstance().deleteResource(
                        url,
                        reqParams,
                        headerString,
                        (timeout / 1000).toLong()
                    )
                        .subscribe(DeleteCallback(callback))
                )
            }
        } catch (e: Exception) {
            // This also catches a context that is not a BaseActivity; only the stack trace is
            // logged and the page gets no reply.
            Logger2.logStackTrace(e)
        }
    }

    @JSMethod(uiThread = false)
    fun getNetWorkStatus(): HashMap<Any, Any> {
        val networkStateManager = NetworkMonitor.getInstance()
        val networkState = networkStateManager.state
        var networkStateStr = when (networkState) {
            NetworkState.TYPE_DATA -> "data"
            NetworkState.TYPE_WIFI -> "wifi"
            NetworkState.TYPE_NOT_CONNECTED -> "not_connected"
            else -> {
                "unknown"
            }
        }
        return XpHelper.instance.toResultMap(networkStateStr)
    }

    @JSMethod(uiThread = false)
    fun getHtmlTitle(json: String, callback: JSCallback?) {
        val url = (JSONObject(json)).get("url") as String?
        if (url != null)
            // The title lookup is not done inline; it is handed to the data store's execute as an
            // HtmlTitleTask.
            DeviceDependence.current.dataStore()
                .execute(HtmlTitleTask(url, callback))
    }

    /**
     * Fetches the page at the given http url and passes its content to the callback.
     */
    @JSMethod(uiThread = false)
    fun getHtml(value: String, callback: JSCallback?) {
        val url = SafeJson.optStringOrEmpty((JSONObject(value)), "url")

        // Matches both http and https; any other url is ignored and the callback never fires.
        if (url.startsWith("http")) {
            val context = mWXSDKInstance.context
            (context as BaseActivity).addDisposable(
                XpUploadFacade.getInstance()
                    .getResource(url, null).subscribe(HtmlResponseCallback(callback))
            )
        }
    }

    /**
     * Looks up a page title through LinkUtils.fetchLinkInfo and answers the callback, when
     * present, once with a JSON string, whether the lookup succeeds or fails.
     */
    class HtmlTitleTask(
        private val url: String,
        private val callback: JSCallback?
    ) : Task {

        override fun execute() {
            val json = JSONObject()
            try {
                val linkInfo = LinkUtils.fetchLinkInfo(url)["link"] as Map<String?, String?>?
                val title = linkInfo?.get("title")
                if (StringUtils.isNotEmpty(title)) {
                    // For a title such as Home the reply is
                    // {"code":"200","data":{"title":["Home"]}}, with the title wrapped in a
                    // one-element array.
                    json.put("code", "200")
                    val array = JSONArray()
                    array.put(title)
                    val data = JSONObject()
                    data.put("title", array)
                    json.put("data", data)
                } else {
                    // A missing link entry, a missing or empty title, or any exception while
                    // fetching all yield just {"code":"-1"}.
                    json.put("code", "-1")
                }

            } catch (e: Exception) {
                json.put("code", "-1")
            }
            callback?.invoke(json.toString())
        }
    }


    /**
     * Unlike the request callbacks, a successful body is wrapped by XpHelper.toResultMap instead
     * of being passed on as a raw string.
     */
    class HtmlResponseCallback(private val callback: JSCallback?) :
        ValueListenerBase<ResponseData>() {

        override fun onValue(value: ResponseData) {
            // single quotes in the page are turned into double quotes
            val modifyString = value.responseString.replace("\'", "\"")
            if (callback != null) {
                callback.invoke(XpHelper.instance.toResultMap(modifyString))
            }
        }

        /**
         * A null throwable, or one without a message, becomes an empty error message.
         */
        override fun onError(e: Throwable?) {
            if (callback != null) {
                val errMsg = e?.message ?: ""
                callback.invoke(XpHelper.instance.toErrorMap(errMsg))
            }
        }
    }

    /**
     * GetCallback, PostCallback, PutCallback and DeleteCallback behave the same way. The response
     * string is passed to JS unchanged, and errors go through XpHelper.toErrorMap with the message
     * or an empty string. A null callback makes both methods no-ops.
     */
    class GetCallback(private val callback: JSCallback?) :
        ValueListenerBase<ResponseData>() {

        override fun onError(e: Throwable?) {
            if (callback != null) {
                val errMsg = e?.message ?: ""
                callback.invoke(XpHelper.instance.toErrorMap(errMsg))
            }
        }

        override fun onValue(value: ResponseData) {
            if (callback != null) {
                callback.invoke(value.responseString)
            }
        }
    }

    class PostCallback(private val callback: JSCallback?) :
        ValueListenerBase<ResponseData>() {

        override fun onError(e: Throwable?) {
            if (callback != null) {
                val errMsg = e?.message ?: ""
                callback.invoke(XpHelper.instance.toErrorMap(errMsg))
            }
        }

        override fun onValue(value: ResponseData) {
            if (callback != null) {
                callback.invoke(value.responseString)
            }
        }
    }

    class PutCallback(private val callback: JSCallback?) :
        ValueListenerBase<ResponseData>() {

        override fun onError(e: Throwable?) {
            if (callback != null) {
                val errMsg = e?.message ?: ""
                callback.invoke(XpHelper.instance.toErrorMap(errMsg))
            }
        }

        override fun onValue(value: ResponseData) {
            if (callback != null) {
                callback.invoke(value.responseString)
            }
        }
    }

    class DeleteCallback(private val callback: JSCallback?) :
        ValueListenerBase<ResponseData>() {

        override fun onError(e: Throwable?) {
            if (callback != null) {
                val errMsg = e?.message ?: ""
                callback.invoke(XpHelper.instance.toErrorMap(errMsg))
            }
        }

        override fun onValue(value: ResponseData) {
            if (callback != null) {
                callback.invoke(value.responseString)
            }
        }
    }
}
