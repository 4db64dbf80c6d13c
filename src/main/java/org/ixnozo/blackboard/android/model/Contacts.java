package org.ixnozo.blackboard.android.model;

/**
 * A phone contact: name, number, the letter it is sorted under, and whether it heads the group of
 * its letter.
 */
public class Contacts {
    private String name;
    private String number;
    private char sortKey;
    private boolean head;

    public Contacts() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public char getSortKey() {
        return sortKey;
    }

    public void setSortKey(char sortKey) {
        this.sortKey = sortKey;
    }

    public void setHead(boolean head) {
        this.head = head;
    }
}
