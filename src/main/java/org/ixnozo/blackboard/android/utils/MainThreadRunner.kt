/*
 * Queues the action on the main looper, so it runs later even when called from the main thread.
 */
package org.ixnozo.blackboard.android.utils

import android.os.Handler
import android.os.Looper

/**
 * @describe 主线程运行工具
 */
object MainThreadRunner {

    fun runOnMainThread(action: () -> Unit) {
        Handler(Looper.getMainLooper()).post {
            action()
        }
    }
}
