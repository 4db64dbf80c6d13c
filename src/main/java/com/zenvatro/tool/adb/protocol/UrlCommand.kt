/*
 * Holds a url action and optional param; name() returns "url" for CommandFactory dispatch.
 */
package com.zenvatro.tool.adb.protocol

class UrlCommand(val action: String, val param: String? = null) : ICommand {
    override fun toString(): String {
        return "UrlCommand(action='$action', param=$param)"
    }
    override fun name():String{
        return "url"
    }
}
