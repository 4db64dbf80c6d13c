/*
 * Resolves a relative path to a file under the host's cache directory and turns it into a file URL
 * for the Weex page. Each path segment must exist, and the canonical result must stay inside the
 * cache root. Scalar fields from the top child's page title JSON become query parameters, and a
 * string routeName is also added as a fragment. Any missing piece, failed check or exception gives
 * null.
 */
package org.ixnozo.blackboard.android.features.xp.weex.module

import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.common.WXModule
import com.ixravel.commons.Logger2
import org.json.JSONObject
import org.ixnozo.blackboard.android.features.xp.helper.getXpCache
import org.ixnozo.blackboard.android.features.xp.host.getXpHost
import org.ixnozo.blackboard.android.features.xp.host.getXpTopChild
import java.io.File
import java.net.URLEncoder
import java.util.HashMap

class WXLocalModule : WXModule() {

    @JSMethod(uiThread = false)
    fun getLocalUrl(path: String): String? {
        val xpHost = mWXSDKInstance.context.getXpHost()
        xpHost?.let {
            val cache = it.getXpCache()
            cache?.let { rootF ->
                try {
                    var f = rootF
                    var tempPath = path
                    // Drops one leading slash so the first split segment is not empty and the path
                    // stays relative to the cache root.
                    if (path.startsWith("/")) {
                        tempPath = path.substring(1)
                    }
                    for (childF in tempPath.split("/")) {
                        f = File(f, childF)
                        // Stops at the first missing segment instead of building the whole path
                        // and checking only the end.
                        if (!f.exists()) {
                            return null
                        }
                    }
                    // Segments such as ".." exist on disk, so the existence loop alone can still
                    // leave the cache root; the canonical check rejects that.
                    if (!isInside(rootF, f)) {
                        return null
                    }
                    mWXSDKInstance.context.getXpTopChild()?.pageTitle?.let {
                        val map = HashMap<String, Any>()
                        var routeName: String? = null
                        var obj = JSONObject(it)
                        obj.keys().forEach {
                            if (obj.get(it) is JSONObject) {
                                // 嵌套的对象不拼接到url参数中
                            } else {
                                // routeName is kept as a query parameter as well, so it shows up
                                // in both the query and the fragment.
                                map[it] = obj[it]
                                val value = obj[it]
                                if (value is String && it == "routeName") {
                                    routeName = value
                                }
                            }

                        }
                        var baseUrl = "file://" + f.absolutePath
                        baseUrl = baseUrl.getRequestUrl(map)
                        return@getLocalUrl if (routeName != null) baseUrl + "#" + routeName else {
                            baseUrl
                        }
                    }
                } catch (e: Exception) {
                    Logger2.logStackTrace(e)
                }
            }
        }
        return null
    }


    /**
     * Compares canonical paths so that links and ".." are resolved first. The appended separator
     * keeps a sibling such as /cache2 from matching the root /cache.
     */
    private fun isInside(base: File, target: File): Boolean {
        val basePath = base.canonicalFile.path
        val targetPath = target.canonicalFile.path
        if (targetPath == basePath) {
            return true
        }
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        return targetPath.startsWith(prefix)
    }

    /**
     * Uses "?" before the first entry and "&" before the rest, with keys and values URL-encoded as
     * UTF-8. Parameter order follows the map's iteration order, and an empty map returns the
     * string unchanged.
     */
    private fun String.getRequestUrl(map: Map<String, Any>): String {
        val s = StringBuilder()
        s.append(this)
        var f = true
        map.entries.forEach {
            val split = if (f) "?" else "&"
            f = false
            s.append(split).append(URLEncoder.encode(it.key, "UTF-8")).append("=")
                .append(URLEncoder.encode(it.value.toString(), "UTF-8"))
        }
        return s.toString()
    }
}
