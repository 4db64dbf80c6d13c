/*
 * Builds an EnvCommand from a key-value bundle. It throws CommandException when x.action is absent
 * and leaves param null when x.params is absent.
 */
package com.zenvatro.tool.adb

import com.zenvatro.tool.adb.protocol.EnvCommand
import com.zenvatro.tool.adb.protocol.IActionCommand
import com.zenvatro.tool.adb.protocol.IKV

object EnvContainer : BaseContainer<EnvCommand, IActionCommand>() {

    override fun toCommand(kv: IKV): EnvCommand {
        val action = kv.getString("x.action") ?: throw CommandException("No action found")
        return EnvCommand(action, kv.getString("x.params"))
    }

}
