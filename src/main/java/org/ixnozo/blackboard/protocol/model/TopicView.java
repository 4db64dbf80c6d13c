/*
 * Describes a discussion topic: its manager, members, unread count, expiry and two flags, on top
 * of the content fields inherited from ContentableView. Only plain accessors; open and available
 * start true and members starts as an empty list.
 */
package org.ixnozo.blackboard.protocol.model;

import java.util.ArrayList;
import java.util.List;

public class TopicView extends ContentableView {

    private long expireTime;

    private UserView manager;

    private boolean open = true;

    private List<UserView> members = new ArrayList<UserView>();

    private int unread;

    private boolean available = true;

    public long getExpireTime() {
        return (expireTime);
    }

    /**
     * The id field is declared in a superclass, not in this class.
     */
    public String getId() {
        return (id);
    }

    public UserView getManager() {
        return (manager);
    }

    public List<UserView> getMembers() {
        return (members);
    }

    public int getUnread() {
        return (unread);
    }

    public boolean isAvailable() {
        return (available);
    }

    public boolean isOpen() {
        return (open);
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setManager(UserView manager) {
        this.manager = manager;
    }

    public void setMembers(List<UserView> members) {
        this.members = members;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }
}
