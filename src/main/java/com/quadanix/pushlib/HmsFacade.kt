/*
 * Fetches a Huawei push token on a background thread and hands it to PushDispatcher as HUAWEI.
 * fetchToken is synchronized and checks a volatile flag, so at most one fetch runs at a time. The
 * worker clears the flag in finally, so a later call can try again after either success or
 * failure.
 */
package com.quadanix.pushlib

import android.content.Context
import com.huawei.agconnect.config.AGConnectServicesConfig
import com.huawei.hms.aaid.HmsInstanceId
import com.huawei.hms.common.ApiException
import com.quadanix.basepushlib.PushDispatcher

object HmsFacade {

    @Volatile
    private var tokenInProgress = false

    /**
     * 获取token
     */
    @Synchronized
    fun fetchToken(context: Context) {
        if (tokenInProgress) {
            PushDispatcher.logInfo("HmsFacade", "A async task is ongoing,return")
            return
        }
        tokenInProgress = true
        PushDispatcher.logInfo("HmsFacade", "try to getToken start")
        TokenFetchThread(context).start()
    }


    private class TokenFetchThread constructor(private val context: Context) : Thread() {
        override fun run() {
            try {
                val appId =
                    AGConnectServicesConfig.fromContext(context).getString("client/app_id")
                // This is a blocking network call, which is why it runs off the caller's thread.
                val token = HmsInstanceId.getInstance(context).getToken(appId, "HCM")
                PushDispatcher.dispatch("HUAWEI", token)
            } catch (e: ApiException) {
                // Only ApiException is caught here, and no token is dispatched on that path.
                PushDispatcher.logException("HmsFacade", e)
            } finally {
                tokenInProgress = false
            }
        }
    }
}
