/*
 * Forwards push tokens, pass-through messages, notification clicks and log lines from the vendor
 * push code to one PushListener held in a process-wide object. Until setPushListener is called,
 * every dispatch and log call is silently dropped, so the listener must be set before vendors
 * start reporting. A later call replaces the earlier listener.
 */
package com.quadanix.basepushlib

import java.io.PrintWriter
import java.io.StringWriter

object PushDispatcher {

    private var listener: PushListener? = null

    fun setPushListener(pushListener: PushListener) {
        listener = pushListener
    }

    fun dispatch(pushType: String, pushToken: String?) {
        listener?.dispatch(pushType, pushToken)
    }

    fun dispatchMessage(pushType: String, message: Any) {
        listener?.dispatchMessage(pushType, message)
    }

    fun dispatchContent(pushType: String, pushContent: Any) {
        listener?.dispatchContent(pushType, pushContent)
    }

    fun logInfo(tag: String, info: String) {
        logMessage(tag, info)
    }

    fun logError(tag: String, error: String) {
         logMessage(tag, error)
   }

    fun logException(tag: String, exception: Throwable) {
        logMessage(tag, stackTraceToString(exception))
    }

    private fun logMessage(tag: String, message: String) {
        listener?.logMessage(tag, message)
    }

    /**
     * Prints the full stack trace, including causes, into an in-memory buffer so it can travel as
     * one log string.
     */
    private fun stackTraceToString(e: Throwable): String {
        val sw = StringWriter()
        val ps = PrintWriter(sw, true)
        e.printStackTrace(ps)
        return sw.toString()
    }

}
