/*
 * EventPayload naming an event, the user it concerns and the Device involved. marshall passes the
 * whole object to the shared JSON marshaller, so the property names become the published keys.
 */
package welvevio.notifier.protocol.packet.payload.extension;

import welvevio.marshaller.WelvevioMarshaller;
import welvevio.notifier.protocol.model.Device;
import welvevio.notifier.protocol.packet.payload.EventPayload;

/**
 * The same user signed on from another device.
 */
public class MultiSignOnEvent implements EventPayload {

    /**
     * The event name; the caller sets it, and nothing here fills it.
     */
    private String event;
    private String userId;
    /**
     * The device description included in the JSON.
     */
    private Device device;

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    @Override
    public String marshall() {
        return WelvevioMarshaller.JSON.stringify(this);
    }

}
