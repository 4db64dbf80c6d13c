/*
 * Holds the last reported network state and tells registered listeners about changes. A repeat of
 * the same state within 1000 ms of the previous update is dropped. Callers push states through
 * updateState. ConnectionManager is one listener and also decides, through isConnected, whether
 * the first report after TYPE_UNKNOWN is announced.
 */
package com.ixravel.core.socket;

import com.ixravel.commons.TimedTask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 网络连接状态监测类
 */
public final class NetworkMonitor {

    /**
     * Copy-on-write lets listeners be added or removed while notifyListeners iterates.
     */
    private final List<NetworkStateListener> listeners = new CopyOnWriteArrayList<>();

    private NetworkState state = NetworkState.TYPE_UNKNOWN;

    private long lastChangeTime = 0L;

    private NetworkMonitor () {
    }

    private static final class Holder {
        public static final NetworkMonitor instance = new NetworkMonitor();
    }

    /**
     * 获取通知监听器的单例
     */
    public static NetworkMonitor getInstance() {
        return NetworkMonitor.Holder.instance;
    }

    /**
     * 添加网络状态变化监听器
     * @param listener 要添加的监听器
     */
    public void addListener(NetworkStateListener listener) {
        // 避免重复加入监听器
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public boolean isDisconnected() {
        return state == NetworkState.TYPE_NOT_CONNECTED;
    }
    /**
     * 移除网络状态变化监听器
     * @param listener 要移除的监听器
     */
    public void removeListener(NetworkStateListener listener) {
        this.listeners.remove(listener);
    }

    public void updateState(NetworkState netState, TimedTask sthTodo) {
        // The new state is stored before any check, and lastChangeTime updates in finally even
        // when nothing is announced. The optional task runs before listeners, and only when they
        // are notified.
        long now = System.currentTimeMillis();
        NetworkState oldState = this.state;
        this.state = netState;
        try {
            // 之前状态未知且socket已连接时不通知
            if(!isUnknownAndOffline(oldState)) {
                if(isDebounced(now, oldState))
                    return;


                if(null != sthTodo)
                    sthTodo.execute();
                notifyListeners(oldState, netState);
            }
        } finally {
            lastChangeTime = now;
        }
    }

    private boolean isDebounced(long now, NetworkState oldState) {
        // getState() already returns the new state, so this holds only for an unchanged state:
        // WIFI at t=0 then WIFI at t=600 is dropped, while WIFI at t=1200 is announced again.
        return isWithinDebounce(now) && oldState == getState();
    }

    private void notifyListeners(NetworkState oldState, NetworkState newState) {
        for (NetworkStateListener l : listeners) {
            l.onStateChanged(oldState, newState);
        }
    }

    private boolean isUnknownAndOffline(NetworkState oldState) {
        return oldState == NetworkState.TYPE_UNKNOWN && ConnectionManager.getInstance().isConnected();
    }

    // 判断是否在防抖动延迟中(MS)
    private boolean isWithinDebounce(long now) {
        return (now - lastChangeTime) < 1000L;
    }

    public NetworkState getState() {
        return state;
    }
}
