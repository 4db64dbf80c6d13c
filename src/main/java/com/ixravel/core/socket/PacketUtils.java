/*
 * Looks up the @PacketDefinition on a message class. A null class gives null, and a class carrying
 * none, directly or from a superclass, raises IllegalArgumentException.
 */
package com.ixravel.core.socket;

import com.ixravel.core.socket.annotation.PacketDefinition;
import com.ixravel.logic.socket.SocketMessage;

public class PacketUtils {

    public static <T extends SocketMessage> PacketDefinition getPacketDefinition(Class<T> type) {
        if(type == null) {
            return null;
        }
        PacketDefinition packetDefinition = type.getAnnotation(PacketDefinition.class);
        if(packetDefinition == null) {
            throw new IllegalArgumentException("Packet:"+ type + "未定义@PacketDefinition");
        }
        return packetDefinition;
    }

}
