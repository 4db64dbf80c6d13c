/*
 * Builds a SocketConnection that reports events to the given callback.
 */
package com.ixravel.core.socket;

public interface SocketConnectionFactory {

    SocketConnection createConnection(SocketCallback callback);

}
