/*
 * Huawei messaging service whose callbacks log each event and forward new tokens and received data
 * messages to PushDispatcher as HUAWEI. Each override calls super first. Sent, delivery and
 * token-error events are only logged, and delivery reports go through the error log.
 */
package com.quadanix.pushlib

import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage
import com.quadanix.basepushlib.PushDispatcher

class LocalHWPushService : HmsMessageService() {

    /**
     * Tokens can arrive here as well as from HmsFacade.fetchToken, so the listener may receive the
     * same token twice.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        PushDispatcher.logInfo("LocalHWPushService", "onNewToken:$token")
        PushDispatcher.dispatch("HUAWEI", token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        PushDispatcher.logInfo("LocalHWPushService", "onMessageReceived:$message")
        PushDispatcher.dispatchMessage("HUAWEI", message)
    }

    override fun onMessageSent(msgId: String?) {
        super.onMessageSent(msgId)
        PushDispatcher.logInfo("LocalHWPushService", "onMessageSent:$msgId")
    }

    override fun onTokenError(e: Exception?) {
        super.onTokenError(e)
        PushDispatcher.logError("LocalHWPushService", "onTokenError:$e")
    }

    override fun onMessageDelivered(msgId: String?, exception: Exception?) {
        super.onMessageDelivered(msgId, exception)
        PushDispatcher.logError("LocalHWPushService", "onMessageDelivered:$msgId")
    }
}
