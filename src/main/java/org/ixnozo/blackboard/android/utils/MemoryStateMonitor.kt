/*
 * Listens for system memory callbacks to trim or clear the image loader's memory cache. It also
 * records a low-memory flag in the object's shared state.
 */
package org.ixnozo.blackboard.android.utils

import android.content.ComponentCallbacks2
import android.content.Context
import android.content.res.Configuration
import com.talroro.imageloader.ImageLoader
import com.ixravel.commons.Logger2

/**
 * @describe 手机内存监听
 */
object MemoryStateMonitor {

    // 手机可用内存状态
    private var memoryState = "memory_state_default"

    class MemoryTrimCallbacks(private val context: Context) : ComponentCallbacks2 {
        override fun onTrimMemory(level: Int) {
            Logger2.logInfo("${javaClass.simpleName}:listener system memory :$level")
            ImageLoader.getInstance().trimMemory(context, level)
            // Running trim levels are 5, 10 and 15, so every running level sets the flag, while
            // background levels (20 and up) only trim. Nothing here resets the flag.
            if (level <= ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {// level <= 15
                // 运行时内存太小了
                memoryState = "memory_state_short_of"
            }
        }

        override fun onConfigurationChanged(newConfig: Configuration) {}

        override fun onLowMemory() {
            ImageLoader.getInstance().clearMemory(context)
        }
    }

    fun registerMemoryCallbacks(context: Context) {
        // Each call registers another instance. The callback keeps the passed context for as long
        // as it stays registered.
        context.applicationContext.registerComponentCallbacks(MemoryStateMonitor.MemoryTrimCallbacks(context))
    }
}
