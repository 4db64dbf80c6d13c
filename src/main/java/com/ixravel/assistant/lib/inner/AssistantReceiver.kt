/*
 * Turns broadcasts that carry the registered action into commands and hands them to AssistantHub.
 * register attaches a receiver at runtime; onReceive parses the intent extras through
 * CommandFactory and keeps the broadcast open with goAsync until a handler reports back through
 * ReceiverResult.
 */
package com.ixravel.assistant.lib.inner

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.zenvatro.tool.adb.CommandFactory
import com.ixravel.assistant.lib.AssistantHub

class AssistantReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent) {
        intent.action?.let { action ->
            val pending =goAsync()
            // goAsync lets the broadcast outlive onReceive, so a handler can answer later; the
            // pending result must be finished on every path.
            try {
                val command= CommandFactory.toCommand(IntentKeyValues(intent))
                AssistantHub.dispatch(command, ReceiverResult(pending))
            } catch (ex: Exception) {
                // When parsing or dispatch throws, no handler will finish the broadcast, so it is
                // finished here before the error goes to the handlers.
                pending.finish()
                AssistantHub.dispatchError(ex)
            }
        }
    }

    companion object {
        fun register(context: Context): AssistantReceiver {
            val receiver = AssistantReceiver()
            val filter = IntentFilter()
            filter.addAction("x.blackboard.action")
            // Only senders holding DUMP (adb shell, the system) reach the commands, not other apps
            context.registerReceiver(receiver, filter, Manifest.permission.DUMP, null)
            return receiver
        }
    }

}
