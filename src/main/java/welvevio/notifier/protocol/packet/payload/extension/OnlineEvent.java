/*
 * EventPayload reporting a user's online state under an event name; marshall passes the whole
 * object to the shared JSON marshaller.
 */
package welvevio.notifier.protocol.packet.payload.extension;

import welvevio.marshaller.WelvevioMarshaller;
import welvevio.notifier.protocol.model.Device;
import welvevio.notifier.protocol.packet.payload.EventPayload;

public class OnlineEvent implements EventPayload {

    private String event;
    private String userId;
    /**
     * false until setOnline is called, so an event built without it reports offline.
     */
    private boolean online;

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

    /**
     * The is-prefix getter for a boolean property.
     */
    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public String marshall() {
        return WelvevioMarshaller.JSON.stringify(this);
    }

}
