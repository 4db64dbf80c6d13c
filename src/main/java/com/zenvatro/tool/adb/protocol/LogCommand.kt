/*
 * Holds a log action and optional param; name() returns "log" for CommandFactory dispatch.
 */
package com.zenvatro.tool.adb.protocol

class LogCommand(val action: String, val param: String? = null) : ICommand {
    override fun toString(): String {
        return "LogCommand(action='$action', param=$param)"
    }
    override fun name():String{
        return "log"
    }
}
