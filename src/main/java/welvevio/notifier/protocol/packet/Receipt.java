/*
 * Packet listing notification ids. Its constructors take nothing, a single id, or a list, and the
 * list is stored as given.
 */
package welvevio.notifier.protocol.packet;

import java.util.List;

import welvevio.lang.helper.Arrays;
import welvevio.notifier.protocol.annotation.PacketDefinition;

@PacketDefinition(name = "receipt", value = 16)
public class Receipt extends PacketBase {

    private List<String> notificationIds;

    /**
     * Leaves notificationIds null until setNotificationIds is called.
     */
    public Receipt() {
    }

    /**
     * Wraps the single id in a list with the project's Arrays helper and delegates to the list
     * constructor.
     */
    public Receipt(String notificationId) {
        this(Arrays.asList(notificationId));
    }

    public Receipt(List<String> notificationIds) {
        this.notificationIds = notificationIds;
    }

    public List<String> getNotificationIds() {
        return this.notificationIds;
    }

    public void setNotificationIds(List<String> notificationIds) {
        this.notificationIds = notificationIds;
    }

}
