/*
 * Carries the message for a failure when reading or dispatching commands.
 */
package com.zenvatro.tool.adb

data class CommandException(val msg: String): Exception(msg)
