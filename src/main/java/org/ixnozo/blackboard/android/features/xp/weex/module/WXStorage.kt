/*
 * Gives Weex script a key-value store backed by CacheManager's xp entries, with calls run off the
 * UI thread. Every method answers its optional callback with a JSON string whose result is
 * "success" or "fail", and getItem adds data on success. An empty key always fails without
 * touching the cache.
 */
package org.ixnozo.blackboard.android.features.xp.weex.module

import android.text.TextUtils
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.common.WXModule
import com.ixravel.commons.StringUtils
import com.ixravel.logic.cache.CacheManager
import org.json.JSONObject

class WXStorage : WXModule() {

    @JSMethod(uiThread = false)
    fun setItem(key: String, value: String?, callback: JSCallback?) {
        val result = JSONObject()

        if (TextUtils.isEmpty(key) || value == null) {
            result.put("result", "fail")
            callback?.invoke(result.toString())
            return
        }
        // Success means saveXp returned a positive count; a null value has already been refused
        // above.
        result.put("result", if (CacheManager.getInstance().saveXp(key, value) > 0) "success" else "fail")

        callback?.invoke(result.toString())
    }

    @JSMethod(uiThread = false)
    fun getItem(key: String, callback: JSCallback?) {
        val result = JSONObject()

        if (TextUtils.isEmpty(key)) {
            result.put("result", "fail")
            callback?.invoke(result.toString())
            return
        }
        val value = CacheManager.getInstance().getXpValue(key)
        // An empty stored value reads back as fail, the same as a missing key.
        if (StringUtils.isNotEmpty(value)) {
            result.put("result", "success")
            result.put("data", value)
        } else {
            result.put("result", "fail")
        }

        callback?.invoke(result.toString())
    }

    @JSMethod(uiThread = false)
    fun removeItem(key: String, callback: JSCallback?) {
        val result = JSONObject()
        if (TextUtils.isEmpty(key)) {
            result.put("result", "fail")
            callback?.invoke(result.toString())
            return
        }
        result.put("result", if (CacheManager.getInstance().deleteXp(key)) "success" else "fail")

        callback?.invoke(result.toString())
    }
}
