/*
 * Reads the @PacketDefinition annotation off a packet class, so callers never get null. When the
 * annotation is absent it throws IllegalArgumentException naming the class.
 */
package welvevio.notifier.protocol.utils;

import welvevio.notifier.protocol.annotation.PacketDefinition;
import welvevio.notifier.protocol.packet.Packet;

public class PacketUtils {

    public static PacketDefinition getDefinition(Class<? extends Packet> packetClass) {
        PacketDefinition definition = packetClass.getAnnotation(PacketDefinition.class);
        if (definition == null) {
            throw new IllegalArgumentException(packetClass.getName() + " 没有@PacketDefinition");
        }
        return definition;
    }
}
