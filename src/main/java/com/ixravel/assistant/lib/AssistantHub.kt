/*
 * Keeps a process-wide list of AdbCommandListener handlers and fans each incoming command or error
 * out to all of them. start launches AssistantService and records the application and intent; the
 * receiver side then calls dispatch or dispatchError, which walk the list under the object's lock
 * so addHandler can run alongside.
 */
package com.ixravel.assistant.lib

import android.app.Application
import android.content.Intent
import com.zenvatro.tool.adb.protocol.ICommand
import com.ixravel.assistant.lib.inner.AssistantService
import com.ixravel.assistant.lib.inner.ResultCallback2

/**
 *  x adb 指令
 *
 *  用法：
 *  AssistantHub.start(application)
 *  AssistantHub.addHandler(AdbCommandListener...)
 *
 */
object AssistantHub {

    fun addHandler(commandHandler: AdbCommandListener) {
        synchronized(this){
            if(!handlers.contains(commandHandler)) {
                handlers.add(commandHandler)
            }
        }
    }

    fun start(application: Application) {
        val intent = Intent(application, AssistantService::class.java)
        application.startService(intent)
        AssistantHub.application = application
        serviceIntent = intent
    }

    fun dispatch(command: ICommand, result: ResultCallback2) {
        notifyHandlers(command, result)
    }

    fun dispatchError(e: java.lang.Exception) {
        notifyHandlersError(e)
    }

    private fun notifyHandlers(command: ICommand, result: ResultCallback2) {
        synchronized(this){
            // Handlers run on the caller's thread with the lock held, so a slow handler delays
            // addHandler and any other dispatch.
            handlers.forEach { handler-> handler.onCommand(command, result) }
        }
    }

    private fun notifyHandlersError(e: Exception) {
        synchronized(this){
            handlers.forEach { handler-> handler.onError(e) }
        }
    }

    private var application: Application? = null
    private var serviceIntent: Intent? = null
    private val handlers= ArrayList<AdbCommandListener>()
}
