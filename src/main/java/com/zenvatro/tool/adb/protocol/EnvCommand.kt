/*
 * Holds an env action and optional param; name() returns "env" for CommandFactory dispatch.
 */
package com.zenvatro.tool.adb.protocol

class EnvCommand(val action: String, val param: String? = null) : ICommand {
    override fun toString(): String {
        return "EnvCommand(action='$action', param=$param)"
    }

    override fun name(): String {
        return "env"
    }
}
