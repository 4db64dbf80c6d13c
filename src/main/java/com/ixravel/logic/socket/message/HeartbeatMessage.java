package com.ixravel.logic.socket.message;

import com.ixravel.core.socket.annotation.PacketDefinition;
import com.ixravel.logic.socket.SocketMessage;

/**
 * Keeps the connection alive; answered by an ack.
 */
@PacketDefinition(type = 0, label = "heartbeat")
public class HeartbeatMessage extends SocketMessage {
}
