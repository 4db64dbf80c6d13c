// Stand-in for the part of the Tencent cloud download SDK missing from the tree: DownloadReport, one attempt's record.
package com.tencent.download.core;

import org.apache.http.HttpResponse;

public class DownloadReport {
    public int connectionType;
    public String url;
    public String tag;
    public String host;
    public long startTime;
    public long endTime;
    public String strategy;
    public String hostHeader;
    public int attemptCount;
    public String extraInfo;
    public HttpResponse response;
    public int httpStatus;
    public Throwable exception;
    public String dnsInfo;
    public String remark;
    public String serverIp;
    public String clientIp;
    public long totalDuration;
    public long overheadDuration;
    public long ipDuration;
    public long connectTime;
    public long receiveResponseTime;
    public long receiveDataTime;
    public long sendRequestTime;
    public int concurrentCount;
}
