package com.ixravel.logic.model.http;

/**
 * One timed phase of an HTTP call (call, DNS, connect, ...): start and end in milliseconds and the
 * exception that ended it, if any.
 */
public class HttpPeriod {

    private long start;
    private long end;
    private Exception exception;

    public HttpPeriod() {
    }

    public HttpPeriod(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    /** Complete: started, ended not before it started, and no error. */
    public boolean check() {
        return exception == null && start > 0 && end >= start;
    }

    public long duration() {
        return end - start;
    }
}
