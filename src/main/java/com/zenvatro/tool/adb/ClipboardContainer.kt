/*
 * Turns a key-value bundle into a ClipboardCommand: x.action is required and otherwise throws
 * CommandException, while a missing x.params leaves param null.
 */
package com.zenvatro.tool.adb

import com.zenvatro.tool.adb.protocol.ClipboardCommand
import com.zenvatro.tool.adb.protocol.IActionCommand
import com.zenvatro.tool.adb.protocol.IKV

object ClipboardContainer : BaseContainer<ClipboardCommand, IActionCommand>() {

    override fun toCommand(kv: IKV): ClipboardCommand {
        val action = kv.getString("x.action") ?: throw CommandException("No action found")
        return ClipboardCommand(action, kv.getString("x.params"))
    }

}
