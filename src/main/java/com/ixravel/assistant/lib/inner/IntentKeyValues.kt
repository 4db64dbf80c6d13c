/*
 * Adapts an Intent to the IKV interface so that CommandFactory can read string extras and a
 * serializable HashMap extra by key.
 */
package com.ixravel.assistant.lib.inner

import android.content.Intent
import com.zenvatro.tool.adb.protocol.IKV

class IntentKeyValues(private val intent: Intent) : IKV {
    override fun getString(key: String): String? {
        return intent.getStringExtra(key)
    }

    override fun getMap(key:String): HashMap<String, String>? {
        return intent.getSerializableExtra(key) as? HashMap<String, String>?
    }

}
