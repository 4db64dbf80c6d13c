/*
 * Wraps the single SocketConnection from the configured factory and turns its callbacks into two
 * Observable streams, one of received packets and one of connected flags. It also mirrors the
 * connected flag in a field. Failures and drops are handed back to ConnectionManager, which blocks
 * servers and schedules retries. Heartbeats refresh ConnectionManager's last-connect time.
 */
package com.ixravel.core.socket;

import com.ixravel.commons.AppConfig;
import com.ixravel.core.observable.Observable;
import com.ixravel.core.observable.Source;
import com.ixravel.core.observable.Subscriber;
import com.ixravel.core.observable.TaskQueue;

import java.util.List;

/**
 * SocketManager管理单个socket连接及其消息流和连接状态流
 */
public class SocketManager {

    private final SocketConnection connection;

    private Observable<SocketPacket>        messageSubject;
    private Observable<Boolean>   connectedSubject;
    private Subscriber<SocketPacket>       messageCallback;
    private Subscriber<Boolean>  connectedCallback;

    /**
     * Plain field written from connection callbacks and read through
     * ConnectionManager.isConnected.
     */
    private boolean connected;

    SocketManager() {
        connected = false;
        // Each Source stores the subscriber passed to subscribe in a field, replacing any earlier
        // one; the connection callbacks below push into these fields.
        messageSubject = Observable.create(new Source<SocketPacket>() {
            @Override
            public void subscribe(Subscriber<SocketPacket> subscriber, TaskQueue disposables) {
                messageCallback = subscriber;
            }
        });
        connectedSubject = Observable.create(new Source<Boolean>() {
            @Override
            public void subscribe(Subscriber<Boolean> subscriber, TaskQueue disposables) {
                connectedCallback = subscriber;
            }
        });
        connection = createConnection();
    }

    void connect(List<ServerAddress> servers) {
        connectTo(servers);
    }

    boolean isConnected() {
        return connected;
    }

    void setConnected(boolean connected) {
        this.connected = connected;
    }

    void close() {
        connection.close();
    }

    void send(String msg, byte msgType) {
        // String.getBytes() encodes with the platform default charset.
        connection.send(msg.getBytes(), msgType);
    }

    void connectTo(List<ServerAddress> servers) {
        connection.connect(servers);
    }

    private SocketConnection createConnection() {
        return AppConfig.instance.socket().createConnection(new SocketCallback() {
            @Override
            public void onConnecting(SocketConnection conn) {
                setConnected(false);
                connectedCallback.onNext(false);
            }

            @Override
            public void onConnectFailed(SocketConnection conn) {
                setConnected(false);
                // The retry is requested before the false state is published; tryDelayedConnection
                // waits 2000 ms if a heartbeat came within the last 2000 ms.
                ConnectionManager.getInstance().tryDelayedConnection();
                connectedCallback.onNext(false);
            }

            @Override
            public void onConnected(SocketConnection conn) {
                setConnected(true);
                connectedCallback.onNext(true);
            }

            @Override
            public void onDisconnected(SocketConnection conn) {
                setConnected(false);
                ConnectionManager.getInstance().tryDelayedConnection();
                connectedCallback.onNext(false);
            }

            @Override
            public void onHeartbeat(SocketConnection conn) {
                // Records the heartbeat time, so a failure or drop within the next 2000 ms retries
                // after a delay instead of at once.
                ConnectionManager.getInstance().setLastConnectTime(System.currentTimeMillis());
            }

            @Override
            public void onMessage(SocketConnection conn, SocketPacket msg) {
                messageCallback.onNext(msg);
            }

            @Override
            public void onProgress(String message, int percent) {

            }

            @Override
            public void onFailure(SocketConnection conn, String error) {
                // The error text becomes a block key; ConnectionManager then skips servers whose
                // host appears in it for 5 minutes.
                ConnectionManager.getInstance().markServerFailed(error);
            }
        });
    }

    /**
     * 获取消息流,可订阅消息流以得到新消息的通知
     * @return Observable的消息流对象
     */
    public Observable<SocketPacket> getMessageSubject() {
        return messageSubject;
    }

    /**
     * 获取连接流,可订阅连接状态流以得到连接状态变化的通知
     * @return Observable的连接状态对象
     */
    public Observable<Boolean> getConnectedSubject() {
        return connectedSubject;
    }
}
