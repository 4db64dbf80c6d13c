/*
 * Starts Meizu push registration with fixed app credentials. Nothing is returned here, and tokens
 * are dispatched from MeizuPushReceiver.
 */
package com.quadanix.meizupush

import android.content.Context
import com.meizu.cloud.pushsdk.PushManager

/**
 * 魅族用于注册的类
 */
object MeizuPushRegistrar {

    /**
     * 客户端注册调用
     *
     * @param context 上下文
     */
    @JvmStatic
    fun register(context: Context) {
        PushManager.register(
            context,
            "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY"
        )
    }

}
