/*
 * Downloads one URL over HTTP in a retry loop. Each attempt picks a connection strategy (backup
 * IP, forced domain resolution, proxy or direct IP), swaps the URL's host for the chosen ip:port,
 * runs the request and passes a 200 or 206 reply to handleResponse. download drives the loop.
 * prepareStrategy fills currentStrategy and the long-lived selection, applyStrategyDomain turns
 * that strategy into requestUrl, and executeRequest builds the request from requestUrl and the
 * proxy flags. After each attempt that gets past strategy selection, a finally block logs, feeds
 * the outcome to the IP providers, fills a report, aborts the request and zeroes the per-attempt
 * counters.
 */
package com.tencent.download.core.impl;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.download.NetworkState;
import com.tencent.download.core.DownloadReport;
import com.tencent.download.core.DownloadResult;
import com.tencent.download.core.common.IPInfo;
import com.tencent.download.core.common.UrlUtils;
import com.tencent.download.core.strategy.DownloadGlobalStrategy;
import com.tencent.download.module.base.LogFacade;
import com.tencent.download.module.dns.DnsService;
import com.tencent.download.module.dns.DomainResolver;
import com.tencent.download.util.NetworkUtils;
import com.tencent.download.util.concurrent.ThreadPool;
import com.tencent.download.util.http.HttpClientFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * Its fields carry state between the strategy, rewrite and request steps of each attempt.
 * applyStrategyDomain and executeRequest read hostName, defaultPort and hostHeader, which only
 * prepare sets in this class.
 */
class FastDownloadTask extends ActiveTaskCounter {
    /**
     * Uptime at construction, so totalDuration in logs and reports spans every attempt, not just
     * the current one.
     */
    private final long startTimeMillis;
    /**
     * Written only by the proxy branch of prepareStrategy, with the proxy found for the chosen APN
     * mode.
     */
    private NetworkUtils.Proxy proxyInfo;
    private String hostName;
    /**
     * Copy of the URL whose host applyStrategyDomain replaces with ip:port. It is reset to the
     * original URL at the start of each attempt.
     */
    private String requestUrl;
    /**
     * Trace of received data, appended as "--[size,receiveDataTime]" in the finally block and
     * cleared at the start of each attempt.
     */
    private String retryRecord;
    /**
     * Port parsed from the URL by prepare. When positive, it overrides the strategy's port in
     * applyStrategyDomain.
     */
    private int defaultPort = 0;
    /**
     * Copied from the current strategy by prepareStrategy. It is passed to the client params in
     * executeRequest and also logged.
     */
    private boolean allowProxy;
    private boolean useConfigApn;
    private String hostHeader;

    /**
     * The start time is taken once per task. retryRecord starts empty so appended text never
     * begins with "null".
     */
    public FastDownloadTask(Context context, String url, HttpClient client, String path, String tag, boolean isEnableBreak) {
        super(context, url, client, path, tag, isEnableBreak);
        startTimeMillis = SystemClock.uptimeMillis();
        retryRecord = "";
    }

    /**
     * Timing and counting values that are logged and copied into the report, then zeroed at the
     * end of each attempt so the next attempt starts from zero.
     */
    int exeRequestCount = 0;
    int connectCount = 0;
    long exeRequestTime = 0;
    long connectTime = 0;
    long sendRequestTime = 0;
    long receiveResponseTime = 0;

    /**
     * Derives the host name, explicit port and Host header from the URL after the base
     * preparation. These stay fixed for all attempts.
     */
    @Override
    protected void prepare() {
        super.prepare();
        hostName = UrlUtils.getHostName(getUrl());
        defaultPort = UrlUtils.getPort(getUrl());
        hostHeader = HttpClientFactory.getHostHeader(getUrl());
    }

    /**
     * Loops until success, cancellation, a network wait that gives up, or shouldRetry returning
     * false. Success returns from inside the try, so the finally block still logs and reports, but
     * shouldRetry is not consulted.
     */
    @Override
    public void download(ThreadPool.JobContext canceler, DownloadResult result) {

        // Resolved once and stamped on every attempt's report.
        final int connectionType = connectionTypeResolver.resolve(getUrl(), result);

        // Counts only attempts that reached the request stage; attempts skipped by prepareStrategy
        // do not increment it.
        int attemptCount = 0;
        // Declared outside the loop, so after a skipped attempt it still holds the previous
        // attempt's value.
        long ipAddrDuration = 0;

        while (!canceler.isCancelled()) {

            // If the network cannot be brought back, the loop ends with error code 15 and no
            // attempt is made.
            if (!waitForNetwork()) {
                LogFacade.info("FastDownloadTask", "check Network is unavailable");
                result.setErrorCode(15);
                result.setMessage("Local network is unavailable");
                break;
            }
            LogFacade.info("FastDownloadTask", "check Network is available");

            long startTime = SystemClock.uptimeMillis();

            // A fresh report per attempt, so each reportResult call describes a single attempt.
            final DownloadReport report = new DownloadReport();
            report.connectionType = connectionType;
            report.url = getUrl();
            report.tag = getTag();
            report.host = getHost();
            report.startTime = System.currentTimeMillis();
            // Cleared so the finally block aborts only a request created in this attempt.
            request = null;
            retryRecord = "";
            Exception e = null;
            boolean skipAttempt = false;

            // Wall-clock start of the address stage. The duration taken just before executeRequest
            // covers prepareStrategy, including any DomainResolver lookup, and
            // applyStrategyDomain.
            long dnsStart = System.currentTimeMillis();
            // An exception here does not skip the attempt, because skipAttempt stays false. It is
            // rethrown inside the attempt's try, so it goes through the normal failure logging and
            // reporting.
            try {
                // no usable strategy for this attempt, skip it
                skipAttempt = !prepareStrategy(getAttemptCount());
            } catch (Exception e1) {
                e = e1;
            }

            if (!skipAttempt) {
                HttpResponse reply = null;
                int code = 0;
                Throwable error = null;
                try {
                    if (null != e) {
                        throw e;
                    }
                    // Each attempt starts from the original URL; applyStrategyDomain may then swap
                    // its host for the strategy's ip:port.
                    requestUrl = getUrl();
                    applyStrategyDomain();
                    if (currentStrategy != null) {
                        report.strategy = currentStrategy.toString();
                    }
                    report.hostHeader = hostHeader;
                    report.attemptCount = attemptCount;

                    ipAddrDuration = System.currentTimeMillis() - dnsStart;
                    reply = executeRequest();
                    if (null != reply) {
                        code = reply.getStatusLine().getStatusCode();
                        result.getStatus().httpStatus = code;
                        // Only 200 and 206 reach handleResponse, and success is set only when it
                        // returns true.
                        if (HttpStatus.SC_OK == code || HttpStatus.SC_PARTIAL_CONTENT == code) {
                            if (handleResponse(reply, result, canceler, code)) {
                                result.getStatus().setSucceed();
                                return;
                            }
                        } else {
                            // Any other status code counts as failure reason 3 and notifies the
                            // handler of an HTTP error.
                            result.getStatus().setFailed(3);
                            if (null != handler) {
                                handler.onHttpError(getUrl(), getRequestKey(), true);
                            }
                        }
                    } else {
                        // A null reply is also failure reason 3, with status code 0 in the logs
                        // and report.
                        result.getStatus().setFailed(3);
                        code = 0;
                    }
                } catch (Throwable ex) {
                    // Catches every Throwable, including the rethrown strategy exception, so the
                    // failure is recorded instead of escaping the loop.
                    LogFacade.error("FastDownloadTask", "", ex);
                    error = ex;
                    result.getStatus().setFailed(ex);
                } finally {

                    // Runs on success, failure and exception alike, including the early return on
                    // success.
                    long xTime = SystemClock.uptimeMillis();
                    ++attemptCount;
                    result.getProcess().setDuration(startTime, xTime);
                    // One DNS snapshot is shared by the log line and the report.
                    final NetworkUtils.DnsInfo dnsInfo = DnsService.getInstance(appContext).getDnsInfo();

                    // The handler receives the reply, which is null when execution threw or
                    // returned nothing.
                    if (!result.getStatus().isSucceed() && null != handler) {
                        handler.onDownloadFailed(getUrl(), getRequestKey(), result.getPath(), reply);
                    }

                    // When cancelled, logging, provider feedback and report filling are skipped,
                    // yet reportResult below may still run with a partly filled report.
                    if (!canceler.isCancelled()) {
                        // Example: 1024 bytes received with receiveDataTime 350 appends
                        // "--[1024,350]". Since retryRecord is cleared per attempt, only this
                        // attempt appears.
                        retryRecord = retryRecord + "--[" + result.getContent().size + "," + receiveDataTime + "]";

                        if (!result.getStatus().isSucceed()) {
                            LogFacade.error("FastDownloadTask",
                                    "Downloader, fail to download:" + getUrl() + ", dns=" + dnsInfo + ",thread=" + Thread.currentThread().getId() + ", apn=" + NetworkState.getApn()
                                            + ", allowProxy=" + allowProxy + ", apnProxy=" + useConfigApn + ", useProxy="
                                            + (allowProxy ? NetworkUtils.getProxy(appContext, useConfigApn) : null) + ", netAvailable="
                                            + NetworkUtils.isNetworkAvailable(appContext) + ", contentType=" + result.getContent().contentType + ", duration="
                                            + result.getProcess().duration + ", totalDuration="
                                            + (SystemClock.uptimeMillis() - startTimeMillis) + ", size=("
                                            + result.getContent().length + "," + result.getContent().size + ")" + ", realsize="
                                            + result.getContent().realSize + ", retry=(" + getAttemptCount() + "," + getMaxAttemptCount() + ")"
                                            + ", reason=" + result.getStatus().getFailReason() + ", httpStatus=" + code
                                            + ", strategy=" + (currentStrategy != null ? currentStrategy.toString() : "N/A") + ", clientip="
                                            + result.getContent().clientIp + ", getIP:(" + ipAddrDuration + ")"
                                            + ", connect:(" + connectTime + "," + connectCount + ")"
                                            + ", exeReqest:(" + exeRequestTime + "," + exeRequestCount + ")"
                                            + ", sendReq:(" + sendRequestTime + ")"
                                            + ", recvRsp:(" + receiveResponseTime + ")"
                                            + ", recvData:(" + retryRecord + ")"
                                            + ", Concurrent:(" + getConcurrentCount() + ")"

                                    , error
                            );

                        } else {
                            LogFacade.info("FastDownloadTask",
                                    "succeed to download:" + getUrl() + ", dns=" + dnsInfo + ",, thread=" + Thread.currentThread().getId()
                                            + ", apn=" + NetworkState.getApn() +
                                            ", allowProxy=" + allowProxy + ", apnProxy=" + useConfigApn + ", useProxy="
                                            + (allowProxy ? NetworkUtils.getProxy(appContext, useConfigApn) : null) + ", duration="
                                            + result.getProcess().duration + ", totalDuration="
                                            + (SystemClock.uptimeMillis() - startTimeMillis) + ", size=("
                                            + result.getContent().length + "," + result.getContent().size + ")" + ", realsize="
                                            + result.getContent().realSize + ", retry=(" + getAttemptCount() + "," + getMaxAttemptCount() + ")"
                                            + ", httpStatus=" + code
                                            + ", contentType=" + result.getContent().contentType + ", strategy=" + (currentStrategy != null ? currentStrategy.toString() : "N/A")
                                            + ", clientip=" + result.getContent().clientIp + ", getIP:(" + ipAddrDuration + ")"
                                            + ", connect:(" + connectTime + "," + connectCount + ")"
                                            + ", exeReqest:(" + exeRequestTime + "," + exeRequestCount + ")"
                                            + ", sendReq:(" + sendRequestTime + ")"
                                            + ", recvRsp:(" + receiveResponseTime + ")"
                                            + ", recvData:(" + retryRecord + ")"
                                            + ", Concurrent:(" + getConcurrentCount() + ")"
                            );

                        }

                        // Feeds the outcome back to the provider that supplied the backup IP,
                        // passing UrlUtils.getHostAddress of requestUrl. Exceptions are only
                        // logged, so the rest of the finally block still runs.
                        if (currentStrategy != null && null != backupIpProvider && DownloadGlobalStrategy.BACKUP_IP.id == currentStrategy.id) {
                            try {
                                backupIpProvider.reportFailure(getHost(), UrlUtils.getHostAddress(requestUrl), result.getStatus()
                                        .isSucceed());
                            } catch (Exception e1) {
                                LogFacade.info("FastDownloadTask", "", e1);
                            }
                        }
                        // The same feedback goes to the direct-IP provider when the direct
                        // strategy was used.
                        if (currentStrategy != null && null != directIpProvider && DownloadGlobalStrategy.DIRECT.id == currentStrategy.id) {
                            try {
                                directIpProvider.reportFailure(getHost(), UrlUtils.getHostAddress(requestUrl), result.getStatus()
                                        .isSucceed());
                            } catch (Exception e1) {
                                LogFacade.info("FastDownloadTask", "", e1);
                            }
                        }
                        report.endTime = System.currentTimeMillis();
                        report.extraInfo = getExtraInfo();
                        report.response = reply;
                        report.httpStatus = code;
                        report.exception = error;
                        report.dnsInfo = dnsInfo == null ? null : dnsInfo.toString();
                        report.remark = null;
                        // The server IP comes from the strategy's IPInfo, which the proxy branch
                        // of prepareStrategy does not set.
                        report.serverIp = (currentStrategy != null && currentStrategy.getIPInfo() != null ? currentStrategy
                                .getIPInfo().ip : null);
                        report.clientIp = result.getContent().clientIp;
                        report.totalDuration = SystemClock.uptimeMillis() - startTimeMillis;
                        // Whole-task time minus this attempt's duration. For example, a
                        // totalDuration of 5000 ms and a duration of 1200 ms give 3800 ms of
                        // overhead.
                        report.overheadDuration = (SystemClock.uptimeMillis() - startTimeMillis - result.getProcess().duration);
                        report.ipDuration = ipAddrDuration;
                        report.connectTime = connectTime;
                        report.receiveResponseTime = receiveResponseTime;
                        report.receiveDataTime = receiveDataTime;
                        report.sendRequestTime = 0;
                        report.concurrentCount = getConcurrentCount();
                        result.setReport(report);
                    }

                    // Reporting follows the job context's flag and can run even for cancelled
                    // attempts.
                    if (!canceler.isReportDisabled()) {
                        reportResult(result, report);
                    }

                    // Aborting ends anything still held by this attempt's request before the next
                    // attempt builds a new one.
                    if (request != null) {
                        request.abort();
                        request = null;
                    }

                    // Zeroed so the next attempt's log and report do not include this attempt's
                    // values.
                    exeRequestTime = 0;
                    exeRequestCount = 0;
                    connectCount = 0;
                    connectTime = 0;
                    sendRequestTime = 0;
                    receiveResponseTime = 0;

                    cleanup();
                }
            }

            // Reached after a failed or skipped attempt, so skipped attempts also use up a retry
            // decision.
            if (!shouldRetry()) {
                break;
            }
        }

    }

    /**
     * Picks the strategy for the given attempt number from a selection made once per task, then
     * attaches the IP and port to use. It returns false when the strategy cannot be used this
     * time, and download skips the attempt. When backup IP, forced domain or direct repeats from
     * the previous attempt, portConfig must supply a different valid port, or the attempt is
     * skipped.
     */
    private boolean prepareStrategy(int currAttempCount) {
        final String hostname = this.getHost();
        if (null == selection) {
            // Created lazily and kept, so backup, forced and direct IPs chosen in earlier attempts
            // stay available.
            selection = DownloadGlobalStrategy.getInstance(appContext).createSelection(getUrl(), this.getHost());
        }
        // Remembered so a strategy repeated from the previous attempt can be detected.
        lastStrategy = currentStrategy;
        currentStrategy = selection.selectStrategy(currAttempCount);
        LogFacade.info("FastDownloadTask",
                "downloader strategy: " + currentStrategy.toString() + " currAttempCount:" + currAttempCount
                        + " best:" + selection.getStrategy() + " url:" + getUrl() + " Apn:"
                        + NetworkState.getApn() + " ISP:" + NetworkState.getIsp() + " threadid:" + Thread.currentThread().getId());
        // The proxy flags follow the chosen strategy and are read later by executeRequest and the
        // logs.
        allowProxy = currentStrategy.allowProxy;
        useConfigApn = currentStrategy.useConfigApn;
        // An invalid stored port is replaced with 80 and written back to the selection, so later
        // attempts start from 80.
        int port = selection.getPort();
        // assertion
        if (!com.tencent.download.core.common.UrlUtils.isValidPort(port)) {
            port = 80;
            selection.setPort(port);
        }

        String ip;
        if (DownloadGlobalStrategy.BACKUP_IP.id == currentStrategy.id) {
            if (null != lastStrategy && DownloadGlobalStrategy.BACKUP_IP.id == lastStrategy.id) {
                // same strategy as the last attempt: switch to another port or skip it
                if (null == portConfig || !portConfig.hasPorts(hostname)) {
                    // No alternate ports are configured for this host, so repeating the same
                    // target is skipped.
                    LogFacade.info("FastDownloadTask",
                            "downloader strategy: Pass! Not support !80. threadId:"
                                    + Thread.currentThread().getId());
                    return false;
                }
                // Example: with stored port 80 and portConfig returning 8080, this attempt targets
                // 8080. If it returns 80 again or an invalid port, the attempt is skipped.
                final int newPort = portConfig.getPort(hostname, port);
                if (newPort == port || !com.tencent.download.core.common.UrlUtils.isValidPort(newPort)) {
                    LogFacade.info("FastDownloadTask", "downloader strategy: Pass! port:" + port
                            + " newport:" + newPort + " threadId:" + Thread.currentThread().getId());
                    return false;
                }
                port = newPort;
            }
            // The cached backup IP is kept when there is no provider or the provider still lists
            // it. Otherwise the provider's best IP replaces it, and an empty best IP skips the
            // attempt.
            ip = selection.getBackupIp();
            if (null == backupIpProvider || backupIpProvider.containsIp(hostname, ip)) {
                // do nothing
            } else {
                selection.setBackupIp(null);
                ip = backupIpProvider.getBestIp(hostname);
                if (TextUtils.isEmpty(ip)) {
                    LogFacade.info("FastDownloadTask",
                            "downloader strategy: backup ip is null. Pass! threadId:"
                                    + Thread.currentThread().getId());
                    return false;
                }
                selection.setBackupIp(ip);
            }
            // The IP and port are set on a clone, so the object returned by the selection carries
            // no per-attempt address.
            currentStrategy = currentStrategy.clone();
            currentStrategy.setIPInfo(new IPInfo(ip, port));
        } else if (DownloadGlobalStrategy.FORCE_DOMAIN.id == currentStrategy.id) {
            if (null != lastStrategy && DownloadGlobalStrategy.FORCE_DOMAIN.id == lastStrategy.id) {
                // same strategy as the last attempt: switch to another port or skip it
                if (null == portConfig || !portConfig.hasPorts(hostname)) {
                    LogFacade.info("FastDownloadTask",
                            "downloader strategy: Pass! Not support !80. threadId:"
                                    + Thread.currentThread().getId());
                    return false;
                }
                final int newPort = portConfig.getPort(hostname, port);
                if (newPort == port || !com.tencent.download.core.common.UrlUtils.isValidPort(newPort)) {
                    LogFacade.info("FastDownloadTask", "downloader strategy: Pass! port:" + port
                            + " newport:" + newPort + " threadId:" + Thread.currentThread().getId());
                    return false;
                }
                port = newPort;
            }

            // The host is resolved on every attempt, and the result is also stored as the
            // selection's forced IP.
            ip = DomainResolver.getInstance().resolve(hostname);
            selection.setForcedIp(ip);
            currentStrategy = currentStrategy.clone();
            currentStrategy.setIPInfo(new IPInfo(ip, port));
        } else if (DownloadGlobalStrategy.PROXY.id == currentStrategy.id || DownloadGlobalStrategy.PROXY_APN.id == currentStrategy.id) {
            // true is passed only for PROXY_APN, asking for the APN-configured proxy. Without a
            // proxy the attempt is skipped. This branch sets no IPInfo, so applyStrategyDomain
            // rewrites nothing unless the selected strategy already carries one.
            final NetworkUtils.Proxy proxy = NetworkUtils.getProxy(appContext, DownloadGlobalStrategy.PROXY_APN.id == currentStrategy.id);
            if (null == proxy) {
                LogFacade.info("FastDownloadTask",
                        "downloader strategy: proxy is null. Pass! threadId:"
                                + Thread.currentThread().getId());
                return false;
            }
            proxyInfo = proxy;
        } else {
            // direct strategy; any other strategy uses the direct ip as well
            if (DownloadGlobalStrategy.DIRECT.id == currentStrategy.id
                    && null != lastStrategy && DownloadGlobalStrategy.DIRECT.id == lastStrategy.id) {
                // same strategy as the last attempt: switch to another port or skip it
                if (null == portConfig || !portConfig.hasPorts(hostname)) {
                    // Port rotation here happens only for a repeated DIRECT strategy. Other
                    // strategy ids that fall into this branch use the direct IP with the stored
                    // port.
                    LogFacade.info("FastDownloadTask",
                            "downloader strategy: Pass! Not support !80. threadId:"
                                    + Thread.currentThread().getId());
                    return false;
                }
                final int newPort = portConfig.getPort(hostname, port);
                if (newPort == port || !com.tencent.download.core.common.UrlUtils.isValidPort(newPort)) {
                    LogFacade.info("FastDownloadTask", "downloader strategy: Pass! port:" + port
                            + " newport:" + newPort + " threadId:" + Thread.currentThread().getId());
                    return false;
                }
                port = newPort;
            }
            // Same cache-or-replace rule as the backup IP, using directIpProvider and the
            // selection's direct IP.
            ip = selection.getDirectIp();
            if (null == directIpProvider || directIpProvider.containsIp(hostname, ip)) {
                // do nothing
            } else {
                selection.setDirectIp(null);
                ip = directIpProvider.getBestIp(hostname);
                if (TextUtils.isEmpty(ip)) {
                    LogFacade.info("FastDownloadTask",
                            "downloader strategy: direct ip is null. Pass! threadId:"
                                    + Thread.currentThread().getId());
                    return false;
                }
                selection.setDirectIp(ip);
            }
            currentStrategy = currentStrategy.clone();
            currentStrategy.setIPInfo(new IPInfo(ip, port));
        }
        return true;
    }

    /**
     * Returns true at once when the network is up. Otherwise, unless the network-retry budget is
     * spent, it sleeps in 2-second steps for up to 60 seconds. A recovery resets retryCount and
     * counts one network retry; a timeout returns false.
     */
    private boolean waitForNetwork() {
        if (NetworkUtils.isNetworkAvailable(appContext)) {
            return true;
        }
        // network is unreachable

        if (networkRetryCount > maxNetworkRetryCount) {
            // The budget is exhausted, so it fails without waiting.
            return false;
        }
        boolean timeout = false;
        long startTime = SystemClock.uptimeMillis();

        // poll every 2 seconds, give up after one minute
        do {
            try {
                Thread.sleep(2000);
            } catch (Exception e) {
            }

            // The deadline is checked after each sleep and before the availability check. A
            // network that returns just after 60 seconds still counts as a timeout, after about 30
            // polls.
            if (SystemClock.uptimeMillis() - startTime > 60000) {
                timeout = true;
                break;
            }
        } while (!NetworkUtils.isNetworkAvailable(appContext));
        if (timeout) {
            return false; // network never come back
        } else {
            // reset retry count
            retryCount = 0;
            // Counting recoveries bounds how many times the network wait can let the download
            // continue.
            ++networkRetryCount;
            LogFacade.info("FastDownloadTask", "Network is available retry download !!!!");
            return true;
        }
    }

    /**
     * Rewrites requestUrl so its host becomes ip:port from the current strategy. It returns false
     * and leaves the original URL when there is no strategy, no IPInfo or an empty IP.
     */
    private boolean applyStrategyDomain() {

        if (null == currentStrategy) {
            return false;
        }

        if (currentStrategy.getIPInfo() == null) {
            return false;
        }

        if (TextUtils.isEmpty(currentStrategy.getIPInfo().ip)) {
            return false;
        }

        String ip = currentStrategy.getIPInfo().ip;
        String hostname = this.getHost();
        // Two or more colons mark an IPv6 literal, which would need brackets in a URL, so the URL
        // is left unchanged.
        if (UrlUtils.countChar(ip, ':') >= 2) {
            // ipv6 address format is [::1]
            return false;
        }

        // A port given in the URL wins and is also written into the strategy's IPInfo. Otherwise
        // the strategy's port is used, and an invalid result falls back to 80.
        int port = defaultPort;
        int j_port = currentStrategy.getIPInfo().port;
        if (port > 0) {
            currentStrategy.getIPInfo().port = port;
        } else {
            port = j_port;
        }

        if (!com.tencent.download.core.common.UrlUtils.isValidPort(port)) {
            port = 80;
        }

        // Example: hostName H, IP A, defaultPort 0 and strategy port 8080 put A:8080 in the URL
        // where H was.
        String domain = ip + ":" + port;
        if (null != hostName) {
            // replaceFirst treats hostName as a regular expression and replaces only its first
            // match.
            requestUrl = requestUrl.replaceFirst(hostName, domain);
        }
        LogFacade.debug("FastDownloadTask",
                "downloader strategy run: " + currentStrategy.toString() + " domain:" + domain + " url:" + getUrl() + " threadId:" + Thread.currentThread().getId());
        return true;
    }

    /**
     * Builds the request from the original URL, the rewritten requestUrl and the Host header, then
     * stores it in request so download's finally block can abort it. The handler sees the request
     * before settings and headers are applied, and each execution gets a fresh HttpContext.
     */
    private HttpResponse executeRequest() throws Throwable {
        // The params object is changed in place with this attempt's proxy flags before the request
        // is created.
        final HttpClientFactory.ClientParams pClientParams = clientParams.get();
        pClientParams.useConfigApn = useConfigApn;
        pClientParams.allowProxy = allowProxy;
        request = HttpClientFactory.createRequest(appContext, getUrl(), getHost(), requestUrl, hostHeader, pClientParams);

        if (null != handler) {
            handler.onRequestCreated(request, getUrl(), getHost(), getRequestKey());
        }

        applyRequestSettings(getUrl(), getHost(), request);
        applyRequestHeaders(getUrl(), getHost(), request);

        final HttpContext context = HttpClientFactory.createHttpContext();
        return httpClient.execute(request, context);
    }

}
