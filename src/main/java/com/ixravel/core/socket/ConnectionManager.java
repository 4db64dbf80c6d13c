/*
 * Keeps one socket session to the configured servers going. It picks which servers to try, and it
 * starts, drops and retries connections on a single SocketManager whose message and
 * connection-state streams it passes on. Network changes arrive through the listener registered
 * with NetworkMonitor. SocketManager's callbacks report failures, heartbeats and drops back here.
 * The connectionCancelled flag is shared with delayed-retry tasks on other threads: disconnect and
 * connectToServer set it, performDelayConnection clears it, and a pending retry checks it before
 * connecting.
 */
package com.ixravel.core.socket;

import com.ixravel.commons.Logger2;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.observable.Observable;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.socket.SocketMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * socket连接管理器，负责管理所有的socket连接
 */
public class ConnectionManager {

    /**
     * Candidate servers, replaced as a whole by setServers; manual iteration must hold its lock,
     * as the synchronized wrapper requires.
     */
    private final Collection<ServerAddress> servers;

    /* 屏蔽服务器及对应屏蔽的时限, 5分钟 */
    private final Map<String, Long> blockedServers;

    /**
     * Read by delayed-retry tasks on an executor thread, hence volatile.
     */
    private volatile boolean connectionCancelled;

    private SocketManager socketManager;

    /**
     * Time of the last heartbeat in epoch milliseconds; it stays 0 until one arrives, so the first
     * tryDelayedConnection connects at once.
     */
    private long lastConnectTime;

    /**
     * The nested holder builds the instance on the first getInstance call, and JVM class
     * initialisation guarantees it is built once.
     */
    private static class Holder {
        public static final ConnectionManager instance = new ConnectionManager();
    }

    /**
     * @return 单例的连接管理对象
     */
    public static ConnectionManager getInstance() {
        return Holder.instance;
    }

    private ConnectionManager() {
        servers = Collections.synchronizedCollection(new ArrayList<ServerAddress>());
        blockedServers = Collections.synchronizedMap(new HashMap<String, Long>());
        connectionCancelled = false;
        lastConnectTime = 0;
        socketManager = new SocketManager();

        // Data and Wi-Fi both forget blocked servers and reconnect, losing the network
        // disconnects, and TYPE_UNKNOWN is ignored.
        NetworkMonitor.getInstance().addListener(new NetworkStateListener() {
            @Override
            public void onStateChanged(NetworkState oldState, NetworkState newState) {
                switch (newState) {
                    case TYPE_DATA:
                        onDataConnected();
                        break;
                    case TYPE_WIFI:
                        onWifiConnected();
                        break;
                    case TYPE_NOT_CONNECTED:
                        onNotConnected();
                        break;
                }
            }
        });
    }

    public boolean isConnected() {
        return socketManager.isConnected();
    }

    public void send(SocketMessage packet) {
        socketManager.send(
                packet.toJson().toString()
                , PacketUtils.getPacketDefinition(packet.getClass()).type());
    }

    public void disconnect() {
        // Setting the flag before closing keeps any pending delayed retry from reconnecting
        // afterwards.
        connectionCancelled = true;
        socketManager.close();
    }

    /**
     * 尝试连接可用的Socket服务器
     */

    public void connectToServer() {
        // Returns without connecting when the network is down, the user token is empty, or no
        // servers are set.
        if (NetworkMonitor.getInstance().isDisconnected()) {
            Logger2.logWarning("Network is not available");
            return;
        }

        if(StringUtils.isEmpty(Myself.get().getToken())) {
            return;
        }

        if (servers.isEmpty()) {
            Logger2.logDebug("No server available!");
        } else {
            // Cancels any pending delayed retry, since an attempt starts now.
            connectionCancelled = true;

            List <ServerAddress> selected = selectServers();
            socketManager.connect(selected);
        }
    }

    void markServerFailed(String serverFailed) {
        // The string becomes a block key stamped with the current time; selectServers skips any
        // server whose host appears inside an unexpired key.
        blockedServers.put(serverFailed, System.currentTimeMillis());
    }

    private void onDataConnected () {
        blockedServers.clear();
        reconnect();
    }

    private void onNotConnected() {
        disconnect();
    }

    private void onWifiConnected () {
        blockedServers.clear();
        reconnect();
    }

    /**
     * 获取消息流,可订阅消息流以得到新消息的通知
     * @return Observable的消息流对象
     */
    public Observable<SocketPacket> getMessageSubject() {
        return socketManager.getMessageSubject();
    }

    /**
     * 获取连接流,可订阅连接状态流以得到连接状态变化的通知
     * @return Observable的连接状态对象
     */
    public Observable<Boolean> getConnectedSubject() {
        return socketManager.getConnectedSubject();
    }


    public void reconnect() {
        // While offline it returns without closing the current socket; otherwise it closes and
        // connects again from scratch.
        if (NetworkMonitor.getInstance().isDisconnected()) {
            Logger2.logWarning("Network is not available");
            return;
        }

        Logger2.logInfo("Close current socket for reconnection");
        disconnect();

        connectToServer();
    }

    /**
     * 设置要尝试连接的服务器地址列表
     */
    public void setServers(List<ServerAddress> serversToSet) {
        // Null or empty input leaves the current list untouched; the copy goes through a HashSet,
        // so stored order need not match the caller's.
        if(serversToSet == null || serversToSet.isEmpty()) {
            Logger2.logWarning("Setting the servers to null or empty list");
            return;
        }
        servers.clear();
        servers.addAll(new HashSet<>(serversToSet));
    }

    /**
     * 选出未被屏蔽的服务器，全部被屏蔽时返回所有服务器
     */
    private List<ServerAddress> selectServers() {
        List<ServerAddress> selected = new ArrayList<ServerAddress>();

        synchronized(servers) {
            for (ServerAddress address : servers) {
                boolean shouldAdd = true;
                // 删除超过时限的阻塞
                long now = System.currentTimeMillis();
                synchronized (blockedServers) {
                Iterator<Map.Entry<String, Long>> iterator = blockedServers.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Long> blocked = iterator.next();
                    // Blocks expire after 5*60*1000 = 300000 ms: an entry stamped at t=0 is
                    // removed during a scan once now exceeds 300000.
                    if(blocked.getValue() + 5*60*1000 < now) {
                        iterator.remove();
                    } else if (blocked.getKey().contains(address.getHost())) {
                        shouldAdd = false;
                    }
                }
                }

                if (shouldAdd) {
                    selected.add(new ServerAddress(address.getHost(), address.getPort()));
                }
            }

            /* 所有服务器都被屏蔽时，使用全部服务器 */
            if(selected.isEmpty()) {
                for (ServerAddress address : servers) {
                    selected.add(new ServerAddress(address.getHost(), address.getPort()));
                }
            }
            return selected;
        }
    }

    void tryDelayedConnection() {
        // Called after a failure or drop. If a heartbeat came under 2000 ms ago the retry waits
        // 2000 ms: heartbeat at t=0 and failure at t=1500 retries at t=3500, while failure at
        // t=2500 connects at once.
        Logger2.logInfo("maybePerformDelayConnection");
        if (NetworkMonitor.getInstance().isDisconnected()) { return; }

        long delayTime = 2000;   // 2 seconds
        if (System.currentTimeMillis() - lastConnectTime < delayTime) {
            performDelayConnection(delayTime);
        } else {
            connectToServer();
        }
    }

    private void performDelayConnection(final long delayTime) {
        // Clears the flag so this retry runs unless disconnect or connectToServer sets it again
        // before the delay ends.
        connectionCancelled = false;
        // Each call creates a new executor, shut down once its scheduled task has run.
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                Logger2.logInfo("delayed connection started");
                if (connectionCancelled) {
                    Logger2.logInfo("Delayed connection cancelled");
                    return;
                }
                connectToServer();
            }
        }, delayTime, TimeUnit.MILLISECONDS);
        // shutdown() does not cancel the queued task, because a scheduled executor by default
        // still runs delayed tasks already scheduled, then lets its thread end.
        executor.shutdown();
        Logger2.logInfo("performDelayConnection");
    }

    void setLastConnectTime(long lastConnectTime) {
        this.lastConnectTime = lastConnectTime;
    }

}
