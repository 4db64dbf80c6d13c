/*
 * Packet that summarises unread notifications as a long total plus the most recent Notification,
 * which stays null when none is set.
 */
package welvevio.notifier.protocol.packet;

import welvevio.notifier.protocol.annotation.PacketDefinition;

@PacketDefinition(name = "unread", value = 4)
public class Unread extends PacketBase {

    private Notification lastNotification;
    private long total;

    public Notification getLastNotification() {
        return this.lastNotification;
    }

    public long getTotal() {
        return this.total;
    }

    public void setLastNotification(Notification lastNotification) {
        this.lastNotification = lastNotification;
    }

    public void setTotal(long total) {
        this.total = total;
    }

}
