package welvevio.notifier.protocol.packet;

import welvevio.notifier.protocol.annotation.PacketDefinition;

/**
 * First packet on a new connection: presents the token that the connect call returned.
 * The type byte is not named anywhere in the tree; 2 is the free power of two between heartbeat (0)
 * and unread (4).
 */
@PacketDefinition(name = "handshake", value = 2)
public class Handshake extends PacketBase {

    private String token;

    public Handshake() {
    }

    public Handshake(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
