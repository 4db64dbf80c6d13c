/*
 * Makes a UrlCommand from a bundle's required x.action and optional x.params. Shell output comes
 * from the base class.
 */
package com.zenvatro.tool.adb

import com.zenvatro.tool.adb.protocol.IActionCommand
import com.zenvatro.tool.adb.protocol.IKV
import com.zenvatro.tool.adb.protocol.UrlCommand

object UrlContainer: BaseContainer<UrlCommand, IActionCommand>() {

    override fun toCommand(kv: IKV): UrlCommand {
        val action = kv.getString("x.action") ?: throw CommandException("No action found")
        return UrlCommand(action, kv.getString("x.params"))
    }

}
