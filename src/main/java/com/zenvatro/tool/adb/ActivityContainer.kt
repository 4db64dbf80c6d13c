package com.zenvatro.tool.adb

import com.zenvatro.tool.adb.protocol.ActivityCommand
import com.zenvatro.tool.adb.protocol.IActionDynCommand
import com.zenvatro.tool.adb.protocol.IKV

object ActivityContainer : BaseContainer<ActivityCommand, IActionDynCommand>() {

    /**
     * x.action is required; x.params and the extra key-values of x.dyn.params may be absent.
     */
    override fun toCommand(kv: IKV): ActivityCommand {
        val action = kv.getString("x.action") ?: throw CommandException("No action found")
        return ActivityCommand(action, kv.getString("x.params"), kv.getMap("x.dyn.params"))
    }

    /**
     * Adds each extra key-value as its own extra, its key marked with the X.D. prefix.
     */
    override fun toShell(action: IActionDynCommand): String {
        val builder = mutableListOf(super.toShell(action))
        action.dynParams?.forEach { (key, value) -> builder.add("-e X.D.$key ${shellQuote(shellQuote("$value"))}") }
        return builder.joinToString(" ")
    }

    private fun shellQuote(s: String): String = "'" + s.replace("'", "'\\''") + "'"
}
