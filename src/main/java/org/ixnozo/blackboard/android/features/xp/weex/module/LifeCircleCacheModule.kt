/*
 * Exposes a Weex module that lets page scripts store, read and delete string values in the
 * pageParams map of the host found from the instance's context through getXpHost. Each method
 * answers through the optional callback with a JSON string whose "result" is "success" or "fail",
 * and get adds "data" on success. A blank key fails at once, and when no host is found set and
 * remove report fail while get finds nothing. Values live as long as that host's map, so every
 * call made on the same context sees the same entries.
 */
package org.ixnozo.blackboard.android.features.xp.weex.module

import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.common.WXModule
import com.ixravel.commons.StringUtils
import org.json.JSONException
import org.json.JSONObject
import org.ixnozo.blackboard.android.features.xp.host.getXpHost

/**
 * weex自定义一个生命周期缓存Module
 * 缓存数据通过Map的key存储在一个activity的作用域里面
 * Map生命周期是跟随activity类对象存在的
 */
class LifeCircleCacheModule : WXModule() {
    /**
     * 设置 Map 的键值对
     * @param key
     * @param value
     * @param callback
     * @throws JSONException
     */
    @JSMethod(uiThread = false)
    @Throws(JSONException::class)
    operator fun set(key: String, value: String?, callback: JSCallback?) {
        val json = JSONObject()
        // A null value is refused rather than stored, so the map only ever holds non-null strings.
        if (StringUtils.isEmpty(key) || value == null){
            json.put("result", "fail")
            callback?.invoke(json.toString())
            return
        }
        val xpHost = mWXSDKInstance.context.getXpHost()
        xpHost?.pageParams?.put(key, value)
        // "success" only means a host was found; the result of the put itself is not checked.
        json.put("result",if(xpHost != null) "success" else "fail")
        callback?.invoke(json.toString())
    }


    /**
     * 获取 key 的键值
     * @param key
     * @param callback
     * @throws JSONException
     */
    @JSMethod(uiThread = false)
    @Throws(JSONException::class)
    operator fun get(key: String, callback: JSCallback?) {
        val json = JSONObject()
        if (StringUtils.isEmpty(key) ){
            json.put("result", "fail")
        }else {
            val xpHost = mWXSDKInstance.context.getXpHost()
            val value = xpHost?.pageParams?.get(key)
            // An empty stored string is reported like a missing key, so set("k", "") followed by
            // get("k") answers {"result":"fail"} with no data.
            if (StringUtils.isNotEmpty(value)) {
                json.put("result", "success")
                json.put("data", value)
            } else {
                json.put("result", "fail")
            }
        }
        callback?.invoke(json.toString())
    }

    /**
     * 根据 key 删除键值
     * @param key
     * @param callback
     * @throws JSONException
     */
    @JSMethod(uiThread = false)
    @Throws(JSONException::class)
    fun remove(key: String, callback: JSCallback?) {
        val json = JSONObject()
        if (StringUtils.isEmpty(key)) {
            json.put("result", "fail")
            callback?.invoke(json.toString())
            return
        }
        val xpHost = mWXSDKInstance.context.getXpHost()
        xpHost?.pageParams?.remove(key)
        // As in set, success depends only on a host existing, so removing a key that was never
        // stored still answers "success".
        json.put("result",if(xpHost != null) "success" else "fail")
        callback?.invoke(json.toString())
    }
}
