/*
 * Packet holding a list of past notifications, a size count and a hasMore flag.
 */
package welvevio.notifier.protocol.packet;

import java.util.List;

import welvevio.notifier.protocol.annotation.PacketDefinition;

@PacketDefinition(name = "history", value = 64)
public class History extends PacketBase {

    private boolean hasMore;
    private List<Notification> notifications;
    /**
     * Set on its own; nothing here keeps size equal to the length of the notifications list.
     */
    private int size;

    public List<Notification> getNotifications() {
        return this.notifications;
    }

    public int getSize() {
        return this.size;
    }

    public boolean isHasMore() {
        return this.hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setNotifications(List<Notification> notifications) {
        this.notifications = notifications;
    }

    public void setSize(int size) {
        this.size = size;
    }

}
