/*
 * Routes commands in both directions by command name, handing each case to the matching container
 * object. Parsing reads x.command from the bundle, and shell building reads the command's own
 * name().
 */
package com.zenvatro.tool.adb

import com.zenvatro.tool.adb.protocol.IActionCommand
import com.zenvatro.tool.adb.protocol.IActionDynCommand
import com.zenvatro.tool.adb.protocol.ICommand
import com.zenvatro.tool.adb.protocol.IKV

class CommandFactory {
    companion object {
        /**
         * A missing x.command raises CommandException, but an unregistered name raises
         * IllegalArgumentException, so callers need to handle both.
         */
        fun toCommand(kv: IKV): ICommand {
            val command = kv.getString("x.command") ?: throw CommandException("No command found")
            return when(command) {
                "activity" -> ActivityContainer.toCommand(kv)
                "clipboard" -> ClipboardContainer.toCommand(kv)
                "env" -> EnvContainer.toCommand(kv)
                "log" -> LogContainer.toCommand(kv)
                "url" -> UrlContainer.toCommand(kv)
                else -> throw IllegalArgumentException("Invalidate command-$command, Have you forgot register it[$command]!")
            }
        }

        /**
         * The activity case casts to IActionDynCommand, so an activity command that does not
         * implement it fails with ClassCastException.
         */
        fun toShell(command: IActionCommand): String {
            return when(command.name()) {
                "activity" -> ActivityContainer.toShell(command as IActionDynCommand)
                "clipboard" -> ClipboardContainer.toShell(command)
                "env" -> EnvContainer.toShell(command)
                "log" -> LogContainer.toShell(command)
                "url" -> UrlContainer.toShell(command)
                else -> throw CommandException("${command.name()} is not register")
            }
        }
    }
}
