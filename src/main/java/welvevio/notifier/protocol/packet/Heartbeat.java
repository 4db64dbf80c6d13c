/*
 * Keep-alive packet with no fields; every instance reports the constant id "H".
 */
package welvevio.notifier.protocol.packet;

import welvevio.notifier.protocol.annotation.PacketDefinition;

@PacketDefinition(name = "heartbeat", value = 0)
public class Heartbeat implements Packet {

    @Override
    public String getId() {
        return "H";
    }

}
