/*
 * Transport that connects to a server list, sends typed bytes and closes.
 */
package com.ixravel.core.socket;

import java.util.List;

public interface SocketConnection {

    void connect(List<ServerAddress> servers);

    void send(byte[] data, byte type);

    void close();

}
