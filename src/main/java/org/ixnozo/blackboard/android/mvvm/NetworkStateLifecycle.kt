/*
 * Process-wide singleton that relays NetworkMonitor changes into stateData. It listens only while
 * at least one lifecycle it observes is started.
 */
package org.ixnozo.blackboard.android.mvvm

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.ixravel.core.socket.NetworkMonitor
import com.ixravel.core.socket.NetworkState
import com.ixravel.core.socket.NetworkStateListener

class NetworkStateLifecycle private constructor() : DefaultLifecycleObserver, NetworkStateListener {

    companion object {
        val instance: NetworkStateLifecycle by lazy {
            NetworkStateLifecycle()
        }
    }


    val stateData = NonStickyLiveData<NetworkState>()

    /**
     * Counts started lifecycles. When two fragments start, it goes 0→1 (listener added) and then
     * 1→2. When they stop, it goes 2→1 and then 1→0 (listener removed).
     */
    private var startedOwners = 0

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        // Added on the first start and removed on the last stop, so no updates are received while in the background.
        if (startedOwners++ == 0) NetworkMonitor.getInstance().addListener(this)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        // The positive check keeps the count from dropping below zero on an unmatched stop.
        if (startedOwners > 0 && --startedOwners == 0) NetworkMonitor.getInstance().removeListener(this)
    }

    override fun onStateChanged(oldState: NetworkState, newState: NetworkState) {
        if (oldState != newState) {
            // postValue can be called from any thread. Only changes where the old and new states
            // differ are posted.
            stateData.postValue(newState)
        }
    }
}
