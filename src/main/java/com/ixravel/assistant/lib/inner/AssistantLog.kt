/*
 * Writes debug messages to logcat under the fixed tag ASSISTANT through a companion-object call.
 */
package com.ixravel.assistant.lib.inner

import android.util.Log

class AssistantLog {

    companion object {
        fun log(msg: String) {
            Log.d("ASSISTANT", msg)
        }
    }

}
