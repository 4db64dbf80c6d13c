/*
 * Plain holder for one row of the send-time table: a text id that serves as primary key, and a
 * primitive long time that is 0 when the no-argument constructor is used. MessageSendTimeTableDao
 * reads and writes it through the getters and setters.
 */
package com.ixravel.db.entity;

/**
 * Entity mapped to table "MESSAGE_SEND_TIME_TABLE". The scheduled send time of one message.
 */
public class MessageSendTimeTable {

    private String id;
    private long punchCardTime;

    public MessageSendTimeTable() {
    }

    public MessageSendTimeTable(String id, long punchCardTime) {
        this.id = id;
        this.punchCardTime = punchCardTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getPunchCardTime() {
        return punchCardTime;
    }

    public void setPunchCardTime(long punchCardTime) {
        this.punchCardTime = punchCardTime;
    }
}
