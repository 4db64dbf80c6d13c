/*
 * Holds averaged timing figures for one URL and checks them before use. The URL is set only by the
 * constructor and has no setter. The DNS, connect and secure-connect setters turn any value of
 * zero or below into null. The other three fields keep whatever int they are given, so check() is
 * where those are screened.
 */
package com.ixravel.logic.http.request.activity;

import com.ixravel.core.function.Checker;
import com.ixravel.logic.http.request.AbstractRequest;

public class HttpAverageEventRequest extends AbstractRequest implements Checker {

    private String url;

    private Integer dnsAverage;

    /**
     * A plain int with no clamping, so a negative value set here stays until check() rejects it.
     */
    private int callAverage;

    private Integer connectAverage;

    private Integer secureConnectAverage;

    private int firstByteTimeDelayAverage;

    private int bodyCompleteAverage;

    public String getUrl() {
        return url;
    }

    public Integer getDnsAverage() {
        return dnsAverage;
    }

    /**
     * A value of zero or below is stored as null. For example, setDnsAverage(0) leaves the field
     * null and setDnsAverage(12) stores 12.
     */
    public void setDnsAverage(int dnsAverage) {
        if (dnsAverage <= 0) {
            this.dnsAverage = null;
        } else {
            this.dnsAverage = dnsAverage;
        }
    }

    public int getCallAverage() {
        return callAverage;
    }

    public void setCallAverage(int callAverage) {
        this.callAverage = callAverage;
    }

    public Integer getConnectAverage() {
        return connectAverage;
    }

    public void setConnectAverage(int connectAverage) {
        if (connectAverage <= 0) {
            this.connectAverage = null;
        } else {
            this.connectAverage = connectAverage;
        }
    }

    public Integer getSecureConnectAverage() {
        return secureConnectAverage;
    }

    public void setSecureConnectAverage(int secureConnectAverage) {
        if (secureConnectAverage <= 0) {
            this.secureConnectAverage = null;
        } else {
            this.secureConnectAverage = secureConnectAverage;
        }
    }

    public int getFirstByteTimeDelayAverage() {
        return firstByteTimeDelayAverage;
    }

    public void setFirstByteTimeDelayAverage(int firstByteTimeDelayAverage) {
        this.firstByteTimeDelayAverage = firstByteTimeDelayAverage;
    }

    public int getBodyCompleteAverage() {
        return bodyCompleteAverage;
    }

    public void setBodyCompleteAverage(int bodyCompleteAverage) {
        this.bodyCompleteAverage = bodyCompleteAverage;
    }

    public HttpAverageEventRequest(String url) {
        this.url = url;
    }

    @Override
    public boolean check() {
        // Passes only when callAverage, firstByteTimeDelayAverage and bodyCompleteAverage are zero
        // or more, and each nullable field is null or non-negative. For example,
        // setCallAverage(-1) makes this return false, but setDnsAverage(-1) does not, because that
        // value was already stored as null.
        return callAverage >= 0
                && (dnsAverage == null || dnsAverage >= 0)
                && (connectAverage == null || connectAverage >= 0)
                && (secureConnectAverage == null || secureConnectAverage >= 0)
                && firstByteTimeDelayAverage >= 0
                && bodyCompleteAverage >= 0;
    }
}
