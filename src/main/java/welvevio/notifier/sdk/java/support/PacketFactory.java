/*
 * Singleton that maps one-byte wire type codes to packet classes and builds outgoing packets. The
 * constructor asks PacketUtils for each registered class's definition and keys the class by its
 * type code. A received type byte can then be turned back into a class with getPacketClass, or
 * into a name with getPacketName. The create methods only fill in the fields each packet needs.
 */
package welvevio.notifier.sdk.java.support;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import welvevio.notifier.protocol.packet.Acknowledge;
import welvevio.notifier.protocol.packet.Authentication;
import welvevio.notifier.protocol.packet.Event;
import welvevio.notifier.protocol.packet.Handshake;
import welvevio.notifier.protocol.packet.Heartbeat;
import welvevio.notifier.protocol.packet.History;
import welvevio.notifier.protocol.packet.Notification;
import welvevio.notifier.protocol.packet.Packet;
import welvevio.notifier.protocol.packet.Receipt;
import welvevio.notifier.protocol.packet.Unread;
import welvevio.notifier.protocol.utils.PacketUtils;

/**
 * Packet工厂
 */
public class PacketFactory {

    public static final PacketFactory INSTANCE = new PacketFactory();

    /**
     * The map is keyed by type code. If two classes had the same code, the later put would replace
     * the earlier one, so the last class registered would win.
     */
    protected Map<Byte, Class> packets;//Type和class的映射关系

    /**
     * Private so that INSTANCE is the only instance. Nine packet classes are registered here, and
     * each must carry a definition that PacketUtils can read, or construction fails.
     */
    private PacketFactory() {
        packets = new HashMap<>();
        packets.put(getPacketType(Acknowledge.class), Acknowledge.class);
        packets.put(getPacketType(Heartbeat.class), Heartbeat.class);
        packets.put(getPacketType(Handshake.class), Handshake.class);
        packets.put(getPacketType(Unread.class), Unread.class);
        packets.put(getPacketType(Notification.class), Notification.class);
        packets.put(getPacketType(Receipt.class), Receipt.class);
        packets.put(getPacketType(Event.class), Event.class);
        packets.put(getPacketType(History.class), History.class);
        packets.put(getPacketType(Authentication.class), Authentication.class);
    }

    public static PacketFactory getInstance() {
        return INSTANCE;
    }

    public Authentication createAuthentication(String realmId, String credential) {
        Authentication authentication = new Authentication();
        authentication.setRealmId(realmId);
        authentication.setCredential(credential);
        return authentication;
    }

    public Handshake createHandshake(String token) {
        return new Handshake(token);
    }

    public Heartbeat createHeartbeat() {
        return new Heartbeat();
    }

    public History createHistory(int size) {
        History history = new History();
        history.setSize(size);
        return history;
    }

    public Receipt createReceipt(String packetId) {
        return new Receipt(packetId);
    }

    public Receipt createReceipt(List<String> packetIds) {
        return new Receipt(packetIds);
    }

    public Unread createUnread() {
        return new Unread();
    }

    public <T extends Packet> Class<T> getPacketClass(byte type) {

        // The byte argument is autoboxed to Byte so that it matches the map key type.
        Class packetClass = packets.get(type);

        // Unknown codes fail loudly instead of returning null; for example, a type byte not
        // registered above raises IllegalArgumentException, and the message contains that value.
        if (packetClass == null) {
            throw new IllegalArgumentException("包类型:" + type + " 无效");
        }

        // This is an unchecked cast, so a caller that picks the wrong T only sees a
        // ClassCastException later, where the class is used.
        return packetClass;
    }

    /**
     * Unlike getPacketClass, there is no check here for unknown codes; a missing entry passes null
     * straight to the overload below.
     */
    public String getPacketName(byte type) {
        return getPacketName(packets.get(type));
    }

    public <T extends Packet> String getPacketName(Class<T> packetClass) {
        return PacketUtils.getDefinition(packetClass).name();
    }

    /**
     * The constructor also uses this method, so it decides the map keys.
     */
    public <T extends Packet> byte getPacketType(Class<T> packetClass) {
        return PacketUtils.getDefinition(packetClass).value();
    }

}
