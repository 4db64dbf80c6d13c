package com.common.module.facade.session

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * The live class the user is in: its id, whether it is loading, whether it stays alive while the
 * user looks at other screens, and its activity.
 */
object LiveSessionState {

    class Manager {
        /** Id of the live class in progress; empty or null when none. */
        var liveId: String? = null
        var isLoading = false

        fun isKeepAlive() = keepAlive

        fun isActive() = !liveId.isNullOrEmpty()

        fun reset() {
            liveId = null
            isLoading = false
            keepAlive = false
        }
    }

    @JvmField
    val manager = Manager()

    private var keepAlive = false
    private var inBackground = false
    private var activity: WeakReference<Activity>? = null

    /** True while the live screen is hidden behind other screens of the app. */
    val isInBackground: Boolean
        get() = inBackground

    fun isKeepAlive() = keepAlive

    fun setKeepAlive(keepAlive: Boolean) {
        this.keepAlive = keepAlive
    }

    fun setInBackground(inBackground: Boolean) {
        this.inBackground = inBackground
    }

    fun setActivity(activity: Activity?) {
        this.activity = activity?.let { WeakReference(it) }
    }

    fun startLive(liveId: String?) {
        manager.liveId = liveId
    }

    /** Ends the session if it is the given live class. */
    fun leaveLive(liveId: String?) {
        if (manager.liveId == liveId) {
            clearSession()
        }
    }

    fun clearSession() {
        manager.reset()
        inBackground = false
        activity = null
    }
}
