/*
 * Common type of all packets; its only requirement is an id, which Acknowledge copies from the
 * request it answers.
 */
package welvevio.notifier.protocol.packet;

public interface Packet {

    public String getId();

}
