/*
 * Callback that receives both the previous and the new network state.
 */
package com.ixravel.core.socket;

public interface NetworkStateListener {

    void onStateChanged(NetworkState oldState, NetworkState newState);

}
