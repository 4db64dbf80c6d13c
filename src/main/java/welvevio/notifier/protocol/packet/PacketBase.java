package welvevio.notifier.protocol.packet;

/**
 * A packet that carries its own id, so a receipt or an acknowledge can name it.
 */
public abstract class PacketBase implements Packet {

    private String id;

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
