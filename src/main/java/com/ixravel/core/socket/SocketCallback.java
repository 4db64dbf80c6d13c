/*
 * Events a SocketConnection reports to its owner: lifecycle changes, heartbeats, received packets,
 * progress and failures with an error text.
 */
package com.ixravel.core.socket;

public interface SocketCallback {

    void onConnecting(SocketConnection conn);

    void onHeartbeat(SocketConnection conn);

    void onConnectFailed(SocketConnection conn);

    void onConnected(SocketConnection conn);

    void onDisconnected(SocketConnection conn);

    void onMessage(SocketConnection conn, SocketPacket msg);

    void onProgress(String message, int percent);

    void onFailure(SocketConnection conn, String error);
}
