/*
 * Network kinds reported to NetworkMonitor; TYPE_UNKNOWN is its starting state.
 */
package com.ixravel.core.socket;

public enum NetworkState {
    TYPE_UNKNOWN, TYPE_NOT_CONNECTED, TYPE_WIFI, TYPE_DATA;

}
