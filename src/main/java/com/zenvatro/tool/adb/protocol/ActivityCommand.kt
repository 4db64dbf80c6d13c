/*
 * Holds an action, an optional param and an optional string map. Its name "activity" is the key
 * CommandFactory dispatches on.
 */
package com.zenvatro.tool.adb.protocol

class ActivityCommand(val action: String, val param: String? = null, val map: HashMap<String, String>? = null) :
    ICommand {
    override fun toString(): String {
        return "ActivityCommand(action='$action', param=$param, map=$map)"
    }

    override fun name(): String {
        return "activity"
    }
}
