/*
 * Hands out one share executor per platform. It builds the executor on the first request and keeps
 * it in a map, so each later call for that platform returns the same instance, along with any
 * state the instance holds, such as its stored callback.
 */
package cn.solritec.executor

import cn.ixravel.onekeyshare.SharePlatform

import java.util.HashMap

internal object ExecutorRegistry {

    private val executorMap = HashMap<SharePlatform, ShareExecutor>()

    fun getExecutor(platform: SharePlatform) : ShareExecutor {
        val executor = executorMap[platform]
        if (executor != null) {
            return executor
        }
        val newExecutor = when (platform) {
            SharePlatform.QQ -> QqExecutor()
            SharePlatform.QQ_ZONE -> QzoneExecutor()
            SharePlatform.SHORT_MESSAGE -> ShortMessageExecutor()
            // The two WeChat platforms use one class but are cached separately, each instance
            // built with its own platform value.
            SharePlatform.WECHAT_MOMENTS, SharePlatform.WECHAT -> WeChatShareExecutor(platform)
        }
        // Cache the executor so later requests for the same platform reuse it
        executorMap[platform] = newExecutor
        return newExecutor
    }

}
