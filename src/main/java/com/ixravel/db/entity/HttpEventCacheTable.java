/*
 * Holds one record of an HTTP call for HTTP_EVENT_CACHE_TABLE: a Long key, the url and method, and
 * fourteen nullable Long values. These values come in start/end pairs for the call, DNS, connect,
 * secure connect, request headers, response headers and response body. It is a plain mutable bean
 * that HttpEventCacheTableDao fills through the full constructor or the setters and reads back
 * through the getters. The parameter order of the full constructor must therefore match the column
 * order the Dao uses.
 */
package com.ixravel.db.entity;

/**
 * Entity mapped to table "HTTP_EVENT_CACHE_TABLE".
 */
public class HttpEventCacheTable {

    /**
     * Null until the row is inserted. A null key on insert leaves the AUTOINCREMENT KEY column for
     * the database to assign, and the Dao then sets this field to the generated row id.
     */
    private Long key;
    /** Not-null value. */
    private String url;
    /**
     * Optional; stored in a nullable METHOD column.
     */
    private String method;
    /**
     * Each time is a boxed Long so an unrecorded value can be null. The Dao stores null as SQL
     * NULL and reads it back as null rather than as a number.
     */
    private Long callStart;
    private Long callEnd;
    private Long dnsStart;
    private Long dnsEnd;
    private Long connectStart;
    private Long connectEnd;
    private Long secureConnectStart;
    private Long secureConnectEnd;
    private Long requestHeaderStart;
    private Long requestHeaderEnd;
    private Long responseHeaderStart;
    private Long responseHeaderEnd;
    private Long responseBodyStart;
    private Long responseBodyEnd;

    /**
     * Creates an empty entity with url left null, so setUrl must be called before it is saved.
     */
    public HttpEventCacheTable() {
    }

    /**
     * Sets only the key; url stays null and must be set before saving.
     */
    public HttpEventCacheTable(Long key) {
        this.key = key;
    }

    /**
     * Parameter order is the column order: key, url, method, then the start/end pairs. The Dao's
     * readEntity passes cursor columns offset + 0 to offset + 16 in exactly this order, so
     * reordering parameters would silently swap values of the same type.
     */
    public HttpEventCacheTable(Long key, String url, String method, Long callStart, Long callEnd, Long dnsStart, Long dnsEnd, Long connectStart, Long connectEnd, Long secureConnectStart, Long secureConnectEnd, Long requestHeaderStart, Long requestHeaderEnd, Long responseHeaderStart, Long responseHeaderEnd, Long responseBodyStart, Long responseBodyEnd) {
        this.key = key;
        this.url = url;
        this.method = method;
        this.callStart = callStart;
        this.callEnd = callEnd;
        this.dnsStart = dnsStart;
        this.dnsEnd = dnsEnd;
        this.connectStart = connectStart;
        this.connectEnd = connectEnd;
        this.secureConnectStart = secureConnectStart;
        this.secureConnectEnd = secureConnectEnd;
        this.requestHeaderStart = requestHeaderStart;
        this.requestHeaderEnd = requestHeaderEnd;
        this.responseHeaderStart = responseHeaderStart;
        this.responseHeaderEnd = responseHeaderEnd;
        this.responseBodyStart = responseBodyStart;
        this.responseBodyEnd = responseBodyEnd;
    }

    public Long getKey() {
        return key;
    }

    public void setKey(Long key) {
        this.key = key;
    }

    /** Not-null value. */
    public String getUrl() {
        return url;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Long getCallStart() {
        return callStart;
    }

    public void setCallStart(Long callStart) {
        this.callStart = callStart;
    }

    public Long getCallEnd() {
        return callEnd;
    }

    public void setCallEnd(Long callEnd) {
        this.callEnd = callEnd;
    }

    public Long getDnsStart() {
        return dnsStart;
    }

    public void setDnsStart(Long dnsStart) {
        this.dnsStart = dnsStart;
    }

    public Long getDnsEnd() {
        return dnsEnd;
    }

    public void setDnsEnd(Long dnsEnd) {
        this.dnsEnd = dnsEnd;
    }

    public Long getConnectStart() {
        return connectStart;
    }

    public void setConnectStart(Long connectStart) {
        this.connectStart = connectStart;
    }

    public Long getConnectEnd() {
        return connectEnd;
    }

    public void setConnectEnd(Long connectEnd) {
        this.connectEnd = connectEnd;
    }

    public Long getSecureConnectStart() {
        return secureConnectStart;
    }

    public void setSecureConnectStart(Long secureConnectStart) {
        this.secureConnectStart = secureConnectStart;
    }

    public Long getSecureConnectEnd() {
        return secureConnectEnd;
    }

    public void setSecureConnectEnd(Long secureConnectEnd) {
        this.secureConnectEnd = secureConnectEnd;
    }

    public Long getRequestHeaderStart() {
        return requestHeaderStart;
    }

    public void setRequestHeaderStart(Long requestHeaderStart) {
        this.requestHeaderStart = requestHeaderStart;
    }

    public Long getRequestHeaderEnd() {
        return requestHeaderEnd;
    }

    public void setRequestHeaderEnd(Long requestHeaderEnd) {
        this.requestHeaderEnd = requestHeaderEnd;
    }

    public Long getResponseHeaderStart() {
        return responseHeaderStart;
    }

    public void setResponseHeaderStart(Long responseHeaderStart) {
        this.responseHeaderStart = responseHeaderStart;
    }

    public Long getResponseHeaderEnd() {
        return responseHeaderEnd;
    }

    public void setResponseHeaderEnd(Long responseHeaderEnd) {
        this.responseHeaderEnd = responseHeaderEnd;
    }

    public Long getResponseBodyStart() {
        return responseBodyStart;
    }

    public void setResponseBodyStart(Long responseBodyStart) {
        this.responseBodyStart = responseBodyStart;
    }

    public Long getResponseBodyEnd() {
        return responseBodyEnd;
    }

    public void setResponseBodyEnd(Long responseBodyEnd) {
        this.responseBodyEnd = responseBodyEnd;
    }

}
