/*
 * Handles the Weex page's documentReady signal. It reads the buttonId from the host's query URL,
 * and the first time a buttonId is seen, it marks the id as resolved. It then starts the host
 * activity's class again as a new task and cancels the context if it is a CancellableFuture. A
 * later call with the same buttonId is only logged.
 */
package org.ixnozo.blackboard.android.features.xp.weex.module

import android.content.Intent
import com.common.module.BaseApplication
import com.common.module.facade.base.ui.BaseActivity
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.common.WXModule
import com.ixravel.CommonUtils
import com.ixravel.commons.Logger2
import com.ixravel.core.network.CancellableFuture
import org.ixnozo.blackboard.android.features.xp.helper.XpButtonResolver
import org.ixnozo.blackboard.android.features.xp.host.XpPageHost

/**
 * 通用Weex module
 *
 * 目前提供的服务：
 * 1. 获取页面URL携带的参数
 */
class WxCommonModule : WXModule() {

    @JSMethod
    fun documentReady(callback: JSCallback?) {
        // When the context is not an XpPageHost, or no query URL is available, the method does
        // nothing and the callback is never invoked.
        val host = mWXSDKInstance.context as? XpPageHost
        host?.onBackground()?.getQueryUrl()?.let { queryUrl ->
            val queryParams = CommonUtils.parseQueryParams(queryUrl)
            // 获得按钮功能Id
            queryParams["buttonId"]?.let { buttonId ->
                Logger2.logInfo("documentReady[${mWXSDKInstance.context.javaClass.simpleName}], $buttonId]")
                // 还未返回消息
                if (!XpButtonResolver.isResolved(buttonId)) {
                    // Marking before relaunching ensures that a second documentReady for the same
                    // id takes the logging branch instead.
                    XpButtonResolver.markResolved(buttonId)
                    val activity = mWXSDKInstance.context as BaseActivity
                    val intent = Intent(BaseApplication.instance, activity.javaClass)
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                    // application context rather than from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    BaseApplication.instance.startActivity(intent)
                    if (mWXSDKInstance.context is CancellableFuture) {
                        (mWXSDKInstance.context as CancellableFuture).cancel()
                    }
                } else {
                    Logger2.logInfo("the buttonId[$buttonId] has resolved")
                }
            }
        }
    }

}
