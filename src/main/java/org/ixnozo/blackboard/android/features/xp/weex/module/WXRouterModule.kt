/*
 * Lets a Weex page open a URL through ContentUtils.openUrl, optionally finishing the current
 * activity first.
 */
package org.ixnozo.blackboard.android.features.xp.weex.module

import com.common.module.facade.base.ui.BaseActivity
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.common.WXModule
import com.ixravel.commons.Logger2
import com.ixravel.commons.SafeJson
import com.ixravel.commons.StringUtils
import org.json.JSONObject
import org.ixnozo.blackboard.android.utils.ContentUtils

class WXRouterModule : WXModule() {
    @JSMethod(uiThread = true)
    fun openPage(params: String) {
        try {
            val json = JSONObject(params)
            val url = SafeJson.optStringOrEmpty(json, "url")
            val replace = SafeJson.optStringOrEmpty(json, "replace")

            // Only the exact value replace finishes the page; openUrl still runs afterwards with
            // the same context.
            if (StringUtils.equalsNullSafe(replace, "replace")) {
                (mWXSDKInstance.context as BaseActivity).finish()
            }

            ContentUtils.openUrl(mWXSDKInstance.context, url)
        } catch (e: Exception) {
            // Bad JSON, or a context that is not a BaseActivity when replacing, is only logged,
            // and nothing opens.
            Logger2.logStackTrace(e)
        }
    }
}
