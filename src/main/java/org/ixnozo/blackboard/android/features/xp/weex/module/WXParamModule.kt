/*
 * Gives Weex scripts the page URL of the current top child, either as a raw string, through a
 * callback, or parsed into query parameters.
 */
package org.ixnozo.blackboard.android.features.xp.weex.module

import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.common.WXModule
import com.ixravel.CommonUtils
import com.ixravel.commons.StringUtils
import org.ixnozo.blackboard.android.features.xp.host.getXpTopChild

/**
 * 获取weex所需参数
 */
class WXParamModule : WXModule() {

    @JSMethod(uiThread = false)
    fun getXpProgramsAsync(callback: JSCallback?) {
        callback?.invoke(params)
    }

    @JSMethod(uiThread = false)
    fun getXpPrograms(): String {
        return params
    }

    @JSMethod(uiThread = false)
    fun getJsonParams(): Any {
        return CommonUtils.parseQueryParams(params)
    }

    /**
     * Read afresh on every access; when there is no top child or its pageUrl is null, the value is
     * the empty string.
     */
    private val params: String
        get() {
            val context = mWXSDKInstance.context
            val xtc = context.getXpTopChild()
            return xtc?.pageUrl ?: StringUtils.EMPTY
        }
}
