package welvevio.notifier.protocol.packet.payload;

/**
 * Content of a notification; marshall gives the JSON text that is published.
 */
public interface Payload {

    String marshall();
}
