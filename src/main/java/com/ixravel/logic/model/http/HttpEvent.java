/*
 * Collects the timing of one HTTP request as network callbacks arrive. The call, each DNS lookup,
 * the connect and secure-connect steps and the response body are each stored as a period, and a
 * first-byte delay is derived from the call start and the response-body start. Start callbacks
 * create or reuse a period and end callbacks close it, so an end is recorded only after its start.
 * check decides whether an event is usable, toDao and fromDao convert it to and from a cache table
 * row, and Builder assembles events read back from storage.
 */
package com.ixravel.logic.model.http;

import com.ixravel.commons.AppConfig;
import com.ixravel.core.function.Checker;
import com.ixravel.core.network.HttpServerConfig;
import com.ixravel.db.entity.HttpEventCacheTable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * HTTP请求事件
 */
public class HttpEvent implements Checker {

    /**
     * Set by requestStart; check, equals and hashCode all depend on it.
     */
    private HttpRequest request;
    private HttpPeriod callPeriod;
    /**
     * Holds one period per DNS lookup, appended by dnsStart; only the first is stored by toDao and
     * averaged by the statistics.
     */
    private List<HttpPeriod> dnsPeriods;
    private HttpPeriod connectPeriod;
    private HttpPeriod secureConnectPeriod;
    private HttpPeriod responseBodyPeriod;
    /**
     * Not recorded directly: requestEnd and Builder.build derive it. For example, a call starting
     * at 1000 and a body starting at 1350 give a period from 1000 to 1350.
     */
    private HttpPeriod firstByteTimeDelayPeriod;

    // 标识请求过程中是否出错
    private boolean hasError = false;

    public HttpRequest getRequest() {
        return request;
    }

    public HttpPeriod getCallPeriod() {
        return callPeriod;
    }

    public List<HttpPeriod> getDnsPeriods() {
        return dnsPeriods;
    }

    public HttpPeriod getConnectPeriod() {
        return connectPeriod;
    }

    public HttpPeriod getSecureConnectPeriod() {
        return secureConnectPeriod;
    }

    public HttpPeriod getResponseBodyPeriod() {
        return responseBodyPeriod;
    }

    public HttpPeriod getFirstByteTimeDelayPeriod() {
        return firstByteTimeDelayPeriod;
    }

    /**
     * Reuses an existing call period rather than replacing it, so a second call overwrites the
     * start of the same period object.
     */
    public void requestStart(HttpRequest request, long startTime) {
        if (this.callPeriod == null) {
            this.callPeriod = new HttpPeriod();
        }
        this.request = request;
        this.callPeriod.setStart(startTime);
    }

    /**
     * Does nothing before requestStart. The first-byte period is built only if responseBodyStart
     * already ran, so a body start arriving after requestEnd leaves it null.
     */
    public void requestEnd(long endTime) {
        if (this.callPeriod != null) {
            this.callPeriod.setEnd(endTime);
            // Here the first-byte period runs from call start to the start of the response body,
            // as in Builder.build.
            if (this.responseBodyPeriod != null && this.callPeriod != null) {
                this.firstByteTimeDelayPeriod = new HttpPeriod();
                this.firstByteTimeDelayPeriod.setStart(this.callPeriod.getStart());
                this.firstByteTimeDelayPeriod.setEnd(this.responseBodyPeriod.getStart());
            }
        }
    }

    /**
     * Marks the event as failed even when no call period exists yet; the flag is never cleared, so
     * check returns false from then on.
     */
    public void requestFailed(Exception exception) {
        hasError = true;
        if (this.callPeriod != null) {
            this.callPeriod.setException(exception);
        }
    }

    /**
     * Each call appends a new period instead of reusing one, so two lookups produce two entries.
     */
    public void dnsStart(long startTime) {
        if (dnsPeriods == null) {
            // A copy-on-write list lets other threads iterate over a snapshot while lookups are
            // appended.
            dnsPeriods = new CopyOnWriteArrayList<>();
        }
        HttpPeriod httpPeriod = new HttpPeriod();
        httpPeriod.setStart(startTime);
        dnsPeriods.add(httpPeriod);
    }

    /**
     * Closes only the most recent DNS period; an end with no preceding start is ignored.
     */
    public void dnsEnd(long endTime) {
        if (dnsPeriods != null && !dnsPeriods.isEmpty()) {
            dnsPeriods.get(dnsPeriods.size() - 1).setEnd(endTime);
        }
    }

    /**
     * As with requestStart, a repeated connect start reuses the one period, so only the latest
     * start survives.
     */
    public void connectStart(long startTime) {
        if (this.connectPeriod == null) {
            this.connectPeriod = new HttpPeriod();
        }
        this.connectPeriod.setStart(startTime);
    }

    public void connectEnd(long endTime) {
        if (this.connectPeriod != null) {
            this.connectPeriod.setEnd(endTime);
        }
    }

    /**
     * Sets the error flag like requestFailed; the exception is attached only when connectStart has
     * already run.
     */
    public void connectFailed(Exception exception) {
        hasError = true;
        if (this.connectPeriod != null) {
            this.connectPeriod.setException(exception);
        }
    }

    public void secureConnectStart(long startTime) {
        if (this.secureConnectPeriod == null) {
            this.secureConnectPeriod = new HttpPeriod();
        }
        this.secureConnectPeriod.setStart(startTime);
    }

    public void secureConnectEnd(long endTime) {
        if (this.secureConnectPeriod != null) {
            this.secureConnectPeriod.setEnd(endTime);
        }
    }

    /**
     * Its start also fixes the end of the first-byte period computed in requestEnd and
     * Builder.build.
     */
    public void responseBodyStart(long startTime) {
        if (this.responseBodyPeriod == null) {
            this.responseBodyPeriod = new HttpPeriod();
        }
        this.responseBodyPeriod.setStart(startTime);
    }

    public void responseBodyEnd(long endTime) {
        if (this.responseBodyPeriod != null) {
            this.responseBodyPeriod.setEnd(endTime);
        }
    }

    /**
     * Identity is the request alone: two events with equal requests are equal whatever their
     * periods, which keeps equals consistent with hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof HttpEvent) {
            HttpEvent httpEvent = (HttpEvent) o;
            return request.equals(httpEvent.request);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return request.hashCode();
    }

    /**
     * The derived first-byte period and the error flag are left out of the text.
     */
    @Override
    public String toString() {
        return "HttpEvent{" +
                "request=" + request +
                ", callPeriod=" + callPeriod +
                ", dnsPeriods=" + dnsPeriods +
                ", connectPeriod=" + connectPeriod +
                ", secureConnectPeriod=" + secureConnectPeriod +
                ", responseBodyPeriod=" + responseBodyPeriod +
                '}';
    }

    /**
     * Requires a request that passes its own check, no failure reported through requestFailed or
     * connectFailed, and a call period that passes its check.
     */
    @Override
    public boolean check() {

        // 必要信息不完成或者请求过程中出错了
        if (!(request != null && request.check())
                || hasError) {
            return false;
        }

        // dns  connect  secureConnect  responseBody 将会是可能为空的
        return callPeriod != null && callPeriod.check();
    }

    // 判断当前请求的接口是否为OSS上传
    boolean isOssUpload() {
        if (request == null) {
            return false;
        }
        // A URL counts as an OSS upload only if it ends with ?ossUpload and contains the domain of
        // one of the four OSS configs; without a server config it never does.
        String url = request.getUrl();
        if (!url.endsWith("?ossUpload")) {
            return false;
        }
        // The domain checks run in the order audio, image, video, file, and return at the first
        // match.
        HttpServerConfig serverConfig = AppConfig.instance.serverConfig();
        if (serverConfig != null) {
            if (url.contains(serverConfig.getOssAudio().getDomainName())) {
                return true;
            }
            if (url.contains(serverConfig.getOssImage().getDomainName())) {
                return true;
            }
            if (url.contains(serverConfig.getOssVideo().getDomainName())) {
                return true;
            }
            return url.contains(serverConfig.getOssFile().getDomainName());
        }
        return false;
    }

    /**
     * Rebuilds an event from a cache row. Each period is restored only when both its start and end
     * columns are non-null, and there is at most one DNS period because the row holds one. The
     * request stays null if the URL or method is missing, which makes check fail.
     */
    static HttpEvent fromDao(HttpEventCacheTable table) {
        Builder builder = new Builder();
        if (table.getUrl() != null && table.getMethod() != null) {
            builder.setRequest(HttpRequest.create(table.getUrl(), table.getMethod()));
        }
        if (table.getCallStart() != null && table.getCallEnd() != null) {
            HttpPeriod httpPeriod = new HttpPeriod(table.getCallStart(), table.getCallEnd());
            builder.setCallPeriod(httpPeriod);
        }

        if (table.getDnsStart() != null && table.getDnsEnd() != null) {
            HttpPeriod httpPeriod = new HttpPeriod(table.getDnsStart(), table.getDnsEnd());
            builder.addDnsPeriods(httpPeriod);
        }

        if (table.getConnectStart() != null && table.getConnectEnd() != null) {
            HttpPeriod httpPeriod = new HttpPeriod(table.getConnectStart(), table.getConnectEnd());
            builder.setConnectPeriod(httpPeriod);
        }

        if (table.getSecureConnectStart() != null && table.getSecureConnectEnd() != null) {
            HttpPeriod httpPeriod = new HttpPeriod(table.getSecureConnectStart(), table.getSecureConnectEnd());
            builder.setSecureConnectPeriod(httpPeriod);
        }

        if (table.getResponseBodyStart() != null && table.getResponseBodyEnd() != null) {
            HttpPeriod httpPeriod = new HttpPeriod(table.getResponseBodyStart(), table.getResponseBodyEnd());
            builder.setResponseBodyPeriod(httpPeriod);
        }
        // build also derives the first-byte period, since no requestEnd runs on a restored event.
        return builder.build();
    }

    /**
     * Returns null for a null event or one that fails check, so only complete, error-free events
     * are stored; that check also ensures the request and call period read below are non-null.
     */
    public static HttpEventCacheTable toDao(HttpEvent httpEvent) {
        if (httpEvent != null && httpEvent.check()) {
            HttpEventCacheTable httpEventTable = new HttpEventCacheTable();
            // request
            httpEventTable.setUrl(httpEvent.getRequest().getUrl());
            httpEventTable.setMethod(httpEvent.getRequest().getMethod());
            // callPeriod
            httpEventTable.setCallStart(httpEvent.getCallPeriod().getStart());
            httpEventTable.setCallEnd(httpEvent.getCallPeriod().getEnd());

            // dnsPeriods 取第一次
            List<HttpPeriod> dnsPeriods = httpEvent.getDnsPeriods();
            if (dnsPeriods != null && !dnsPeriods.isEmpty()) {
                httpEventTable.setDnsStart(dnsPeriods.get(0).getStart());
                httpEventTable.setDnsEnd(dnsPeriods.get(0).getEnd());
            }

            // connect
            if (httpEvent.getConnectPeriod() != null) {
                httpEventTable.setConnectStart(httpEvent.getConnectPeriod().getStart());
                httpEventTable.setConnectEnd(httpEvent.getConnectPeriod().getEnd());
            }
            // secureConnect
            if (httpEvent.getSecureConnectPeriod() != null) {
                httpEventTable.setSecureConnectStart(httpEvent.getSecureConnectPeriod().getStart());
                httpEventTable.setSecureConnectEnd(httpEvent.getSecureConnectPeriod().getEnd());
            }
            // responseBody
            HttpPeriod responseBodyPeriod = httpEvent.getResponseBodyPeriod();
            if (responseBodyPeriod != null) {
                httpEventTable.setResponseBodyStart(responseBodyPeriod.getStart());
                httpEventTable.setResponseBodyEnd(responseBodyPeriod.getEnd());
            }

            return httpEventTable;
        }
        return null;
    }


    /**
     * HttpEvent 构建器
     */
    public static class Builder {
        /**
         * Mirror the event's fields; build copies them by reference into a new HttpEvent.
         */
        private HttpRequest request;
        private HttpPeriod callPeriod;
        private List<HttpPeriod> dnsPeriods;
        private HttpPeriod connectPeriod;
        private HttpPeriod secureConnectPeriod;
        private HttpPeriod responseBodyPeriod;

        public Builder setRequest(HttpRequest request) {
            this.request = request;
            return this;
        }

        public Builder setCallPeriod(HttpPeriod callPeriod) {
            this.callPeriod = callPeriod;
            return this;
        }

        /**
         * Appends rather than replaces, creating the list on first use; unlike dnsStart, it uses a
         * plain ArrayList.
         */
        public Builder addDnsPeriods(HttpPeriod httpPeriod) {
            if (dnsPeriods == null) {
                dnsPeriods = new ArrayList<>();
            }
            dnsPeriods.add(httpPeriod);
            return this;
        }

        public Builder setConnectPeriod(HttpPeriod connectPeriod) {
            this.connectPeriod = connectPeriod;
            return this;
        }

        public Builder setSecureConnectPeriod(HttpPeriod secureConnectPeriod) {
            this.secureConnectPeriod = secureConnectPeriod;
            return this;
        }

        public Builder setResponseBodyPeriod(HttpPeriod responseBodyPeriod) {
            this.responseBodyPeriod = responseBodyPeriod;
            return this;
        }

        /**
         * Leaves hasError false, so a built event passes check whenever its request and call
         * period do.
         */
        public HttpEvent build() {
            HttpEvent event = new HttpEvent();
            event.request = request;
            event.callPeriod = callPeriod;
            event.dnsPeriods = dnsPeriods;
            event.connectPeriod = connectPeriod;
            event.secureConnectPeriod = secureConnectPeriod;
            event.responseBodyPeriod = responseBodyPeriod;
            // For example, a call period of 2000–2600 and a body period of 2400–2600 give a
            // first-byte period of 2000–2400.
            if (callPeriod != null && responseBodyPeriod != null) {
                event.firstByteTimeDelayPeriod = new HttpPeriod(callPeriod.getStart(), responseBodyPeriod.getStart());
            }
            return event;
        }
    }
}
