package com.zenvatro.tool.adb

import com.zenvatro.tool.adb.protocol.IActionCommand
import com.zenvatro.tool.adb.protocol.IKV

/**
 * T is the parsed command type; R is the action type that toShell renders back into an adb line.
 */
abstract class BaseContainer<T, R : IActionCommand> {
    abstract fun toCommand(kv: IKV): T

    // Builds the adb broadcast command line for the given action
    open fun toShell(action: R): String {
        val builder = mutableListOf<String>()
        builder.add("adb shell am broadcast -a x.blackboard.action")
        builder.add("-e x.command ${action.name()}")
        builder.add("-e x.action ${action.action}")
        // A null param omits the x.params extra entirely rather than passing an empty value.
        action.param?.let {
            builder.add("-e x.params ${shellQuote(shellQuote(it.toString()))}")
        }
        // Parts are joined with single spaces; the param is quoted for both the host and device shells.
        return builder.join(' ')
    }

    private fun shellQuote(s: String): String = "'" + s.replace("'", "'\\''") + "'"
}
