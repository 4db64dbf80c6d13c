package com.ixravel.logic.socket;

import com.ixravel.core.socket.annotation.PacketDefinition;
import com.ixravel.logic.socket.message.AckMessage;
import com.ixravel.logic.socket.message.HandshakeMessage;
import com.ixravel.logic.socket.message.HeartbeatMessage;
import com.ixravel.logic.socket.message.HistoryMessage2;
import com.ixravel.logic.socket.message.NotificationMessage;
import com.ixravel.logic.socket.message.UnreadMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the command byte of a frame to the message class and its label, from the classes'
 * @PacketDefinition.
 */
public class MessageRegistry {

    private static final MessageRegistry INSTANCE = new MessageRegistry();

    private final Map<Integer, Class<? extends SocketMessage>> classes = new HashMap<>();
    private final Map<Integer, String> names = new HashMap<>();

    private MessageRegistry() {
        register(HeartbeatMessage.class);
        register(UnreadMessage.class);
        register(NotificationMessage.class);
        register(HistoryMessage2.class);
        register(HandshakeMessage.class);
        register(AckMessage.class);
    }

    public static MessageRegistry getInstance() {
        return INSTANCE;
    }

    private void register(Class<? extends SocketMessage> type) {
        PacketDefinition definition = type.getAnnotation(PacketDefinition.class);
        classes.put((int) definition.type(), type);
        names.put((int) definition.type(), definition.label());
    }

    /** The message class of a command; null for an unknown command. */
    public Class<? extends SocketMessage> getClassOf(int command) {
        return classes.get((int) (byte) command);
    }

    /** The label of a command, or the number itself when unknown. */
    public String getNameOf(int command) {
        String name = names.get((int) (byte) command);
        return name == null ? String.valueOf(command) : name;
    }
}
