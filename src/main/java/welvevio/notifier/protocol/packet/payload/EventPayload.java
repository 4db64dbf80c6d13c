/*
 * Payload kind that is identified by an event name string, which the Payloads event factories fill
 * in.
 */
package welvevio.notifier.protocol.packet.payload;

public interface EventPayload extends Payload {

    public String getEvent();

    public void setEvent(String event);

}
