/*
 * Tracks groups of activities, each keyed by a stack id and backed by a UniqueStack whose last
 * element is the top. A stack is registered with addStack, activities join through attachActivity
 * and leave through detachActivity, and the stack is dropped once its last activity detaches. When
 * no stacks remain the skin is reset and XpRuntimeMonitor is told all stacks closed. The companion
 * also finishes activities in bulk, resolves version info from a stack's top activity, and builds
 * an XpPageObserver from a cached config.json.
 */
package org.ixnozo.blackboard.android.features.xp.helper

import android.app.Activity
import android.util.SparseArray
import androidx.core.util.forEach
import com.common.module.region.UniqueStack
import com.common.module.skin.SkinManager
import com.ixravel.commons.Logger2
import com.ixravel.commons.StringUtils
import com.ixravel.logic.model.XpVersionInfo
import com.ixravel.logic.statistics.XpPageObserver
import com.ixravel.logic.statistics.module.xp.XpConfig
import java.io.File
import org.json.JSONObject
import org.ixnozo.blackboard.android.features.xp.host.XpPageHost
import org.ixnozo.blackboard.android.features.xp.host.getXpHost
import org.ixnozo.blackboard.android.utils.FileUtils

class XpStackRegistry {

    /**
     * One xp app's activities in open order; hideCloseButton defaults to false and can be changed
     * through getStack.
     */
    data class XpStack(
            val stackId: Int,
            val xpId: String,
            var hideCloseButton: Boolean = false,
            val stackComponents: UniqueStack<Activity> = UniqueStack()
    )

    companion object XpStackManager {

        /**
         * Guards stacks in addStack, finishAll, attachActivity, bringToFront, removeStack and the
         * lookup in detachActivity.
         */
        private val lock: Any = Any()
        private val stacks: SparseArray<XpStack> = SparseArray()

        fun addStack(stackId: Int, xpId: String) {
            synchronized(lock) {
                stacks.put(stackId, XpStack(stackId, xpId))
            }
        }

        fun finishAll() {
            synchronized(lock) {
                stacks.forEach { _, value ->
                    for (it in value.stackComponents.list) {
                        val host = it.getXpHost()
                        val model = host?.onBackground()
                        // An activity whose page is fully cached is finished with its task
                        // removed; others are only finished.
                        val removeTask = model?.isFullyCached ?: false
                        if (removeTask) {
                            it.finishAndRemoveTask()
                        } else {
                            it.finish()
                        }
                    }
                }
                // Notifies only when stacks were present, so a second finishAll in a row resets
                // the skin just once.
                if (stacks.size() > 0) {
                    stacks.clear()
                    onAllStacksEmpty()
                }
            }
        }

        fun finishActivitiesOf(activityClass: Class<out Any>) {
            stacks.forEach { _, value ->
                for (it in value.stackComponents.list) {
                    // Exact class match, so subclasses of activityClass are left running.
                    if (it.javaClass == activityClass) {
                        val host = it.getXpHost()
                        val model = host?.onBackground()
                        val removeTask = model?.isFullyCached ?: false
                        if (removeTask) {
                            it.finishAndRemoveTask()
                        } else {
                            it.finish()
                        }
                    }
                }
            }
        }

        fun finishStack(stackId: Int) {
            stacks[stackId]?.let { stack ->
                val list = stack.stackComponents.list
                // Finishes from top to bottom without removing entries from the list.
                for (index in list.size - 1 downTo 0) {
                    list[index].finish()
                }
            }
        }

        fun finishTopActivities(stackId: Int, count: Int) {
            stacks[stackId]?.let { stack ->
                val list = stack.stackComponents.list
                // closeSize is the highest index kept: with 5 activities and count 2 it is 2, so
                // indices 4 and 3 close; with 3 activities and count 5 it clamps to 0, so only
                // index 0, the bottom, stays open; count 0 closes nothing.
                val size = list.size - count - 1
                val closeSize = if (size >= 0) size else 0
                for (index in list.size - 1 downTo 0) {
                    val activity = list[index]
                    if (index > closeSize) activity.finish()
                }
            }
        }

        fun attachActivity(stackId: Int, activity: Activity): Boolean {
            synchronized(lock) {
                // Returns false when addStack has not registered this id, so addStack must come
                // first.
                val stack = stacks.get(stackId) ?: return false
                stack.stackComponents.addUnique(activity)
                // Runs on each attach while exactly one stack is registered.
                if (stacks.size() == 1) {
                    releaseResources()
                }
                return true
            }
        }

        fun detachActivity(stackId: Int, activity: Activity) {
            val stack = synchronized(lock) { stacks[stackId] } ?: return
            val components = stack.stackComponents
            components.remove(activity)
            // The last activity leaving drops the stack, and if it was the last stack the skin is
            // reset and the monitor notified.
            if (components.isEmpty()) {
                removeStack(stackId)
                removeIfEmpty()
            }
        }

        /**
         * An activity whose task came to the front again goes back on top of its stack.
         */
        fun bringToFront(stackId: Int, activity: Activity) {
            synchronized(lock) {
                val components = stacks[stackId]?.stackComponents ?: return
                components.remove(activity)
                components.addUnique(activity)
            }
        }

        /**
         * A task kept alive in the background is not destroyed, so the skin is reset here as it
         * would be on destroy.
         */
        fun onTaskMovedToBack() {
            resetSkin()
        }

        fun getStack(stackId: Int): XpStack? {
            return stacks.get(stackId)
        }

        fun createBuryInfo(xpHost: XpPageHost): XpPageObserver? {
            // Returns null unless the host has a background model, the cache directory holds a
            // config.json that reads and parses, passes check(), and names the same shortVersion
            // and appId as the model's version info.
            xpHost.onBackground()?.let {
                val cachePath = xpHost.getXpCache() ?: return null
                val config = File(cachePath, "config.json")
                if (config.exists()) {
                    FileUtils.fileToString(config)?.let { content ->
                        val configModel = try {
                            XpConfig.from(JSONObject(content))
                        } catch (e: Exception) {
                            // Malformed JSON is logged and treated as no config.
                            Logger2.logDebug("json error -- ${e.message}")
                            null
                        }
                        if (configModel != null) {
                            return if (configModel.check()) {
                                if (StringUtils.equalsNullSafe(it.getVersionInfo().shortVersion, configModel.shortVersion) && StringUtils.equalsNullSafe(it.getVersionInfo().appId, configModel.appId)) {
                                    XpPageObserver(it.getVersionInfo(), configModel)
                                } else {
                                    null
                                }
                            } else {
                                null
                            }
                        }
                    }
                } else {
                    return null
                }
            }
            return null
        }

        fun getVersionInfo(stackId: Int): XpVersionInfo? {
            // Uses the top activity, the last one attached or brought to front.
            val activity = stacks[stackId]?.stackComponents?.peekLast()
            if (activity != null) {
                return activity.getXpHost()?.getXpVersionInfo()
            }
            return null
        }

        fun resetSkin() {
            SkinManager.getInstance().reset()
        }

        private fun removeIfEmpty() {
            if (stacks.size() == 0) {
                onAllStacksEmpty()
            }
        }

        private fun releaseResources() {
            XpRuntimeMonitor.onStackStarted()
        }

        fun removeStack(stackId: Int) {
            synchronized(lock) {
                stacks.remove(stackId)
            }
        }

        private fun onAllStacksEmpty() {
            resetSkin()
            XpRuntimeMonitor.onAllStacksClosed()
        }

    }

}
