package com.ixravel.core.network.event;

import com.ixravel.logic.model.http.HttpEvent;
import com.ixravel.logic.model.http.HttpRequest;

/**
 * Callbacks follow the stages of one HTTP call in order: call, DNS, connect, secure connect,
 * headers, body, end or failure. Each receives the time of that stage.
 */
public abstract class HttpEventListener {

    /**
     * One event per listener instance. It is package-visible so subclasses fill it in.
     */
    final HttpEvent httpEvent = new HttpEvent();

    /**
     * Invoked immediately prior to a call being executed.
     */
    public abstract void onCallStart(HttpRequest request, long start);

    /**
     * Invoked immediately after a call has completed normally.
     */
    public abstract void onCallEnd(long end);

    /**
     * Invoked when a call has failed.
     */
    public abstract void onCallFailed(Exception e, long failed);

    /**
     * Call as soon as a DNS lookup is initiated
     */
    public abstract void onDnsStart(long start);

    /**
     * Call once we have information from a DNS lookup
     */
    public abstract void onDnsEnd(long end);


    /**
     * Call before we have written any request headers.
     */
    public abstract void onRequestHeadersStart(long start);

    /**
     * Call once we have written all request headers.
     */
    public abstract void onRequestHeadersEnd(long end);

    /**
     * Brackets opening the connection. Secure-connect callbacks, when present, happen between
     * these.
     */
    public abstract void onConnectStart(long start);

    public abstract void onConnectEnd(long end);

    /**
     * Call when a connection attempt fails.
     */
    public abstract void onConnectFailed(Exception e, long failed);


    /**
     * When we are about to initiate an SSL connection, if ever.
     */
    public abstract void onSecureConnectStart(long start);

    /**
     * Once we have completed an SSL connection's handshake, if ever.
     */
    public abstract void onSecureConnectEnd(long end);

    /**
     * Call once we are about to read the first response header.
     */
    public abstract void onResponseHeadersStart(long start);

    /**
     * Call once we have read all response headers.
     */
    public abstract void onResponseHeadersEnd(long end);

    /**
     * Call once we are about to read the first byte of the response body.
     */
    public abstract void onResponseBodyStart(long responseBodyStart);

    /**
     * Call once we have read all the response body.
     */
    public abstract void onResponseBodyEnd(long responseBodyEnd);

}
