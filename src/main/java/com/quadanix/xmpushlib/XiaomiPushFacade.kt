/*
 * Registers with Xiaomi push using fixed credentials and routes the SDK's own log output into
 * PushDispatcher, tagged with this class's simple name.
 */
package com.quadanix.xmpushlib

import android.content.Context
import com.xiaomi.channel.commonutils.logger.LoggerInterface
import com.xiaomi.mipush.sdk.Logger
import com.xiaomi.mipush.sdk.MiPushClient
import com.quadanix.basepushlib.PushDispatcher

class XiaomiPushFacade {
    companion object {
        private val TAG = XiaomiPushFacade::class.java.simpleName
        private class XiaomiLogBridge() : LoggerInterface {
            /**
             * The content text is dropped here, and only the throwable's stack trace is logged.
             */
            override fun log(content: String, t: Throwable) {
                PushDispatcher.logException(TAG, t)
            }

            override fun log(content: String) {
                PushDispatcher.logInfo(TAG, content)
            }
        }

        /**
         * 注册小米推送
         */
        fun register(context: Context) {
            MiPushClient.registerPush(context, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY")
            Logger.setLogger(context,XiaomiLogBridge())
        }
    }
}
