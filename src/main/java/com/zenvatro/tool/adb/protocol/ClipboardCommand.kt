/*
 * Holds a clipboard action and optional param; name() returns "clipboard", the CommandFactory
 * dispatch key.
 */
package com.zenvatro.tool.adb.protocol

class ClipboardCommand(val action: String, val param: String? = null) : ICommand {
    override fun toString(): String {
        return "ClipboardCommand(action='$action', param=$param)"
    }

    override fun name():String{
        return "clipboard"
    }
}
