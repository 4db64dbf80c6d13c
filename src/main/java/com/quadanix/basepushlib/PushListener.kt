/*
 * Callback contract the host implements to receive tokens, messages, notification clicks and log
 * lines from PushDispatcher, each tagged with a vendor name.
 */
package com.quadanix.basepushlib

interface PushListener {

    /**
     * 推送令牌回调
     */
    fun dispatch(pushType: String, pushToken: String?)

    /**
     * 下发消息（透传）
     */
    fun dispatchMessage(pushType: String, pushMsg: Any)

    /**
     * 通知栏消息点击
     */
    fun dispatchContent(pushType: String, pushContent: Any)

    /**
     * 调试日志
     */
    fun logMessage(tag: String, message: String)

}
