package cn.ixravel.onekeyshare

import android.util.Log

/**
 * Log output of the share module; only written in debug mode.
 */
object Logger2 {

    @JvmStatic
    fun log(message: String) {
        if (ShareConfig.isDebugMode()) {
            Log.d("OneKeyShare", message)
        }
    }
}
